package com.obvizo.v2.commerce.module.payment.googlepay.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

/**
 * Interface to get the Google Pay module bridge.<br/>
 * Bridge classes must implement this interface to provide some methods used in the app code.<br/>
 */
public interface IPaymentGPayModuleInterface {

    /**
     * Executes the payment through Google Pay and reports the result to the listener.
     */
    void executePayment(String cartId, Boolean isAppToBusiness, CommerceAPIManagerListener listener);

}
