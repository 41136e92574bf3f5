/*
 * A variant list response that also records the total item count reported by the backend.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.data.commerce.models.GBVariant;

import org.json.JSONObject;

public class CatalogListProductsAPIResponse extends CommerceAPIResponse<GBVariant> {

    private int count;

    @Override
    protected void readJSONData(JSONObject json, boolean isArray, Class modelClass) {
        super.readJSONData(json, isArray, modelClass);
        // Falls back to the parsed page size: 20 results without "count" give 20, while "count":
        // 137 gives 137.
        this.count = json.optInt("count", getListDataResponse().size());
    }

    public int getCount() {
        return count;
    }

}
