/*
 * A row with a text label and a switch. initUI sets the label's font and text, then tints the
 * switch's thumb and track by checked state. setSwitchListener and setSwitchChecked just pass
 * through to the switch, so the caller owns the checked state and reacts to it.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RelativeLayout

import androidx.core.graphics.drawable.DrawableCompat

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

import kotlinx.android.synthetic.main.commerce_checkout_toggle_line.view.*

/**
 *  View used to display a toggle/switch
 *  with a label
 */
class CommerceCheckoutToggleLineView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_toggle_line, this, true)
    }

    fun initUI(
        labelText: String,
        textFont: GBSettingsFont,
        toggleColor: Int,
        selectedToggleColor: Int
    ) {
        view_tv_label.setGBSettingsFont(textFont)
        view_tv_label.text = labelText

        // The first state set matches "not checked" (the attribute is negated), and the second
        // matches "checked". Each colour array uses the same index order, so index 0 is the
        // unchecked colour and index 1 the checked one.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        val thumbColors = intArrayOf(toggleColor, selectedToggleColor)
        // The track uses the same two colours, each run through UiUtils.addOpacity with 0.5f, so
        // the track differs from the thumb only by that opacity change.
        val trackColors = intArrayOf(
            UiUtils.addOpacity(toggleColor, 0.5f),
            UiUtils.addOpacity(selectedToggleColor, 0.5f)
        )

        DrawableCompat.setTintList(
            DrawableCompat.wrap(view_toggle_switch.thumbDrawable),
            ColorStateList(states, thumbColors)
        )
        DrawableCompat.setTintList(
            DrawableCompat.wrap(view_toggle_switch.trackDrawable),
            ColorStateList(states, trackColors)
        )
    }

    fun setSwitchListener(listener: CompoundButton.OnCheckedChangeListener) {
        view_toggle_switch.setOnCheckedChangeListener(listener)
    }

    // CompoundButton calls its listener when the checked state really changes. Setting the state
    // after setSwitchListener therefore notifies the listener, while repeating the current state
    // does not.
    fun setSwitchChecked(isChecked: Boolean) {
        view_toggle_switch.isChecked = isChecked
    }
}
