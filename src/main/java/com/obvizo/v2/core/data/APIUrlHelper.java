package com.obvizo.v2.core.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

/**
 * Base of the API URL helpers: tells whether the engine config replaces the default API host.
 */
public class APIUrlHelper {

    /**
     * True when the engine config gives a non-empty "commerceApiBaseUrl".
     */
    public static boolean shouldOverrideDefaultUrl() {
        // null is the fallback when the key is absent.
        String configUrl = Settings.getString(Settings.getEngineConfigApiBaseUrl(), "commerceApiBaseUrl", null);
        return Utils.isStringValid(configUrl);
    }

    /**
     * The URL trimmed and without trailing slashes, ready for a path to be appended:
     * " https://api.example/ " gives "https://api.example".
     */
    public static String getFormatedUrlString(String url) {
        String result = url.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
