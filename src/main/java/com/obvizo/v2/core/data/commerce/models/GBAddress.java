package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * Postal address of the shop itself (the pickup place).
 */
public class GBAddress extends AbsCommerceBaseModel {

    public String street;
    public String zipcode;
    public String city;
    /**
     * ISO country code, e.g. "FR".
     */
    public String country;

    public GBAddress(JSONObject json) {
        super(json);
        if (json != null) {
            // A missing street, zipcode or city gives "", while country uses the base helper and
            // gives null.
            street = json.optString("street");
            zipcode = json.optString("zipcode");
            city = json.optString("city");
            country = optString(json, "country");
        }
    }

    /**
     * One line, e.g. "12 rue de la Paix, 75002 Paris".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (street != null && !street.isEmpty()) {
            builder.append(street).append(", ");
        }
        // Zipcode and city are always appended; trim drops the lone space when both are empty.
        builder.append(zipcode).append(" ").append(city);
        return builder.toString().trim();
    }
}
