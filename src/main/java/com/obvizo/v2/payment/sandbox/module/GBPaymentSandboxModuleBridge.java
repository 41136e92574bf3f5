/*
 * Implements the sandbox payment call by sending the order id to the sandbox payment API manager
 * and relaying its response to the caller's listener. It follows the same pattern as the PayPal
 * bridge but takes no token.
 */
package com.obvizo.v2.payment.sandbox.module;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager;
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager;

public class GBPaymentSandboxModuleBridge implements IPaymentSandboxModuleInterface {
    private static final String TAG = GBPaymentSandboxModuleManager.class.getSimpleName();

    @Override
    public void executePayment(String orderId, CommerceAPIManagerListener listener) {
        SandboxPaymentAPIManager.INSTANCE.payOrderSandbox(orderId, new CommerceAPIManagerListener<GBPaymentResponse>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse response) {
                // Every response, success or not, first records the start of a regular-checkout
                // payment flow under the TEST method, and only then goes to the caller.
                CommerceRepository.getInstance().getBagRepository().registStartPaymentFlow(StatsManager.PaymentMethod.TEST, StatsManager.CheckoutPath.REGULAR);
                listener.onRequestResponse(response);
            }
        });
    }
}
