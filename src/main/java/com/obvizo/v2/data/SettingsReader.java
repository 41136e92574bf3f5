package com.obvizo.v2.data;

import android.graphics.Color;

import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Small readers shared by the settings classes (Settings, DesignSettings, NavbarSettings,
 * WidgetsSettings, Languages). Every reader takes the JSON object to read (which may be null, for
 * example for an unknown section) and a path of keys separated by dots ("checkout.infos.titlefont"),
 * and returns the given default when the value is absent.
 */
public final class SettingsReader {

    /** Default colours, used when the asset does not name one. */
    public static final int COLOR_TEXT = 0xFF212121;
    public static final int COLOR_TEXT_LIGHT = 0xFF757575;
    public static final int COLOR_BACKGROUND = 0xFFFFFFFF;
    public static final int COLOR_SEPARATOR = 0xFFE0E0E0;
    public static final int COLOR_ACCENT = 0xFFC62828;

    /** Default text size (sp) of a font that the asset does not define. */
    public static final int FONT_SIZE = 14;

    private SettingsReader() {
    }

    /**
     * The value at the dotted path, or null when a key on the way is missing.
     */
    public static Object opt(JSONObject json, String path) {
        Object current = json;
        // Each dot starts a new key, so a key containing a dot cannot be reached. A null json, a
        // missing key, a JSON null or a non-object on the way all give null; "a.b" on {"a": 3}
        // gives null.
        for (String key : path.split("\\.")) {
            if (!(current instanceof JSONObject) || ((JSONObject) current).isNull(key)) {
                return null;
            }
            current = ((JSONObject) current).opt(key);
        }
        return current;
    }

    public static JSONObject object(JSONObject json, String path) {
        Object value = opt(json, path);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static String string(JSONObject json, String path, String defaultValue) {
        Object value = opt(json, path);
        // Any non-null value is turned to text, so {"collection": 1} gives "1".
        return value != null ? value.toString() : defaultValue;
    }

    public static boolean bool(JSONObject json, String path, boolean defaultValue) {
        Object value = opt(json, path);
        // Only a JSON boolean counts; the string "true" gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static int integer(JSONObject json, String path, int defaultValue) {
        Object value = opt(json, path);
        // Decimals are cut toward zero: 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    /**
     * An opacity between 0 (transparent) and 1 (opaque); 1 when absent.
     */
    public static float opacity(JSONObject json, String path) {
        Object value = opt(json, path);
        // Returned as written, not clamped to 0..1; the string "0.5" gives 1.
        return value instanceof Number ? ((Number) value).floatValue() : 1f;
    }

    /**
     * A colour written "#RRGGBB" or "#AARRGGBB".
     */
    public static int color(JSONObject json, String path, int defaultColor) {
        Object value = opt(json, path);
        // A present but unparseable value throws IllegalArgumentException from Color.parseColor
        // instead of falling back to the default.
        return value != null ? Color.parseColor(value.toString()) : defaultColor;
    }

    /**
     * A font object; absent keys give a 14sp dark text.
     */
    public static GBSettingsFont font(JSONObject json, String path) {
        return new GBSettingsFont(object(json, path), FONT_SIZE, COLOR_TEXT);
    }

    public static GBSettingsFont font(JSONObject json, String path, int defaultSize, int defaultColor) {
        return new GBSettingsFont(object(json, path), defaultSize, defaultColor);
    }

    /**
     * A button object; an absent one gives a "JSON null" button with the default style.
     */
    public static GBSettingsButton button(JSONObject json, String path) {
        return new GBSettingsButton(object(json, path));
    }

    public static GBSettingsGradient gradient(JSONObject json, String path) {
        return new GBSettingsGradient(object(json, path));
    }

    public static GBSettingsImage image(JSONObject json, String path) {
        return new GBSettingsImage(object(json, path));
    }

    /**
     * A commerce source object: {"collection": 1, "tag": "spicy", "sort": "price_asc", "perpage": 10,
     * "geoloc": false}, each key optional. A new object on each call.
     */
    public static GBCommerceSource commerceSource(JSONObject json, String path) {
        JSONObject source = object(json, path);
        // An absent source object is null here, and each reader then gives its default: no
        // collection, tag or sort, perpage 0, geoloc false.
        return new GBCommerceSource(string(source, "collection", null), string(source, "tag", null),
                string(source, "sort", null), integer(source, "perpage", 0), bool(source, "geoloc", false));
    }

    /**
     * An enum constant written by its name, e.g. "CENTER".
     */
    public static <E extends Enum<E>> E enumValue(JSONObject json, String path, Class<E> type, E defaultValue) {
        Object value = opt(json, path);
        // The name is case-sensitive; an unknown name throws IllegalArgumentException instead of
        // giving the default.
        return value != null ? Enum.valueOf(type, value.toString()) : defaultValue;
    }

    /**
     * An array of values read as strings; empty when absent.
     */
    public static List<String> strings(JSONObject json, String path) {
        List<String> result = new ArrayList<>();
        Object value = opt(json, path);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                // A JSON null element becomes the string "null"; a value that is not an array
                // gives the empty list.
                result.add(array.opt(i).toString());
            }
        }
        return result;
    }
}
