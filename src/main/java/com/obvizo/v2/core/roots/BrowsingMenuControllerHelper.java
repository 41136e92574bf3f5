package com.obvizo.v2.core.roots;

import android.content.Context;

import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;

/**
 * Actions sent to the root browsing activity from the screens it hosts.
 */
public class BrowsingMenuControllerHelper {

    /**
     * Makes the root browsing activity show its first section.
     */
    public static void sendOpenFirstSectionAction(Context context) {
        // Any other context, such as an application context or another activity, is ignored
        // without error.
        if (context instanceof AbsRootBrowsingActivity) {
            ((AbsRootBrowsingActivity) context).openFirstSection();
        }
    }
}
