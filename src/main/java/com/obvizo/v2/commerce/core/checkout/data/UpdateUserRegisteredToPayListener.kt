/*
 * Handles the reply to the request that updates a registered user before payment. Loading is
 * turned off at once on the calling thread. On success, the returned order, which may be null, is
 * stored on the main thread and payment starts; otherwise the error goes to the checkout banner
 * and no payment runs.
 */
package com.obvizo.v2.commerce.core.checkout.data

import android.os.Handler
import android.os.Looper

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.commerce.models.GBOrder

internal class UpdateUserRegisteredToPayListener<T : AbsCommerceBaseModel>(private val viewModel: CommerceCheckoutViewModel) : CommerceAPIManagerListener<GBOrder?> {
    override fun onRequestResponse(responseAPI: CommerceAPIResponse<GBOrder?>) {

        // We update the states
        viewModel.changeIsLoadingState(false)

        if(responseAPI.isSuccess) {
            Handler(Looper.getMainLooper()).post(Runnable {
                viewModel.mOrderLiveData.value = responseAPI.dataResponse
                // Payment runs after the order is stored, so it sees the updated order.
                viewModel.executePayment()
            })
        } else {
            BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
        }
    }
}
