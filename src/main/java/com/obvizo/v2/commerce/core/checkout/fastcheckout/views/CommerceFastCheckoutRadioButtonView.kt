/*
 * Lays out a fast-checkout radio option with an icon, title text and an extra container below
 * them. When the options have no radio button, the radio image is hidden and the icon moves to the
 * left edge with the text beside it. The 45dp inset in the extra container's padding then switches
 * sides to match. The icon is tinted with the title font color and changes to the selected color
 * when selection changes.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import bpm.sushibox.GBCommerceModule.R
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonExtraContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils

class CommerceFastCheckoutRadioButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommerceCheckoutRadioButtonView(context, attrs, defStyleAttr) {

    private val view_extra_container: CommerceCheckoutRadioButtonExtraContainer
        get() = findViewById(CommerceR.id.view_extra_container)

    private val view_iv_radio_button: ImageView
        get() = findViewById(CommerceR.id.view_iv_radio_button)

    private val view_iv_icon: AppCompatImageView
        get() = findViewById(CommerceR.id.view_iv_icon)

    private val view_text_container: LinearLayout
        get() = findViewById(CommerceR.id.view_text_container)

    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(groupHandler, uiParams)
        // This padding is used for the extra container's other sides in both layouts.
        val padding = resources.getDimensionPixelSize(R.dimen.customer_radiobox_common_padding)

        if (uiParams.hasRadioButton) {
            // The extra content is indented 45dp on the left, the same width the icon is given
            // below.
            view_extra_container.setPadding(
                UiUtils.convertDpToPixel(45f, context),
                0,
                padding,
                padding
            )
        } else {
            view_iv_radio_button.visibility = View.GONE

            (view_iv_icon.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    // RelativeLayout treats 0 as removing a rule. These calls move the icon from
                    // the right edge to the left, and move the text from left of the icon to right
                    // of it.
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                }
            (view_iv_icon.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                }
            (view_text_container.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    addRule(RelativeLayout.LEFT_OF, 0)
                }
            (view_text_container.layoutParams as RelativeLayout.LayoutParams)
                .apply {
                    addRule(RelativeLayout.RIGHT_OF, view_iv_icon.id)
            }

            // This mirrors the radio layout, with the 45dp inset moved to the right side.
            view_extra_container.setPadding(
                padding,
                0,
                UiUtils.convertDpToPixel(45f, context),
                padding
            )
        }

        // MULTIPLY keeps the icon's shape and tints it with the title font color. That is the
        // unselected state, which setSelected later switches.
        view_iv_icon.setColorFilter(uiParams.titleFont.color, PorterDuff.Mode.MULTIPLY)
        (view_iv_icon.layoutParams as RelativeLayout.LayoutParams)
            .width = UiUtils.convertDpToPixel(45f, context)
        (view_iv_icon.layoutParams as RelativeLayout.LayoutParams)
            .height = UiUtils.convertDpToPixel(30f, context)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The !! throws if selection changes before uiParams is available.
        val font = uiParams!!.titleFont
        view_iv_icon.setColorFilter(
            if (selected) font.selectedColor else font.color,
            PorterDuff.Mode.MULTIPLY)
    }
}
