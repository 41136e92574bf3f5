/*
 * Section header for checkout. Each constructor inflates the title layout and pads the title above
 * and below by the same dimension resource. initUI first calls the base class's initUI with the
 * section id, then sets the background colour and the title font. It can also replace the bottom
 * padding.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

import kotlinx.android.synthetic.main.commerce_checkout_title_layout.view.*

/**
 * Used for the section headers
 *
 */
class CommerceCheckoutTitleView : CommerceCheckoutBaseView {
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)

        // The same vertical-margin dimension goes on the title's top and bottom; its left and
        // right padding are zero.
        val h_v_margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        view_tv_title.setPadding(0, h_v_margins, 0, h_v_margins)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val h_v_margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        view_tv_title.setPadding(0, h_v_margins, 0, h_v_margins)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val h_v_margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        view_tv_title.setPadding(0, h_v_margins, 0, h_v_margins)
    }

    fun initUI(sectionId: String, backgroundColor: Int, titleFont: GBSettingsFont, paddingBottom: Int) {
        initUI(sectionId)

        //SECTION BG COLOR
        setBackgroundColor(backgroundColor)

        //TITLE FONT
        view_tv_title.setGBSettingsFont(titleFont)

        // -1 means keep the padding set up in the constructor. Any other value becomes the
        // header's bottom padding and the title's entire padding. For example, 8 gives the title
        // (0, 0, 0, 8), which also drops its top margin.
        if(paddingBottom != -1) {
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            view_tv_title.setPadding(0, 0, 0, paddingBottom)
        }
    }
}
