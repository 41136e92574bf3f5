package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * How the shop writes prices: currency side, separators and number of decimals.
 */
public class GBPriceFormat extends AbsCommerceBaseModel {

    /**
     * "LEFT" or "RIGHT"; any other value prints the price without currency.
     */
    public String currency_position;
    public String decimal_sep;
    public String thousand_sep;
    public int decimal_precision;

    public GBPriceFormat(JSONObject json) {
        super(json);
        // When built from null, the separators stay null and decimal_precision stays 0, not the 2
        // that a present object without the key gets.
        if (json != null) {
            currency_position = json.optString("currency_position");
            decimal_sep = json.optString("decimal_sep");
            thousand_sep = json.optString("thousand_sep");
            decimal_precision = json.optInt("decimal_precision", 2);
        }
    }
}
