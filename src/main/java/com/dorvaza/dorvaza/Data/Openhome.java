/*
 * Gson model for one open-home time slot, with a summary line built for display.
 */
package com.dorvaza.dorvaza.Data;

import android.text.format.Time;

import com.google.gson.annotations.SerializedName;
import com.dorvaza.dorvaza.Helper;

public class Openhome
    {
        @SerializedName("id")
        public Number id;

        @SerializedName("endtime")
        public Time end;

        @SerializedName("starttime")
        public Time start;

        public String getSummary ()
        {
            if (start != null && end != null)
            {
                // The ordinal suffix is pasted into the format before it is applied. For example,
                // monthDay 3 gives "%A %erd %B %Y", which prints the weekday, the day with "rd",
                // then the month name and year.
                String date = start.format("%A %e" + Helper.getDayOfMonthSuffix(start.monthDay) + " %B %Y");
                // %l is the space-padded 12-hour hour and %P is lowercase am/pm, so a 2 pm start
                // reads " 2:00pm".
                String startTime = start.format("%l:%M%P");
                String endTime = end.format("%l:%M%P");

                return startTime + " to " + endTime + " on " + date;
            }

            // Returned when either end is missing.
            return "";
        }
    }
