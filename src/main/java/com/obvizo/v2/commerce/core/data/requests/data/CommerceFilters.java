/*
 * Holds the filter state for one catalog section and turns it into request query parameters. The
 * constructor reads the section's filter criteria from Settings. For each tag, collection or
 * option criterion it prepares an empty selection list, and it also sets up the configured price
 * bounds and a default sort. toQParamsString walks the same criteria order again and builds one
 * entry per parameter family. getFiltersCount reports how many selections differ from that initial
 * state.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommerceFilters {

    private String mSectionId;
    /**
     * One list of selected values per TAG, COLLECTION or OPTIONS criterion identifier; every list
     * starts empty, so a key exists for each such criterion before anything is chosen.
     */
    private Map<String, List<String>> activeOptions;
    private String[] sortings;
    private String sort;
    private String minPrice, maxPrice;
    /**
     * Configured price bounds, kept unchanged so getFiltersCount can tell whether minPrice or
     * maxPrice were moved.
     */
    private String originalMinPrice, originalMaxPrice;

    public CommerceFilters(String sectionId) {
        this.mSectionId = sectionId;
        initFilters();
    }

    private void initFilters() {
        activeOptions = new HashMap<>();
        String[] order = Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId);
        for (String identifier : order) {
            SettingsConstants.FilterType filterType = Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, identifier);
            switch (filterType) {
                case TAG:
                case COLLECTION:
                case OPTIONS:
                    activeOptions.put(identifier, new ArrayList<String>());
                    break;
                case PRICE:
                    // The current and the original bound both start at the configured low and high
                    // values; if several PRICE criteria exist, the last one in the order wins.
                    originalMinPrice = minPrice = Settings.getGbsettingsSectionsFiltersCriteriaLowvalue(mSectionId, identifier);
                    originalMaxPrice = maxPrice = Settings.getGbsettingsSectionsFiltersCriteriaHighvalue(mSectionId, identifier);
                    break;
                case SORT:
                    sortings = Settings.getGbsettingsSectionsFiltersCriteriaDisplayedSortings(mSectionId, identifier);
                    // The default sort is the first displayed sorting, or LAST_ADDED when none are
                    // configured; toQParamsString sends it lowercased, e.g. last_added.
                    sort = (sortings != null && sortings.length > 0) ? sortings[0] : "LAST_ADDED";
                    break;
            }
        }
    }

    /**
     * Returns a map from parameter name to value: collection, option and tag hold the joined
     * selections, sort holds the lowercased sort, and price_inf with price_sup appear only for a
     * real range. A family with no selection is left out of the map entirely.
     */
    public Map<String, String> toQParamsString() {

        Map<String, String> result = new HashMap<>();

        StringBuilder qParamsCollectionString = new StringBuilder();

        //////////// Collection Filters
        String[] order = Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId);
        for (String identifier : order) {
            SettingsConstants.FilterType filterType = Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, identifier);
            if (filterType == SettingsConstants.FilterType.COLLECTION) {
                for (String item : activeOptions.get(identifier)) {
                    // The first value is appended bare because the map key supplies its name,
                    // while later values carry their own prefix. Selections A and B give
                    // collection -> "A&collection=B", which reads as two repeated parameters once
                    // written as key=value.
                    if (qParamsCollectionString.length() == 0) { // first occurence
                        qParamsCollectionString.append(item);
                    } else {
                        qParamsCollectionString.append('&');
                        qParamsCollectionString.append("collection");
                        qParamsCollectionString.append('=');
                        qParamsCollectionString.append(item);
                    }
                }
            }
        }
        // The builder is replaced so the option pass starts from an empty string; the
        // first-occurrence length check in the next loop depends on that.
        if (!qParamsCollectionString.toString().isEmpty()) {
            result.put("collection", qParamsCollectionString.toString());
            qParamsCollectionString = new StringBuilder();
        }

        //////////// Option Filters
        order = Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId);
        for (String identifier : order) {
            SettingsConstants.FilterType filterType = Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, identifier);
            if (filterType == SettingsConstants.FilterType.OPTIONS) {
                if(activeOptions != null && activeOptions.get(identifier) != null) {
                    for (String item : activeOptions.get(identifier)) {
                        if (qParamsCollectionString.length() == 0) { // first occurence
                            qParamsCollectionString.append(item);
                        } else {
                            qParamsCollectionString.append('&');
                            qParamsCollectionString.append("option");
                            qParamsCollectionString.append('=');
                            qParamsCollectionString.append(item);
                        }
                    }
                }
            }
        }
        if (!qParamsCollectionString.toString().isEmpty()) {
            result.put("option", qParamsCollectionString.toString());
            qParamsCollectionString = new StringBuilder();
        }

        //////////// Tag Filters
        order = Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId);
        for (String identifier : order) {
            SettingsConstants.FilterType filterType = Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, identifier);
            if (filterType == SettingsConstants.FilterType.TAG) {
                for (String item : activeOptions.get(identifier)) {
                    if (qParamsCollectionString.length() == 0) // first occurence
                        qParamsCollectionString.append(item);
                    else {
                        qParamsCollectionString.append('&');
                        qParamsCollectionString.append("tag");
                        qParamsCollectionString.append('=');
                        qParamsCollectionString.append(item);
                    }
                }
            }
        }
        if (!qParamsCollectionString.toString().isEmpty())
            result.put("tag", qParamsCollectionString.toString());

        //////////// Sort Filter
        if (Utils.isStringValid(sort))
            result.put("sort", sort.toLowerCase());

        //////////// Price Filter
        if (minPrice != null && maxPrice != null && !minPrice.equalsIgnoreCase(maxPrice)) {
            result.put("price_inf", minPrice);
            result.put("price_sup", maxPrice);
        }

        return result;
    }

    /**
     * Counts every selected value across all option lists, then adds one for each price bound that
     * no longer matches its configured value.
     */
    public int getFiltersCount() {
        int result = 0;

        for (String identifier : activeOptions.keySet()) {
            result += activeOptions.get(identifier).size();
        }
        // Bounds are compared as floats rather than strings, so 10 and 10.0 count as unchanged.
        if (Utils.isStringValid(originalMaxPrice) && !Float.valueOf(originalMaxPrice).equals(Float.valueOf(maxPrice))) {
            result++;
        }
        if (Utils.isStringValid(originalMinPrice) && !Float.valueOf(originalMinPrice).equals(Float.valueOf(minPrice))) {
            result++;
        }

        return result;
    }
}
