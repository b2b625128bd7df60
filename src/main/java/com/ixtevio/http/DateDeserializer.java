package com.ixtevio.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tries the form with six fractional (microsecond) digits first, read to the millisecond, then the
 * form with whole seconds. Returns null if neither matches.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement element, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {
        // Microseconds are cut to milliseconds, which SimpleDateFormat reads.
        String date = element.getAsString().replaceFirst("(\\.\\d{3})\\d+", "$1");
        // The quoted 'Z' is a literal, so the time is read in the device's default zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            return formatter.parse(date);
        } catch (Exception e) {
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        }
        try {
            return formatter.parse(date);
        } catch (Exception e) {

        }
        return null;
    }
}
