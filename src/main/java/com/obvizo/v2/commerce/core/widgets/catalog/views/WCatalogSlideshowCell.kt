/*
 * Defines the view for one catalog slideshow cell and the parameters that style it. The init block
 * inflates the cell layout into the inherited mContent container. The nested
 * CatalogSlideshowCellUIparams reads per-widget settings in generateWidgetParameters; until that
 * runs, it only holds its defaults. initUI then applies those values to the view: fonts, a width
 * based on the screen, alignment, the action button and an optional image overlay. The getters
 * give binding code access to the inner views by looking them up again on each call.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

class WCatalogSlideshowCell : WidgetCommonCell {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        // The layout is attached to mContent, so findViewById on this cell reaches its title,
        // subtitle, button and thumbnail views.
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_slideshow_cell, mContent, true)
    }

    /**
     * Left empty because every inner view is looked up with findViewById where it is used.
     */
    override fun findViews() {
    }

    fun initUI(uiParameters: CatalogSlideshowCellUIparams) {
        uiParameters.apply {
            // Inside apply, super still refers to the cell's superclass, which gets the parameters
            // first so its common styling is set before the overrides below.
            super.initUI(this)

            findViewById<GBTextView>(CommerceR.id.view_widget_cell_title).setGBSettingsFont(this.mTitleFont)
            findViewById<GBTextView>(CommerceR.id.view_widget_cell_subtitle).setGBSettingsFont(this.mSubtitleFont)

            // The cast requires mContent's parent to be a FrameLayout; any other parent type
            // throws ClassCastException.
            val params = mContent.layoutParams as FrameLayout.LayoutParams

            val screenWidth = UiUtils.getScreenWidth(context)
            // The width spans the screen minus the configured side margins. For example, a 1080 px
            // screen with 32 px margins on each side gives 1016 px.
            params.width = screenWidth - this.mMarginLeft - this.mMarginRight
            mContent.layoutParams = params

            invalidate()

            // Only a centred alignment changes gravity. Any other alignment keeps the gravity set
            // in the layout XML.
            if (horizontalAlign.gravityRTL == Gravity.CENTER_HORIZONTAL) {
                findViewById<LinearLayout>(CommerceR.id.view_widget_cell_infos_container).apply {
                    gravity = Gravity.CENTER
                }
                findViewById<GBTextView>(CommerceR.id.view_widget_cell_title).apply {
                    gravity = Gravity.CENTER
                }
                findViewById<GBTextView>(CommerceR.id.view_widget_cell_subtitle).apply {
                    gravity = Gravity.CENTER
                }
            }

            findViewById<LinearLayout>(CommerceR.id.view_widget_cell_infos_container).apply {
                setPadding(
                        resources.getDimensionPixelOffset(bpm.sushibox.R.dimen.widget_common_padding),
                        0,
                        resources.getDimensionPixelOffset(bpm.sushibox.R.dimen.widget_common_padding),
                        0
                )
            }

            // Within apply, textAlignment on the right-hand side resolves to the parameters'
            // value, not the cell's own view property.
            findViewById<GBTextView>(CommerceR.id.view_widget_cell_title).textAlignment = textAlignment
            findViewById<GBTextView>(CommerceR.id.view_widget_cell_subtitle).textAlignment = textAlignment

            findViewById<GBButtonIcon>(CommerceR.id.view_widget_cell_button).apply {
                setText(buttonTitle)
                setBackgroundResource(bpm.sushibox.R.drawable.edit_text_rounded_border)
                styleButtonWithLevel(2, actionButtonSettings)
                // GONE rather than INVISIBLE, so a hidden button takes no space in the info
                // column.
                visibility = if (buttonDisplay) View.VISIBLE else View.GONE
            }

            // Both containers are made transparent so the effect container and the thumbnail
            // decide what shows behind the text.
            mContent.setBackgroundColor(Color.TRANSPARENT)
            mWidgetContent.setBackgroundColor(Color.TRANSPARENT)

            // 1: gradient overlay, 2: black overlay
            when (mEffectImage) {
                // Draws the configured gradient on the effect container and makes the thumbnail
                // half transparent, so the two blend. Effect values other than 1 and 2 add no
                // overlay and leave the thumbnail alpha as it was.
                1 -> {
                    findViewById<FrameLayout>(CommerceR.id.view_effect_container).apply {
                        background =
                                UiUtils.generateGradientBackground(mGrandient)
                    }

                    findViewById<GBImageView>(CommerceR.id.view_widget_cell_thumbnail).apply {
                        alpha = 0.5f
                    }

                }
                // Same as the gradient case, but a solid black container darkens the
                // half-transparent image.
                2 -> {
                    findViewById<FrameLayout>(CommerceR.id.view_effect_container).apply {
                        setBackgroundColor(Color.BLACK)
                    }

                    findViewById<GBImageView>(CommerceR.id.view_widget_cell_thumbnail).apply {
                        alpha = 0.5f
                    }

                }
            }
        }
    }

    /**
     * Each getter runs findViewById on every call; nothing is cached.
     */
    fun getViewImageThumbnail(): GBImageView {
        return findViewById<GBImageView>(CommerceR.id.view_widget_cell_thumbnail)
    }

    fun getViewTextTitle(): GBTextView {
        return findViewById<GBTextView>(CommerceR.id.view_widget_cell_title)
    }

    fun getViewTextSubtitle(): GBTextView {
        return findViewById<GBTextView>(CommerceR.id.view_widget_cell_subtitle)
    }

    fun getViewButton(): GBButtonIcon {
        return findViewById<GBButtonIcon>(CommerceR.id.view_widget_cell_button)
    }

    /**
     * Before generateWidgetParameters is called, the defaults apply: left alignment, text-start
     * alignment, the "Buy now" title, a hidden button and effect 1. The setters are private, so
     * only that method changes these values.
     */
    class CatalogSlideshowCellUIparams : WidgetCommonBaseUIParameters() {
        var horizontalAlign: HorizontalAlign = HorizontalAlign.LEFT
            private set
        var textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            private set
        var actionButtonSettings: GBSettingsButton = GBSettingsButton()
            private set
        var buttonTitle: String = "Buy now"
            private set
        var buttonDisplay = false
            private set
        var mGrandient: GBSettingsGradient = GBSettingsGradient()
            private set
        var mEffectImage = 1
            private set

        override fun generateWidgetParameters(
            sectionId: String,
            widgetId: String
        ): CatalogSlideshowCellUIparams {

            // Fills the base parameters, such as fonts and margins, before this subclass reads its
            // own settings.
            super.generateWidgetParameters(sectionId, widgetId)

            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId)
            // View.TEXT_ALIGNMENT_VIEW_START is passed as the fallback, which differs from the
            // field's initial TEXT_START value.
            textAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(
                widgetId,
                View.TEXT_ALIGNMENT_VIEW_START
            )

            WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)
            WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId)
            WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)

            actionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId)
            buttonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId)
            buttonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId)

            mGrandient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId)
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId)

            // Returns the same instance, so the call can be chained straight into initUI.
            return this
        }
    }
}
