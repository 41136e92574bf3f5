/*
 * Carries out PayPal payments for the commerce module through two calls to the PayPal API manager.
 * executePayment pays an order with a token, and postExecutePayment forwards a payment id, a payer
 * id and a token. Each result reaches the caller's listener.
 */
package com.obvizo.v2.payment.paypal.module;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager;

public class GBPaymentPaypalModuleBridge implements IPaymentPaypalModuleInterface {

    private static final String TAG = GBPaymentPaypalModuleBridge.class.getSimpleName();

    @Override
    public void executePayment(String orderId, String token, CommerceAPIManagerListener listener) {
        PaypalPaymentAPIManager.INSTANCE.payOrderPaypal(orderId, token, new CommerceAPIManagerListener<GBPaymentResponse>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse response) {
                // Every response, success or not, first records the start of a regular-checkout
                // PayPal payment flow in the bag repository, and only then goes to the caller.
                CommerceRepository.getInstance().getBagRepository().registStartPaymentFlow(StatsManager.PaymentMethod.PAYPAL, StatsManager.CheckoutPath.REGULAR);
                listener.onRequestResponse(response);
            }
        });
    }

    @Override
    public void postExecutePayment(String paymentID, String payerID, String token, CommerceAPIManagerListener listener) {
        // The caller's listener is passed straight through, so this step records nothing.
        PaypalPaymentAPIManager.INSTANCE.postPaypalExecutePayment(paymentID, payerID, token, listener);

    }
}
