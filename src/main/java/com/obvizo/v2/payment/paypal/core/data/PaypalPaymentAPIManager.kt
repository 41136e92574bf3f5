/*
 * Starts and completes a PayPal payment for an order by posting JSON to two commerce API endpoints
 * on a background thread pool. payOrderPaypal comes first and sends a return URL carrying the
 * order and section ids. postPaypalExecutePayment follows and sends the payer and payment ids for
 * the same order. Both URLs join the commerce API base, the webzine id from Settings and the order
 * id. Each result is parsed into a GBPaymentResponse wrapper and handed to the caller's listener
 * from inside the submitted task.
 */
package com.obvizo.v2.payment.paypal.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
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

object PaypalPaymentAPIManager {

    private val TAG = PaypalPaymentAPIManager::class.java.simpleName

    private const val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"

    /**
     * The first %s takes the webzine id and the second the order id, so webzine "12" and order
     * "A7" give ".../payment/12/order/A7/paypal/createPayment/".
     */
    private var COMMERCE_GET_PAYPAL_CREATEPAYMENT: String = "${COMMERCE_API_PAYMENT_ENDPOINT}%s/order/%s/paypal/createPayment/"
    private var COMMERCE_GET_PAYPAL_EXECUTEPAYMENT: String = "${COMMERCE_API_PAYMENT_ENDPOINT}%s/order/%s/paypal/executePayment/"

    private fun getPaypalCreatePaymentURL(orderId: String?): String {
        val base = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        // String.format renders a null orderId as the text "null", so a URL is still built.
        val path = String.format(COMMERCE_GET_PAYPAL_CREATEPAYMENT, Settings.getWebzineid(), orderId)
        return base + path
    }

    fun payOrderPaypal(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val paramsJSON = JSONObject()
        val createPaymentURL = getPaypalCreatePaymentURL(orderId)

        // If the payment base URL cannot be obtained, the error is only logged and the request
        // still goes out with an empty body lacking return_url.
        try {
            val commercePaymentBaseUrl = CommerceAPIUtils.getCommercePaymentBaseUrl()
            // Both ids travel as query parameters of the return URL, and a null id appears as the
            // text "null".
            val callbackURL = "$commercePaymentBaseUrl?orderId=$orderId&sectionId=$sectionId"
            paramsJSON.put("return_url", callbackURL)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }


        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, createPaymentURL) {
            override fun run() {
                // The response is parsed into a fresh CommerceAPIResponse and the listener is
                // called unconditionally afterwards, so it must inspect the response for failure
                // itself.
                val result = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, -1)
                val response = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(result, GBPaymentResponse::class.java, false, response)

                listener.onRequestResponse(response)
            }
        })
    }


    private fun getPaypalExecutePaymentURL(orderId: String?): String {
        val base = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val path = String.format(COMMERCE_GET_PAYPAL_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
        return base + path
    }

    /**
     * This is the second step of the flow. It differs from the create call only in its endpoint,
     * its body and the 30000 and 2 passed to the post.
     */
    fun postPaypalExecutePayment(orderId: String?, payerId: String?, paymentId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        val postExecutePaymentURL = getPaypalExecutePaymentURL(orderId)
        val paramsJSON = JSONObject()

        try {
            // org.json removes a key when its value is null, so a null payerId or paymentId is
            // left out of the body.
            paramsJSON.put("payer_id", payerId)
            paramsJSON.put("payment_id", paymentId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, postExecutePaymentURL) {
            override fun run() {
                val result = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val response = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(result, GBPaymentResponse::class.java, false, response)

                listener.onRequestResponse(response)
            }
        })
    }
}
