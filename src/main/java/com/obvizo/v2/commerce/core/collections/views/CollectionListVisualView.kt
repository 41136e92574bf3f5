/*
 * Inflates the visual collection cell layout and styles it from a UIParams holder. initUI sets the
 * title font and hides both effect views. It then shows at most one of them according to
 * effectImage and ends with a fixed container background. The alpha and background that one call
 * gives the overlay carry into later calls unless a branch overwrites them.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.ColorInt

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.data.SettingsConstants
import kotlinx.android.synthetic.main.commerce_collection_list_visual_cell.view.*

class CollectionListVisualView : RelativeLayout {
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
    }

    // Only code in this module can create it. titleFont must be set before any initUI call, while
    // effectImageGradient is read only when effectImage is GRADIENT.
    class UIParams internal constructor() : BaseUIParameters() {
        // Intentionally ignored: this cell does not use a list background color
        fun setListBackgroundColor(@ColorInt listBackgroundColor: Int) {
        }
        lateinit var titleFont: GBSettingsFont
        var effectImage: SettingsConstants.EffectImage = SettingsConstants.EffectImage.NONE
        lateinit var effectImageGradient: GBSettingsGradient
    }

    fun initUI(uiParams: UIParams) {
        view_title.setGBSettingsFont(uiParams.titleFont)

        // Reinitialize
        view_overlay_effect.visibility = GONE
        // Both effect views start hidden on every call, so an effect from an earlier configuration
        // of the same view does not stay visible.
        view_band.visibility = GONE

        when (uiParams.effectImage) {
            SettingsConstants.EffectImage.NONE ->
            {
                // Restores full alpha, which the GRADIENT branch lowers to 0.6f.
                view_overlay_effect.alpha = 1f
                view_overlay_effect.visibility = GONE
            }
            SettingsConstants.EffectImage.OPACITY ->
            {
                view_overlay_effect.alpha = 1f
                // The overlay is shown at full alpha, tinted with the resource color.
                view_overlay_effect.setBackgroundColor(resources.getColor(R.color.overlay_effect_opacity_color))
                view_overlay_effect.visibility = VISIBLE
            }
            SettingsConstants.EffectImage.GRADIENT ->
            {
                view_overlay_effect.alpha = 0.6f
                // The gradient's colors must be non-null, or the !! throws. With fewer than two
                // colors the background keeps its earlier value, such as the OPACITY tint, yet the
                // overlay is still shown at 0.6f alpha.
                if (uiParams.effectImageGradient?.colors!!.size >= 2) {
                    view_overlay_effect.background = uiParams.effectImageGradient?.generateDrawable()
                }
                view_overlay_effect.visibility = VISIBLE
            }
            SettingsConstants.EffectImage.BLUR ->
            {
                // Only the band is shown here; the overlay stays hidden from the reset above.
                view_band.setBackgroundColor(UiUtils.addOpacity(Color.WHITE, 0.2f))
                view_band.visibility = VISIBLE
            }
            else -> {
            }
        }

        // Set after every branch and independent of uiParams.
        view_background_container.setBackgroundColor(Color.parseColor("#F1F1F1"))
    }
}
