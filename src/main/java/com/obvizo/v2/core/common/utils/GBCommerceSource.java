package com.obvizo.v2.core.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where a catalog section or widget takes its products from: the query parameters of the
 * catalog items request (collection, tag, sort, per_page, page and filter values).
 * Values are put in the URL as they are: a filter value may already carry further repeated keys
 * ("1&collection=3", see CommerceFilters.toQParamsString).
 */
public class GBCommerceSource {

    private static final String PARAM_COLLECTION = "collection";
    private static final String PARAM_TAG = "tag";
    private static final String PARAM_SORT = "sort";
    private static final String PARAM_PER_PAGE = "per_page";
    private static final String PARAM_PAGE = "page";

    /**
     * LinkedHashMap keeps insertion order, so the URL lists collection, tag, sort and per_page
     * first. A replaced key keeps its original place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final boolean mUseGeoloc;

    /**
     * @param collectionId the collection to list, or null for every product
     * @param tag the tag the products must carry, or null
     * @param sort the sort value ("price_asc", "title_desc"...), or null for the server's order
     * @param perPage the number of products per page, 0 or less for the server's default
     * @param useGeoloc true when the products depend on the device location
     */
    public GBCommerceSource(String collectionId, String tag, String sort, int perPage, boolean useGeoloc) {
        putParam(PARAM_COLLECTION, collectionId);
        putParam(PARAM_TAG, tag);
        putParam(PARAM_SORT, sort);
        // With no per_page parameter, hasPerpageValue is false and the server's default applies.
        if (perPage > 0) {
            setPerpageValue(perPage);
        }
        mUseGeoloc = useGeoloc;
    }

    public String getCollectionId() {
        return mParams.get(PARAM_COLLECTION);
    }

    /**
     * The current sort, including one set by addAllParams.
     */
    public String getSort() {
        return mParams.get(PARAM_SORT);
    }

    public boolean hasPerpageValue() {
        return mParams.containsKey(PARAM_PER_PAGE);
    }

    public void setPerpageValue(int perPage) {
        mParams.put(PARAM_PER_PAGE, String.valueOf(perPage));
    }

    public void setPage(int page) {
        // The first setPage call appends page after the constructor's parameters; later calls
        // replace its value in place.
        mParams.put(PARAM_PAGE, String.valueOf(page));
    }

    /**
     * Adds or replaces parameters, e.g. the active filters of the section.
     */
    public void addAllParams(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A value that Utils.isStringValid rejects is skipped, so it leaves an existing value
            // in place rather than removing it.
            putParam(entry.getKey(), entry.getValue());
        }
    }

    public boolean useGeoloc() {
        return mUseGeoloc;
    }

    /**
     * Appends the parameters to the base URL: "/items/" gives "/items/?collection=1&per_page=10".
     */
    public String getRequestStringWithBaseUrl(String baseUrl) {
        StringBuilder builder = new StringBuilder(baseUrl);
        // A base that already has a query gets '&': "/items/?lang=fr" gives
        // "/items/?lang=fr&collection=1".
        char separator = baseUrl.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // Keys and values are appended without URL encoding.
            builder.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return builder.toString();
    }

    private void putParam(String key, String value) {
        if (Utils.isStringValid(value)) {
            mParams.put(key, value);
        }
    }
}
