package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * The value a variant has for one option, e.g. option "size" with label "12 pcs".
 */
public class GBVariantSelectedOption {

    public GBVariantOption option;
    public String label;

    /**
     * Leaves option and label null until setOption and setLabel are called.
     */
    public GBVariantSelectedOption() {
    }

    /**
     * Reads {"option": {...}, "label": "..."}; null gives an option without id and an empty label.
     */
    public GBVariantSelectedOption(JSONObject json) {
        // This constructor never leaves option null, even for null JSON, so callers can read
        // option.getName() directly.
        option = new GBVariantOption(json != null ? json.optJSONObject("option") : null);
        label = json != null ? json.optString("label") : "";
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOption(GBVariantOption option) {
        this.option = option;
    }
}
