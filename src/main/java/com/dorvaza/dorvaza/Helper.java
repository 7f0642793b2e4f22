/*
 * Static helpers used across the app: English ordinal suffixes, replacement of placeholder text
 * coming from data, dp-to-pixel conversion, null-aware equality, an email format check, error
 * alerts sent as a broadcast, and a phone-or-tablet test.
 */
package com.dorvaza.dorvaza;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Helper
{
    public static String getDayOfMonthSuffix(final int n)
    {
        // Values outside 1 to 31 give an empty suffix, so an unset day adds nothing.
        if (n < 1 || n > 31)
        {
            return "";
        }

        // 11, 12 and 13 take "th" even though they end in 1, 2 or 3. For example, 12 gives "th"
        // while 22 falls through to "nd".
        if (n >= 11 && n <= 13)
        {
            return "th";
        }

        switch (n % 10)
        {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public static String ValidateDisplayText (String text)
    {
        return ValidateDisplayText(text, "");
    }

    public static String ValidateDisplayText (String text, String replacement)
    {
        if (text != null)
        {
            // "(null)", "-1" and the empty string count as missing, just like null.
            return text.equals("(null)") || text.equals("-1") || text.equals("") ? replacement : text;
        }
        else
        {
            return replacement;
        }
    }

    public static int GetPixelsFromDP(float dpi)
    {
        DisplayMetrics metrics = RVRApplication.getAppContext().getResources().getDisplayMetrics();
        float px = metrics.density * dpi;
        // Rounds half up for non-negative values. For example, 10 dp at density 1.5 is 15.0 px,
        // and adding 0.5 truncates to 15; 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int)(0.5F + px);
    }

    public static Boolean BothEqual(Number a, Number b)
    {
        if (a!= null && b!= null)
        {
            // Compares as doubles, so Integer 5 and Long 5 are equal, unlike with Number.equals.
            return a.doubleValue() == b.doubleValue();
        }
        // True when both are null and false when only one is; the two overloads below follow the
        // same rule.
        return a == null && b == null;
    }

    public static Boolean BothEqual(String a, String b)
    {
        if (a!= null && b!= null)
        {
            return a.equals(b);
        }
        return a == null && b == null;
    }

    public static Boolean BothEqual(Time a, Time b)
    {
        if (a!= null && b!= null)
        {
            return a.equals(b);
        }
        return a == null && b == null;
    }

    public static Boolean EmailAddressIsValid(String email)
    {
        if (email == null) return false;

        // xxx@xxx.xxx
        Pattern pattern = Pattern.compile("^([^@\\s]+)@((?:[-a-z0-9]+\\.)+[a-z]{2,})$");
        // The domain labels and the top-level part must be lowercase letters, digits or hyphens,
        // with a top-level part of at least two letters. The local part takes anything except @
        // and whitespace.
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    public static void ShowErrorMessage (String title, String message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        // Sent async, so the alert comes from whichever receiver handles ShowAlertDialog, after
        // this call returns.
        Broadcast.SendAsync(R.string.ShowAlertDialog, bundle);
    }

    public static Boolean IsPhone ()
    {
        Configuration configuration = RVRApplication.getAppContext().getResources().getConfiguration();
        // A smallest screen width below 600 dp counts as a phone, whatever the orientation.
        return configuration.smallestScreenWidthDp < 600;
    }
}
