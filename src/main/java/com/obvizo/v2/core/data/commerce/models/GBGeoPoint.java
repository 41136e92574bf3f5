package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * Latitude and longitude of a place, in degrees.
 */
public class GBGeoPoint extends AbsCommerceBaseModel {

    public double lat;
    public double lng;

    public GBGeoPoint(JSONObject json) {
        super(json);
        // Without an object both stay 0, which cannot be told apart from a real point at 0,0.
        if (json != null) {
            lat = json.optDouble("lat", 0);
            lng = json.optDouble("lng", 0);
        }
    }
}
