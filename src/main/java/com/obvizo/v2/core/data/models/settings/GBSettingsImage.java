package com.obvizo.v2.core.data.models.settings;

import org.json.JSONObject;

/**
 * A picture from the settings. JSON form: {"url": "https://…/picture.png"}.
 */
public class GBSettingsImage {

    private final String mUrl;

    public GBSettingsImage(JSONObject json) {
        mUrl = json != null && json.has("url") ? json.optString("url") : null;
    }

    /**
     * Absolute URL of the picture, or null when none is set.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * True when a picture URL is set.
     */
    public boolean isValid() {
        return mUrl != null && !mUrl.isEmpty();
    }
}
