/*
 * Handles the return from an external payment page by reading the callback URL and payment method
 * from the launching intent, showing a loading dialog and, for PayPal only, asking the PayPal
 * module to execute the payment. It goes on only when the repository holds a payment response
 * whose status is PENDING, and otherwise closes at once. The execution result is written back to
 * the repository. A SUCCESS result opens CommercePaymentSuccessActivity, and any other outcome
 * shows an error banner and finishes. Back presses are swallowed, and onStart/onStop keep the
 * app-wide foreground counter and stats tracking in step.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings

class CommercePaymentLoadingCallbackActivity : GBNavbarActivity() {

    private val handler: Handler = Handler()

    /**
     * Set in onCreate from EXTRA_PAYMENT_METHOD, and reading it before that throws.
     */
    lateinit var paymentMethod : GBPaymentServicesInfo.PaymentType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)

        mContent.setBackgroundColor(Color.TRANSPARENT)

        // The extras must exist and the callback URL must carry sectionId and orderId query
        // parameters, or these lines throw before anything is shown.
        val dataCallback = Uri.parse(intent.extras!!.getString(EXTRA_CALLBACK_URL))
        val sectionId = dataCallback.getQueryParameter("sectionId")!!
        val orderId = dataCallback.getQueryParameter("orderId")!!

        // The loading fragment observes this value. It is posted true here and never set back in
        // this class, so the dialog stays in its loading state until the activity finishes.
        val loadingStatusLiveData = MutableLiveData<Boolean>()

        paymentMethod = GBPaymentServicesInfo.PaymentType.getTypeByName(intent.getStringExtra(EXTRA_PAYMENT_METHOD))
        loadingStatusLiveData.postValue(true)

        val loadingMessage = Languages.getCommerceCheckoutPaymentLoading()
        val textLoadingColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color
        val checkoutLoading = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, loadingMessage, textLoadingColor, loadingStatusLiveData)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, checkoutLoading)
        transaction.commit()


        // This check runs after the loader is committed, so the loader may appear briefly even
        // when the activity closes straight away.
        val pendingResponse = CommerceRepository.getInstance().paymentResponse.value

        // Only a stored response still PENDING is executed. When none is stored, or its status is
        // already SUCCESS or anything else, the payment module is never called.
        if(pendingResponse == null || pendingResponse.status != GBPaymentResponse.PaymentStatus.PENDING){
            finish()
            return
        }

        when(paymentMethod){
            GBPaymentServicesInfo.PaymentType.PAYPAL -> {
                // Get params from callback
                val paymentId = dataCallback.getQueryParameter("paymentId")
                // Unlike sectionId and orderId, these may be absent, and null values go to the
                // PayPal module as they are.
                val payerId = dataCallback.getQueryParameter("PayerID")

                executePaypalPayment(sectionId, orderId, payerId, paymentId)
            }
            else -> {
                // No other payment method has an execution step here, so the activity just closes.
                finish()
            }
        }

    }

    /**
     * The bridge must implement IPaymentPaypalModuleInterface or the cast throws. The listener
     * stores the response in the repository before branching, so the new status is kept even on
     * failure. Success needs both isSuccess and a SUCCESS status, so a successful request that
     * returns PENDING is still treated as a failure. Every branch ends in finish().
     */
    fun executePaypalPayment(sectionId: String, orderId: String, payerId: String?, paymentId: String?) {
        if(GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
            (GBPaymentPaypalModuleManager.getInstance().bridgeImplementation as IPaymentPaypalModuleInterface).postExecutePayment(orderId, payerId, paymentId, object : CommerceAPIManagerListener<GBPaymentResponse> {
                override fun onRequestResponse(responseApi: CommerceAPIResponse<GBPaymentResponse>) {
                    CommerceRepository.getInstance().setPaymentResponse(responseApi.dataResponse)
                    if (responseApi.isSuccess && responseApi.dataResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                        CommercePaymentSuccessActivity.startActivity(this@CommercePaymentLoadingCallbackActivity, sectionId, responseApi.dataResponse!!, GBPaymentServicesInfo.PaymentType.PAYPAL.serviceName)
                        finish()
                    } else {
                        // If the server sent a language key, that key is resolved with the generic
                        // payment-failed text as its fallback. With no error data or no usable
                        // key, the generic text is shown directly.
                        if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.errorResponse.errorLanguageVar)) {
                            val message: String = Languages.getLanguageString(responseApi.errorResponse.errorLanguageVar, Languages.getShopErrorPaymentFailed())
                            displayErrorMessage(message)
                        } else {
                            val message: String = Languages.getShopErrorPaymentFailed()
                            displayErrorMessage(message)
                        }
                        finish()
                    }
                }
            })
        } else {
            // When the PayPal module is inactive no request is made, and the user gets the generic
            // failure banner.
            val message: String = Languages.getShopErrorPaymentFailed()
            displayErrorMessage(message)
            finish()
        }
    }

    fun displayErrorMessage(message: String) {
        // The banner is keyed by CommerceCheckoutActivity's banner id rather than this activity's,
        // since this activity finishes right after every call.
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR))
    }

    override fun onStart() {
        // This counts the screen in the app-wide counter and starts tracking only if it is not
        // already running.
        super.onStart()
        GBApplication.incrementCounter()
        if(!StatsManager.getInstance().ifStatManagerIsTracking){
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        // The counter is decremented before the check, so tracking stops only when this was the
        // last counted screen. super.onStop runs last.
        GBApplication.decrementCounter()
        if(GBApplication.getCounterStateForBackground() == 0){
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    /**
     * Left empty so back cannot interrupt the payment execution, and the activity leaves only
     * through finish().
     */
    override fun onBackPressed() {
        //Not Allowed
    }

    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    companion object {
        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch this screen. paymentMethod is
         * later resolved through PaymentType.getTypeByName.
         */
        fun startActivity(context: Context, callbackUrl: String, paymentMethod: String){
            val intent = Intent(context, CommercePaymentLoadingCallbackActivity::class.java)

            intent.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
            intent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}
