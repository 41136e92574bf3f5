/*
 * Holds a radio button's extra views and forwards setup and selection to them. initUI and
 * setSelected walk the direct children and call the matching method only on
 * CommerceCheckoutRadioButtonBaseExtraView instances, skipping other child types.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.view.children

class CommerceCheckoutRadioButtonExtraContainer: LinearLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)
    /**
     * Every constructor chains to the three-argument one, with null attributes and style 0 as
     * defaults.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        children.forEach {
            if (it is CommerceCheckoutRadioButtonBaseExtraView) {
                it.initUI(uiParams)
            }
        }
    }

    /**
     * Children are told through setRadioSelected before super records this container's own
     * selected state.
     */
    override fun setSelected(selected: Boolean) {
        children.forEach {
            if (it is CommerceCheckoutRadioButtonBaseExtraView) {
                it.setRadioSelected(selected)
            }
        }
        super.setSelected(selected)
    }
}
