/*
 * Renders one bag item cell of the bag reminder and reports its measured height to a view model
 * shared per section. A constructor inflates the cell layout. initUI then takes a
 * BagReminderItemUIParams filled by generateParameters and applies its fonts, colors and thumbnail
 * format. It also registers a one-shot pre-draw listener that stores the first positive measured
 * height into BagReminderViewModel.itemCellHeight. setPrice fills in the sale price and shows or
 * hides the struck-through price. The view's context must be a FragmentActivity, because initUI
 * casts it to obtain the view model.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.SettingsConstants

import kotlinx.android.synthetic.main.bag_reminder_item_cell.view.*

class BagReminderItemView : RelativeLayout {


    // Set in initUI. The view model is keyed by section id, so every item cell of one section in
    // the same activity writes to the same instance.
    private var mViewModel: BagReminderViewModel? = null

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)


    }

    fun initUI(uiParams: BagReminderItemUIParams) {
        // Keying by uiParams.mSectionId gives one view model per section within the activity; the
        // cast throws ClassCastException when the context is not a FragmentActivity.
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(uiParams.mSectionId, BagReminderViewModel::class.java)

        val padding = context.resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        view_foreground.setPadding(padding, padding, padding, padding)

        view_tv_title.setGBSettingsFont(uiParams.titleFont)
        // The quantity text uses the sale price font rather than a font of its own.
        view_tv_quantity.setGBSettingsFont(uiParams.salePriceFont)
        view_tv_subtitle.setGBSettingsFont(uiParams.subtitleFont)
        view_tv_strike_price.setGBSettingsFont(uiParams.strikePriceFont)
        view_tv_price.setGBSettingsFont(uiParams.salePriceFont)
        view_separator_bottom.setBackgroundColor(uiParams.separatorColor)
        // The out-of-stock text takes the subtitle font size; the !! throws NullPointerException
        // when there is no subtitle font or its size is null.
        view_tv_out_of_stock.textSize = uiParams.subtitleFont?.size!!.toFloat()


        val layoutParams: ViewGroup.LayoutParams = view_iv_image.layoutParams
        // Square thumbs take the image width dimension as their height. Portrait thumbs get 1.5
        // times the current layout width, so a width of 80 gives a height of 120. Any other
        // format, or null, keeps the layout's existing height.
        when (uiParams.thumbFormat) {
            SettingsConstants.ThumbFormat.SQUARE -> {
                layoutParams.height = this.resources.getDimensionPixelSize(R.dimen.commerce_bag_item_image_width)
            }
            SettingsConstants.ThumbFormat.PORTRAIT -> {
                layoutParams.height = (layoutParams.width * 1.5).toInt()
            }
            else -> {
            }
        }
        view_iv_image.layoutParams = layoutParams
        // The image gets a border drawn in the separator color.
        view_iv_image.background = UiUtils.generateBackgroundBorder(context, uiParams.separatorColor)

        // The listener runs before each draw. It removes itself only once it sees a positive
        // height, so zero-height passes keep it waiting. Returning true never cancels the draw.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (measuredHeight > 0) {
                    mViewModel?.itemCellHeight?.value = measuredHeight
                    viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }

    // Both prices arrive as raw values and are formatted by CommerceUtils; a strikePrice of 0 or
    // less hides the struck-through price.
    fun setPrice(salePrice: Double, strikePrice: Double) {
        view_price_container.visibility = View.VISIBLE

        view_tv_price.text = CommerceUtils.getFormattedPrice(salePrice)
        view_tv_price.visibility = View.VISIBLE

        if (strikePrice > 0) {
            view_tv_strike_price.visibility = View.VISIBLE
            view_tv_strike_price.text = CommerceUtils.getFormattedPrice(strikePrice)
            // OR-ing in the strike-through flag keeps any paint flags already set.
            view_tv_strike_price.paintFlags = view_tv_strike_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            view_tv_strike_price.visibility = View.GONE
        }
    }

    // Design values for one item cell, read from the section's COMMERCE_BAG design settings; the
    // private setters mean only generateParameters fills them.
    class BagReminderItemUIParams : CommonListCellBaseUIParameters() {

        var salePriceFont: GBSettingsFont? = null
            private set
        var strikePriceFont: GBSettingsFont? = null
            private set
        var titleFont: GBSettingsFont? = null
            private set
        var subtitleFont: GBSettingsFont? = null
            private set
        var thumbFormat: SettingsConstants.ThumbFormat? = null
            private set
        /**
         * Stays 0 until generateParameters runs.
         */
        var separatorColor: Int = 0
            private set

        /**
         * @param sectionId Identifiant de la section
         * @return L'objet contenant les paramètres du design
         */
        override fun generateParameters(sectionId: String): BagReminderItemUIParams {
            // The base call runs first; the separator color below is looked up with the inherited
            // mSectionId, not the sectionId argument.
            super.generateParameters(sectionId)
            this.salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            this.strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            this.titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            this.subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            this.thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            this.separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // Returning this allows chaining, as in
            // BagReminderItemUIParams().generateParameters(id).
            return this
        }
    }
}
