/*
 * Shows the terms of service in a standalone fragment activity. The fragment is set up with a back
 * button and without a menu or right buttons. onStart and onStop follow the same shared counter
 * and stats tracking pattern as the other activities.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings

class CommerceCheckoutTermsOfServiceActivity : FragmentActivity() {
    /**
     * The fragment is lazy, so one instance is created on first use in onCreate. That same
     * instance is added to the container and then configured.
     */
    private val termsOfServiceFragment by lazy {
        TermsOfServiceFragment.newInstance(Settings.getProfileSectionId())
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.commerce_checkout_tos_activity)

        val trans = supportFragmentManager.beginTransaction()
        trans.replace(R.id.view_fragment_container, termsOfServiceFragment)
        trans.commit()

        // These calls run right after commit, on the instance held by the lazy property.
        termsOfServiceFragment.showMenuButton(false)
        termsOfServiceFragment.showBackButton(true)
        termsOfServiceFragment.removeRightButtons()
    }

    override
    fun onStart() {
        super.onStart()

        // Logique de tracking
        GBApplication.incrementCounter()
        // Global tracking starts only if no other activity has already started it.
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
        // Tracking stops only once the shared counter, already decremented, reaches zero.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance()
                        .stopTracking()
        }
        StatsManager.getInstance()
                    .stopTrackingExternStats(this)
        super.onStop()
    }

    companion object {
        /**
         * No extras are passed. The section id comes from Settings when the fragment is created.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CommerceCheckoutTermsOfServiceActivity::class.java))
        }
    }
}
