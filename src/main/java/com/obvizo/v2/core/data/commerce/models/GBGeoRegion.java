package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * A shipping country (with its number of regions) or a region (state) of a country, as the
 * geo endpoints list them.
 */
public class GBGeoRegion extends AbsCommerceBaseModel {

    /**
     * Orders regions by name, ignoring case.
     */
    public static class RegionNameComparator implements Comparator<GBGeoRegion> {
        @Override
        public int compare(GBGeoRegion left, GBGeoRegion right) {
            // Names come from json.optString and are only set in the constructor, so they are
            // never null. Regions without a name sort first.
            return left.getRegionName().compareToIgnoreCase(right.getRegionName());
        }
    }

    /**
     * ISO code and name of the country; for a region, those of its country.
     */
    public String countryCode;
    public String countryName;
    /**
     * Code of the region, e.g. "CA"; empty for a country.
     */
    public String regionCode;
    /**
     * Number of regions the country has; 0 when it has none to choose from.
     */
    public int nbRegions;
    private String mRegionName;

    public GBGeoRegion(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        countryCode = json.optString("country_code");
        countryName = json.optString("country_name");
        regionCode = json.optString("region_code");
        mRegionName = json.optString("region_name");
        // A missing or non-numeric count reads as 0, meaning there are no regions to choose.
        nbRegions = json.optInt("nb_regions", 0);
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public int getNbRegions() {
        return nbRegions;
    }
}
