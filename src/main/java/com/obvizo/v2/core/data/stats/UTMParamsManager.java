/*
 * Stand-in for the campaign (UTM) attribution of the analytics: no campaign links reach this
 * app, so the values are only the ones the app sets itself (the "buy again" of a repeated order).
 * They travel as headers of the commerce requests.
 */
package com.obvizo.v2.core.data.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * UTM values of the current session, sent as headers with the bag, checkout and payment requests.
 */
public class UTMParamsManager {

    private static UTMParamsManager sInstance;

    /**
     * Only setBuyAgainUtm writes here, and nothing clears it, so the values last for the rest of
     * the process.
     */
    private final Map<String, String> mUtmParams = new HashMap<>();

    private UTMParamsManager() {
    }

    public static synchronized UTMParamsManager getInstance() {
        if (sInstance == null) {
            sInstance = new UTMParamsManager();
        }
        return sInstance;
    }

    /**
     * A copy of the current values, empty until a campaign is set.
     */
    public synchronized Map<String, String> getUTMParams() {
        // A copy, so callers building headers can iterate it without the lock and cannot change
        // the session values.
        return new HashMap<>(mUtmParams);
    }

    /**
     * Marks the session as coming from a repeated order ("buy again").
     */
    public synchronized void setBuyAgainUtm() {
        // Calling it again overwrites the same three keys with the same values.
        mUtmParams.put("utm_source", "app");
        mUtmParams.put("utm_medium", "repeat_order");
        mUtmParams.put("utm_campaign", "buy_again");
    }
}
