/*
 * Shows one row of the price summary, with a label text view on the left and an amount text view
 * on the right. Each constructor inflates the row layout and looks up both text views, so the
 * public fields are ready before any caller uses them. initUI only applies fonts, and the caller
 * sets the texts directly through the two fields.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import bpm.sushibox.GBCommerceModule.R as ModuleR

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * This View holds a Text view on the left and on the right.
 * Used in the price details list.
 */
class CommerceCheckoutPriceLineView : RelativeLayout {

    /**
     * Set in every constructor right after inflation. Callers write labels and amounts through
     * these fields.
     */
    lateinit var tvLeftTextView: GBTextView
    lateinit var tvRightTextView: GBTextView

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    /**
     * Callers can pass the same font for both sides, and CommerceCheckoutOrderItemsTotalView does
     * so for every line.
     */
    fun initUI(leftTextFont: GBSettingsFont, rightTextFont: GBSettingsFont) {
        tvLeftTextView.gbSettingsFont = leftTextFont
        tvRightTextView.gbSettingsFont = rightTextFont
    }
}
