/*
 * Shows one titled address block on the checkout screen, with a modify button under the formatted
 * address. Each constructor inflates the same layout into this view. initUI must run before
 * updateContent: it sets mSectionId, which updateContent reads to style the button, and reading it
 * earlier throws because the property is lateinit. A button click passes the isShipping flag given
 * to initUI to whichever OnModifyClickListener is set at the time of the click.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_useraddress_layout.view.*

class CommerceCheckoutUserAddressView : RelativeLayout
{
    // Value and view init
    lateinit var mSectionId: String

    // Stays null until a listener is set, and clicks do nothing in that case. It is read at click
    // time, so it can be set before or after initUI.
    private var onModifyClickListener: OnModifyClickListener? = null;

    fun getOnModifyClickListener(): OnModifyClickListener? {
        return onModifyClickListener
    }

    fun setOnModifyClickListener(onModifyClickListener: OnModifyClickListener?) {
        this.onModifyClickListener = onModifyClickListener
    }

    interface OnModifyClickListener
    {
        // isShipping tells the receiver which address block was clicked when one screen holds more
        // than one of these views.
        fun onClickListener(isShipping : Boolean )
    }

    constructor(context: Context) : super(context)
    {
        // attachToRoot is true, so the layout's views become children of this view, and the
        // synthetic view_ properties find them here.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this , true)
    }

    fun setShipping(isShipping: Boolean)
    {

    }

    // Calling this again overwrites the title and styles and replaces the button's click listener
    // with one that captures the new isShipping.
    fun initUI(sectionId: String, title: String, isShipping: Boolean)
    {
        mSectionId = sectionId

        // Title
        view_tv_header_title.gbSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
        view_tv_header_title.text = title

        // Modify button
        view_btn_modify.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
        view_btn_modify.setText(Languages.getModify())
        // Texts
        view_tv_infos.gbSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)


        view_btn_modify.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                // The listener is read through the getter on each click rather than captured here,
                // so a later setOnModifyClickListener call still takes effect.
                getOnModifyClickListener()?.onClickListener(isShipping);
            }

        })
    }

    // With an address, the view shows the formatted address and the modify label. With null, it
    // shows the no-address text and the new-address label. The button style is applied again in
    // both cases.
    fun updateContent(customerAddress: GBCustomerAddress?)
    {
        customerAddress?.let {
            view_btn_modify.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            // Address
            view_tv_infos.text = AddressFormatter.getFormattedAddress(customerAddress)
            // Button texts
            view_btn_modify.setText(Languages.getModify())
        } ?: run {
            view_btn_modify.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            // No address
            view_tv_infos.text = Languages.getShopProfileNoAddress()
            // Button texts
            view_btn_modify.setText(Languages.getProfileNewAddress())
        }
    }

}
