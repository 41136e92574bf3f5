/*
 * Holds the chosen payment type and, for STRIPE, either a newly entered card or a saved customer
 * source. From these it derives whether the choice is complete, the label string to send, the
 * source id and whether one-click applies.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.stripe.android.model.Card

/**
 * Contains the needed elements to perform a payment with
 * the active payment modes and the saved credit card data if existing.
 */
class CommerceCheckoutPaymentMethod {

    var selectedPaymentMethod: PaymentType = PaymentType.UNKNOWN

    /** Card details, used with Stripe payments. */
    var card: Card? = null
    var customerSource: GBCustomerSource? = null
    var saveCreditCard = false

    fun isPaymentMethodValid(): Boolean {
        // STRIPE is valid with a card, or with a saved source whose isSourceValid is true; any
        // other type only needs to differ from UNKNOWN.
        return if (selectedPaymentMethod == PaymentType.STRIPE) {
            (card != null || (customerSource != null && customerSource?.isSourceValid()!!))
        } else
            selectedPaymentMethod != PaymentType.UNKNOWN
    }

    fun getPaymentLabel(): String {
        return when(selectedPaymentMethod) {
            // When both a card and a saved source are set, the label is CB.
            PaymentType.STRIPE -> if(card != null) "CB" else if(customerSource != null) "CB_REGISTERED" else ""
            PaymentType.CB_ONECLICK -> "CB_ONECLICK"
            PaymentType.CLASSIC -> "PAYMENT_REQUEST_API"
            else -> ""
        }
    }

    fun getSourceId(): String? {
        return when {
            // When both are set, the saved source's id is returned ahead of the card's.
            selectedPaymentMethod == PaymentType.STRIPE && customerSource != null -> customerSource?.id
            selectedPaymentMethod == PaymentType.STRIPE && card != null -> card?.id
            else -> null
        }
    }

    fun isOneClickEnabled(): Boolean {
        // Also needs a non-empty id from getSourceId.
        return (selectedPaymentMethod == PaymentType.STRIPE || selectedPaymentMethod == PaymentType.ONECLICK) && Utils.isStringValid(getSourceId())
    }

}
