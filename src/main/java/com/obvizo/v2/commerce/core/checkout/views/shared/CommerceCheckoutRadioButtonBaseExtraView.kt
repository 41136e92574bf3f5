/*
 * Provides the base for views placed alongside a checkout radio button. They receive the radio
 * button's UIParams and are told when its selection changes.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.annotation.CallSuper

/**
 * Subclasses override initUI and must call super so uiParams is stored.
 */
abstract class CommerceCheckoutRadioButtonBaseExtraView @JvmOverloads constructor (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Null until initUI runs.
     */
    protected var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    @CallSuper
    open fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        this.uiParams = uiParams
    }

    /**
     * No-op by default; subclasses react to selection here.
     */
    open fun setRadioSelected(isSelected: Boolean) {}
}
