/*
 * Checkout row with a tinted checkbox and a styled label. Each constructor inflates the same
 * layout into the view. initUI then applies the section id, the label's font, colour and text, and
 * a checked/unchecked tint built from UIParams. The tint is applied in one of two ways, chosen by
 * API level.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.CompoundButtonCompat

import bpm.sushibox.GBCommerceModule.R as GBCommerceModuleR

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutCheckboxView : CommerceCheckoutBaseView {

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(GBCommerceModuleR.layout.commerce_checkout_checkbox_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(GBCommerceModuleR.layout.commerce_checkout_checkbox_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(GBCommerceModuleR.layout.commerce_checkout_checkbox_layout, this, true)
    }


    fun initUI(uiParams : UIParams) {
        // Padding is cleared after the base setup, so the row sits flush in its container.
        super.initUI(uiParams.sectionId)
        setPadding(0,0,0,0)

        val textFont = uiParams.textFont
        findViewById<GBTextView>(R.id.view_tv_text).gbSettingsFont = textFont
        findViewById<GBTextView>(R.id.view_tv_text).setTextColor(textFont.color)
        findViewById<GBTextView>(R.id.view_tv_text).text = uiParams.text

        val checkboxOn = uiParams.checkboxOn
        val checkboxOff = uiParams.checkboxOff
        // Paired with colors by index and matched in order: unchecked gets checkboxOff and checked
        // gets checkboxOn.
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(checkboxOff, checkboxOn)
        // From API 23 the drawable is read straight from the CheckBox and tinted without being set
        // back. Older versions read it through CompoundButtonCompat, skip when it is null, and
        // mutate the wrapper before tinting so the tint stays off other checkboxes that share the
        // drawable's state. The wrapper is then set back on the CheckBox.
        if (Utils.hasMarshmallow_API23()) {
            val buttonDrawable = findViewById<CheckBox>(R.id.view_checkbox).buttonDrawable
            val wrapDrawable = DrawableCompat.wrap(buttonDrawable!!)
            DrawableCompat.setTintList(wrapDrawable, ColorStateList(states, colors))
        } else {
            val buttonDrawable = CompoundButtonCompat.getButtonDrawable(findViewById<CheckBox>(R.id.view_checkbox))
            if (buttonDrawable != null) {
                val wrappedDrawable = DrawableCompat.wrap(buttonDrawable)
                DrawableCompat.setTintList(wrappedDrawable.mutate(), ColorStateList(states, colors))
                findViewById<CheckBox>(R.id.view_checkbox).buttonDrawable = wrappedDrawable
            }
        }

    }
    /**
     * checkboxOn and checkboxOff are colour ints for the two checkbox states. initUI takes the
     * label colour from textFont.color.
     */
    data class UIParams(val sectionId : String?,
                        val textFont : GBSettingsFont,
                        private val textColor : Int,
                        val checkboxOn : Int,
                        val checkboxOff : Int,
                        val text : String)
}
