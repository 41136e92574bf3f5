/*
 * Shows the fast-checkout shipping and billing address forms with a toggle between them, and wires
 * both to the shared view model. The owner must set the view model and its form and order live
 * data before calling initUI, which hands that data to both forms. Form changes marked
 * toUpdateOnServer go to the view model's update methods. The toggle writes
 * mShippingFormDiffersFromBilling and then asks the view model to refresh the form addresses. The
 * view's context must be a LifecycleOwner, because every observer here is bound to it.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_fast_checkout_userform_container.view.*

class CommerceFastCheckoutUserFormContainer : CommerceFastCheckoutBaseView, CompoundButton.OnCheckedChangeListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // The layout is attached to this view, so its child views exist whichever constructor ran.
    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container, this, true)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // The same margin goes on the left, right and bottom; the top stays at zero.
        val side_margin = context.resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(side_margin, 0, side_margin, side_margin)
        // The checkout list background color from the design settings, combined with its
        // configured opacity.
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                           DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)))

        // These non-null assertions throw if the view model or any of these live data objects is
        // not set yet.
        view_userform_shipping.initUI(sectionId, mViewModel!!.mShippingUserForm!!, mViewModel!!.mOrderLiveData!!)
        view_userform_billing.initUI(sectionId, mViewModel!!.mBillingUserForm!!, mViewModel!!.mOrderLiveData!!)

        // Null addresses and addresses not marked toUpdateOnServer are ignored, so only flagged
        // edits reach the view model.
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner, object : Observer<GBCustomerAddress> {

            override fun onChanged(address: GBCustomerAddress?) {
                if (address != null && address.toUpdateOnServer) {
                    mViewModel?.updateBillingAddress(address)
                }
            }
        })

        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner, object : Observer<GBCustomerAddress> {

            override fun onChanged(address: GBCustomerAddress?) {
                if (address != null && address.toUpdateOnServer) {
                    mViewModel?.updateShippingAddress(address)
                }
            }
        })

        view_userform_shipping_toggle.initUI(Languages.getCommerceCheckoutBillDifferent(), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Toggle changes arrive in onCheckedChanged below.
        view_userform_shipping_toggle.setSwitchListener(this)
    }

    // Nothing is registered if the view model or its flag is still null.
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Do not update if the value is same as current one
        if (isChecked != mViewModel?.mShippingFormDiffersFromBilling?.value) {
            if (isChecked) {
                // When the toggle turns on, the billing form is first filled from the shipping
                // form's current data.
                view_userform_billing.updateViewContent(view_userform_shipping.mUserFormDataLiveData.value)
            }

            // The flag is written before the refresh, so refreshFormAddresses reads the new state.
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked
            mViewModel?.refreshFormAddresses()
        }
    }
}
