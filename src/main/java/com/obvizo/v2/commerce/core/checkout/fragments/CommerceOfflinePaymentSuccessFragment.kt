/*
 * Reuses the payment success screen from CommercePaymentSuccessFragment and replaces its body text
 * with the offline-payment message. newInstance packs the section id and payment response under
 * the same key strings used by CommerceMercadoPagoOfflinePaymentSuccessFragment.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.View

import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages

import kotlinx.android.synthetic.main.commerce_offline_payment_success.*

class CommerceOfflinePaymentSuccessFragment : CommercePaymentSuccessFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after super, so it overwrites whatever text the base set in view_tv_text. The
        // "[EMAIL]" placeholder becomes the response's email.
        view_tv_text.text=Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]",paymentResponse.email)
    }

    companion object {

        private val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        /**
         * The fragment is built with the section id and serialized response in its arguments
         * bundle.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceOfflinePaymentSuccessFragment {
            val fragment = CommerceOfflinePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = args
            return fragment
        }
    }

}
