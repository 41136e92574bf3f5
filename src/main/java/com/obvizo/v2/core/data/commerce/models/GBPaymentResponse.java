package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Result of a payment request: its status, the order number and e-mail to show on the
 * confirmation page, and for an external payment page the address to open. Serializable
 * because it travels in Intent and fragment extras (only the fields of this class travel).
 */
public class GBPaymentResponse extends AbsCommerceBaseModel implements Serializable {

    /**
     * Kept fixed so that extras from the same class shape read back. Enum values travel by name,
     * so renaming a PaymentStatus constant breaks reading the old ones.
     */
    private static final long serialVersionUID = 1L;

    public enum PaymentStatus {
        SUCCESS,
        PENDING,
        FAILED,
        OFFLINEPAYMENT
    }

    public PaymentStatus status;
    public String orderNum;
    public String email;
    private String mFinalRedirectUrl;

    public GBPaymentResponse(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        status = parseStatus(optString(json, "status"));
        orderNum = json.optString("order_num");
        email = json.optString("email");
        mFinalRedirectUrl = optString(json, "final_redirect_url");
    }

    /**
     * Page where the customer approves the payment outside the app; null when there is none.
     */
    public String getFinalRedirectUrl() {
        return mFinalRedirectUrl;
    }

    /**
     * A missing or unknown status counts as FAILED.
     */
    private static PaymentStatus parseStatus(String value) {
        if (value != null) {
            for (PaymentStatus status : PaymentStatus.values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
        }
        // Falling back to FAILED means a missing or garbled status is never shown as a success.
        return PaymentStatus.FAILED;
    }
}
