/*
 * Stand-in for the app's analytics: no analytics service is part of this app, so page views,
 * shares and tracking sessions are only kept in memory here and nothing is sent anywhere.
 * The device udid is real: generated once and kept in the stats SharedPreferences (the same file
 * GBApiCommerceUserManager reads the push token from); the bag of a device is keyed by it.
 */
package com.obvizo.v2.core.data.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Tracking state of the app, the device udid and the stats vocabulary (content types, payment
 * methods, checkout paths).
 */
public class StatsManager {

    /**
     * Key of the udid in the stats preferences. Changing it gives every device a new udid, and so
     * loses the bag keyed by the old one.
     */
    private static final String KEY_DEVICE_UDID = "device_udid";

    private static StatsManager sInstance;
    /**
     * Static cache, so the preferences are read at most once per process.
     */
    private static String sDeviceUdid;

    private final CommerceFirebaseManager mCommerceFirebaseManager = new CommerceFirebaseManager();
    private final List<String> mTrackedEvents = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds simple class names with no deduplication. Two shown instances of one activity give two
     * equal entries, and each remove() drops only one of them.
     */
    private final List<String> mExternStatsActivities = new ArrayList<>();
    private boolean mIsTracking;

    public enum ContentType {
        PRODUCT,
        COLLECTION
    }

    public enum PaymentMethod {
        CREDIT_CARD,
        PAYPAL,
        MERCADOPAGO,
        OFFLINE,
        TEST
    }

    public enum CheckoutPath {
        REGULAR,
        ONE_CLICK
    }

    public enum LoginOrSignupMethod {
        STANDARD("email");

        public final String name;

        LoginOrSignupMethod(String name) {
            this.name = name;
        }
    }

    /**
     * What was shared: filled by the share button, read when the share is tracked.
     */
    public static class SharedStatsItem {
        public String contentType;
        public String itemId;
        public String itemName;
        public String sectionId;
    }

    private StatsManager() {
    }

    public static synchronized StatsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatsManager();
        }
        return sInstance;
    }

    /**
     * The id of this installation, created on first use and kept in the stats preferences.
     */
    public static synchronized String getDeviceUdid() {
        // Synchronized together with the cache, so two first calls cannot each generate and store
        // a different udid.
        if (sDeviceUdid == null) {
            // The file name is the sandbox prefix plus the stats file name; a different prefix
            // reads another file and yields another udid.
            SharedPreferences preferences = GBApplication.getAppContext()
                    .getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            sDeviceUdid = preferences.getString(KEY_DEVICE_UDID, null);
            if (sDeviceUdid == null) {
                sDeviceUdid = UUID.randomUUID().toString();
                // apply() writes in the background. The value is already cached above, so later
                // calls in this process do not wait on the write.
                preferences.edit().putString(KEY_DEVICE_UDID, sDeviceUdid).apply();
            }
        }
        return sDeviceUdid;
    }

    /**
     * The commerce events tracker (kept locally, see CommerceFirebaseManager).
     */
    public CommerceFirebaseManager getCommerceFirebaseManager() {
        return mCommerceFirebaseManager;
    }

    /**
     * True between startTracking() and stopTracking(), i.e. while the app is in the foreground.
     */
    public synchronized boolean getIfStatManagerIsTracking() {
        return mIsTracking;
    }

    public synchronized void startTracking() {
        mIsTracking = true;
    }

    public synchronized void stopTracking() {
        mIsTracking = false;
    }

    /**
     * Marks the activity as shown for the external stats; called from its onStart().
     */
    public synchronized void startTrackingExternStats(Activity activity) {
        mExternStatsActivities.add(activity.getClass().getSimpleName());
    }

    /**
     * Called from the activity's onStop().
     */
    public synchronized void stopTrackingExternStats(Activity activity) {
        mExternStatsActivities.remove(activity.getClass().getSimpleName());
    }

    public void trackPageView(String pageName) {
        mTrackedEvents.add("page_view " + pageName);
    }

    public void trackShare(SharedStatsItem item) {
        // The item must not be null. Its null members print as "null".
        mTrackedEvents.add("share " + item.contentType + " " + item.itemId + " " + item.itemName + " " + item.sectionId);
    }

    /**
     * Page views and shares tracked so far, oldest first.
     */
    public List<String> getTrackedEvents() {
        synchronized (mTrackedEvents) {
            return new ArrayList<>(mTrackedEvents);
        }
    }
}
