/*
 * Stand-in for the Google Pay payment bridge. Google Pay is an outside billing service whose SDK is
 * not available to this app: Google Pay is never ready to pay (GBGooglePayManager keeps its
 * readiness at false) and a payment asked for anyway is reported as failed.
 */
package com.obvizo.v2.payment.gpay.module;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;
import com.obvizo.v2.core.common.utils.GBLog;

/**
 * Google Pay bridge named by GBPaymentGPayModuleManager; it never pays.
 */
public class GBPaymentGPayModuleBridge implements IPaymentGPayModuleInterface {

    /**
     * The simple class name, so log filters follow a class rename.
     */
    private static final String TAG = GBPaymentGPayModuleBridge.class.getSimpleName();

    /**
     * No payment can be made without Google Pay, so the listener gets a null response, which the
     * checkout shows as a failed payment.
     */
    @Override
    public void executePayment(String cartId, Boolean isAppToBusiness, CommerceAPIManagerListener listener) {
        // cartId is only logged; a null one prints as "null".
        GBLog.w(TAG, "Google Pay is not available, payment of order " + cartId + " not made");
        // The listener is always answered, so a checkout waiting on it is not left pending.
        listener.onRequestResponse(null);
    }
}
