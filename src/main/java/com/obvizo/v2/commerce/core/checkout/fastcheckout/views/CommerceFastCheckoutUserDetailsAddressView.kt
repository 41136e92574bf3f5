/*
 * Shows a fast checkout order's shipping and billing addresses, with a toggle for a different
 * invoice address and a mandatory form for each. initUI must run first. It styles the background
 * and the toggle from the section's COMMERCE_BAG design settings, sets up the child views and
 * hands them the current modify listener, then observes the view model's order LiveData.
 * updateContent later pushes a given order into the address views and forms.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_fast_checkout_userdetails_address_view.view.*

class CommerceFastCheckoutUserDetailsAddressView : CommerceCheckoutBaseView {

    // Read only inside initUI, where its current value is passed to both address views, so it must
    // be assigned before initUI; assigning it later does not reach them.
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    var fragmentManager: FragmentManager? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // The list background colour is combined with the configured opacity through
        // UiUtils.addOpacity before it is set on this view.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            )
        )


        view_toggle_different_invoice.initUI(
            Languages.getCommerceCheckoutBillDifferent(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        )

        // The !! makes a null sectionId throw here, so initUI needs a non-null section id.
        view_shipping_address_container.initUI(
            sectionId!!,
            Languages.getCommerceOrderShippinggAdress(),
            true
        )
        view_shipping_address_container.setOnModifyClickListener(onModifyClickListener)

        view_billing_address.initUI(
            sectionId,
            Languages.getCommerceOrderBillingAdress(),
            false
        )

        view_billing_address.setOnModifyClickListener(onModifyClickListener)

        view_shipping_mandatory_form.initUI(sectionId)
        view_billing_mandatory_form.initUI(sectionId)

        // Sync the order with the server whenever it is flagged as modified
        mViewModel?.mOrderLiveData?.observe((context as LifecycleOwner), object :
            Observer<GBOrder> {
            // The observer is bound to the view's context cast to LifecycleOwner, so the view must
            // live in such a context. If mViewModel or its LiveData is null, no observer is
            // attached at all.
            override fun onChanged(order: GBOrder?) {
                if (order != null && order.toUpdateOnServer) {
                    mViewModel?.updateOrder()
                }
            }
        })
    }

    // If the GBAppUser customer has no address, both address views receive null whatever the order
    // holds. The mandatory forms always receive the order as given, even when it is null.
    fun updateContent(order: GBOrder?) {

        view_shipping_address_container.updateContent(
            if (GBAppUser.instance().customer.hasAddress()) order?.shippingAddress else null
        )

        view_billing_address.updateContent(
            if (GBAppUser.instance().customer.hasAddress()) order?.billingAddress else null
        )

        view_shipping_mandatory_form.updateOrder(order)
        view_billing_mandatory_form.updateOrder(order)
    }
}
