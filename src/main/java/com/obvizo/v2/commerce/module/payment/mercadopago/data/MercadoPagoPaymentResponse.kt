package com.obvizo.v2.commerce.module.payment.mercadopago.data

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse

/**
 * Holds either the successful payment data or the error message shown to the customer.
 */
class MercadoPagoPaymentResponse {
    /**
     * Contains all data for a successful payment
     */
    var paymentResponse: CommerceAPIResponse<GBPaymentResponse>? = null

    /**
     * Contains the error message to display to the customer
     */
    var errorMessage : String? = null
}
