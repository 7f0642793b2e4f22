/*
 * A Gson adapter for Number that writes numbers unchanged. It reads both JSON numbers and numeric
 * strings through BigDecimal and returns the narrowest exact whole type, or a Double otherwise.
 */
package com.dorvaza.dorvaza.Data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;

/**
 * Reads Number fields from JSON numbers or numeric text: a whole number becomes an Integer (or a
 * Long when it is too large), anything else a Double. Text that is no number gives null.
 */
public class NumberSerializer implements JsonSerializer<Number>, JsonDeserializer<Number>
{
    @Override
    public JsonElement serialize(Number src, Type typeOfSrc, JsonSerializationContext context)
    {
        return new JsonPrimitive(src);
    }

    @Override
    public Number deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        BigDecimal value;
        try
        {
            // Trimming lets " 42 " from a string field parse. Empty or non-numeric text, such as
            // "NaN", throws NumberFormatException, and the field gets null instead of failing the
            // whole parse.
            value = new BigDecimal(json.getAsString().trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }

        // "3.00" strips to scale 0 and "1E+3" has scale -3, so both count as whole. Zero is tested
        // on its own, so "0.000" gives Integer 0 whatever stripTrailingZeros does with it.
        if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0)
        {
            try
            {
                return value.intValueExact();
            }
            catch (ArithmeticException e)
            {
                // 3000000000 overflows int and becomes a Long; 1E+30 overflows long as well and
                // falls back to Double 1.0E30.
                try
                {
                    return value.longValueExact();
                }
                catch (ArithmeticException tooLarge)
                {
                    return value.doubleValue();
                }
            }
        }
        return value.doubleValue();
    }
}
