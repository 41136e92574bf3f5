/*
 * Connects the commerce checkout to the MercadoPago payment flow, keeping no state of its own.
 * executePayment first initializes MercadoPagoRepositoryData, then asks MercadoPagoAPIManager to
 * pay the order. Its callback records a stats event, wraps the raw response and publishes it to
 * the repository data, which getLiveMercadoPagoResponse exposes as LiveData. A pending response
 * with a final redirect URL opens the external authorization activity instead of reaching the
 * caller's listener; any other response goes straight to the listener.
 */
package com.obvizo.v2.payment.mercadopago.module

import android.content.Context

import androidx.lifecycle.LiveData

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

class GBPaymentMercadoPagoModuleBridge : IPaymentMercadoPagoModuleInterface {

    /* ---------------------------------------------------------------------------------------------
     PUBLIC FUNCTIONS
    -----------------------------------------------------------------------------------------------*/

    /**
    Executes MercadoPago Module Data initialization
    @return void
    */
    override fun initModule() {
        // Because executePayment calls this before every payment request, the repository data is
        // initialized again on each payment attempt.
        MercadoPagoRepositoryData.initData()
    }

    /**
    Executes payment flow
    @return void
    */
    override fun executePayment(
        context: Context,
        orderId: String?,
        sectionId: String?,
        listener: CommerceAPIManagerListener<GBPaymentResponse>
    ) {
        //Calls the initData method to instantiate the repository data
        initModule()

        MercadoPagoAPIManager.payOrderMercadoPago(
            orderId, sectionId, object : CommerceAPIManagerListener<GBPaymentResponse> {
                // The stats event and the LiveData update below run for every response, including
                // a null one, before the redirect decision is made.
                override fun onRequestResponse(commerceAPIResponse: CommerceAPIResponse<GBPaymentResponse>?) {
                    //Stats Data Register
                    CommerceRepository.getInstance().getBagRepository()
                        .registStartPaymentFlow(StatsManager.PaymentMethod.MERCADOPAGO, StatsManager.CheckoutPath.REGULAR)

                    //Adds MercadoPago data to Main Repository
                    val mercadoPagoPaymentResponse = MercadoPagoPaymentResponse()
                    // The wrapped response can be null here, so LiveData observers must handle a
                    // wrapper whose paymentResponse is null.
                    mercadoPagoPaymentResponse.paymentResponse = commerceAPIResponse
                    MercadoPagoRepositoryData.setLiveMercadoPagoResponse(mercadoPagoPaymentResponse)

                    // Both conditions must hold: a PENDING status with a null redirect URL, or a
                    // URL with any other status, falls through to the listener.
                    if (commerceAPIResponse?.getDataResponse()?.getFinalRedirectUrl() != null && commerceAPIResponse.getDataResponse()?.status == GBPaymentResponse.PaymentStatus.PENDING) {
                        // In this branch the caller's listener is not called here; the result is
                        // reached through the activity and the LiveData set above.
                        commerceAPIResponse.getDataResponse()?.getFinalRedirectUrl()
                            ?.let { MercadoPagoPaymentExternalAuthorizationActivity.startActivity(context, it, sectionId) }
                    } else {
                        // Failures, a null response and non-pending results all reach the caller
                        // here unchanged.
                        listener.onRequestResponse(commerceAPIResponse)
                    }
                }
            })
    }

    /**
    It returns the MercadoPago PaymentResponse Live Data declared in the repository data
    @return LiveData<MercadoPagoPaymentResponse>
    */
    override val getLiveMercadoPagoResponse: LiveData<MercadoPagoPaymentResponse>
        get() = MercadoPagoRepositoryData.getGetLiveMercadoPagoResponse()
}
