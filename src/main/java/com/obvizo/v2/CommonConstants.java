package com.obvizo.v2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Constants shared by the whole app.
 */
public class CommonConstants {

    /**
     * Host of the app's web pages; payment callbacks come back to APP_DOMAIN + "/payment".
     */
    public static final String APP_DOMAIN = "shop.sushibox.example";
    public static final String SECONDARY_APP_DOMAIN = "www.sushibox.example";

    /**
     * Name of the SharedPreferences file that keeps the stats values (device udid).
     */
    public static final String STAT_SHARED_PREFERENCES = "gb_stats_preferences";

    /**
     * Width class of an image to request from the media server.
     */
    public enum ImageSize {
        ORIGINAL,
        FULLSCREEN_WIDTH,
        HALFSCREEN_WIDTH,
        QUARTERSCREEN_WIDTH
    }

    /**
     * Date formatter built from a SimpleDateFormat pattern such as "dd/MM/yyyy".
     */
    public static class CommonFormater {
        private final String mPattern;

        public CommonFormater(String pattern) {
            mPattern = pattern;
        }

        public String format(Date date) {
            return new SimpleDateFormat(mPattern, Locale.getDefault()).format(date);
        }
    }
}
