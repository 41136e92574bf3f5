/*
 * Sends the commerce API calls for card payments with 3D Secure: one posts an order's payment
 * request and returns a payment intent, the other fetches an order's payment status. Both build
 * their URL by formatting an endpoint template with the webzine id from Settings and the order id,
 * then prefixing the commerce API base URL. The network work runs on the shared
 * GBThreadPoolExecutor through a DownloadRunnable, so each listener is called on a pool thread,
 * not the caller's. Every response, successful or not, is parsed by
 * CommerceAPIResponse.handleAPIResponse into a typed result passed to the listener.
 */
package com.obvizo.v2.payment.stripe.core.data

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.Settings
import org.json.JSONObject

object StripePaymentAPIManager {

    //region Members

    private val TAG = "StripePaymentAPIManager"

    //endregion

    //region API

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.3/front/payment/"

    private var COMMERCE_PAY_ORDER = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/pay/"

    private var COMMERCE_GET_PAYMENT_STATUS = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/getPaymentStatus/"

    /**
     * The two %s placeholders take the webzine id, then the order id; for webzine 12 and order A7
     * this gives /commerceapi/v1.3/front/payment/12/order/A7/sca/cb/pay/.
     */
    private var COMMERCE_PAY_CREDITCARD_ORDER_3D_SECURE = COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sca/cb/pay/"

    //endregion

    //region Helpers

    private fun getPaymentCreditCardURL3DSecure(orderId: String?): String {

        val baseURL = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        // String.format writes a null orderId into the path as the text null.
        val endpoint = String.format(
            COMMERCE_PAY_CREDITCARD_ORDER_3D_SECURE,
            Settings.getWebzineid(),
            orderId
        )

        return baseURL + endpoint
    }

    //endregion

    //region Public methods

    fun payOrderCreditCard3DSecure(
        sectionId: String?,
        orderId: String?,
        paymentMethod: CommerceCheckoutPaymentMethod,
        isOneClickPay: Boolean,
        listener: CommerceAPIManagerListener<GBStripePaymentIntent>
    ) {

        // The body is filled on the calling thread and then captured by the runnable below, so it
        // must be complete before execute is called.
        val request = JSONObject()
        val url = getPaymentCreditCardURL3DSecure(orderId)
        val userId = GBAppUser.instance().userId

        try {
            request.put("id_webzine", Settings.getWebzineid())
            request.put("order_id", orderId)
            // A one-click payment always sends CB_ONECLICK and ignores the payment method's own
            // label.
            if (isOneClickPay){
                request.put("payment_label", "CB_ONECLICK")
            } else {
                val label = paymentMethod.getPaymentLabel()
                // An invalid label leaves payment_label out of the body entirely.
                if (Utils.isStringValid(label)) {
                    request.put("payment_label", label)
                }
            }

            if (Utils.isStringValid(userId)){
                request.put("user_id", userId)
            }

            // save_source is sent when the user asked to save the card or when the method already
            // carries a customer source.
            if (paymentMethod.saveCreditCard || paymentMethod.customerSource != null){
                request.put("save_source", "1")
            }
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        // URL the payment flow redirects back to once the 3D Secure step is done
        request.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderId + "&sectionId=" + sectionId)

        // mUrl inside run is the url handed to this DownloadRunnable.
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val response = AuthJWTRequests.post(
                    mUrl,
                    request,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )

                // A non-2XX response is only logged here; it still goes through handleAPIResponse,
                // so the listener is called on failures too.
                if (!response.is2XX) {
                    GBLog.w(TAG, "Impossible to recover the payment intent request")
                    try {
                        GBLog.d(TAG, response.jsonBody.toString())
                    } catch (e: Exception) {
                        GBLog.e(TAG, "Error while parsing json response of payment intent", e)
                    }
                }

                val apiResponse = CommerceAPIResponse<GBStripePaymentIntent>()
                CommerceAPIResponse.handleAPIResponse(
                    response,
                    GBStripePaymentIntent::class.java,
                    false,
                    apiResponse
                )
                // Runs on the pool thread; a listener that touches UI must switch threads itself.
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    private fun getPaymentStatusURL(orderId: String?): String {

        val baseURL = CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
        val endpoint = String.format(
            COMMERCE_GET_PAYMENT_STATUS,
            Settings.getWebzineid(),
            orderId
        )

        return baseURL + endpoint
    }

    /**
     * Issues a GET with no request body, using the same thread pool and response handling as the
     * pay call.
     */
    fun getPaymentStatus(orderId: String?, listener: CommerceAPIManagerListener<GBPaymentResponse>) {

        val url = getPaymentStatusURL(orderId)

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, url) {
            override fun run() {
                val response = AuthJWTRequests.get(
                    mUrl,
                    null,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )
                val apiResponse = CommerceAPIResponse<GBPaymentResponse>()
                CommerceAPIResponse.handleAPIResponse(
                    response,
                    GBPaymentResponse::class.java,
                    false,
                    apiResponse
                )
                // As with the pay call, the listener gets the parsed result whatever the HTTP
                // status was.
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    //endregion
}
