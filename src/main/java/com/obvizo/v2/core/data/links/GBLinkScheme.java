package com.obvizo.v2.core.data.links;

import android.net.Uri;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A link to a screen of the app, read from a URL of the app's site
 * (see {@link GBLinksManager#getAppBaseURL()}):
 * <pre>
 *   [base]/[sectionId]                              the section              SECTION
 *   [base]/[catalog sectionId]/[productId][/[variantId]]  a product          ITEM_BY_ID
 *   [base]/[catalog sectionId]/product/[slug]?variant_id=[variantId]  a product by slug  PRODUCT_DETAILS
 *   [base]/[profile sectionId]/[screen]             a profile screen (orders, infos, addresses, cards, push)
 *   [base]/[profile sectionId]/orders/[orderId]     an order                 ITEM_BY_ID
 *   [base]/[profile sectionId]/pwdreset?user_id=[userId]&token=[token]  the new password of a
 *                                                   reset mail               RESET_PASSWORD
 * </pre>
 * The path after the section id is kept as the extra path parameters, the query as the qparams.
 */
public class GBLinkScheme implements Serializable {

    /**
     * Path segment that introduces a product slug in a catalog link.
     */
    static final String PATH_PRODUCT = "product";

    /**
     * Query parameter of the variant in a product link by slug.
     */
    static final String QPARAM_VARIANT_ID = "variant_id";

    /**
     * Path segment of the link of a password reset mail, and its query parameters: the user and
     * the token that lets the reset through.
     */
    static final String PATH_PASSWORD_RESET = "pwdreset";
    static final String QPARAM_USER_ID = "user_id";
    static final String QPARAM_TOKEN = "token";

    public enum GBLinkType {
        /** Opens the section. */
        SECTION,
        /** Opens the item named by the item id (product, order). */
        ITEM_BY_ID,
        /** Opens a product named by its slug (the item id). */
        PRODUCT_DETAILS,
        /** Opens the screen of the section named by the type link. */
        CUSTOM_TYPELINK,
        /** Opens the login, because the screen of the link needs a logged-in user. */
        LOGIN,
        /** Opens the screen that sets a new password, for the user and token of the qparams. */
        RESET_PASSWORD
    }

    private GBLinkType mType = GBLinkType.SECTION;
    private String mSectionId;
    private String mTypeLink;
    private String mItemId;
    private final ArrayList<String> mExtraPathParams = new ArrayList<>();
    private final HashMap<String, String> mQparams = new HashMap<>();

    private GBLinkScheme() {
    }

    /**
     * The link a URL of the app's site points to, or null when the URL is not one (another site,
     * or the site's home page).
     */
    static GBLinkScheme fromUrl(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        for (String baseUrl : GBLinksManager.getAllVersionsOfBaseUrl(GBLinksManager.getAppBaseURL())) {
            if (url.startsWith(baseUrl + "/")) {
                Uri uri = Uri.parse(url.substring(baseUrl.length()));
                List<String> segments = uri.getPathSegments();
                if (segments.isEmpty()) {
                    return null;
                }
                GBLinkScheme scheme = new GBLinkScheme();
                scheme.mSectionId = segments.get(0);
                scheme.mExtraPathParams.addAll(segments.subList(1, segments.size()));
                for (String name : uri.getQueryParameterNames()) {
                    scheme.mQparams.put(name, uri.getQueryParameter(name));
                }
                scheme.readItem();
                return scheme;
            }
        }
        return null;
    }

    /**
     * Sets the type and the item id from the path, by the type of the section.
     */
    private void readItem() {
        if (mExtraPathParams.isEmpty()) {
            return;
        }
        SettingsConstants.ModuleType sectionType = Settings.getGbsettingsSectionsType(mSectionId);
        if (sectionType == SettingsConstants.ModuleType.COMMERCE) {
            if (PATH_PRODUCT.equals(mExtraPathParams.get(0))) {
                if (mExtraPathParams.size() > 1) {
                    mType = GBLinkType.PRODUCT_DETAILS;
                    mItemId = mExtraPathParams.get(1);
                }
            } else {
                mType = GBLinkType.ITEM_BY_ID;
                mItemId = mExtraPathParams.get(0);
            }
        } else if (sectionType == SettingsConstants.ModuleType.PROFILE_COMMERCE && PATH_PASSWORD_RESET.equals(mExtraPathParams.get(0))) {
            mType = GBLinkType.RESET_PASSWORD;
        } else if (sectionType == SettingsConstants.ModuleType.PROFILE_COMMERCE && mExtraPathParams.size() > 1) {
            mType = GBLinkType.ITEM_BY_ID;
            mItemId = mExtraPathParams.get(1);
        }
    }

    /**
     * Turns the link into a link to the login (for a screen that needs a logged-in user).
     */
    public void generateLoginScheme() {
        mType = GBLinkType.LOGIN;
    }

    public GBLinkType getType() {
        return mType;
    }

    public void setType(GBLinkType type) {
        mType = type;
    }

    public String getSectionId() {
        return mSectionId;
    }

    /**
     * Name of the screen a CUSTOM_TYPELINK link opens.
     */
    public String getTypeLink() {
        return mTypeLink;
    }

    public void setTypeLink(String typeLink) {
        mTypeLink = typeLink;
    }

    public String getItemId() {
        return mItemId;
    }

    public boolean hasExtraPathParams() {
        return !mExtraPathParams.isEmpty();
    }

    /**
     * The path segments after the section id.
     */
    public List<String> getExtraPathParams() {
        return mExtraPathParams;
    }

    /**
     * The query parameters of the link.
     */
    public Map<String, String> getQparams() {
        return mQparams;
    }
}
