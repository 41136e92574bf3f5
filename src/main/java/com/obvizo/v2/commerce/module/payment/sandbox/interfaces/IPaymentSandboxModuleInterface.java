/*
 * Declares the single sandbox payment call, which pays an order by id and reports the result to a
 * listener.
 */
package com.obvizo.v2.commerce.module.payment.sandbox.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

public interface IPaymentSandboxModuleInterface {
    void executePayment(String orderId, CommerceAPIManagerListener iCommerceAPIManagerListener);

}
