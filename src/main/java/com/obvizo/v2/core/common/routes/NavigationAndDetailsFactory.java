package com.obvizo.v2.core.common.routes;

import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.activities.GBBaseActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

/**
 * Builds the intents that open the app's screens.
 */
public class NavigationAndDetailsFactory {

    /**
     * Intent that shows a section in the root screen. An existing root screen is reused (it gets
     * the intent as a new intent) and the screens opened above it are closed.
     */
    public static Intent getNavigationIntent(Context context, String sectionId) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.putExtra(GBBaseActivity.EXTRA_SECTION_ID, sectionId);
        // setFlags replaces any flags already on the intent. CLEAR_TOP with SINGLE_TOP hands the
        // intent to the existing root screen's onNewIntent instead of recreating that screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
