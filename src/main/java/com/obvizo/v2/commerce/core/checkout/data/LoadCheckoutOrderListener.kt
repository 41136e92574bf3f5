/*
 * Handles the server reply to a checkout order load, running all of it on the main thread. A
 * success ends the loading state, publishes phone-field visibility and the order, reports a
 * begin-checkout event and, for guests, refreshes form addresses. A failure with error data clears
 * the order, may prune missing products from the bag and records a checkout error. Every failure
 * shows a banner and is logged.
 */
package com.obvizo.v2.commerce.core.checkout.data

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.ConsumableData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.SettingsConstants.ModuleType

internal class LoadCheckoutOrderListener<T : AbsCommerceBaseModel>(private val viewModel: CommerceCheckoutViewModel) : CommerceAPIManagerListener<GBOrder> {
    override fun onRequestResponse(commerceApiResponse: CommerceAPIResponse<GBOrder>?) {
        // Posting to the main looper lets the direct LiveData value assignments below run on the
        // main thread, whichever thread delivered the response.
        Handler(Looper.getMainLooper()).post(Runnable {
            if (commerceApiResponse?.isSuccess == true) {
                viewModel.changeIsLoadingState(false)

                // A new LiveData instance replaces the old one, so observers of the previous
                // instance do not receive the value set next.
                viewModel.mOrderFieldsState = MutableLiveData()

                viewModel.mOrderFieldsState.value = CommerceCheckoutViewModel.OrderFieldsState(CommerceFormValidator.shouldDisplayPhoneNumberField(commerceApiResponse.dataResponse.phone))
                viewModel.mOrderLiveData.value = commerceApiResponse.dataResponse

                val order = viewModel.mOrderLiveData.value
                if (order != null) {
                    val currency = CommerceRepository.getInstance().commerceInfos.value?.currency
                    // The begin-checkout event is sent only when both the store currency and the
                    // analytics manager exist; otherwise nothing is tracked.
                    if (currency != null && StatsManager.getInstance().commerceFirebaseManager != null) {
                        StatsManager.getInstance().commerceFirebaseManager!!.trackBeginCheckout(order.subtotal, CommerceRepository.getInstance().commerceInfos.value?.currency!!, order.orderNumber)
                    }
                }

                // Guest users get their form addresses refreshed here
                if(!GBApiUserManager.instance().isLoggedIn) {
                    viewModel.refreshFormAddresses()
                }
            } else {
                if (commerceApiResponse?.hasErrorData() == true){
                    // Error code 3001 takes the bag-pruning path; any other error stops loading
                    // and clears the order at once.
                    if(commerceApiResponse.errorResponse.errorCode != 3001) {
                        viewModel.changeIsLoadingState(false)
                        viewModel.mOrderLiveData.postValue(null)
                    } else {
                        // Loading stays on until this removal request answers, and the order is
                        // cleared whether or not the removal succeeded.
                        CommerceRepository.getInstance().removeProductsNotFoundBag(commerceApiResponse.errorResponse.errorIds, object: CommerceAPIManagerListener<GBBagVariant> {
                            override fun onRequestResponse(commerceApiResponse: CommerceAPIResponse<GBBagVariant>) {
                                if (commerceApiResponse.isSuccess && commerceApiResponse.dataResponse != null) {
                                    CommerceRepository.getInstance().bagRepository.removeVariantFromLocalBag((commerceApiResponse.dataResponse as AbsCommerceBaseModel).id)
                                }

                                viewModel.changeIsLoadingState(false)
                                viewModel.mOrderLiveData.postValue(null)
                            }
                        })
                    }

                    // Both error branches reach this line, so every failure with error data is
                    // recorded as a checkout error.
                    CommerceRepository.getInstance().bagRepository.setCheckoutError(ConsumableData(commerceApiResponse.errorResponse, 10000L))
                }
                // This line also runs for a null response or one without error data.
                BannerMessageManager.getInstance().onAPIResponse(ModuleType.COMMERCE_BAG.name, commerceApiResponse?.errorResponse, "3002")
                GBLog.e(viewModel.TAG, "Couldn't get the order correctly: " + (commerceApiResponse?.jsonResponse ?: null))
            }
        })
    }
}
