/*
 * Shows a quick-buy popup by adding a QuickBuyPopupFragment for the given section, product and
 * variant to the hosting activity.
 */
package com.obvizo.v2.commerce.core.common.quickbuy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.commerce.core.common.quickbuy.fragments.QuickBuyPopupFragment

object QuickBuyPopupManager {

    fun initalizePopup(
        context: Context,
        sectionId: String,
        productId: String,
        variantId: String
    ) {
        // The cast throws ClassCastException unless the context is a FragmentActivity.
        val fragmentTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        val fragment = QuickBuyPopupFragment.newInstance(sectionId, productId, variantId)
        fragmentTransaction.add(fragment, QuickBuyPopupFragment.TAG)
        // Commits even after state is saved, so the popup may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }
}
