/*
 * Sends the offline-payment request for an order to the commerce REST API. payOrderOfflinePayment
 * builds the endpoint from the webzine id and the order id, then runs an authenticated POST with
 * an empty JSON body on GBThreadPoolExecutor. The result is parsed into a CommerceAPIResponse of
 * GBPaymentResponse and handed to the listener from that worker thread, not the caller's thread.
 */
package com.obvizo.v2.payment.offlinepayment.core.data

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.network.HttpResultAuth
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object OfflinePaymentAPIManager {

    /**
     * Static constants to build the commerce REST API endpoints
     */
    private const val COMMERCE_API_PAYMENT_ENDPOINT: String =
        "https://commerce.example/commerceapi/v1.3/front/payment/"
    private val COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT: String

    init {
        // The first %s is filled with the webzine id and the second with the order id, e.g. "w1"
        // and "42" give ".../payment/w1/order/42/offline/pay/".
        COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/offline/pay/"
    }

    /* ---------------------------------------------------------------------------------------------
      PUBLIC FUNCTIONS
     -----------------------------------------------------------------------------------------------*/

    /**
     * This function creates the execute payment API request
     * @param orderId Order identifier
     * @param listener Callback to notify the request result on the calling class
     */
    fun payOrderOfflinePayment(
        orderId: String?,
        listener: CommerceAPIManagerListener<GBPaymentResponse?>
    ) {
        val executePaymentURL = getOfflinePaymentURL(orderId)
        // The request body is an empty JSON object because both identifiers travel in the URL.
        val paramsJSON = JSONObject()
        GBThreadPoolExecutor.instance().execute(object :
            DownloadRunnable(1, executePaymentURL) {
            override fun run() {
                // The UTM parameters are read when the worker runs, not when the request is
                // queued.
                val httpResultAuth: HttpResultAuth = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), 30000, 2)
                val commerceAPIResponse = CommerceAPIResponse<GBPaymentResponse?>()
                // The freshly created response object is passed in and then forwarded, so whatever
                // handleAPIResponse sets on it is what the listener receives.
                CommerceAPIResponse.handleAPIResponse(
                    httpResultAuth,
                    GBPaymentResponse::class.java,
                    false,
                    commerceAPIResponse
                )
                // Runs on the executor thread, so listeners must switch threads before touching
                // UI.
                listener.onRequestResponse(commerceAPIResponse)
            }
        })
    }

    /* ---------------------------------------------------------------------------------------------
      PRIVATE FUNCTIONS
     -----------------------------------------------------------------------------------------------*/
    /**
     * This function returns the URL needed to perform the request
     * @param orderID Order identifier
     * @return URL String
     */
    private fun getOfflinePaymentURL(orderID: String?): String {
        // A null orderID is formatted by String.format as the text "null" in the path.
        return String.format(
            COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT,
            Settings.getWebzineid(),
            orderID
        )
    }
}
