/*
 * Shows the checkout user details: a shipping address, a billing address, a toggle for a different
 * billing address, and two mandatory forms. initUI styles the section from the design settings for
 * its section id and hands the modify listener to both address views. It also observes the view
 * model's order LiveData and asks the view model to update the order whenever an emitted order is
 * flagged toUpdateOnServer. updateContent then passes a given order to the four child views.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_userdetails_layout.view.*

class CommerceCheckoutUserDetailsView : CommerceCheckoutBaseView {

    // Read only inside initUI, so it must be set before initUI. Setting it later does not reach
    // the address views.
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null

    var fragmentManager: FragmentManager? = null

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userdetails_layout, this, true)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // Combines the list background colour with the opacity from the design settings for this
        // section.
        setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        ))

        view_toggle_different_invoice.initUI(
                Languages.getCommerceCheckoutBillDifferent(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        )

        // The assertion throws if sectionId is null. After it, sectionId is smart-cast to
        // non-null, which is why the billing call below passes it without one.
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

        // The context must be a LifecycleOwner or this cast throws. Each initUI call adds another
        // observer, so calling initUI twice would run updateOrder twice per emission. Nothing is
        // observed if the view model or its LiveData is null.
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner, object : Observer<GBOrder> {
            override fun onChanged(order: GBOrder?) {
                if(order != null && order.toUpdateOnServer){
                    mViewModel?.updateOrder()
                }
            }
        })
    }

    // A null order hands null addresses to both address views and null to both forms.
    fun updateContent(order: GBOrder?) {
        view_shipping_address_container.updateContent(order?.shippingAddress)
        view_billing_address.updateContent(order?.billingAddress)
        view_shipping_mandatory_form.updateOrder(order)
        view_billing_mandatory_form.updateOrder(order)
    }
}
