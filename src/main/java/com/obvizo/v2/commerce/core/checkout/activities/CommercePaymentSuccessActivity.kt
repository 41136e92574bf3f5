/*
 * Shows the confirmation screen after a payment. If a pending order and the commerce Firebase
 * manager both exist, it reports a purchase, then reloads the bag and picks a fragment from the
 * payment method and status passed in the intent. startActivity sets the bag repository's
 * payment-finished flag before launching, and onDestroy clears it, so the flag is true while this
 * screen exists. Back runs the base handling and then navigates to the app root. onStart/onStop
 * keep the foreground counter and stats tracking just as CommercePaymentLoadingCallbackActivity
 * does.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommercePaymentSuccessFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentSuccessActivity : GBNavbarActivity() {

    override fun isNavbarCollapsed(): Boolean {
        // Unlike the loading screen, this screen shows the navbar collapsed.
        return true
    }

    val navbar: CommonNavbar
        get() = mNavBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)

        // The bag repository or its pending order may be null. In that case, or when no Firebase
        // manager is set, no purchase event is sent.
        val order = CommerceRepository.getInstance().bagRepository?.getPendingOrder()?.value
        order?.let { order ->
            if (StatsManager.getInstance().commerceFirebaseManager != null) {
                StatsManager.getInstance().commerceFirebaseManager!!.trackEcommercePurchaseEvent(CommerceRepository.getInstance().getCommerceInfos().value, order.getStatsOrder(), order.getStatsCheckoutPath(), order.getStatsPaymentMethod())

            }
        }

        //Update the list Bag
        CommerceRepository.getInstance().loadCommerceBag()

        displayPaymentSuccessFragment()
    }

    /**
     * The intent must carry extras and a GBPaymentResponse under PAYMENT_RESPONSE_EXTRA, or the
     * cast throws. MercadoPago with SUCCESS gets the standard success fragment, and with
     * OFFLINEPAYMENT it gets the MercadoPago offline one. OFFLINE with SUCCESS gets the offline
     * success fragment. Any other method with SUCCESS gets the standard one. Every other
     * combination commits nothing, so for example OFFLINE with OFFLINEPAYMENT leaves the container
     * empty.
     */
    fun displayPaymentSuccessFragment() {

        val paymentResponse = intent.extras!!.getSerializable(PAYMENT_RESPONSE_EXTRA) as GBPaymentResponse
        val paymentMethod: String? = intent.extras!!.getString(PAYMENT_METHOD_EXTRA)
        if (paymentMethod == GBPaymentServicesInfo.PaymentType.MERCADOPAGO.serviceName) {
            if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                val paymentSuccessFragment = CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_container, paymentSuccessFragment)
                transaction.commit()
            } else if (paymentResponse.status == GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT) {
                val paymentSuccessFragment = CommerceMercadoPagoOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_container, paymentSuccessFragment)
                transaction.commit()
            }
        } else if (paymentMethod == GBPaymentServicesInfo.PaymentType.OFFLINE.serviceName) {
            if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                val paymentOfflineSuccessFragment = CommerceOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_container, paymentOfflineSuccessFragment)
                transaction.commit()
            }
        } else {
            if (paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                val paymentSuccessFragment = CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.fragment_container, paymentSuccessFragment)
                transaction.commit()
            }
        }
    }

    override fun onBackPressed() {
        // The base back handling runs first, then the user is sent to the app root.
        super.onBackPressed()
        GBLinksManager.instance().navigateToRoot(this)
    }

    override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if(!StatsManager.getInstance().ifStatManagerIsTracking){
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if(GBApplication.getCounterStateForBackground() == 0){
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    override fun onDestroy() {
        // Resets the payment-finished flag that startActivity set to true.
        super.onDestroy()
        CommerceRepository.getInstance().bagRepository.setPaymentFinish(false)
    }

    companion object {
        val PAYMENT_RESPONSE_EXTRA = "PAYMENT_RESPONSE_EXTRA"
        val PAYMENT_METHOD_EXTRA = "PAYMENT_METHOD_EXTRA"

        fun startActivity(context: Context, sectionId: String, paymentResponse: GBPaymentResponse, paymentMethod: String) {

            // The flag is set before launching, so it is already true when the new screen's
            // onCreate runs. No NEW_TASK flag is added here, so callers pass an activity context,
            // as the loading callback screen does.
            CommerceRepository.getInstance().bagRepository.setPaymentFinish(true)
            val intent = Intent(context, CommercePaymentSuccessActivity::class.java)
            intent.putExtra("sectionId", sectionId)
            intent.putExtra(PAYMENT_RESPONSE_EXTRA, paymentResponse)
            intent.putExtra(PAYMENT_METHOD_EXTRA, paymentMethod)
            context.startActivity(intent)
        }
    }
}
