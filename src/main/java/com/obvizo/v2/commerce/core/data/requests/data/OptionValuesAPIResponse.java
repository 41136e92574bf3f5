/*
 * Parses an API response into the available values of each enabled option filter of a section.
 * readJSONData walks the section's criteria order from Settings. For each enabled OPTIONS
 * criterion it reads the array stored under that criterion's option name inside results.
 * getMapOptions exposes the outcome keyed by that option name.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionValuesAPIResponse extends CommerceAPIResponse {

    private Map<String, List<String>> mapOptions;
    private String sectionId;

    public OptionValuesAPIResponse(String sectionId) {
        super();
        this.sectionId = sectionId;
        mapOptions = new HashMap<>();
    }

    @Override
    protected void readJSONData(JSONObject jsonObject, boolean fromCache, Class clazz) {

        // Each read starts from an empty map so values from an earlier response do not linger.
        mapOptions = new HashMap<>();

        JSONObject jsonObjectResults = jsonObject.optJSONObject("results");

        String[] order = Settings.getGbsettingsSectionsFiltersCriteriaOrder(sectionId);
        for (String identifier : order) {
            if (Settings.getGbsettingsSectionsFiltersCriteriaEnabled(sectionId, identifier)) {
                SettingsConstants.FilterType filterType = Settings.getGbsettingsSectionsFiltersCriteriaType(sectionId, identifier);
                if (filterType == SettingsConstants.FilterType.OPTIONS) {
                    JSONArray jsonArray = jsonObjectResults.optJSONArray(Settings.getGbsettingsSectionsFiltersCriteriaOptionname(sectionId, identifier));
                    List<String> options = new ArrayList<>();
                    // A missing or empty array still yields an empty list for that option name.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            options.add(jsonArray.optString(i));
                        }
                    }
                    mapOptions.put(Settings.getGbsettingsSectionsFiltersCriteriaOptionname(sectionId, identifier), options);
                }
            }
        }

        // Success is set once the criteria have been walked, whatever they contained.
        setSuccess(true);
    }

    public Map<String, List<String>> getMapOptions() {
        return mapOptions;
    }
}
