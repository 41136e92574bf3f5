/*
 * Pays an order through the sandbox endpoint of the commerce payment API. It posts an empty JSON
 * body on the background thread pool, parses the reply into a GBPaymentResponse wrapper and passes
 * it to the listener from inside that task.
 */
package com.obvizo.v2.payment.sandbox.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object SandboxPaymentAPIManager {

    private const val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"
    /**
     * The slots are filled as in the PayPal paths, so webzine "12" and order "A7" give
     * ".../payment/12/order/A7/sandbox/pay/".
     */
    private var COMMERCE_PAY_SANDBOX_ORDER: String = "${COMMERCE_API_PAYMENT_ENDPOINT}%s/order/%s/sandbox/pay/"

    private fun getPaymentSandboxURL(orderId: String?): String {
        val base = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val path = String.format(SandboxPaymentAPIManager.COMMERCE_PAY_SANDBOX_ORDER, Settings.getWebzineid(), orderId)
        return base + path
    }

    fun payOrderSandbox(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {
        // The body stays empty, so the order is identified only by the URL path.
        val paramsJSON = JSONObject()
        val createPaymentURL = getPaymentSandboxURL(orderId)

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, createPaymentURL) {
            override fun run() {
                // This uses the same 30000 and 2 arguments as the PayPal execute call. The
                // listener is then called whatever the parsed response holds.
                val result = AuthJWTRequests.post(mUrl, paramsJSON, UTMParamsManager.getInstance().utmParams, 30000, 2)
                val response = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(result, GBPaymentResponse::class.java, false, response)

                listener.onRequestResponse(response)
            }
        })
    }
}
