/*
 * Hosts the checkout screen inside the navbar activity. At creation it places either the fast
 * checkout fragment or the standard checkout fragment in one container, depending on the commerce
 * info held by the repository. Activity results are passed on to the Google Pay manager. onStart
 * and onStop keep an app-wide activity counter and stats tracking in step. finish sends the user
 * back to the bag while payment is unfinished.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater

import androidx.fragment.app.Fragment

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CommerceCheckoutActivity : GBNavbarActivity() {
    companion object {
        const val checkoutBannerId = "checkoutBanner"

        /**
         * The section id is stored under the "sectionId" extra key, and the activity is launched
         * from the caller's context.
         */
        fun startActivity(context: Context, sectionId: String) {
            val intent = Intent(context, CommerceCheckoutActivity::class.java)
            intent.putExtra("sectionId", sectionId)
            context.startActivity(intent)
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(baseContext)
                      .inflate(R.layout.commerce_checkout_activity, mContent, true)
        mContent.setBackgroundColor(Color.TRANSPARENT)
        mContent.isFocusableInTouchMode = true

        // Check if it should show fast checkout
        if (CommerceRepository.getInstance().commerceInfos.value?.isFastCheckoutEnabled == true) {
            // Fast checkout is chosen only when the commerce info is loaded and its flag is true.
            // A null info, for example before loading, falls through to the standard checkout
            // fragment.
            supportFragmentManager.beginTransaction()
                                  .replace(R.id.fragment_container, CommerceFastCheckoutFragment.newInstance(mSectionId))
                                  .commit()
        } else {
            supportFragmentManager.beginTransaction()
                                  .replace(R.id.fragment_container, CommerceCheckoutFragment.newInstance(mSectionId))
                                  .commit()
        }
    }

    public fun getNavbar(): CommonNavbar = mNavBar

    override
    /**
     * Google Pay results come back through the hosting activity, so they are forwarded to the
     * shared manager singleton after the default handling.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val googlePayManager = GBGooglePayManager.getInstance()
        googlePayManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns whichever checkout fragment sits in the container. It can be null until the
     * transaction from onCreate has run, because commit is asynchronous.
     */
    fun getCheckoutFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    override
    fun isNavbarCollapsed() = true

    override
    /**
     * Each start increments the shared counter. Global tracking starts only if it is not already
     * running, so moving between activities does not restart it.
     */
    fun onStart() {
        super.onStart()

        // Logique de tracking
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance()
                        .startTracking()
        }
        StatsManager.getInstance()
                    .startTrackingExternStats(this)
    }

    override
    fun onStop() {
        // Logique de tracking
        GBApplication.decrementCounter()
        // The counter is decremented before this check. Zero means no tracked activity is started,
        // so global tracking stops. Per-activity stats stop in every case, before super.onStop.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance()
                        .stopTracking()
        }
        StatsManager.getInstance()
                    .stopTrackingExternStats(this)
        super.onStop()
    }

    override
    /**
     * When payment is not finished, HomeRootActivity is opened on the bag section. CLEAR_TOP
     * closes any activities above an existing instance of it. The activity's own intent property
     * is overwritten here. super.finish runs on both paths, so checkout always closes.
     */
    fun finish() {
        val bagRepository = CommerceRepository.getInstance()
                                              .getBagRepository()
        if (!bagRepository.isPaymentFinish()) {
            // If payment is not finish we redirect to bag
            intent = Intent(this, HomeRootActivity::class.java)
            intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG))
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL)
        }
        super.finish()
    }
}
