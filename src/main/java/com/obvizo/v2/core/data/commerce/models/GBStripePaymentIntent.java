package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * Card payment intent created by the server for an order; its client secret lets the card
 * processor's SDK confirm the payment.
 */
public class GBStripePaymentIntent extends AbsCommerceBaseModel {

    public String clientSecret;

    public GBStripePaymentIntent(JSONObject json) {
        super(json);
        // Read only here. Assigning the public field later changes what getClientSecret returns.
        clientSecret = optString(json, "client_secret");
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
