package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ordered line as kept with the order: the product, unit prices, quantity, picture and the
 * chosen options (option name to value, in the server's order).
 */
public class GBVariantOrder extends AbsCommerceBaseModel {

    public GBProduct product;
    public double price;
    /**
     * Unit price before reduction; 0 when the line was not reduced.
     */
    public double compareAt;
    public int quantity;
    public GBMediaOrder media;
    /**
     * LinkedHashMap keeps the options in the server's order for display.
     */
    public Map<String, String> nameToValueOptionMap = new LinkedHashMap<>();

    public GBVariantOrder(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        product = new GBProduct(json.optJSONObject("product"));
        price = json.optDouble("price", 0);
        compareAt = json.optDouble("compare_at", 0);
        // A missing quantity gives 0, which makes both totals 0.
        quantity = json.optInt("quantity", 0);
        JSONObject mediaJson = json.optJSONObject("media");
        media = mediaJson != null ? new GBMediaOrder(mediaJson) : null;
        JSONObject options = json.optJSONObject("options");
        if (options != null) {
            Iterator<String> names = options.keys();
            while (names.hasNext()) {
                String name = names.next();
                nameToValueOptionMap.put(name, options.optString(name));
            }
        }
    }

    public GBProduct getProduct() {
        return product;
    }

    public double getTotalPrice() {
        // Unit price times quantity in double arithmetic, e.g. 4.5 × 3 = 13.5.
        return price * quantity;
    }

    /**
     * 0 when the line was not reduced (compareAt 0), whatever the quantity.
     */
    public double getTotalStrikePrice() {
        return compareAt * quantity;
    }
}
