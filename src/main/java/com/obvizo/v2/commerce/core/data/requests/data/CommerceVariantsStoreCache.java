/*
 * Keeps product variants in memory by id and stores them as a single JSON object with a timestamp.
 * Loading goes through setJsonObject, which rebuilds the map from every key starting with
 * variant_. getItemJsonString writes the same layout back, so a saved string can be passed to the
 * String constructor to restore the cache. The timestamp is a millisecond string refreshed by adds
 * or resetData, and getTimestampDifferenceBetweenNow turns it into the cache age.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommerceVariantsStoreCache extends AbsCommerceBaseModel {

    private static final String TAG = CommerceVariantsStoreCache.class.getSimpleName();

    private static final String TIMESTAMP = "timestamp";
    private static final String VARIANT_KEY_PREFIXE = "variant_";

    private JSONObject jsonObject;
    private String timestamp;

    /**
     * An entry whose id is already present replaces the earlier variant.
     */
    private Map<String, GBVariant> mapVariants = new HashMap<>();

    public CommerceVariantsStoreCache() {
        setJsonObject(new JSONObject());
    }

    public CommerceVariantsStoreCache(JSONObject jsonObject) {
        setJsonObject(jsonObject);
    }

    /**
     * A string that fails the validity check or does not parse leaves the map empty and the
     * timestamp unset; parse errors are only logged.
     */
    public CommerceVariantsStoreCache(String jsonString) {
        if(Utils.isStringValid(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                setJsonObject(jsonObject);
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void setJsonObject(JSONObject jsonObject) {

        this.jsonObject = jsonObject;

        if(this.jsonObject != null) {

            this.timestamp = this.jsonObject.optString(TIMESTAMP);

            // A fresh map is built, so variants added before this call are dropped.
            this.mapVariants = new HashMap<>();

            Iterator<String> keys = this.jsonObject.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (Utils.isStringValid(key) && key.startsWith(VARIANT_KEY_PREFIXE)) {
                        try {
                            // Each variant is stored as a JSON string, the form getItemJsonString
                            // writes, so it is parsed again here. A broken entry is logged and
                            // skipped while the remaining keys still load.
                            JSONObject variantJson = new JSONObject(this.jsonObject.optString(key));
                            GBVariant variant = new GBVariant(variantJson);
                            mapVariants.put(variant.id, variant);
                        } catch (Exception e) {
                            GBLog.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * The timestamp moves only when updateTimeStamp is true, and it moves even when the list is
     * null or empty.
     */
    public void addVariants(List<GBVariant> listVariants, boolean updateTimeStamp) {

        if(listVariants != null && !listVariants.isEmpty()) {
            for (GBVariant variant : listVariants) {
                mapVariants.put(variant.id, variant);
            }
        }

        if(updateTimeStamp) {
            updateTimeStamp();
        }
    }

    /**
     * Add GBVariant to the cache
     * @param variant
     */
    public void addVariant(GBVariant variant) {

        if (variant != null) {
            mapVariants.put(variant.id, variant);
            updateTimeStamp();
        }
    }


    /**
     * update time stamp, to make it up to date
     */
    public void updateTimeStamp() {
        // Stored as milliseconds since the epoch in text form, which getTimestamp parses back with
        // Long.valueOf.
        timestamp = String.valueOf(Calendar.getInstance().getTime().getTime());
    }

    /**
     * Get variant by id
     */
    public GBVariant getVariant(String variantId) {
        if (Utils.isStringValid(variantId)) {
            return mapVariants.get(variantId);
        }
        return null;
    }

    @Override
    public String getItemJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put(TIMESTAMP, timestamp);
            for (GBVariant variant : mapVariants.values()) {
                json.put(VARIANT_KEY_PREFIXE + variant.id, variant.getItemJsonString());
            }
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json.toString();
    }

    /**
     * Reset cached data
     */
    public void resetData() {
        // Clears everything but sets the timestamp to now, so an emptied cache reports an age near
        // zero rather than -1.
        mapVariants.clear();
        jsonObject = new JSONObject();
        timestamp = String.valueOf(Calendar.getInstance().getTime().getTime());
    }

    /**
     * Get cache time stamp
     * @return long variant store time stamp, otherwise return -1
     */
    public long getTimestamp() {

        if(Utils.isStringValid(timestamp)) {
            return Long.valueOf(timestamp);
        }
        return -1;
    }

    /**
     * Get timestamp difference between now and time stamp
     * @return the difference in milliseconds, or -1 if the time stamp is not positive
     */
    public long getTimestampDifferenceBetweenNow() {

        long storeTimeStamp = getTimestamp();
        // For a stored 1000 and a current time of 61000 this returns 60000; a timestamp of zero or
        // -1 gives -1.
        if(storeTimeStamp > 0) {
            long timeStampNow = Calendar.getInstance().getTimeInMillis();
            return timeStampNow - storeTimeStamp;
        } else {
            return -1;
        }
    }
}
