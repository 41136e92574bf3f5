package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.obvizo.v2.data.SettingsConstants;

import org.json.JSONObject;

/**
 * A button style from the settings.
 * JSON form: {"backgroundcolor": "#C62828", "titlecolor": "#FFFFFF", "bordercolor": "#C62828", "style": "ROUNDED", "display": true}.
 * A button built without JSON (or read from an absent key) is "JSON null": callers then fall back
 * to another setting, and the getters give the default style (red filled, white title, rounded,
 * displayed).
 */
public class GBSettingsButton {

    private static final int DEFAULT_BACKGROUND_COLOR = 0xFFC62828;
    private static final int DEFAULT_TITLE_COLOR = 0xFFFFFFFF;

    private final JSONObject mJson;

    public GBSettingsButton() {
        this(null);
    }

    public GBSettingsButton(JSONObject json) {
        mJson = json;
    }

    /**
     * True when no button object was given in the settings.
     */
    public boolean isJsonNull() {
        return mJson == null;
    }

    public int getBackgroundColor() {
        return readColor("backgroundcolor", DEFAULT_BACKGROUND_COLOR);
    }

    public int getTitleColor() {
        return readColor("titlecolor", DEFAULT_TITLE_COLOR);
    }

    /**
     * Border colour; the background colour when none is set.
     */
    public int getBorderColor() {
        return readColor("bordercolor", getBackgroundColor());
    }

    public SettingsConstants.ButtonStyleV2 getStyle() {
        return mJson != null && mJson.has("style") ? SettingsConstants.ButtonStyleV2.valueOf(mJson.optString("style")) : SettingsConstants.ButtonStyleV2.ROUNDED;
    }

    /**
     * Whether the button is shown at all.
     */
    public boolean isDisplay() {
        return mJson == null || mJson.optBoolean("display", true);
    }

    private int readColor(String key, int defaultColor) {
        return mJson != null && mJson.has(key) ? Color.parseColor(mJson.optString(key)) : defaultColor;
    }
}
