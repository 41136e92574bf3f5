package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of every commerce model: the server id and the JSON text the model can be stored as.
 * Models built from a JSON object keep that object, so by default they are stored exactly as the
 * server sent them; models whose state changes locally override getItemJsonString.
 */
public abstract class AbsCommerceBaseModel {

    /**
     * Dates of the commerce API are ISO-8601 with an offset, e.g. "2024-05-01T12:30:00+02:00" or
     * "2024-05-01T10:30:00Z".
     */
    private static final String API_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    public String id;

    /**
     * JSON the model was built from, null for models built locally.
     */
    protected JSONObject mJsonObject;

    protected AbsCommerceBaseModel() {
    }

    /**
     * Reads "id" (a number or a string in the JSON, always a string here). A null object gives a
     * model without id.
     */
    protected AbsCommerceBaseModel(JSONObject json) {
        // The object is kept as given, so later changes to it change what getItemJsonString
        // writes.
        mJsonObject = json;
        if (json != null) {
            id = optString(json, "id");
        }
    }

    public String getId() {
        return id;
    }

    /**
     * JSON text that the model's JSON constructor reads back, used by the disk caches.
     */
    public String getItemJsonString() {
        // A local model without an override is stored as "{}", which reads back as a model without
        // id.
        return mJsonObject != null ? mJsonObject.toString() : new JSONObject().toString();
    }

    /**
     * Like JSONObject.optString, but a missing key or a JSON null gives null instead of "" or
     * "null".
     */
    protected static String optString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * The array under the key; a missing array gives an empty one.
     */
    protected static JSONArray optArray(JSONObject json, String key) {
        JSONArray array = json != null ? json.optJSONArray(key) : null;
        // A fresh array when missing, so adding to it never changes the JSON.
        return array != null ? array : new JSONArray();
    }

    /**
     * Parses an API date; a missing or malformed value gives null.
     */
    protected static Date optDate(JSONObject json, String key) {
        String value = optString(json, key);
        if (value == null) {
            return null;
        }
        try {
            // A new formatter per call, because SimpleDateFormat is not thread-safe. Locale.US
            // keeps the digits ASCII whatever the device locale; the offset in the text fixes the
            // instant.
            return new SimpleDateFormat(API_DATE_PATTERN, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats a date the way optDate reads it, in UTC.
     */
    protected static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(API_DATE_PATTERN, Locale.US);
        // UTC makes the offset print as "Z", e.g. "2024-05-01T10:30:00Z". Milliseconds are
        // dropped, so a round trip keeps whole seconds only.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
