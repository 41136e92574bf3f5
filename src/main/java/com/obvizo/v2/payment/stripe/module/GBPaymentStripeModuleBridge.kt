package com.obvizo.v2.payment.stripe.module

import android.app.Activity
import android.os.Handler

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.stripe.core.data.StripePaymentAPIManager
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethodCreateParams

class GBPaymentStripeModuleBridge : IPaymentStripeModuleInterface {
    companion object {
        private val TAG = "GBPaymentStripeModuleBridge"

        const val MAX_ATTEMPTS = 4
        const val DELAY_PER_ATTEMPT: Long = 2000
    }

    /**
     * Handler created with the implicit looper of the creating thread, so retries run on that
     * thread; it must be built on a thread that has a looper.
     */
    private val retryHandler = Handler()
    private var getPaymentStatusAttempts: Int = 0
    private var hasHandledSuccess = false

    /**
     * Ask the shop server to generate the client secret to continue with a 3DS flow
     * */
    override fun generatePaymentIntentClientSecret(
            sectionId: String,
            orderId: String, paymentMethod:
            CommerceCheckoutPaymentMethod, isPayOneClick: Boolean?,
            listener: CommerceAPIManagerListener<GBStripePaymentIntent>
    ) {

        /** Update our indicators according to the checkout entrypoint **/
        StripePaymentAPIManager.payOrderCreditCard3DSecure(
                sectionId,
                orderId,
                paymentMethod,
                isPayOneClick!!,
                // Here we're trying to intercept the payOrderCreditCard3DSecure call response to publish our indicators
                object : CommerceAPIManagerListener<GBStripePaymentIntent> {
                    // The stats for the start of the payment flow are recorded on every response,
                    // successful or not, before the caller's listener is notified, so the path
                    // (one-click or regular) is always logged first.
                    override fun onRequestResponse(response: CommerceAPIResponse<GBStripePaymentIntent>) {
                        if (isPayOneClick!!) {
                            CommerceRepository.getInstance().bagRepository
                                    .registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.ONE_CLICK)
                        } else {
                            CommerceRepository.getInstance().bagRepository
                                    .registStartPaymentFlow(StatsManager.PaymentMethod.CREDIT_CARD, StatsManager.CheckoutPath.REGULAR)
                        }
                        listener.onRequestResponse(response)
                    }
                }

        )

    }


    /**
     * Handle loading logic while waiting for the payment status to be updated in the BO
     * @param currentActivity  the current activity
     * @param viewModel  the current commerce base view model, that holds all the useful info for data binding & displaying
     * @param sectionId  the section id used to open the payment success screen
     * @param orderId  the CommerceOrder id
     * @param displayError  whether an error banner is shown when the payment fails
     * @param isLooping  true when called again by the retry loop
     */
    override fun getPaymentStatus(
            currentActivity: Activity,
            viewModel: CommerceCheckoutViewModel,
            sectionId: String,
            orderId: String,
            displayError: Boolean,
            isLooping: Boolean
    ) {

        // A fresh call (isLooping false) drops any retry still queued from an earlier status check
        // and resets the attempt count and success flag, so two polling loops never run side by
        // side for the same bridge.
        if (!isLooping) {
            retryHandler.removeCallbacksAndMessages(null)
            getPaymentStatusAttempts = 0
            hasHandledSuccess = false
        }

        // Guards against a queued retry firing after the success screen was already opened and the
        // activity finished; without it a second success activity could be launched.
        if (hasHandledSuccess) {
            return
        }

        /** Here we get the payment status information from the shop server **/
        StripePaymentAPIManager.getPaymentStatus(
                orderId,
                object : CommerceAPIManagerListener<GBPaymentResponse> {
                    override fun onRequestResponse(gbPaymentResponse: CommerceAPIResponse<GBPaymentResponse>?) {
                        when {
                            // SUCCESS is only accepted when the request itself succeeded;
                            // dataResponse is read here without a null check, relying on
                            // isSuccess.
                            gbPaymentResponse != null && gbPaymentResponse.isSuccess && gbPaymentResponse.dataResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS -> {
                                /** Stripe platform returned the status of the payment as SUCCESS, we move forward to the next steps**/

                                /** only track save card if user selected save card extract from payment sDK result **/
                                if (viewModel.mPaymentMethodLiveData.value?.saveCreditCard!!) {
                                    StatsManager.getInstance().getCommerceFirebaseManager()
                                            .trackAddPaymentInfo()
                                }
                                // Cleared before leaving the checkout so the loading state does
                                // not persist on the view model.
                                viewModel.setIsPayingLoading(false)
                                CommercePaymentSuccessActivity.startActivity(
                                        currentActivity,
                                        sectionId,
                                        gbPaymentResponse.dataResponse,
                                        GBPaymentServicesInfo.PaymentType.STRIPE.serviceName
                                )
                                currentActivity.finish()

                                // Set after startActivity and finish so any retry already posted
                                // returns early instead of opening the success screen again.
                                hasHandledSuccess = true
                            }
                            // A FAILED status ends polling even when isSuccess is false, since
                            // only dataResponse is checked here; no retry is scheduled on this
                            // branch.
                            gbPaymentResponse != null && gbPaymentResponse.dataResponse != null && gbPaymentResponse.dataResponse.status == GBPaymentResponse.PaymentStatus.FAILED -> {
                                /** Stripe platform returned the status of the payment as FAILED, we display an error banner**/

                                when {
                                    // A server-provided language key wins over the generic
                                    // message, and its lookup falls back to the generic failure
                                    // text; this banner is shown even when displayError is false.
                                    gbPaymentResponse.hasErrorData() && Utils.isStringValid(gbPaymentResponse.errorResponse.errorLanguageVar) ->
                                        displayErrorMessage(
                                                Languages.getLanguageString(
                                                        gbPaymentResponse.errorResponse.errorLanguageVar,
                                                        Languages.getShopErrorPaymentFailed()
                                                )
                                        )
                                    displayError -> displayErrorMessage(Languages.getShopErrorPaymentFailed())
                                }

                                viewModel.setIsPayingLoading(false)
                            }
                            // Reached only when the response is null, unsuccessful or carries a
                            // status other than SUCCESS or FAILED. With MAX_ATTEMPTS = 4 and
                            // DELAY_PER_ATTEMPT = 2000 ms, the server is asked at most five times,
                            // about 8 seconds after the first response.
                            getPaymentStatusAttempts < MAX_ATTEMPTS -> {
                                /** If for some reason the response we get back is not relevant, we wait DELAY_PER_ATTEMPT (ms) to check the status again
                                 * We check that for a total of 4 attempts
                                 * **/
                                getPaymentStatusAttempts++
                                retryHandler.postDelayed({ getPaymentStatus(
                                        currentActivity,
                                        viewModel,
                                        sectionId,
                                        orderId,
                                        displayError,
                                        true
                                ) }, DELAY_PER_ATTEMPT)
                            }
                            else -> {
                                // When attempts run out and displayError is false, isPayingLoading
                                // is left unchanged and no banner is shown.
                                if (displayError) {
                                    viewModel.setIsPayingLoading(false)
                                    displayErrorMessage(Languages.getShopErrorPaymentFailed())
                                }
                            }
                        }
                    }
                })
    }


    override fun executePayment(
            paymentIntent: GBStripePaymentIntent,
            paymentMethod: CommerceCheckoutPaymentMethod
    ) {
        /** Prepare the payment data regarding our system **/
        GBLog.d(TAG, "[STRIPE] executePayment")
        // Resets the retry counter so status polling that follows this payment starts from zero
        // attempts.
        getPaymentStatusAttempts = 0

        /** We begin by checking if the user has made a previous purchase using credit card, in that case,
         *  we can use the same creditCardId instead of asking the user the re enter all the credit card info again
         *  If not, we use the card details collected from the Stripe payment fields
         * *
         */
        val sourceId = paymentMethod.getSourceId()

        /**
         * Confirm the payment params regarding the payment intent client secret
         * *
         */
        var confirmPaymentIntentParams: ConfirmPaymentIntentParams? = null
        // A saved payment method id takes precedence over typed card details; if neither is
        // present no params are built and nothing is confirmed.
        when {
            Utils.isStringValid(sourceId) -> confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(sourceId!!,
                    paymentIntent.clientSecret!!
            )
            paymentMethod.card != null -> {

                val paymentMethodCard = paymentMethod.card!!.toPaymentMethodParamsCard()
                val paymentMethodCreateParams = PaymentMethodCreateParams.create(paymentMethodCard)
                confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(
                        paymentMethodCreateParams,
                        paymentIntent.clientSecret)
            }
        }

        // Setting OnSession future usage asks Stripe to attach the card to the customer after this
        // payment, which is how a reusable card id is obtained through the payment intent flow.
        if (paymentMethod.saveCreditCard && confirmPaymentIntentParams != null) {
            /* to get a card attached Id following a payment intent flow
              We need to define SetupFutureUsage payment param on ConfirmPaymentIntentParams obj*/
            confirmPaymentIntentParams.setupFutureUsage = ConfirmPaymentIntentParams.SetupFutureUsage.OnSession
        }

        /**
         * Confirm a payment using Stripe sDK
         */

        if (confirmPaymentIntentParams != null) {
            GBLog.d(TAG, "[STRIPE] executePayment - confirmPaymentIntentParams not null")

            // Stripe needs the checkout fragment to host the 3DS flow and receive the result; if
            // the foreground activity is not the checkout screen or its fragment is missing, the
            // payment is silently not confirmed.
            val foregroundActivity = GBApplication.getForegroundActivity()

            if (foregroundActivity is CommerceCheckoutActivity) {

                val fragment = foregroundActivity
                        .getCheckoutFragment()

                if (fragment != null) {

                    // Confirm the PaymentIntent

                    GBLog.d(TAG, "[STRIPE] executePayment - init strip obj")
                    // Instantiate a Stripe object with the shop's publishable key. You can then use this
                    // to invoke the API to confirm the payment intent.
                    val stripe = Stripe(
                            GBApplication.getAppContext(),
                            CommerceRepository.getInstance().paymentServices.value!!.stripePublicKey
                    )
                    GBLog.d(TAG, "[STRIPE] executePayment - stripe.confirmPayment")
                    // Asynchronous: the result comes back through the fragment's activity result,
                    // not through this method, so the logs after it only mean the request was
                    // started.
                    stripe.confirmPayment(fragment, confirmPaymentIntentParams)
                    GBLog.d(TAG, "[STRIPE] executePayment - after stripe.confirmPayment")
                    GBLog.i(TAG, "[STRIPE] Payment intent created, waiting for Stripe API response")
                }
            }
        }
    }

    /**
     * Based on the Payment intent result status, we will display a failure message with a precise reason
     * @param paymentIntentResult
     * @return the return failure message based one the result error status
     */
    override fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String? {

        // Outcome 1 means the payment succeeded
        if (paymentIntentResult.outcome != 1) {
            // Only a non-empty Stripe error code selects a specific message; any other failure
            // falls back to the generic payment failed text.
            if (paymentIntentResult.intent.lastPaymentError != null && Utils.isStringValid(paymentIntentResult.intent.lastPaymentError?.code)) {
                when (paymentIntentResult.intent.lastPaymentError?.code) {
                    "card_declined", "payment_method_provider_decline", "payment_method_provider_timeout", "card_decline_rate_limit_exceeded" -> return Languages.getShopErrorPaymentCardDeclined()
                    "payment_intent_authentication_failure" -> return Languages.getShopErrorPaymentAuthFailed()
                    "authentication_required" -> return Languages.getShopErrorPaymentAuthRequired()
                    else -> return Languages.getShopErrorPaymentFailed()
                }
            } else {
                return Languages.getShopErrorPaymentFailed()
            }
        }

        // Null means the outcome was 1 and there is no failure message to show.
        return null
    }

    /**
     * Errors go to the checkout banner, identified by CommerceCheckoutActivity.checkoutBannerId.
     */
    internal fun displayErrorMessage(message: String?) {
        BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId,
                BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR)
        )
    }
}
