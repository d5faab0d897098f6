/*
 * Gson calls serialize and deserialize for every Date field once this adapter is registered, and
 * both use the same fixed pattern.
 */
package app.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes dates as the backend sends them, "yyyy-MM-dd HH:mm:ss" in the device's time
 * zone (the format AppUtils.createGson sets).
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // A new SimpleDateFormat is made on each call because one shared instance is not safe
        // across threads. Locale.US keeps the digits ASCII whatever the device language.
        return new JsonPrimitive(new SimpleDateFormat(FORMAT, Locale.US).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new SimpleDateFormat(FORMAT, Locale.US).parse(json.getAsString());
        } catch (ParseException e) {
            // A ParseException is wrapped in JsonParseException, so the failure comes out as
            // Gson's own exception type, with the bad text in the message.
            throw new JsonParseException("Unparseable date: " + json.getAsString(), e);
        }
    }
}
