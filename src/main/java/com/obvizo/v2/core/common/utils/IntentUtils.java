package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

/**
 * Opens links in other apps or in the browser.
 */
public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * Opens the link in the app that handles it (browser, mail, phone...).
     */
    public static void doActionView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity (application, service) needs
        // a new task, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GBLog.w(TAG, "No app to open " + url);
        }
    }

    /**
     * Opens a web page (a tracking page, a PDF...) from the activity, if it is still there. The
     * app has no browser screen of its own, so the page opens in the device's browser.
     * @param sectionId the section the link belongs to, or null
     */
    public static void openInternalBrowser(String sectionId, String url, WeakReference<Activity> activityRef) {
        // The activity may be gone by the time the link is opened; nothing happens then.
        Activity activity = activityRef.get();
        if (activity != null) {
            startInternalBrowser(activity, url, sectionId);
        }
    }

    /**
     * Opens a web page from the activity (see openInternalBrowser).
     */
    public static void startInternalBrowser(Activity activity, String url, String sectionId) {
        // Null, empty and blank URLs are ignored.
        if (Utils.isStringValid(url)) {
            doActionView(activity, url);
        }
    }
}
