package com.obvizo.v2.commerce.module.payment.paypal.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

/**
 * Interface to get the paypal module bridge.<br/>
 * Bridge classes must implement this interface to provide some methods used in the app code.<br/>
 */
public interface IPaymentPaypalModuleInterface {

    /**
     * Executes the payment through paypal and reports the result to the listener.
     */
    void executePayment(String cartId, String currency, CommerceAPIManagerListener listener);

    /**
     * Executes the final step of the payment through paypal and reports the result to the listener.
     */
    void postExecutePayment(String cartId, String paymentId, String payerId, CommerceAPIManagerListener listener);

}
