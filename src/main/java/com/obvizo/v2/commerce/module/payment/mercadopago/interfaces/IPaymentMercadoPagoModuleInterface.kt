/*
 * Declares the MercadoPago payment contract: an init hook, a LiveData of
 * MercadoPagoPaymentResponse and a payment call. The call takes a context, nullable order and
 * section ids, and a GBPaymentResponse listener. The response holds either the payment data or an
 * error message for the customer.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago.interfaces

import android.content.Context

import androidx.lifecycle.LiveData

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

interface IPaymentMercadoPagoModuleInterface {
    fun initModule()

    /**
     * MercadoPago response live data
     */
    val getLiveMercadoPagoResponse: LiveData<MercadoPagoPaymentResponse>

    /**
     * Execute payment process
     */
    fun executePayment(
        context: Context,
        orderId: String?,
        sectionId: String?,
        listener: CommerceAPIManagerListener<GBPaymentResponse>)
}
