package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment services a shop (or an order) accepts, in the server's order, and the public key of
 * the card processor.
 */
public class GBPaymentServicesInfo extends AbsCommerceBaseModel {

    /**
     * A payment service and the name the API uses for it.
     */
    public enum PaymentType {
        STRIPE("stripe"),
        CB_ONECLICK("cb_oneclick"),
        ONECLICK("oneclick"),
        CLASSIC("classic"),
        PAYPAL("paypal"),
        MERCADOPAGO("mercadopago"),
        OFFLINE("offline"),
        SANDBOX("sandbox"),
        GPAY("gpay"),
        UNKNOWN("unknown");

        public final String serviceName;

        PaymentType(String serviceName) {
            this.serviceName = serviceName;
        }

        /**
         * The type whose service name matches (case-insensitive); UNKNOWN for null or any other
         * name.
         */
        public static PaymentType getTypeByName(String serviceName) {
            if (serviceName != null) {
                for (PaymentType type : values()) {
                    // Matched on the API name, not the enum name, ignoring case: "PayPal" gives
                    // PAYPAL. A server name "unknown" also maps to UNKNOWN and is then dropped.
                    if (type.serviceName.equalsIgnoreCase(serviceName)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Known services, unknown names left out.
     */
    public List<PaymentType> services = new ArrayList<>();
    /**
     * The service names as the server sent them, unknown ones included.
     */
    public List<String> listServicesNames = new ArrayList<>();
    private String mStripePublicKey;

    public GBPaymentServicesInfo(JSONObject json) {
        super(json);
        JSONArray servicesJson = optArray(json, "services");
        for (int i = 0; i < servicesJson.length(); i++) {
            String name = servicesJson.optString(i);
            // Names are added before filtering, so indexes in listServicesNames and services line
            // up only while every name is known.
            listServicesNames.add(name);
            PaymentType type = PaymentType.getTypeByName(name);
            if (type != PaymentType.UNKNOWN) {
                services.add(type);
            }
        }
        mStripePublicKey = optString(json, "stripe_public_key");
    }

    /**
     * Publishable key of the card processor; null when the shop has none.
     */
    public String getStripePublicKey() {
        return mStripePublicKey;
    }
}
