/*
 * Gson deserializer that turns strings of the form "yyyy-MM-dd HH:mm:ss" into a Date, using a
 * format from DateFormats.createJapaneseFormat. Text that does not parse yields null rather than
 * an exception.
 */
package com.mivatra.main.net;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mivatra.main.util.DateFormats;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class DateDeserializer implements JsonDeserializer<Date> {
    private final SimpleDateFormat format =
            DateFormats.createJapaneseFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Synchronized because the single shared SimpleDateFormat instance is not thread-safe.
     */
    @Override
    public synchronized Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
        try {
            return format.parse(json.getAsString());
        } catch (ParseException e) {
            return null;
        }
    }
}
