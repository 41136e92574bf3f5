package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A delivery time slot of a shipping method: a day and a time range, with whether it can still
 * be chosen. The slot is sent back to the server as it came (getJSONObject) when chosen.
 */
public class GBDeliverySlots extends AbsCommerceBaseModel {

    /**
     * Day of the slot, "yyyy-MM-dd".
     */
    public String date;
    /**
     * Start and end of the slot, "HH:mm".
     */
    public String start_time;
    public String end_time;
    public boolean available;

    public GBDeliverySlots(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        date = json.optString("date");
        start_time = json.optString("start_time");
        end_time = json.optString("end_time");
        // A slot without the flag counts as not choosable.
        available = json.optBoolean("available", false);
    }

    /**
     * The slot's JSON, as sent in "selected_delivery_subslot".
     */
    public JSONObject getJSONObject() {
        // Returns the held object itself, not a copy. When none is held, each call gives a new
        // empty object.
        return mJsonObject != null ? mJsonObject : new JSONObject();
    }
}
