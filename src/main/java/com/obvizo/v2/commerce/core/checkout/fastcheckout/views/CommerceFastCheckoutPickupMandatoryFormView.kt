/*
 * Sends the pickup mandatory form's order to the server, with an optional delay that collapses
 * repeated edits, and only while the form is visible. The delayed path also needs a company or VAT
 * number field to be showing, but the immediate path pushes without that check.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField

class CommerceFastCheckoutPickupMandatoryFormView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : CommerceFastCheckoutMandatoryFormView(context, attrs, defStyleAttr) {

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): this(context, attrs, 0)

    private val view_tv_company_mandatory_field: GBProfileBasicField
        get() = findViewById(R.id.view_tv_company_mandatory_field)

    private val view_tv_vat_number_mandatory_field: GBProfileBasicField
        get() = findViewById(R.id.view_tv_vat_number_mandatory_field)

    override fun updateOrderOnServer(withDelay: Boolean) {
        // Cancels any pending delayed push, so a burst of edits ends in one update and an
        // immediate call replaces a queued one.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        if (visibility != View.VISIBLE) return
        mViewModel?.changeEditingFormState(false)
        if (withDelay) {
            mUpdateOrderDelayHandler.postDelayed({
                // Only pushed while one of the company fields is shown
                if (view_tv_company_mandatory_field.visibility == View.VISIBLE ||
                    view_tv_vat_number_mandatory_field.visibility == View.VISIBLE) {
                    mCurrentOrder?.toUpdateOnServer = true
                    mOrderLiveData.value = mCurrentOrder
                    mViewModel?.updateOrder()
                }
            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            mCurrentOrder?.toUpdateOnServer = true
            // postValue hands the order to observers later on the main thread, whereas the delayed
            // path above sets it directly.
            mOrderLiveData.postValue(mCurrentOrder)
            mViewModel?.updateOrder()
        }
    }

}
