/*
 * Declares the offline payment contract: one executePayment call that takes a nullable order id
 * and a listener whose GBPaymentResponse result may be null.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IOfflinePaymentModuleInterface {
    /**
     * Execute payment process
     */
    fun executePayment(
            orderId: String?,
            listener: CommerceAPIManagerListener<GBPaymentResponse?>)
}
