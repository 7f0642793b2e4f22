/*
 * A Gson adapter that writes android.text.format.Time as RFC 3339 text, reads it back, and turns
 * bad input into a JsonParseException.
 */
package com.dorvaza.dorvaza.Data;

import android.text.format.Time;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes Time fields as RFC 3339 text, such as "2014-05-01T10:00:00.000+12:00" or the
 * date alone, "2014-05-01". A read time is shown in the device's time zone.
 */
public class TimeSerializer implements JsonSerializer<Time>, JsonDeserializer<Time>
{
    @Override
    public JsonElement serialize(Time src, Type typeOfSrc, JsonSerializationContext context)
    {
        // When allDay is set, format3339 writes the date alone, so an all-day Time goes out as
        // "2014-05-01".
        return new JsonPrimitive(src.format3339(src.allDay));
    }

    @Override
    public Time deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        Time time = new Time();
        try
        {
            // parse3339 returns true when it leaves the value in UTC, and the zone is switched to
            // the device's only when it returns false. normalize(false) then recomputes the
            // derived fields, such as weekDay and yearDay.
            if (!time.parse3339(json.getAsString()))
            {
                time.switchTimezone(Time.getCurrentTimezone());
            }
            time.normalize(false);
        }
        catch (RuntimeException e)
        {
            // parse3339 throws TimeFormatException, a RuntimeException, on malformed text, and
            // getAsString throws on objects. Unlike NumberSerializer, a bad value fails the parse
            // instead of giving null.
            throw new JsonParseException("Not an RFC 3339 time: " + json, e);
        }
        return time;
    }
}
