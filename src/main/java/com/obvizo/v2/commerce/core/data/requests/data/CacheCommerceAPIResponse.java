/*
 * Marks a commerce response as coming from cache and fills it from stored JSON through the same
 * parsing path used for live responses, plus a count the caller sets.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import org.json.JSONObject;

public class CacheCommerceAPIResponse extends CommerceAPIResponse {

    private int count;

    public CacheCommerceAPIResponse() {
        isCache = true;
    }

    public void initDataWithJson(JSONObject json, boolean isArray, Class modelClass) {
        setJsonResponse(json);
        readJSONData(json,isArray,modelClass);
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
