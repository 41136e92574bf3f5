package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * Shares a link through the system share sheet.
 */
public class NativeShareManager {

    /**
     * Opens the share sheet for the URL and tracks the share.
     * @param chooserTitle title of the share sheet
     * @param subject subject of the shared message (used by mail apps)
     */
    public static void doNativeShareURL(Context context, String chooserTitle, String url, String subject, StatsManager.SharedStatsItem sharedStatsItem) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, url);

        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // The flag goes on the chooser because the chooser is the intent actually started.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // Tracked as soon as the sheet is started, whether or not the user then picks an app.
        StatsManager.getInstance().trackShare(sharedStatsItem);
    }
}
