package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

/**
 * Follows the navigation links of the settings (banners, navigation widgets) and opens sections.
 */
public class GBLinkNavigationController {

    /**
     * Extra of the intents opened by a link from another app (push, deep link).
     */
    public static final String EXTRA_IS_EXTERNAL_DEEP_LINK = "isExternalDeepLink";

    /**
     * Opens what the link points to: its section, or the screen of that section that the link's
     * type names (the commerce module opens those). A null link, or one without a section, leads
     * nowhere.
     */
    public static void openLinkNavigation(Context context, GBLinkNavigation link, boolean isFromOtherApp) {
        if (link == null || !Utils.isStringValid(link.getSectionid())) {
            return;
        }
        if (link.getType().isSection()) {
            Intent intent = NavigationAndDetailsFactory.getNavigationIntent(context, link.getSectionid());
            intent.putExtra(EXTRA_IS_EXTERNAL_DEEP_LINK, isFromOtherApp);
            startActivity(context, intent);
        } else if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceLinksManager().processLinkNavigation(context, link);
        }
    }

    /**
     * Shows the section in the root screen.
     */
    public static void openSectionNavigation(Context context, String sectionId) {
        startActivity(context, NavigationAndDetailsFactory.getNavigationIntent(context, sectionId));
    }

    static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
