/*
 * Wraps the HTTP result of a product search. It keeps the status code, reads the body as text, and
 * parses the "results" array into variants along with the next-page link. Callers then use isOk,
 * isEmptyResult and isRequestFinished to judge the response.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBCommerceSearchResponseData {

    private static final String TAG = GBCommerceSearchResponseData.class.getSimpleName();

    public GBCommerceSearchResponseData() {
    }

    public GBCommerceSearchResponseData(HttpResult httpResult) {
        responseCode = httpResult.getHTTPCode();

        if (httpResult.getDownloadStream() != null) {
            body = Utils.getTextFromStream(httpResult.getDownloadStream());
        }

        // Any failure here, including a body that is missing or not valid JSON, is logged;
        // nextPage stays null and listItems stays null or only partly filled.
        try {
            JSONObject responseObject = new JSONObject(body);
            JSONArray resultsArray = responseObject.getJSONArray("results");
            listItems = new LinkedList<>();
            for (int i = 0; i < resultsArray.length(); i++) {
                listItems.add(new GBVariant(resultsArray.getJSONObject(i)));
            }
            // A JSON null "next" becomes an empty string, so the last page gives "" and not the
            // text "null" that optString would return.
            nextPage = responseObject.isNull("next") ? "" : responseObject.optString("next");
            responseObject.optInt("count");
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    private String body;
    private int responseCode;
    private List<GBVariant> listItems;
    private boolean fromCache;
    private String noCacheUrl;
    private String nextPage;
    private String searchKeywords = "";

    public boolean isOk() {
        // Both 2xx and 3xx codes count as success; for example 304 passes and 404 does not.
        return responseCode >= 200 && responseCode < 400;
    }

    public List<GBVariant> getListItems() {
        return listItems;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public String getNoCacheUrl() {
        return noCacheUrl;
    }

    public String getNextPage() {
        return nextPage;
    }

    public boolean isRequestFinished() {
        if(isFromCache()){
            return false;
        }

        if(Utils.isStringNonNull(getNoCacheUrl())){
            return false;
        }

        return true;
    }

    public boolean isEmptyResult(){
        // Also true after a failed parse, when listItems stayed null.
        return getListItems() == null || getListItems().isEmpty();
    }

    public String getSearchKeywords() {
        return searchKeywords;
    }

    public void setSearchKeywords(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

}
