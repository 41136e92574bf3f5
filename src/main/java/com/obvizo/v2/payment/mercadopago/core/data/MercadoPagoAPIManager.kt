/*
 * Sends the two MercadoPago payment requests, createPayment and executePayment, to the commerce
 * API, each to a URL built from the webzine id and the order id. Each method builds a JSON body on
 * the caller's thread. It then posts that body with AuthJWTRequests inside a DownloadRunnable on
 * GBThreadPoolExecutor, converts the reply with CommerceAPIResponse.handleAPIResponse and hands
 * the result to the listener from within that runnable. The object holds no state besides its
 * constant URL templates.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object MercadoPagoAPIManager {

    private const val TAG = "MercadoPagoAPIManager"

    // api/v1.3/front/payment/<id_webzine>/order/<id_order>/mercado/createPayment

    private const val COMMERCE_API_PAYMENT_ENDPOINT:String = "https://commerce.shop-api.example/commerceapi/v1.3/front/payment/"
    /**
     * Each template has two %s slots, filled with the webzine id and then the order id. With
     * webzine id 42 and order XABCD5, the execute path ends in
     * 42/order/XABCD5/mercado/executePayment/.
     */
    private val COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT: String = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/createPayment/"
    private val COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT: String = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/executePayment/"

    fun payOrderMercadoPago(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        val json = JSONObject()
        val URL = getMercadoPagoCreatePaymentURL(orderId)
        try {
            // The return URL carries orderId and sectionId as query parameters, and the callback
            // activity reads a parameter named sectionId. A null orderId or sectionId is written
            // as the text null, both here and in the request path.
            json.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, URL) {
            override fun run() {
                val auth = AuthJWTRequests.post(mUrl, json, UTMParamsManager.getInstance().utmParams, -1)
                val response = CommerceAPIResponse<GBPaymentResponse>()

                CommerceAPIResponse.handleAPIResponse(auth, GBPaymentResponse::class.java, false, response)
                // The listener runs inside this runnable as GBThreadPoolExecutor executes it, so a
                // listener that touches views must not assume it is on the main thread.
                listener.onRequestResponse(response)
            }
        })
    }

    private fun getMercadoPagoCreatePaymentURL(orderId: String?): String {
        return String.format(COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT, Settings.getWebzineid(), orderId)
    }


    fun postMercadoPagoExecutePayment (orderId : String, collectionId : String, collectionSatus : String, paymentType: String, preferenceId : String, listener : CommerceAPIManagerListener<GBPaymentResponse>) {


        val URL = getMercadoPagoExecutePaymentURL(orderId)
        val json = JSONObject ()

        // parameters from mercado pago deep link
        // body : {
        //  "collection_id":"27027940925",
        //  "collection_status":"approved",
        //  "external_reference":"XABCD5",
        //  "payment_type":"visa",
        //  "preference_id":"48735495-f54a33f3-3ad4-4c0a-8a6f-e4a16dd19f29"
        // }
        try {

            // The body repeats the callback parameters under their original names. orderId fills
            // external_reference because the callback activity reads the order id from that same
            // parameter.
            json.put("collection_id", collectionId)
            json.put("collection_status", collectionSatus)
            json.put("external_reference", orderId)
            json.put("payment_type", paymentType)
            json.put("preference_id", preferenceId)

        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }



        val timeout = 30000
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, URL) {
            override fun run() {
                val auth = AuthJWTRequests.post(mUrl, json, UTMParamsManager.getInstance().utmParams, timeout, 2)
                val response = CommerceAPIResponse<GBPaymentResponse>()

                CommerceAPIResponse.handleAPIResponse(auth, GBPaymentResponse::class.java, false, response)
                listener.onRequestResponse(response)
            }
        })




    }

    private fun getMercadoPagoExecutePaymentURL (orderId: String): String {

        return String.format(COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }
}
