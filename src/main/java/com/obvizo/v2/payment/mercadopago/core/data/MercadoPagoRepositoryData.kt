/*
 * Holds the latest MercadoPago payment result in one process-wide LiveData. The callback activity
 * posts into it, and readers observe it through getGetLiveMercadoPagoResponse.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse

object MercadoPagoRepositoryData {

    private val mMercadoPagoResponseLiveData = MutableLiveData<MercadoPagoPaymentResponse>()

    fun initData(){

        // Assigning value directly must happen on the main thread. Clearing it stops a new
        // observer from receiving the previous result.
        mMercadoPagoResponseLiveData.value = null
    }

    fun getGetLiveMercadoPagoResponse() : MutableLiveData<MercadoPagoPaymentResponse> {
        return mMercadoPagoResponseLiveData
    }

    fun setLiveMercadoPagoResponse(mercadoPagoResponse : MercadoPagoPaymentResponse) {
        mMercadoPagoResponseLiveData.postValue(mercadoPagoResponse)
    }
}
