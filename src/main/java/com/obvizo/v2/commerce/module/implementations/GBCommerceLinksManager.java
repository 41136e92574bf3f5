/*
 * Routes commerce deep links and in-app link navigations to a screen chosen by the section type
 * configured for the link's section id. Profile sections map a link type to a customer screen and
 * start the matching profile or push activity, and item links there require a logged-in user.
 * Commerce item and product links load details asynchronously and open the product detail activity
 * only once the request succeeds; failures go to GBLinksManager's not-found handling. Other
 * section types are accepted and ignored.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;

import java.lang.ref.WeakReference;

public class GBCommerceLinksManager implements ICommerceLinksManagerModule {
    private static final String TAG = GBCommerceLinksManager.class.getSimpleName();

    @Override
    public void processLinkNavigation(Context context, GBLinkNavigation linkNavigation) {
        // Only PROFILE_COMMERCE sections act on an in-app navigation; commerce and every other
        // section type fall through without doing anything.
        switch (Settings.getGbsettingsSectionsType(linkNavigation.getSectionid())) {
            case PROFILE_COMMERCE:
                // The four screens in the first group share ProfileCustomerActivity, which
                // receives the screen type; MYPUSHS has its own activity, and any other value is
                // ignored.
                ProfileCustomerActivity.ProfileScreenType customerType = ProfileCustomerActivity.ProfileScreenType.getTypeLink(linkNavigation.getType().getTypeValue());
                switch (customerType) {
                    case MYCARDS:
                    case INFOS:
                    case ADDRESSES:
                    case ORDERS:
                        // In-app navigation always passes false for the last flag, while
                        // processSectionByTypeLink passes the bundle's isFromOtherApp value.
                        ProfileCustomerActivity.startActivity(context,customerType,linkNavigation.getSectionid(),false);
                        break;
                    case MYPUSHS:
                        ProfileCustomerPushActivity.startActivity(context, linkNavigation.getSectionid(), false, false);
                        break;
                    default:
                        break;
                }
                break;
            case COMMERCE:
                break;
            case COMMERCE_BAG:
            case COMMERCE_COLLECTIONS:
            case COMMERCE_SEARCH:
            case COMMERCE_TOS:
            default:
                break;
        }
    }

    @Override
    public void processSectionByTypeLink(GBLinkContextBundle linkContextBundle) {
        // Same routing as processLinkNavigation, but the section id and link type come from the
        // parsed link scheme and the context from the bundle.
        switch (Settings.getGbsettingsSectionsType(linkContextBundle.getGbLinkScheme().getSectionId())) {
            case COMMERCE:
                break;
            case PROFILE_COMMERCE:
                ProfileCustomerActivity.ProfileScreenType customerType = ProfileCustomerActivity.ProfileScreenType.getTypeLink(linkContextBundle.getGbLinkScheme().getTypeLink());
                switch (customerType) {
                    case MYCARDS:
                    case INFOS:
                    case ADDRESSES:
                    case ORDERS:
                        ProfileCustomerActivity.startActivity(linkContextBundle.getContext(),customerType, linkContextBundle.getGbLinkScheme().getSectionId(), linkContextBundle.isFromOtherApp());
                        break;
                    case MYPUSHS:
                        // The third argument is fixed to false; only the last one follows whether
                        // the link came from another app.
                        ProfileCustomerPushActivity.startActivity(linkContextBundle.getContext(), linkContextBundle.getGbLinkScheme().getSectionId(), false, linkContextBundle.isFromOtherApp());
                        break;
                    default:
                        break;
                }
                break;
            case COMMERCE_BAG:
            case COMMERCE_COLLECTIONS:
            case COMMERCE_SEARCH:
            case COMMERCE_TOS:
            default:
                break;
        }
    }

    @Override
    public void processProductDetails(String slug, String variantId, final GBLinkContextBundle linkContextBundle) {
        // Asynchronous: this returns at once and the listener decides what opens. Example: slug
        // "shirt" with variant "42" fails, so the listener calls again with ("shirt", null); if
        // that also fails, the not-found branch runs, provided isStringValid rejects null.
        CatalogAPIManager.getProductDetailsBySlug(slug, variantId, new CommerceAPIManagerListener<GBVariant>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBVariant> response) {
                if(response.isSuccess()) {
                    // Product and variant ids come from the response rather than the link, so a
                    // slug-only link still yields concrete ids; the extra's section id is null.
                    String baseProductId = response.getDataResponse().getProduct().getId();
                    String selectedVariantId = response.getDataResponse().id;
                    CatalogProductDetailActivity.ProductDetailsDataExtra extraData = new CatalogProductDetailActivity.ProductDetailsDataExtra(selectedVariantId, baseProductId, null);
                    extraData.addVariantId(baseProductId,selectedVariantId);
                    // The last argument is always true here, whatever
                    // linkContextBundle.isFromOtherApp() says.
                    CatalogProductDetailActivity.startActivity(linkContextBundle.getContext(),extraData,true);
                } else if(Utils.isStringValid(variantId)) {
                    // Retry without the variant
                    processProductDetails(slug,null,linkContextBundle);
                } else {
                    GBLog.e(TAG, "Was not possible to open the expected link");
                    GBLinksManager.instance().navigateToNotfound(linkContextBundle.getContext(), linkContextBundle.getSectionId());
                }
            }
        });
    }

    @Override
    public void processItemByIdLink(final GBLinkContextBundle linkContextBundle) {
        switch (Settings.getGbsettingsSectionsType(linkContextBundle.getGbLinkScheme().getSectionId())) {
            case PROFILE_COMMERCE:
                // A logged-out user is redirected: the scheme is rewritten into a login scheme and
                // passed back through GBLinksManager, so the order link is not opened from here.
                if (!GBApiUserManager.instance().isLoggedIn()) {
                    linkContextBundle.getGbLinkScheme().generateLoginScheme();
                    GBLinksManager.instance().interpretInternalLink(linkContextBundle);
                } else {
                    if (linkContextBundle.getGbLinkScheme().hasExtraPathParams()) {
                        // Only the first extra path segment picks the profile screen; an order
                        // detail opens just for ORDERS with a valid item id, and every other
                        // combination does nothing.
                        ProfileCustomerActivity.ProfileScreenType profileTypeLink = ProfileCustomerActivity.ProfileScreenType.getTypeLinkFromUrl(linkContextBundle.getGbLinkScheme().getExtraPathParams().get(0));
                        if (profileTypeLink == ProfileCustomerActivity.ProfileScreenType.ORDERS) {
                            if (Utils.isStringValid(linkContextBundle.getGbLinkScheme().getItemId())) {
                                ProfileOrderDetailActivity.startActivity(linkContextBundle.getContext(), linkContextBundle.getGbLinkScheme().getSectionId(), linkContextBundle.getGbLinkScheme().getItemId(), linkContextBundle.isFromOtherApp());
                            }
                        }
                    }
                }
                break;
            case COMMERCE:
                // Stays null when no variant is found, so the detail screen is requested with the
                // product id alone.
                String selectedVariantId = null;
                GBLinkScheme itemScheme = linkContextBundle.getGbLinkScheme();
                if (itemScheme.hasExtraPathParams()) {
                    // Scans for the segment equal to the item id, ignoring case, and takes the
                    // segment after it as the variant id when it is all digits. Example: [shirt,
                    // 123, 456] with item id 123 gives 456; [123, red] gives none, and scanning
                    // continues past a non-numeric follower.
                    for (int i = 0; i < itemScheme.getExtraPathParams().size(); i++) {
                        if (itemScheme.getExtraPathParams().get(i).equalsIgnoreCase(itemScheme.getItemId())) {
                            // Keeps get(i + 1) inside the list when the item id is the last
                            // segment.
                            if (itemScheme.getExtraPathParams().size() > i + 1) {
                                String baseSelectedVariantId = itemScheme.getExtraPathParams().get(i + 1);
                                if (TextUtils.isDigitsOnly(baseSelectedVariantId)) {
                                    selectedVariantId = baseSelectedVariantId;
                                    break;
                                }
                            }
                        }
                    }
                }
                final CatalogProductDetailActivity.ProductDetailsDataExtra dataExtra = new CatalogProductDetailActivity.ProductDetailsDataExtra(selectedVariantId, linkContextBundle.getGbLinkScheme().getItemId(), linkContextBundle.getGbLinkScheme().getSectionId());
                dataExtra.addVariantId(linkContextBundle.getGbLinkScheme().getItemId(), selectedVariantId);
                // The dialog is cancelable and shown before the request starts; the response
                // handler dismisses it.
                ProgressDialog progressDialog = new ProgressDialog(linkContextBundle.getContext());
                progressDialog.setMessage(Languages.getPullToRefreshLoading());
                progressDialog.setCancelable(true);
                progressDialog.show();
                // The callback keeps only a weak reference, so a pending request does not by
                // itself keep the dialog reachable.
                final WeakReference<ProgressDialog> refProgressDialog = new WeakReference<>(progressDialog);
                // The detail activity starts only after a successful load; a null response counts
                // as failure and goes to not-found handling.
                CommerceRepository.getInstance().loadVariantDetails(dataExtra.getSelectedProductId(), dataExtra.getSelectedVariantId(), new CommerceAPIManagerListener() {
                    @Override
                    public void onRequestResponse(CommerceAPIResponse response) {
                        if (response != null && response.isSuccess()) {
                            CatalogProductDetailActivity.startActivity(linkContextBundle.getContext(), dataExtra, linkContextBundle.isFromOtherApp());
                        } else {
                            GBLinksManager.instance().processItemNotFound(linkContextBundle);
                        }
                        // Dismissal is posted to the context's main looper so it runs on the UI
                        // thread, whatever thread delivered the response.
                        new Handler(linkContextBundle.getContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // get() returns null once the dialog has been collected, and then
                                // there is nothing to dismiss.
                                if(refProgressDialog != null && refProgressDialog.get() != null) {
                                    refProgressDialog.get().dismiss();
                                }
                            }
                        });
                    }
                });
                break;
            case COMMERCE_BAG:
            case COMMERCE_COLLECTIONS:
            case COMMERCE_SEARCH:
            case COMMERCE_TOS:
            default:
                break;
        }
    }

}
