package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping bag of the device or of the logged-in customer: its lines and subtotal.
 */
public class GBBag extends AbsCommerceBaseModel {

    private static final String TAG = GBBag.class.getSimpleName();

    /**
     * Sum of the lines' prices, as the server computed it or as refreshSubtotal last computed it.
     */
    public double subtotalValue;

    private List<GBBagVariant> mItems = new ArrayList<>();

    public GBBag(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        JSONArray items = optArray(json, "items");
        for (int i = 0; i < items.length(); i++) {
            mItems.add(new GBBagVariant(items.optJSONObject(i)));
        }
        // A missing subtotal gives 0.
        subtotalValue = json.optDouble("subtotal", 0);
    }

    public List<GBBagVariant> getItems() {
        // The live list: changes to it reach the bag and its stored JSON, but not subtotalValue
        // until refreshSubtotal.
        return mItems;
    }

    public void setItems(List<GBBagVariant> items) {
        // null becomes an empty list, so the loops never see null.
        mItems = items != null ? items : new ArrayList<GBBagVariant>();
    }

    /**
     * Recomputes the subtotal from the lines, counting only variants in stock (the only ones that
     * can be ordered).
     */
    public void refreshSubtotal() {
        double subtotal = 0;
        for (GBBagVariant item : mItems) {
            if (item.getVariant().hasStock()) {
                subtotal += item.getTotalPrice();
            }
        }
        subtotalValue = subtotal;
    }

    /**
     * False only when the bag already holds all the units in stock of that variant; a variant
     * not in the bag, or not limited in stock, can take more.
     */
    public boolean hasVariantMoreStock(String variantId) {
        for (GBBagVariant item : mItems) {
            // Ids are compared ignoring case. Only the first matching line counts, and a null
            // variantId matches nothing, giving true.
            if (item.getVariant().id != null && item.getVariant().id.equalsIgnoreCase(variantId)) {
                return item.hasMoreInStock();
            }
        }
        return true;
    }

    /**
     * Quantities to order, keyed by variant id, e.g. {"1001": 2, "1003": 1}; lines with nothing
     * to order (out of stock or quantity 0) are left out.
     */
    public JSONObject getJsonOrderItems() {
        JSONObject json = new JSONObject();
        try {
            for (GBBagVariant item : mItems) {
                // Two lines with the same variant id keep only the last quantity.
                if (item.getVariant().hasStock() && item.getQuantity() > 0) {
                    json.put(item.getVariant().id, item.getQuantity());
                }
            }
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    /**
     * The bag's current state (lines with their local changes), readable by the constructor.
     */
    @Override
    public String getItemJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // Written as it stands; refreshSubtotal is not run here.
            json.put("subtotal", subtotalValue);
            JSONArray items = new JSONArray();
            for (GBBagVariant item : mItems) {
                items.put(item.toJson());
            }
            json.put("items", items);
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json.toString();
    }
}
