package com.obvizo.v2.core.users.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's saved cards at the card processor and which one is the default.
 */
public class GBCustomerStripeData {

    /**
     * May become null through setSources; getDefaultCustomerSource allows for that.
     */
    private List<GBCustomerSource> mSources = new ArrayList<>();
    private String mDefaultSource;

    /**
     * Reads the "data" object of the cards list reply; null gives no cards.
     */
    public GBCustomerStripeData(JSONObject json) {
        if (json != null) {
            JSONArray sources = json.optJSONArray("sources");
            if (sources != null) {
                for (int i = 0; i < sources.length(); i++) {
                    // A non-object entry gives a source without an id or card.
                    mSources.add(new GBCustomerSource(sources.optJSONObject(i)));
                }
            }
            // isNull is checked first because optString turns a JSON null into the text "null";
            // isNull is also true for a missing key.
            mDefaultSource = json.isNull("default_source") ? null : json.optString("default_source", null);
        }
    }

    public List<GBCustomerSource> getSources() {
        return mSources;
    }

    public void setSources(List<GBCustomerSource> sources) {
        mSources = sources;
    }

    /**
     * Id of the default card, null when there is none.
     */
    public String getDefaultSource() {
        return mDefaultSource;
    }

    public void setDefaultSource(String defaultSource) {
        mDefaultSource = defaultSource;
    }

    /**
     * The card whose id is the default one; null when there is no default or it is not listed.
     */
    public GBCustomerSource getDefaultCustomerSource() {
        if (mDefaultSource != null && mSources != null) {
            for (GBCustomerSource source : mSources) {
                // Called on the default id, so a source with a null id just does not match; the
                // first match wins.
                if (mDefaultSource.equals(source.getId())) {
                    return source;
                }
            }
        }
        return null;
    }
}
