package com.obvizo.v2.commerce.module.payment.stripe.interfaces

import android.app.Activity

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.stripe.android.PaymentIntentResult

/**
 * Interface for stripe module.
 */
interface IPaymentStripeModuleInterface {
    /**
     * Start stripe payment process
     */
    fun executePayment(stripePaymentIntent: GBStripePaymentIntent,
                       paymentMethod: CommerceCheckoutPaymentMethod)

    /**
     * Get the failure message of a PaymentIntent result
     */
    fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult) : String?

    /**
     * Requests a Stripe PaymentIntent client secret for the order and section; the result is
     * delivered to the listener. isPayOneClick is nullable, so callers may leave it unset.
     */
    fun generatePaymentIntentClientSecret(
        sectionId: String, orderId: String,
        paymentMethod: CommerceCheckoutPaymentMethod, isPayOneClick: Boolean?,
        listener: CommerceAPIManagerListener<GBStripePaymentIntent>)

    /**
     * Check the payment status of the order, optionally repeating the check while looping.
     */
    fun getPaymentStatus(currentActivity: Activity, viewModel: CommerceCheckoutViewModel,
                         sectionId: String, orderId: String, displayError: Boolean, isLooping: Boolean = false)
}
