package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A colour gradient from the settings.
 * JSON form: {"enabled": true, "colors": ["#FFFFFF", "#FFEBEE"], "orientation": "TOP_BOTTOM"}
 * (orientation is a GradientDrawable.Orientation name). Built without JSON it is disabled and
 * has no colours.
 */
public class GBSettingsGradient {

    private boolean mEnabled;
    private int[] mColors = new int[0];
    private GradientDrawable.Orientation mOrientation = GradientDrawable.Orientation.TOP_BOTTOM;

    public GBSettingsGradient() {
    }

    public GBSettingsGradient(JSONObject json) {
        if (json != null) {
            mEnabled = json.optBoolean("enabled", false);
            JSONArray colors = json.optJSONArray("colors");
            if (colors != null) {
                mColors = new int[colors.length()];
                for (int i = 0; i < colors.length(); i++) {
                    mColors[i] = Color.parseColor(colors.optString(i));
                }
            }
            if (json.has("orientation")) {
                mOrientation = GradientDrawable.Orientation.valueOf(json.optString("orientation"));
            }
        }
    }

    /**
     * True when the gradient is switched on and has at least two colours to draw.
     */
    public boolean isEnabled() {
        return mEnabled && mColors.length >= 2;
    }

    public int[] getColors() {
        return mColors;
    }

    public Drawable generateDrawable() {
        return new GradientDrawable(mOrientation, mColors);
    }
}
