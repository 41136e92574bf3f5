/*
 * Finishes a MercadoPago checkout return. The callback URL from the intent is split into its query
 * parameters and a loading dialog fragment is shown. An approved or pending collection is then
 * sent to MercadoPagoAPIManager to execute the payment. The server's reply becomes a
 * MercadoPagoPaymentResponse posted to MercadoPagoRepositoryData, and the activity finishes; any
 * other status finishes it at once without posting anything. onStart and onStop keep
 * GBApplication's counter and StatsManager tracking in step with the screen.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import bpm.sushibox.GBPaymentMercadoPagoModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

class MercadoPagoPaymentLoadingCallbackActivity : GBNavbarActivity() {

    companion object {

        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"
        private const val COLLECTION_STATUS_APPROVED = "approved"
        private const val COLLECTION_STATUS_PENDING = "pending"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as an
         * application context.
         */
        fun startActivity(context: Context, callbackUrl: String) {
            val starter = Intent(context, MercadoPagoPaymentLoadingCallbackActivity::class.java)
            starter.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(starter)
        }
    }

     override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        val layoutInflater = LayoutInflater.from(baseContext)
        layoutInflater.inflate(R.layout.mercadopago_payment_loading_callback_activity, mContent, true)
        mContent.setBackgroundColor(Color.TRANSPARENT)

        // Missing extras, a missing URL or a missing one of the six query parameters below makes
        // !! or Uri.parse throw, which crashes onCreate.
        val _extras = intent.extras!!

        val _callBackUrl = Uri.parse(_extras.getString(EXTRA_CALLBACK_URL))
        val _sectionID = _callBackUrl.getQueryParameter("sectionId")!!
        val _orderID  =_callBackUrl.getQueryParameter("external_reference")!!
        val _collectionID  =_callBackUrl.getQueryParameter("collection_id")!!
        val _collectionSatus  =_callBackUrl.getQueryParameter("collection_status")!!
        val _paymentType  =_callBackUrl.getQueryParameter("payment_type")!!
        val _preferenceId  =_callBackUrl.getQueryParameter("preference_id")!!

        // postValue sets true asynchronously, so the fragment sees it once the main thread handles
        // the post.
        val isLoading = MutableLiveData<Boolean>()
        isLoading.postValue(true)

        val checkoutPaymentLoading = Languages.getCommerceCheckoutPaymentLoading()
        val checkoutLoadingTextColorCode =  DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(_sectionID, DesignSettings.DesignType.COMMERCE_BAG).color

        val fragment = CommerceCheckoutLoadingDialogFragment.newInstance(_sectionID,
            checkoutPaymentLoading, checkoutLoadingTextColorCode, isLoading )


        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()

        // Only approved and pending continue. For example, collection_status=rejected finishes
        // immediately with no request, so nothing is posted to MercadoPagoRepositoryData.
        if (_collectionSatus == COLLECTION_STATUS_APPROVED  || _collectionSatus == COLLECTION_STATUS_PENDING) {

            executeMercadoPagoPayment (_orderID ,_collectionID ,_collectionSatus ,_paymentType ,_preferenceId )

        }else{
            finish()
        }


    }

    fun executeMercadoPagoPayment (
        orderId : String,
        collectionId :String,
        collectionSatus :String,
        paymentType :String,
        preferenceId :String ) {


        MercadoPagoAPIManager.postMercadoPagoExecutePayment(orderId, collectionId, collectionSatus, paymentType, preferenceId,
            object : CommerceAPIManagerListener<GBPaymentResponse> {
                override fun onRequestResponse(responseApi: CommerceAPIResponse<GBPaymentResponse>) {

                    val mercadoPagoResponse = MercadoPagoPaymentResponse()


                    // Success needs both a successful request and a SUCCESS or OFFLINEPAYMENT
                    // status, so a successful request with any other status falls to the error
                    // branches. Those use the localized string named by the error's language
                    // variable when it is valid, passing the generic payment-failed text as the
                    // fallback argument, and otherwise use that generic text directly.
                    if (responseApi.isSuccess &&
                        (responseApi.dataResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS || responseApi.dataResponse.status == GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT))
                    {
                        mercadoPagoResponse.paymentResponse = responseApi


                    } else if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.errorResponse.errorLanguageVar)) {

                        mercadoPagoResponse.errorMessage =  Languages.getLanguageString(responseApi.errorResponse.errorLanguageVar, Languages.getShopErrorPaymentFailed())

                    } else
                        mercadoPagoResponse.errorMessage  =  Languages.getShopErrorPaymentFailed()


                    // postValue lets this run from the runnable executed by GBThreadPoolExecutor,
                    // and finish() follows in every branch.
                    MercadoPagoRepositoryData.setLiveMercadoPagoResponse(mercadoPagoResponse)
                    finish()



                }
            })

    }

    /**
     * Global tracking starts only if it is not already running, and then external stats tracking
     * starts for this activity.
     */
    override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()

        }

        StatsManager.getInstance().startTrackingExternStats (this)
    }

    override fun onStop() {

        GBApplication.decrementCounter()

        // Global tracking stops only when getCounterStateForBackground returns zero, while
        // external stats for this activity stop every time.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()

        }
        StatsManager.getInstance().stopTrackingExternStats (this)
        super.onStop()
    }

    /**
     * Because back is ignored, the screen closes through its own finish() calls and not while the
     * request is pending.
     */
    override fun onBackPressed() {
        //Do not propage onBackPressed
    }

    override fun isNavbarCollapsed(): Boolean = false



}
