/*
 * Client for the commerce bag API. It builds per-webzine endpoint URLs, then runs the HTTP calls
 * on GBThreadPoolExecutor through DownloadRunnable subclasses. Each runnable sends an
 * authenticated request with the current UTM parameters and wraps the reply in a
 * CommerceAPIResponse. It then hands that response to the caller's listener on the worker thread.
 * Successful bag fetches and order repeats are also written to CommerceCacheManager. Adding to the
 * cart reads the bag id from CommerceRepository, so a bag id must already be set there.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import org.json.JSONObject;

public class BagAPIManager {

    private static final String TAG = BagAPIManager.class.getSimpleName();

    /**
     * This URL is used to get the Bag of the current device or user
     * */
    public static String getBagURL() {
        // The device udid appears in both URL forms. The user id is appended only when GBAppUser
        // reports a valid user, so logged-in and anonymous bags use different paths.
        String udid = StatsManager.getInstance().getDeviceUdid();
        return (GBAppUser.instance().isValid()) ? CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.3/front/bag/%s/bag/%s/%s/", Settings.getWebzineid(), udid, GBAppUser.instance().getUserId())
                : CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.3/front/bag/%s/bag/%s/", Settings.getWebzineid(), udid);
    }

    /**
     * This URL is used to add element to the cart, after the bag creation.
     * */
    public static String getAddToCartURL(String productId) {
        // Reads the current bag id from the repository at call time. If none has been set,
        // String.format writes "null" into the path.
        String bagId = CommerceRepository.getInstance().getBagRepository().getBagId().getValue();
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.3/front/bag/%s/item/%s/%s/", Settings.getWebzineid(), bagId, productId);
    }

    /**
     * This URL is used to repeat a previous order.
     * */
    public static String getRepeatOrderURL(String orderId) {
        return "https://commerce.example" + String.format("/commerceapi/v1.3/front/bag/%s/repeat/%s/", Settings.getWebzineid(), orderId);
    }

    /**
     * Launch the closure to fetch the current user bag
     * @param listener
     */
    public static void getBag(CommerceAPIManagerListener listener) {
        String url = getBagURL();
        // The -1 passed as the method argument is forwarded unchanged to DownloadRunnable.
        GBThreadPoolExecutor.instance().execute(new GetBagRunnable(-1, url, listener));
    }

    /**
     * Launch the closure to add the product to the cart
     * @param productId
     * @param quantity
     * @param requestType
     * @param listener
     */
    public static void addToCart(String productId, int quantity, BagRequestType requestType, CommerceAPIManagerListener listener) {
        String url = getAddToCartURL(productId);
        // The URL is built on the calling thread, so the bag id is captured when addToCart is
        // invoked, not when the request runs.
        GBThreadPoolExecutor.instance().execute(new CatalogAddToCartRunnable(url, quantity, requestType, listener));
    }

    /**
     * Repeat the content of the provided oder
     * @param oderId The order to repeat
     * @param listener
     */
    public static void repeatOrder(String oderId, CommerceAPIManagerListener<GBBag> listener) {
        // listener is called without a null check in the runnable, so it must be non-null.
        String url = getRepeatOrderURL(oderId);

        JSONObject paramJSON = new JSONObject();
        try {
            // The request body carries only the device udid under "uuid". A failure while building
            // it is logged, and the request is still sent.
            paramJSON.put("uuid", StatsManager.getDeviceUdid());
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {
            @Override
            public void run() {
                UTMParamsManager instance = UTMParamsManager.getInstance();
                // setBuyAgainUtm is called before getUTMParams so the buy-again parameters are
                // included in this request's UTM set.
                instance.setBuyAgainUtm();
                HttpResultAuth result = AuthJWTRequests.post(mUrl, paramJSON, instance.getUTMParams(), -1);
                CommerceAPIResponse<GBBag> apiResponse = new CommerceAPIResponse<>();
                CommerceAPIResponse.handleAPIResponse(result, GBBag.class, false, apiResponse);
                // On success with a bag in the body, the bag is stored in both the repository and
                // the cache. Any other outcome sends the error response to BannerMessageManager.
                if (apiResponse.isSuccess() && apiResponse.getDataResponse() != null) {
                    CommerceRepository.getInstance().getBagRepository().setGBBag(apiResponse.getDataResponse());
                    CommerceCacheManager.getInstance().saveCommerceBag(apiResponse.getDataResponse());

                    // Track the repeated order in Firebase when available
                    if (StatsManager.getInstance().getCommerceFirebaseManager() != null) {
                        StatsManager.getInstance().getCommerceFirebaseManager().trackAddToCartRepeatOrder(apiResponse.getDataResponse());
                    }
                }else
                    BannerMessageManager.getInstance().onAPIResponse(apiResponse.getErrorResponse());

                // Always reached, so the listener hears about both success and failure on the
                // background thread.
                listener.onRequestResponse(apiResponse);
            }
        });
    }

    //--------------------------------------------
    // Runnables
    //--------------------------------------------

    /**
     * Used to get the user bag, all logic is in background thread
     */
    private static class GetBagRunnable extends DownloadRunnable {
        /**
         * Must be non-null: run calls it unconditionally.
         */
        private CommerceAPIManagerListener listener;

        public GetBagRunnable(int url_method, String mUrl, CommerceAPIManagerListener showcaseManagerListener) {
            super(url_method, mUrl);
            this.listener = showcaseManagerListener;
        }

        @Override
        public void run() {
            // A plain GET with no body, and the same -1 value as the other requests in this file.
            HttpResultAuth httpResultAuth = AuthJWTRequests.get(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1);
            CommerceAPIResponse<GBBag> apiResponse = new CommerceAPIResponse<>();
            // Fills this response object through the three-argument instance variant rather than
            // the static four-argument form used elsewhere in this file.
            apiResponse.handleAPIResponse(httpResultAuth, GBBag.class, false);
            // Only the cache is updated here. Unlike repeatOrder, the repository bag is not set.
            if (apiResponse.isSuccess()) CommerceCacheManager.getInstance().saveCommerceBag(apiResponse.getDataResponse());
            listener.onRequestResponse(apiResponse);
        }
    }

    /**
     * Used to add a product inside the cart of the user
     */
    private static class CatalogAddToCartRunnable extends DownloadRunnable {

        /**
         * Sent to the server as a string, for example 3 becomes "3", not as a JSON number.
         */
        private int quantity;
        private BagRequestType requestType;
        private CommerceAPIManagerListener mListener;

        public CatalogAddToCartRunnable(String url, int quantity, BagRequestType requestType, CommerceAPIManagerListener listener) {
            // The 0 is the method argument stored by DownloadRunnable. The actual HTTP verb is
            // chosen in run from requestType.
            super(0, url);
            this.mListener = listener;
            this.quantity = quantity;
            this.requestType = requestType;
        }

        @Override
        public void run() {
            JSONObject paramsJson = new JSONObject();
            try {
                paramsJson.put("quantity", String.valueOf(quantity));
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
            HttpResultAuth result = null;

            // requestType must be non-null, since a switch on a null enum throws
            // NullPointerException. Only PATCH updates an existing line; every other type sends a
            // PUT to add the product.
            switch (requestType) {
                case PATCH:
                    //Update the quantity of the product inside the cart
                    result = AuthJWTRequests.patch(mUrl, paramsJson, UTMParamsManager.getInstance().getUTMParams(), -1);
                    break;
                default:
                    //Add the product inside the cart
                    result = AuthJWTRequests.put(mUrl, paramsJson, UTMParamsManager.getInstance().getUTMParams(), -1);
                    break;
            }


            // The reply is parsed as a single GBBagVariant rather than a whole GBBag. Nothing is
            // written to the cache or repository here.
            CommerceAPIResponse<GBBagVariant> apiResponse = new CommerceAPIResponse<>();
            CommerceAPIResponse.handleAPIResponse(result, GBBagVariant.class, false, apiResponse);
            // This is the only listener in the file that is null-checked, so addToCart may be
            // called without one.
            if (mListener != null) mListener.onRequestResponse(apiResponse);
        }
    }
}
