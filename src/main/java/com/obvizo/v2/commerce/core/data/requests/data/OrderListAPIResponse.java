package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.data.commerce.models.GBOrder;

import org.json.JSONObject;

public class OrderListAPIResponse extends CommerceAPIResponse<GBOrder> {



    @Override
    protected void readJSONData(JSONObject jsonObject, boolean fromCache, Class clazz) {
        super.readJSONData(jsonObject, fromCache, clazz);
        // The count is read, defaulting to the parsed list size, but its result is discarded.
        jsonObject.optInt("count", getListDataResponse().size());

        /*
         * Pour le moment, le count est lu mais n'est pas utilisé.
         */
    }
}
