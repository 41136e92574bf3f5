package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every option-value combination a product exists in, one per variant. Values are compared
 * ignoring case.
 */
public class GBProductCombinations {

    /**
     * One existing combination: option id to value, e.g. {size=12 pcs, sauce=soy}.
     */
    public static class GBProductCombination {
        /**
         * LinkedHashMap keeps the options in the order the server sent them.
         */
        private final Map<String, String> mOptionidToValueMap = new LinkedHashMap<>();

        /**
         * Null JSON or a missing "options" object gives an empty combination, which matches only
         * an empty selection.
         */
        GBProductCombination(JSONObject json) {
            JSONObject options = json != null ? json.optJSONObject("options") : null;
            if (options != null) {
                Iterator<String> keys = options.keys();
                while (keys.hasNext()) {
                    String optionId = keys.next();
                    mOptionidToValueMap.put(optionId, options.optString(optionId));
                }
            }
        }

        public Map<String, String> getOptionidToValueMap() {
            return mOptionidToValueMap;
        }

        /**
         * True when the combination has every given option with the given value.
         */
        boolean matches(Map<String, String> selection) {
            // An empty selection matches. Options the combination has but the selection lacks are
            // not checked.
            for (Map.Entry<String, String> entry : selection.entrySet()) {
                String value = mOptionidToValueMap.get(entry.getKey());
                // An option the combination lacks fails the match, as does a null selected value.
                if (value == null || !value.equalsIgnoreCase(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<GBProductCombination> mListCombinations = new ArrayList<>();

    public GBProductCombinations(JSONArray json) {
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                // A non-object entry still adds an empty combination, so list positions follow the
                // array.
                mListCombinations.add(new GBProductCombination(json.optJSONObject(i)));
            }
        }
    }

    /**
     * The live list; changes to it change what the lookups below see.
     */
    public List<GBProductCombination> getListCombinations() {
        return mListCombinations;
    }

    /**
     * First combination that has all the selected values (option id to value), or null.
     */
    public GBProductCombination getFirstCombinationMatchOptionSelection(Map<String, String> selection) {
        // Server order decides which combination is first. An empty selection returns the first
        // combination, and an empty list returns null.
        for (GBProductCombination combination : mListCombinations) {
            if (combination.matches(selection)) {
                return combination;
            }
        }
        return null;
    }

    /**
     * Every combination that has all the selected options' labels; an empty selection matches
     * every combination.
     */
    public List<GBProductCombination> getCombinationsForOptionsSelection(List<GBVariantSelectedOption> selectedOptions) {
        // If two selected options share an option id, the later label replaces the earlier.
        Map<String, String> selection = new LinkedHashMap<>();
        for (GBVariantSelectedOption selectedOption : selectedOptions) {
            selection.put(selectedOption.option.getId(), selectedOption.label);
        }
        List<GBProductCombination> result = new ArrayList<>();
        for (GBProductCombination combination : mListCombinations) {
            if (combination.matches(selection)) {
                result.add(combination);
            }
        }
        return result;
    }
}
