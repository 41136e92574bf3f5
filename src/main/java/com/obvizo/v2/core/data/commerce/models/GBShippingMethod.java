package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.data.languages.Languages;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A way to get the order: its type, price, text, and the delivery slots it offers (with the
 * one chosen, when the method is the order's method).
 */
public class GBShippingMethod extends AbsCommerceBaseModel {

    /**
     * Kind of shipping: ZIPCODE (local delivery by zip code), PICKUP (in the shop), TRANSPORT
     * (parcel carrier).
     */
    public enum ShippingType {
        ZIPCODE,
        PICKUP,
        TRANSPORT,
        UNKNOWN;

        /**
         * The type named (case-insensitive), UNKNOWN for null or any other name.
         */
        public static ShippingType getType(String name) {
            // A case-insensitive match, so "pickup" gives PICKUP. "unknown" also gives UNKNOWN.
            if (name != null) {
                for (ShippingType type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    public String name;
    public String description;
    public double price;
    public ShippingType shippingType;
    public List<GBDeliverySlots> deliverySlots = new ArrayList<>();
    /**
     * Slot chosen for the order, null when none is.
     */
    public GBDeliverySlots selectedDeliverySlot;

    public GBShippingMethod(JSONObject json) {
        super(json);
        // The base class gets the original JSON, possibly null. An empty object here gives the
        // defaults: empty name and description, price 0, type UNKNOWN and no slots.
        if (json == null) {
            json = new JSONObject();
        }
        name = json.optString("name");
        description = json.optString("description");
        price = json.optDouble("price", 0);
        shippingType = ShippingType.getType(optString(json, "shipping_type"));
        JSONArray slots = optArray(json, "delivery_slots");
        for (int i = 0; i < slots.length(); i++) {
            deliverySlots.add(new GBDeliverySlots(slots.optJSONObject(i)));
        }
        JSONObject selectedSlot = json.optJSONObject("selected_delivery_slot");
        // Null when the key is absent, which makes the delivery sentence empty.
        selectedDeliverySlot = selectedSlot != null ? new GBDeliverySlots(selectedSlot) : null;
    }

    public ShippingType getShippingType() {
        return shippingType;
    }

    /**
     * Name with its price in the shop's format, e.g. "Delivery - 3,00 €", or with the "free"
     * label at price 0.
     */
    public String getTitleWithPrice() {
        // Only a positive price is formatted, so a price of 0 or below shows the "free" label. For
        // example, price 3.0 gives "Delivery - " followed by the formatted 3.0.
        return name + " - " + (price > 0 ? CommerceUtils.getFormattedPrice(price) : Languages.getCommerceCheckoutFree());
    }

    /**
     * Description followed, on a new line, by the chosen delivery slot when there is one.
     */
    public String getDescriptionWithDelivery() {
        String deliveryTime = getShippingDeliveryTimeSentence();
        // Without a chosen slot, the description comes back alone with no trailing newline.
        return deliveryTime.isEmpty() ? description : description + "\n" + deliveryTime;
    }

    /**
     * The chosen slot as text, e.g. "2024-05-02 12:00 - 12:30"; empty when no slot is chosen.
     */
    public String getShippingDeliveryTimeSentence() {
        if (selectedDeliverySlot == null) {
            return "";
        }
        // Locale.US keeps the pattern fixed. The date and times are inserted as received, with no
        // reformatting.
        return String.format(Locale.US, "%s %s - %s", selectedDeliverySlot.date, selectedDeliverySlot.start_time, selectedDeliverySlot.end_time);
    }
}
