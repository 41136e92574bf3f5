package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;

/**
 * JavaScript interface (added as "VideoHTML5") that lets an HTML page open a video in the
 * device's video player: VideoHTML5.playVideo(url).
 */
public class HTML5VideoInterface {
    private static final String TAG = "HTML5VideoInterface";

    /**
     * Held weakly so that a web view keeping this interface does not keep a finished activity
     * alive. Once the activity is collected, calls do nothing.
     */
    private final WeakReference<Activity> mActivity;

    public HTML5VideoInterface(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    @JavascriptInterface
    public void playVideo(final String url) {
        final Activity activity = mActivity.get();
        if (activity == null || !Utils.isStringValid(url)) {
            return;
        }
        // JavaScript calls arrive on a web view thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    GBLog.w(TAG, "No video player for " + url);
                }
            }
        });
    }
}
