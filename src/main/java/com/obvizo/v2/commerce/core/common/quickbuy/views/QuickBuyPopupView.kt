/*
 * Styles the quick buy popup from a section's product-details design settings. initUI reads colors
 * and fonts for the given sectionId, forces fixed text sizes and configures the quantity dropdown.
 * It then hands the section and the view model to the add-to-cart button, which styles itself.
 * Every constructor delegates to the three-argument one, so the layout is inflated before initUI
 * can reach the synthetic views.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import bpm.sushibox.GBCommerceModule.R
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIPadding
import com.obvizo.gbuikit.styles.GBUISpinnerStyle
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ButtonStyleV2
import kotlinx.android.synthetic.main.quick_buy_popup_view.view.*

class QuickBuyPopupView : RelativeLayout {

    private val LAYOUT_ID = R.layout.quick_buy_popup_view

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)
    }

    // The constructors chain down to the three-argument one with defStyleAttr 0, so the layout is
    // inflated exactly once.
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null)

    fun initUI(sectionId: String, viewModel: ProductDetailsViewModel) {
        view_quick_buy_container.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId,DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS))

        //title
        val gbsettingsTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId,DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)
        // Text sizes are fixed here rather than taken from the settings: 24 for the title and 18
        // for both the sale and strike prices.
        gbsettingsTitleFont.size = 24
        view_product_name.setGBSettingsFont(gbsettingsTitleFont)

        //price
        val currentPriceDisplayed = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId,DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)
        val oldPriceDisplayed = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId,DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)
        currentPriceDisplayed.size = 18
        oldPriceDisplayed.size = 18
        view_price.setGBSettingsFont(currentPriceDisplayed)
        view_strike_price.setGBSettingsFont(oldPriceDisplayed)

        //dropdown
        val settingsQuantityButton = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId,DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)

        view_quantity_dropdown.setPrimaryColor(GBUIColor(DesignSettings.getGbsettingsSectionsDesignQuantitycolor(sectionId,DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)))
        view_quantity_dropdown.setSecondaryColor(GBUIColor(DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(
            sectionId,
            DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS
        )
        ))
        // Gives the dropdown border the same shape as the add-to-cart button style. A style not
        // listed here leaves the border as it is.
        when(settingsQuantityButton.style){
            ButtonStyleV2.SQUARE -> view_quantity_dropdown.setBorderType(GBUISpinnerStyle.BorderType.SQUARE)
            ButtonStyleV2.ROUNDED -> view_quantity_dropdown.setBorderType(GBUISpinnerStyle.BorderType.ROUNDED)
            ButtonStyleV2.SQUARE_ROUNDED -> view_quantity_dropdown.setBorderType(GBUISpinnerStyle.BorderType.SQUAREROUNDED)
        }
        view_quantity_dropdown.setDropdownWidth(resources.getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width))
        // Zero padding, centered content and a 2-em value width fit the quantity into the fixed
        // dropdown width set above. If getSpinnerSyle returns null, these three steps do nothing.
        view_quantity_dropdown.getSpinnerSyle()?.contentPadding = GBUIPadding(0, 0, 0, 0)
        view_quantity_dropdown.getSpinnerSyle()?.centerContent = true
        view_quantity_dropdown.getSpinnerSyle()?.setValueMaxEms(2)

        //button
        view_add_to_card_button.initUI(sectionId, viewModel)

        // The popup title and the close icon both take the title font's color. MULTIPLY tints the
        // icon's drawable with it.
        view_popup_title.setTextColor(gbsettingsTitleFont.color)
        view_close_button.drawable.setColorFilter(PorterDuffColorFilter(gbsettingsTitleFont.color, PorterDuff.Mode.MULTIPLY))

        view_separator.setBackgroundColor(Settings.getGbsettingsSeparatorcolor())

        // The dropdown is hidden when quantity is disabled for the section. Nothing here makes it
        // visible again, so a reused view keeps it hidden.
        if (!DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(sectionId,DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)) {
            view_quantity_dropdown.visibility = GONE
        }

    }
}
