package com.obvizo.v2.payment.offlinepayment.module

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.offlinepayment.core.data.OfflinePaymentAPIManager

/**
 * Implements the Interface functions so the external module can call these to connect with the OfflinePayment Module
 * Calls to OfflinePaymentAPIManager
 */
class GBOfflinePaymentModuleBridge : IOfflinePaymentModuleInterface {

    /* ---------------------------------------------------------------------------------------------
      PUBLIC FUNCTIONS
     -----------------------------------------------------------------------------------------------*/

    /**
     * This function execute the payment, and sends a callback when the payment is completed
     * @param orderId Order identifier
     * @param listener Callback to notify the request result on the calling class
     * @return void
     */
    override fun executePayment(
        orderId: String?,
        listener: CommerceAPIManagerListener<GBPaymentResponse?>
    ) {
        OfflinePaymentAPIManager.payOrderOfflinePayment(
            orderId,
            object : CommerceAPIManagerListener<GBPaymentResponse?> {
                // Registers the payment-flow stats event before forwarding, so it is recorded even
                // when the response is null or an error.
                override fun onRequestResponse(
                    commerceAPIResponse: CommerceAPIResponse<GBPaymentResponse?>?
                ) {
                    //Stats Data Register
                    CommerceRepository.getInstance().getBagRepository()
                        .registStartPaymentFlow(StatsManager.PaymentMethod.OFFLINE, StatsManager.CheckoutPath.REGULAR)
                    listener.onRequestResponse(
                        commerceAPIResponse
                    )
                }
            })
    }
}
