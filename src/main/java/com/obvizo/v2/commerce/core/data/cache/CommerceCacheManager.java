/*
 * Persists catalog variants, commerce infos, the bag and geo-country data to two disk caches, and
 * fronts an in-memory country cache. Each variant is stored once in a shared store file, while
 * each catalog URL or section id keeps its own correspondence file with variant ids, a total count
 * and a timestamp. Reads join the two, and writes update the store before the list. Country JSON
 * is stamped with its save time and treated as stale after 30 days.
 */
package com.obvizo.v2.commerce.core.data.cache;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheCorrespondency;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceVariantsStoreCache;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CommerceCacheManager
{
    private static final String TAG = "CommerceCacheManager";
    /**
     * 30 days is 2,592,000,000 ms; geo JSON saved longer ago than that is rejected.
     */
    private static final long GEO_EXPIRACY_TIME = TimeUnit.DAYS.toMillis(30L); //Geocountries expire in 30 days

    private static CommerceCacheManager mInstance;

    /**
     * Holds the variant store file, the per-URL correspondence files, the commerce infos and the
     * bag.
     */
    private CommerceDiskCache variantsCache;
    /**
     * In-memory copy of the shared variant store. Every variant lookup reads this copy, not the
     * disk.
     */
    private CommerceVariantsStoreCache variantsStoreCache;
    /**
     * Holds the geo-country JSON and any files written through saveJsonWithFilename.
     */
    private CommerceDiskCache commerceCache;

    private CommerceCacheManager()
    {
        variantsCache = new CommerceDiskCache(GBApplication.getSandboxDirPrefix() + "variants");
        commerceCache = new CommerceDiskCache(GBApplication.getSandboxDirPrefix() + "commerceGeneral");

        // This must run after variantsCache is created, because the store is read from it.
        loadVariantsStoreCache();
    }

    public static CommerceCacheManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CommerceCacheManager();
        }

        return mInstance;
    }

    public void loadVariantsStoreCache() {
        variantsStoreCache = variantsCache.getCommerceModel("commerce_store_variants.correspondancy", CommerceVariantsStoreCache.class);

        // A missing or unreadable store file gives an empty store, so variantsStoreCache is
        // non-null after this call.
        if (variantsStoreCache == null) {
            variantsStoreCache = new CommerceVariantsStoreCache();
        }
    }
    public CommerceCatalogCacheResponse getVariantsByUrl(String url) {
        CommerceCatalogCacheCorrespondency correspondancyList = getCorrespondancyList(url);

        List<GBVariant> variantList = new ArrayList<>();
        // Variants follow the order of the stored id list. An id whose variant is absent from the
        // store produces null.
        for (String variantId : correspondancyList.getListVariantIds()) {
            variantList.add(getVariantById(variantId));
        }

        // Dropping those nulls means the result can hold fewer variants than ids: three ids with
        // one unknown give two variants.
        variantList.removeAll(Collections.singleton(null));

        CommerceCatalogCacheResponse response = new CommerceCatalogCacheResponse(correspondancyList.shouldRenewCache(0L), variantList, url);

        return response;
    }

    public int getVariantsCount(String url) {
        CommerceCatalogCacheCorrespondency correspondancyList = getCorrespondancyList(url);

        if (correspondancyList != null) {
            // getCorrespondancyList never returns null, so this gives the stored total, or the
            // count a fresh empty list reports for an unknown URL.
            return correspondancyList.getTotalCount();
        }

        return 0;
    }

    public GBVariant getVariantById(String variantId) {
        return variantsStoreCache.getVariant(variantId);
    }

    public void saveVariantsBySectionId(String sectionId, List<GBVariant> variantList, boolean clearList, int totalCount) {
        // The section id itself serves as the cache key, so its file is named sectionId +
        // ".correspondancyv2".
        saveVariantByUrl(sectionId, variantList, clearList, totalCount);
    }
    public void saveVariantByUrl(String url, List<GBVariant> variantList, boolean clearList, int totalCount) {
        CommerceCatalogCacheCorrespondency correspondancyList = getCorrespondancyList(url);

        // clearList true replaces the URL's ids; false appends this page's ids to those already
        // stored.
        if (clearList) {
            correspondancyList.clear();
        }

        for (GBVariant variant : variantList) {
            correspondancyList.addVariantId(variant.getId());
            saveGBVariant(variant);
        }

        // Both timestamps are refreshed after the ids are added, and then the caller's total is
        // recorded.
        correspondancyList.refreshTimestamp();
        variantsStoreCache.updateTimeStamp();
        correspondancyList.setTotalCount(totalCount);

        // The shared store is written before the URL's list, so a written list refers to variants
        // that were already written.
        saveVariantsStoreCache();
        saveCorrespondancyList(url, correspondancyList);
    }

    //region (private methods / variants)

    private void saveGBVariant(GBVariant variant) {
        variantsStoreCache.addVariant(variant);
    }

    private CommerceCatalogCacheCorrespondency getCorrespondancyList(String url) {

        // getCommerceModel returns null for a missing, empty or unparsable file. Each of these
        // cases becomes an empty list for this URL, which is written back only if a caller saves
        // it.
        CommerceCatalogCacheCorrespondency correspondancyList = variantsCache.getCommerceModel(getCorrespondancyFilename(url), CommerceCatalogCacheCorrespondency.class);

        if (correspondancyList == null) {
            correspondancyList = new CommerceCatalogCacheCorrespondency(url, new ArrayList<String>());
        }

        GBLog.d(TAG, "getCorrespondancyList - " + url + " sizeList: " + correspondancyList.getListVariantIds().size());

        return correspondancyList;
    }

    private String getCorrespondancyFilename(String url) {
        return url + ".correspondancyv2";
    }

    /**
     * Synchronized on the manager instance so two store writes cannot run at once. Reads and list
     * writes are not synchronized.
     */
    private synchronized void saveVariantsStoreCache() {
        variantsCache.saveCommerceModel("commerce_store_variants.correspondancy", variantsStoreCache);
    }

    private void saveCorrespondancyList(String url, CommerceCatalogCacheCorrespondency correspondancyList) {
        GBLog.d(TAG, "saveCorrespondancyList - " + url + " sizeList: " + correspondancyList.getListVariantIds().size());
        variantsCache.saveCommerceModel(getCorrespondancyFilename(url), correspondancyList);
    }
    //endregion

    //region CommerceInfos
    public GBCommerceBaseInfos getCommerceBaseInfos() {
        // Commerce infos and the bag are stored in variantsCache, the same cache that clearCache
        // empties.
        return variantsCache.getCommerceModel("commerce_infos", GBCommerceBaseInfos.class);
    }

    public void saveCommerceBaseInfos(GBCommerceBaseInfos commerceInfos) {
        variantsCache.saveCommerceModel("commerce_infos", commerceInfos);
    }
    //endregion

    //region Bag
    public void saveCommerceBag(GBBag bag) {
        variantsCache.saveCommerceModel("commerce_bag", bag);
    }

    public GBBag getCommerceBag()
    {
        return variantsCache.getCommerceModel("commerce_bag", GBBag.class);
    }
    //endregion

    //region class methods
    public void clearCache()
    {
        // Empties both disk caches and the in-memory variant store. The in-memory country cache is
        // left untouched.
        variantsCache.emptyCache();
        commerceCache.emptyCache();
        variantsStoreCache.resetData();
    }
    public void saveGeoCountriesInMemory(List<GBGeoRegion> countriesList)
    {
        // A null or empty list is ignored. A list is saved only when the memory cache reports that
        // its countries need updating.
        if(countriesList != null && !countriesList.isEmpty() && CommerceMemoryCache.INSTANCE.shouldUpdateCountriesList()){
            CommerceMemoryCache.INSTANCE.saveCountries(countriesList);
            GBLog.i(TAG, "Geo countries saved in memory cache");
        }
    }
    public List<GBGeoRegion> getGeoCountriesFromMemory()
    {
        // When an update is due, the entries are cleared and whatever clearCountriesCache returns
        // is handed back instead of the saved list.
        if(CommerceMemoryCache.INSTANCE.shouldUpdateCountriesList()){
            GBLog.i(TAG, "Geo countries of memory cache need an update");
            return CommerceMemoryCache.INSTANCE.clearCountriesCache();
        } else {
            GBLog.i(TAG, "Geo countries retrieved from memory cache");
            return CommerceMemoryCache.INSTANCE.getSavedCountries();
        }
    }

    public void saveGeoCountriesJson(JSONObject geo)
    {
        try {
            // The save time is stamped into the caller's own object. If the put fails, the JSON is
            // still written, but without saved_on it is later rejected as invalid.
            geo.put("saved_on", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        commerceCache.saveText(geo.toString(), "commerce_countries");
    }

    public JSONObject getGeoCountriesJsonIfValid()
    {
        try {
            // Any failure, including missing text or malformed JSON, is caught and reported as
            // null, the same result as expired data.
            JSONObject geo = new JSONObject(commerceCache.getText("commerce_countries"));
            return (isGeoDataValid(geo)) ? geo : null;
        } catch (Exception e) {
            GBLog.e("COMMERCE CACHE", "impossible to retrieve countries from cache");
            return null;
        }
    }

    private static boolean isGeoDataValid(JSONObject geo)
    {
        if(geo != null && geo.has(("saved_on")))
        {
            long saveTime = geo.optLong("saved_on",0);
            // The comparison is strict, so data saved 31 days ago (2,678,400,000 ms) is stale. A
            // timestamp in the future gives a negative age and counts as valid.
            return System.currentTimeMillis() - saveTime < GEO_EXPIRACY_TIME;
        }

        return false;
    }

    public void saveJsonWithFilename(String filename, JSONObject originObject){
        commerceCache.saveText(originObject.toString(), filename);
    }

    public JSONObject getJsonWithFilename(String filename){
        // Never returns null: missing, empty or malformed text gives an empty JSONObject, so
        // callers cannot tell an absent file from an empty one.
        String text = commerceCache.getText(filename);
        if(Utils.isStringValid(text)){
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                return new JSONObject();
            }
        } else {
            return new JSONObject();
        }
    }

    public boolean isCacheValid(){
        return variantsStoreCache != null && variantsStoreCache.getTimestampDifferenceBetweenNow() < 0 && variantsStoreCache.getTimestampDifferenceBetweenNow() > 0;
    }

    public void initPreloadSections() {
        loadVariantsStoreCache();

        if (isCacheValid()) return;

        List<String> sectionIds = Settings.getCommerceCatalogSectionIds();
        // Preloads the first page of 10 items for at most the first 20 configured sections, so 25
        // section ids lead to 20 requests.
        int nbItemsPerPage = 10;
        int sectionsPreloadLimit = 20;

        // The in-memory store is emptied before the requests start. The listener below only logs
        // each response and stores nothing itself.
        variantsStoreCache.resetData();

        for (int i = 0; i < sectionIds.size() && i < sectionsPreloadLimit; ++i) {
            String sectionId = sectionIds.get(i);
            String sectionUrl = CatalogAPIManager.getProductsItemsURL(sectionId, nbItemsPerPage, 1);

            CatalogAPIManager.getProducts(sectionUrl, new CommerceAPIManagerListener() {
                @Override
                public void onRequestResponse(CommerceAPIResponse response) {
                    if (response != null && response.getJsonResponse() != null) {
                        GBLog.d(TAG, "Preloaded Commerce Products: " + response.getJsonResponse().toString());
                    }
                }
            }, sectionId, false, true, false,true);
        }
    }


    //endregion


}
