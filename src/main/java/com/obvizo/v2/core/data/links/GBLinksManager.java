package com.obvizo.v2.core.data.links;

import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.NotFoundActivity;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the links to the app's own screens (see {@link GBLinkScheme} for their form): sections
 * open in the root screen, products, orders and profile screens are opened by the commerce module.
 */
public class GBLinksManager {

    private static final String TAG = GBLinksManager.class.getSimpleName();

    /**
     * Extra of the root screen intent that carries the link (a {@link GBLinkScheme}) its section
     * was opened with, so that the section can read the link's parameters.
     */
    public static final String EXTRA_LINK_SCHEME = "EXTRA_LINK_SCHEME";

    /**
     * Request code of the login opened by a link that needs a logged-in user.
     */
    private static final int REQUEST_CODE_LOGIN = 1000;

    private static GBLinksManager sInstance;

    public static synchronized GBLinksManager instance() {
        if (sInstance == null) {
            sInstance = new GBLinksManager();
        }
        return sInstance;
    }

    /**
     * URL of the app's site: the links under it are links to the app's screens, and the pages the
     * app renders itself are loaded with it as base URL.
     */
    public static String getAppBaseURL() {
        return Settings.getMobileUrl();
    }

    /**
     * The forms a base URL is written in: with https and http, with and without "www.", without a
     * trailing slash. An empty base URL has none.
     * For example "https://shop.example/payment" gives https://shop.example/payment,
     * https://www.shop.example/payment, http://shop.example/payment and
     * http://www.shop.example/payment.
     */
    public static List<String> getAllVersionsOfBaseUrl(String baseUrl) {
        List<String> versions = new ArrayList<>();
        if (!Utils.isStringValid(baseUrl)) {
            return versions;
        }
        String address = baseUrl.replaceFirst("^https?://", "");
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        if (address.startsWith("www.")) {
            address = address.substring("www.".length());
        }
        for (String scheme : new String[]{"https://", "http://"}) {
            versions.add(scheme + address);
            versions.add(scheme + "www." + address);
        }
        return versions;
    }

    /**
     * Follows the URL if it is a link of the app's site.
     *
     * @return true when the URL was a link to the app's screens (and was followed), false when it
     * is any other URL, which the caller opens itself
     */
    public boolean processInternalLink(String url, GBLinkContextBundle linkContextBundle) {
        if (linkContextBundle.getGbLinkScheme() == null) {
            linkContextBundle.setGbLinkScheme(GBLinkScheme.fromUrl(url));
        }
        if (linkContextBundle.getGbLinkScheme() == null) {
            return false;
        }
        interpretInternalLink(linkContextBundle);
        return true;
    }

    /**
     * Opens the screen the link of the bundle points to.
     */
    public void interpretInternalLink(GBLinkContextBundle linkContextBundle) {
        GBLinkScheme scheme = linkContextBundle.getGbLinkScheme();
        Context context = linkContextBundle.getContext();
        GBLog.d(TAG, "Link " + scheme.getType() + " to section " + scheme.getSectionId());

        if (scheme.getType() == GBLinkScheme.GBLinkType.LOGIN) {
            GBLoginActivity.startActivity(context, REQUEST_CODE_LOGIN);
            return;
        }
        if (scheme.getType() == GBLinkScheme.GBLinkType.RESET_PASSWORD) {
            GBLoginActivity.startResetPassword(context, scheme.getQparams().get(GBLinkScheme.QPARAM_USER_ID),
                    scheme.getQparams().get(GBLinkScheme.QPARAM_TOKEN));
            return;
        }
        SettingsConstants.ModuleType sectionType = Settings.getGbsettingsSectionsType(scheme.getSectionId());
        if (sectionType == null) {
            processItemNotFound(linkContextBundle);
            return;
        }
        ICommerceModuleInterface commerce = GBCommerceModuleManager.getInstance().getBridgeImplementation();
        if (scheme.getType() != GBLinkScheme.GBLinkType.SECTION && commerce == null) {
            processItemNotFound(linkContextBundle);
            return;
        }
        switch (scheme.getType()) {
            case ITEM_BY_ID:
                commerce.getCommerceLinksManager().processItemByIdLink(linkContextBundle);
                break;
            case PRODUCT_DETAILS:
                commerce.getCommerceLinksManager().processProductDetails(scheme.getItemId(), scheme.getQparams().get(GBLinkScheme.QPARAM_VARIANT_ID), linkContextBundle);
                break;
            case CUSTOM_TYPELINK:
                commerce.getCommerceLinksManager().processSectionByTypeLink(linkContextBundle);
                break;
            default:
                // A link to a screen of the profile section (its orders, its addresses...) is
                // turned into a link of that screen's type by the commerce module.
                if (sectionType == SettingsConstants.ModuleType.PROFILE_COMMERCE && scheme.hasExtraPathParams() && commerce != null) {
                    commerce.generateCommerceProfileDetailsScheme(scheme, scheme.getExtraPathParams().get(0));
                    if (scheme.getType() == GBLinkScheme.GBLinkType.CUSTOM_TYPELINK) {
                        commerce.getCommerceLinksManager().processSectionByTypeLink(linkContextBundle);
                        return;
                    }
                }
                openSection(linkContextBundle);
                break;
        }
    }

    /**
     * Shows the link's section in the root screen, with the link in the intent
     * ({@link #EXTRA_LINK_SCHEME}).
     */
    private void openSection(GBLinkContextBundle linkContextBundle) {
        GBLinkScheme scheme = linkContextBundle.getGbLinkScheme();
        Intent intent = NavigationAndDetailsFactory.getNavigationIntent(linkContextBundle.getContext(), scheme.getSectionId());
        intent.putExtra(EXTRA_LINK_SCHEME, scheme);
        intent.putExtra(GBLinkNavigationController.EXTRA_IS_EXTERNAL_DEEP_LINK, linkContextBundle.isFromOtherApp());
        GBLinkNavigationController.startActivity(linkContextBundle.getContext(), intent);
    }

    /**
     * Tells the user that what the link points to does not exist.
     */
    public void processItemNotFound(GBLinkContextBundle linkContextBundle) {
        navigateToNotfound(linkContextBundle.getContext(), linkContextBundle.getSectionId());
    }

    public void navigateToNotfound(Context context, String sectionId) {
        NotFoundActivity.startActivity(context, sectionId);
    }

    /**
     * Goes back to the root screen, which shows its first section; the screens opened above it
     * are closed.
     */
    public void navigateToRoot(Context context) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GBLinkNavigationController.startActivity(context, intent);
    }

    /**
     * Runs the action of a click-to section (call a number, write a mail, open a page): its
     * link is opened by the app that handles it.
     */
    public void manageClickToCallLink(Context context, String sectionId) {
        String link = Settings.getGbsettingsSectionsClicktourl(sectionId);
        if (Utils.isStringValid(link)) {
            IntentUtils.doActionView(context, link);
        } else {
            GBLog.w(TAG, "Click-to section " + sectionId + " has no link");
        }
    }
}
