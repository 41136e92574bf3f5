/*
 * Builds commerce API URLs from Settings and the base URL from CommerceAPIUrlHelper, then runs
 * each request as a DownloadRunnable on GBThreadPoolExecutor. Each static entry point wraps a URL
 * and a listener in a runnable whose run() downloads with GBNetworkManager, parses the result and
 * reports it. Product-list, commerce-infos and aggregate requests may first answer from
 * CommerceCacheManager and then again from the network, so their listeners can be called twice.
 * Aggregate and image-size runnables post their callbacks to the main looper; the others call
 * their listener directly on the thread running run().
 */
package com.obvizo.v2.commerce.core.data.requests;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CacheCommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CatalogListProductsAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.data.OptionValuesAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogAPIManager {
    private static final String TAG = CatalogAPIManager.class.getSimpleName();

    /**
     * CommerceInfosRunnable compares its URL to this string to decide whether cache may be used,
     * so it must stay identical to the URL built in getCommerceInfos for the configured webzine
     * id.
     */
    public static String getCommerceApiEndpoint() {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + "/commerceapi/v1.3/front/front_url/" + Settings.getWebzineid();
    }

    public static void getCommerceInfos(CommerceAPIManagerListener callback) {
        getCommerceInfos(Settings.getWebzineid(), callback);
    }

    /**
     * Passing another webzine id yields a URL that differs from getCommerceApiEndpoint, so that
     * request neither reads nor writes the cached base infos.
     */
    public static void getCommerceInfos(String webzineId, CommerceAPIManagerListener callback) {
        GBThreadPoolExecutor.instance().execute(new CommerceInfosRunnable(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + "/commerceapi/v1.3/front/front_url/" + webzineId, callback));
    }

    /**
     * The variant segment is appended only when Utils.isStringValid(variantId), e.g. slug "shoe"
     * with variant "12" gives endpoint + "/item_by_slug/shoe/variant/12", and with no variant just
     * endpoint + "/item_by_slug/shoe".
     */
    private static String getProductBySlugURL(String slug, String variantId) {
        StringBuilder builder = new StringBuilder();
        builder.append(getCommerceApiEndpoint());
        builder.append("/item_by_slug/" + slug);
        builder.append(Utils.isStringValid(variantId) ? "/variant/" + variantId : "");
        return builder.toString();
    }

    /**
     * The section's GBCommerceSource from Settings supplies the query string; the perPage argument
     * goes to setPage and the filters, when not null, add their q parameters before the source
     * renders the full URL.
     */
    public static String getProductsURL(String sectionID, int perPage, CommerceFilters filters) {
        StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true))
               .append(String.format("/commerceapi/v1.3/front/%s/items/", Settings.getWebzineid()));

        GBCommerceSource source = Settings.getGbsettingsSectionsCommercesource(sectionID);
        source.setPage(perPage);
        if (filters != null) {
            source.addAllParams(filters.toQParamsString());
        }
        return source.getRequestStringWithBaseUrl(builder.toString());
    }

    /**
     * Unlike getProductsURL, both the per-page count and the page number are set on the section's
     * source before it renders the URL.
     */
    public static String getProductsItemsURL(String sectionID, int itemsNumber, int page) {
        StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true))
               .append(String.format("/commerceapi/v1.3/front/%s/items/", Settings.getWebzineid()));

        GBCommerceSource source = Settings.getGbsettingsSectionsCommercesource(sectionID);
        source.setPerpageValue(itemsNumber);
        source.setPage(page);
        return source.getRequestStringWithBaseUrl(builder.toString());
    }

    public static String getCollectionURL() {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + String.format("/commerceapi/v1.3/front/%s/items/", Settings.getWebzineid());
    }

    /**
     * Example: criteria order [a, b, c] where a and c are enabled OPTIONS criteria with option
     * names "size" and "color" gives option_names "size,color"; with no such criteria the
     * parameter is still sent with an empty value.
     */
    public static String getOptionValuesURL(String sectionID) {
        StringBuilder optionsToUrl = new StringBuilder(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + String.format("/commerceapi/v1.3/front/%s/options/", Settings.getWebzineid()));
        Map<String, String> params = new HashMap<>();
        StringBuilder optionNames = new StringBuilder();

        String[] criteriaLabelList = Settings.getGbsettingsSectionsFiltersCriteriaOrder(sectionID);

        // Only enabled criteria of type OPTIONS contribute to option_names, in the configured
        // criteria order, separated by commas.
        for (String criteriaID : criteriaLabelList) {
            if (Settings.getGbsettingsSectionsFiltersCriteriaEnabled(sectionID, criteriaID)) {
                switch (Settings.getGbsettingsSectionsFiltersCriteriaType(sectionID, criteriaID)) {
                    case OPTIONS:
                        if (optionNames.length() > 0) optionNames.append(",");
                        optionNames.append(Settings.getGbsettingsSectionsFiltersCriteriaOptionname(sectionID, criteriaID));
                        break;
                    default:
                        break;
                }
            }
        }

        params.put("option_names", optionNames.toString());

        optionsToUrl.append("?").append(Utils.getParamsToString(params));

        return optionsToUrl.toString();
    }

    /**
     * Same request with highPriority false.
     */
    public static void getProducts(String url, CommerceAPIManagerListener callback, String sectionId, boolean allowCaching, boolean saveToCache, boolean useUrlAsId) {
        getProducts(url, callback, sectionId, allowCaching, saveToCache, useUrlAsId, false);
    }

    /**
     * All parsing, caching and listener calls happen in ProductsRunnable.run on the executor.
     */
    public static void getProducts(String url, CommerceAPIManagerListener callback, String sectionId, boolean allowCaching, boolean saveToCache, boolean useUrlAsId, boolean highPriority) {
        GBThreadPoolExecutor.instance().execute(new ProductsRunnable(url, callback, sectionId, allowCaching, saveToCache, useUrlAsId, highPriority));
    }

    public static void getProductDetailsBySlug(String slug, String variantId, CommerceAPIManagerListener<GBVariant> callback) {
        String itemUrl = getProductBySlugURL(slug, variantId);
        GBThreadPoolExecutor.instance().execute(new ProductDetailsRunnable(itemUrl, callback));
    }

    /**
     * Argument order matters: forceUpdate fills the runnable's useCache parameter and
     * consumePrioritySlot its useExtendedTimeout parameter, with the page fixed at 0.
     */
    public static void getAggregateProducts(ProductsAggregatListener listener, Map<String,String> aggregateParams, boolean forceUpdate, boolean hasMore, boolean consumePrioritySlot){
        String url = CommerceAPIUtils.getAggregatorUrl();
        GBThreadPoolExecutor.instance().execute(new ProductsAggregateDownloadRunnable(url, listener, aggregateParams, 0, forceUpdate, hasMore, consumePrioritySlot));

    }

    public static void getProductImageSize(String mVariantImgUrl, OnProductImageSizeListener onProductImageSizeResult) {
        GBThreadPoolExecutor.instance().execute(new ProductImageSizeRunnable(mVariantImgUrl, onProductImageSizeResult));
    }

    public static void getOptionValues(String url, String sectionId, CommerceAPIManagerListener callback) {
        GBThreadPoolExecutor.instance().execute(new CatalogFiltersOptionValues(sectionId, url, callback));
    }

    /**
     * Cache key for a section list is the section id plus its configured sort, e.g. "42:price", so
     * each sort of a section is cached separately.
     */
    public static String getSectionCacheId(String mSectionId) {
        GBCommerceSource source = Settings.getGbsettingsSectionsCommercesource(mSectionId);
        return mSectionId + ":" + source.getSort();
    }

    /**
     * Fetches the shop's base infos, with the configured shop's copy kept in CommerceCacheManager.
     */
    private static class CommerceInfosRunnable extends DownloadRunnable {
        private CommerceAPIManagerListener mListener;

        CommerceInfosRunnable(String url, CommerceAPIManagerListener callback) {
            super(0, url);
            mListener = callback;
        }

        /**
         * When cached infos exist, the listener is called twice: once with the cached value and
         * again with the network result, whether it succeeded or failed. The cache holds the
         * configured shop's infos only.
         */
        @Override
        public void run() {
            //check cache
            boolean configuredShop = mUrl.equals(getCommerceApiEndpoint());
            // Cache is read only when the URL is the configured shop's endpoint; any other webzine
            // id always goes straight to the network.
            GBCommerceBaseInfos cacheInfos = configuredShop ? CommerceCacheManager.getInstance().getCommerceBaseInfos() : null;
            if (cacheInfos != null){
                CacheCommerceAPIResponse cacheResponse = new CacheCommerceAPIResponse();
                cacheResponse.setDataResponse(cacheInfos);
                cacheResponse.setSuccess(true);
                notifyRequestFinished(cacheResponse);
            }

            HttpResult result = GBNetworkManager.instance().get(mUrl, null);
            CommerceAPIResponse response = new CommerceAPIResponse<GBCommerceBaseInfos>();
            CommerceAPIResponse.handleAPIResponse(result, GBCommerceBaseInfos.class, false, response);
            // Only a successful response for the configured shop overwrites the cached infos, so a
            // failed call leaves the previous cache in place.
            if (response.isSuccess() && configuredShop){
                CommerceCacheManager.getInstance().saveCommerceBaseInfos((GBCommerceBaseInfos) response.getDataResponse());
            }
            notifyRequestFinished(response);
        }

        private void notifyRequestFinished(final CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }
    }

    /**
     * Fetches filter option values for one section from a URL such as the one built by
     * getOptionValuesURL.
     */
    private static class CatalogFiltersOptionValues extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;
        private String sectionId;

        CatalogFiltersOptionValues(String sectionId, String url, CommerceAPIManagerListener callback) {
            super(0, url);
            mListener = callback;
            this.sectionId = sectionId;
        }

        @Override
        public void run() {
            HttpResult result = GBNetworkManager.instance().get(mUrl, null);
            // OptionValuesAPIResponse is built with the section id so the listener receives it
            // together with the parsed data.
            OptionValuesAPIResponse response = new OptionValuesAPIResponse(sectionId);
            CommerceAPIResponse.handleAPIResponse(result, String.class, false, response);
            notifyRequestFinished(response);
        }

        private void notifyRequestFinished(OptionValuesAPIResponse response){
            mListener.onRequestResponse(response);
        }
    }


    /**
     * Fetches one variant by URL and hands the parsed response to the listener with no cache step.
     */
    private static class ProductDetailsRunnable extends DownloadRunnable {
        private CommerceAPIManagerListener mListener;

        ProductDetailsRunnable(String url, CommerceAPIManagerListener callback) {
            super(0, url);
            mListener = callback;
        }

        @Override
        public void run() {
            HttpResult result = GBNetworkManager.instance().get(mUrl, null);
            CommerceAPIResponse response = new CommerceAPIResponse<GBVariant>();
            CommerceAPIResponse.handleAPIResponse(result, GBVariant.class, false, response);
            mListener.onRequestResponse(response);
        }
    }

    /**
     * Fetches a product list, optionally answering first from the cache and then refreshing from
     * the network.
     */
    private static class ProductsRunnable extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;
        private boolean useCache, saveToCache;
        private String cacheId;

        ProductsRunnable(String url, CommerceAPIManagerListener callback, String sectionId, boolean allowCaching, boolean saveToCache, boolean useUrlAsId, boolean highPriority) {
            // The first DownloadRunnable argument is 0 for high-priority requests and 1 otherwise.
            super(  !highPriority ? 1 : 0 , url);
            mListener = callback;
            useCache = allowCaching;
            this.saveToCache = saveToCache;
            // The cache key is either the section-and-sort id from getSectionCacheId or, when
            // useUrlAsId is set, the request URL itself.
            cacheId = !useUrlAsId ? getSectionCacheId(sectionId) : url;
        }

        @Override
        public void run() {
            CommerceCatalogCacheResponse cache = null;
            if (useCache){
                try {
                    cache = CommerceCacheManager.getInstance().getVariantsByUrl(cacheId);
                    // A cached list produces a callback only when it holds at least one variant.
                    if (cache != null && !cache.getListVariants().isEmpty()) {
                        CacheCommerceAPIResponse cacheResponse = new CacheCommerceAPIResponse();
                        cacheResponse.setListDataResponse(cache.getListVariants());
                        // The count is looked up by the URL stored in the cache entry, not by
                        // cacheId.
                        cacheResponse.setCount(CommerceCacheManager.getInstance().getVariantsCount(cache.getUrl()));
                        cacheResponse.setSuccess(true);

                        // An entry that does not need renewal is reported with its cache flag set
                        // to false, and in that case no network call follows, so the listener gets
                        // just this one call.
                        if (!cache.isShouldRenewCache()){
                            cacheResponse.setCache(false);
                        }
                        notifyRequestFinished(cacheResponse);
                    }
                } catch (Exception e){
                    // If the lookup itself throws, cache stays null and the network path below
                    // still runs.
                    GBLog.e(TAG, "impossible to get products from cache" + e.getMessage());
                }
            }

            // An empty cached list gave no callback above, so it is fetched like a missing one.
            if (cache == null || cache.getListVariants().isEmpty() || cache.isShouldRenewCache()){
                HttpResult result = GBNetworkManager.instance().get(mUrl, null);
                CatalogListProductsAPIResponse response = new CatalogListProductsAPIResponse();
                // The true flag makes handleAPIResponse parse the body as a list of GBVariant.
                CommerceAPIResponse.handleAPIResponse(result, GBVariant.class, true, response);

                // Saving under cacheId is what lets a later request with the same key hit
                // getVariantsByUrl above; failures to save are logged and the network response is
                // still delivered.
                if(response.isSuccess() && saveToCache){
                    try {
                        CommerceCacheManager.getInstance().saveVariantsBySectionId(cacheId, response.getListDataResponse(), true, response.getCount());
                    } catch (Exception e){
                        GBLog.e(TAG, "impossible to load products" + e.getMessage());
                    }
                }
                notifyRequestFinished(response);
            }
        }

        private void notifyRequestFinished(final CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }
    }

    /**
     * Fetches several product lists in one POST, keyed by section id, and posts results to the
     * main thread. The listener is held weakly, so a collected listener simply receives nothing.
     */
    private static class ProductsAggregateDownloadRunnable extends DownloadRunnable {
        private final String TAG = ProductsAggregateDownloadRunnable.class.getSimpleName();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private WeakReference<ProductsAggregatListener> mListener;
        private boolean useCache, useExtendedTimeout;
        Map<String, String> aggregatedParams;

        /**
         * An aggregator sends a request with all urls at one time, to decrease the number of http requests.
         * @param url of the aggregator
         * @param listener The listener
         * @param aggregatedParams Map with key sectionId, value url of commerceAPI
         * @param useCache use (true)  or not (false) the cache option of the runnable
         * @param useExtendedTimeout Extended the default timeout.
         */
        public ProductsAggregateDownloadRunnable(String url, final ProductsAggregatListener listener, Map<String, String> aggregatedParams, int pageToDownload, boolean useCache, boolean hasMore, boolean useExtendedTimeout) {
            super(  pageToDownload , url);
            this.mListener = new WeakReference<>(listener);
            this.useCache = useCache;
            this.useExtendedTimeout = useExtendedTimeout;
            // The map is copied, so later changes by the caller do not alter the keys iterated or
            // the JSON body sent.
            this.aggregatedParams = new HashMap<>(aggregatedParams);
        }

        @Override
        public void run(){
            // With no valid aggregator URL the runnable returns without calling the listener at
            // all.
            if(!Utils.isStringValid(mUrl)){
                GBLog.w(TAG, "No url valid for Aggregation system");
                return;
            }
            CommerceCatalogCacheResponse responseFromCache = null;
            boolean renewCache = false;
            Set<String> keys = aggregatedParams.keySet();

            if (useCache){
                ProductsAggregatedContainer container = new ProductsAggregatedContainer();
                Map<String, List<GBVariant>> productsFormCacheById = new HashMap<>();
                for (String key : keys){
                    // Any section missing, empty or to renew in the cache has the whole batch fetched.
                    responseFromCache = CommerceCacheManager.getInstance().getVariantsByUrl(aggregatedParams.get(key));
                    if (responseFromCache != null && !responseFromCache.getListVariants().isEmpty()) {
                        productsFormCacheById.put(key, responseFromCache.getListVariants());
                    }
                    // renewCache accumulates over all sections: if section A is cached and fresh
                    // but B is missing, A is delivered from cache first and then the whole batch,
                    // A included, is fetched and delivered again.
                    renewCache |= responseFromCache == null || responseFromCache.getListVariants().isEmpty() || responseFromCache.isShouldRenewCache();
                }
                if (!productsFormCacheById.isEmpty()){
                    container.productsByIdMap = productsFormCacheById;
                    notifyItemsRetrieved(container);
                }
            }

            // responseFromCache holds only the last key's lookup, while renewCache covers every
            // key; when useCache is false both stay at their initial values and the network is
            // always used.
            if (responseFromCache == null || renewCache) {
                // 10_000 is passed as the timeout for the extended case; otherwise -1 is passed to
                // postWithJson.
                int timeout = useExtendedTimeout ? 10_000 : -1;
                // The body is the section-id to commerce-URL map serialized as one JSON object.
                String bodyJson = Utils.convertMapToJson(aggregatedParams);

                HttpResult result = GBNetworkManager.instance().postWithJson(getUrl(), bodyJson, null, timeout);

                // Any non-2XX status reports failure once and skips all parsing and cache writes.
                if (!result.is2XX()) {
                    notifyItemsNotRetrieved();
                    return;
                }
                try {
                    JSONObject response;
                    try {
                        response = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                    } catch (Exception e) {
                        // An unreadable body becomes a "ko" object that has none of the section
                        // keys, so getJSONArray below throws and the outer catch reports failure.
                        response = new JSONObject("{\"stat\" : \"ko\"}");
                    }
                    ProductsAggregatedContainer container = new ProductsAggregatedContainer();
                    Map<String, List<GBVariant>> productsById = new HashMap<>();
                    for (String key : keys){
                        // Every section key must map to a JSON array; the first missing or
                        // malformed one aborts the loop into the catch, though lists already saved
                        // for earlier keys stay in the cache.
                        JSONArray productsJson = response.getJSONArray(key);
                        List<GBVariant> productsList = new LinkedList<>();
                        for (int i = 0 ; i < productsJson.length(); i++){
                            productsList.add(new GBVariant(productsJson.getJSONObject(i)));
                        }
                        // Empty lists are left out of the delivered map but still saved below, and
                        // an empty cached list is treated as missing on the next cache read.
                        if (!productsList.isEmpty()) {
                            productsById.put(key, productsList);
                        }
                        try{
                            // Saved under the section's commerce URL, the same key read by
                            // getVariantsByUrl in the cache step above.
                            CommerceCacheManager.getInstance().saveVariantByUrl(aggregatedParams.get(key),productsList, true,productsList.size());
                        }catch (Exception e){
                            GBLog.e(TAG, "impossible to load products" + e.getMessage());
                        }
                    }
                    container.productsByIdMap = new HashMap<>(productsById);
                    notifyItemsRetrieved(container);

                } catch (Exception e) {
                    GBLog.e(TAG, "Problem downloading items", e);
                    notifyItemsNotRetrieved();
                }
            }
        }

        /**
         * The listener is resolved when the result is ready; if it has been collected, nothing is
         * posted.
         */
        private void notifyItemsRetrieved(final ProductsAggregatedContainer container) {
            final ProductsAggregatListener il = mListener.get();
            if (il != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GBLog.d(TAG, "Notify items retrieved");
                        il.itemsRetrieved(container);
                    }
                });
            }
        }

        private void notifyItemsNotRetrieved() {
            final ProductsAggregatListener il = mListener.get();
            if (il != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GBLog.d(TAG, "Notify items not retrieved");
                        il.itemsNotRetrieved();
                    }
                });
            }
        }
    }

    /**
     * Maps section id to its variants; sections with no variants are absent rather than mapped to
     * an empty list.
     */
    public static class ProductsAggregatedContainer {
        public Map<String, List<GBVariant>> productsByIdMap;
    }

    /**
     * Asks the image URL with json=1 for a JSON reply whose "pict" object carries "input_size" as
     * "WIDTHxHEIGHT", and reports it as a Rect on the main thread.
     */
    private static class ProductImageSizeRunnable extends DownloadRunnable {

        private OnProductImageSizeListener mListener;

        ProductImageSizeRunnable(String url, OnProductImageSizeListener listener) {
            super(0, url);
            mListener = listener;
        }

        @Override
        public void run() {

            // An invalid URL returns without calling either listener method.
            if (!Utils.isStringValid(mUrl)) {
                GBLog.w(TAG, "Impossible to check image size: url is null ");
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("json", "1");
            HttpResult result = GBNetworkManager.instance().get(getUrl(), params);

            // If connection does not give us a 2XX HTTP code, request was not successful
            if (result.is2XX()) {
                JSONObject response;
                try {
                    // Convert returned stream to JSON. If it fails, we set it to a KO response
                    try {
                        response = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                    } catch (Exception e) {
                        response = new JSONObject("{\"stat\" : \"ko\"}");
                    }

                    // Check response consistency
                    JSONObject imageObj = null;
                    // A reply without "stat" throws in getString and ends in the catch, which
                    // leads to the failure callback.
                    if ("ok".equals(response.getString("stat")) && response.has("pict")) {

                        // Get JSONObject from response
                        imageObj = response.optJSONObject("pict");

                        // If request does not return a JSONObject, we test if we can convert it
                        if (imageObj == null)
                            imageObj = new JSONObject(response.optString("pict"));

                        if (imageObj != null) {
                            // Example: "800x600" splits into ["800", "600"] and gives Rect(0, 0,
                            // 800, 600); a missing input_size falls back to "0x0" and reports a
                            // zero-size Rect as success; "800x600x2" has three parts and falls
                            // through to failure, and non-numeric parts throw into the catch.
                            String[] widthHeight = imageObj.optString("input_size", "0x0").split("x");
                            if (widthHeight.length == 2){
                                notifyRequestSuccess(new Rect(0,0, Integer.valueOf(widthHeight[0]), Integer.valueOf(widthHeight[1])));
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "Problem downloading items", e);
                }
            } else {
                GBLog.e(TAG, "Items download went wrong, HTTP code " + result.getHTTPCode());
            }

            // Every path that did not return after notifyRequestSuccess ends here, including
            // non-2XX codes, a "ko" stat and parse errors.
            notifyRequestFailed();
        }

        /**
         * Unlike the aggregate runnable, the listener is held strongly and a new main-looper
         * Handler is made for each post.
         */
        private void notifyRequestSuccess(final Rect inputSize) {
            if (mListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onImageSizeResquestSuccess(mUrl, inputSize);
                    }
                });
            }
        }

        private void notifyRequestFailed() {
            if (mListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onImageSizeResquestFailed(mUrl);
                    }
                });
            }
        }
    }

    /**
     * Both callbacks run on the main thread and receive the requested URL so one listener can
     * serve several images.
     */
    public interface OnProductImageSizeListener {
        void onImageSizeResquestSuccess(String url, Rect inputSize);
        void onImageSizeResquestFailed(String url);
    }
}
