package com.obvizo.v2.core.data.sharing;

import android.app.Activity;

import com.obvizo.v2.core.common.utils.GBLog;

/**
 * Stand-in for the social network sign-in and its install tracking, an outside service this app
 * does not include: nobody is ever signed in and no tracking event leaves the device. The
 * activations of the install tracker are only counted locally.
 */
public class FacebookManager {

    private static final String TAG = FacebookManager.class.getSimpleName();

    private static FacebookManager sInstance;

    private int mInstallTrackerActivations = 0;

    /**
     * Profile of a signed-in social account. The stand-in never signs anyone in, so it never makes
     * one.
     */
    public static class GBUserFacebookProfile {
    }

    /**
     * Lazily creates the one instance; synchronized so two threads asking at once get the same
     * object.
     */
    public static synchronized FacebookManager getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookManager();
        }
        return sInstance;
    }

    /**
     * Records that a screen was shown, for install tracking; nothing is sent.
     */
    public void activateInstallTracker(Activity activity) {
        // The count only grows. It is never reset, and it is read only for the log line below.
        mInstallTrackerActivations++;
        // The activity must not be null, since its class name goes into the log line.
        GBLog.v(TAG, "install tracker activated by " + activity.getClass().getSimpleName() + " (" + mInstallTrackerActivations + ", kept locally)");
    }

    /**
     * Always false: the stand-in signs nobody in.
     */
    public boolean isLoggedIn() {
        return false;
    }
}
