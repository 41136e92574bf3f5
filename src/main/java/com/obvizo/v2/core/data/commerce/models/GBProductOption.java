package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One option of a product (e.g. "size") with every value it can take, in display order.
 */
public class GBProductOption extends AbsCommerceBaseModel {

    private final List<String> mValues = new ArrayList<>();

    public GBProductOption(JSONObject json) {
        super(json);
        // Values keep the server's order. optString turns a non-string value into its text.
        JSONArray values = optArray(json, "values");
        for (int i = 0; i < values.length(); i++) {
            mValues.add(values.optString(i));
        }
    }

    public List<String> getValues() {
        return mValues;
    }
}
