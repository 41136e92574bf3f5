/*
 * Shows the order's shipping types (delivery by zipcode, in-store pickup, transport) as a radio
 * group inside the fast checkout and reports the chosen type to the shared view model. The
 * constructor inflates the layout and hands the button container to a GBRadioGroupHandler that
 * calls back into this view. initUI must run before updateContent, because it builds the uiParams
 * style object that every generated button uses. updateContent rebuilds the buttons only when the
 * order's shipping types change, then restores the view model's selection or falls back to the
 * first button. onSelectionChange posts each new choice back.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupExtraView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonExtraContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler.RadioButtonInterface
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBAddress
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG

class CommerceFastCheckoutShippingTypeView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : CommerceFastCheckoutBaseView(context, attrs, defStyleAttr), GBRadioGroupHandler.RadioGroupListener {

    /**
     * Shared by every button built in one pass; updateContent may switch off its radio indicator,
     * so the change reaches all buttons created after it.
     */
    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    /**
     * Owns the buttons in the container, their selection state and the data list used to detect
     * changes.
     */
    val radioGroupHandler: GBRadioGroupHandler

    init {
        // Attaching to this view (true) is what lets the findViewById calls below and in
        // updateContent find the child views.
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_layout, this, true)

        val containerView = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(containerView)
        radioGroupHandler.setRadioGroupListener(this)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, COMMERCE_BAG)))

        // Labels and info text share the same selected colour, so a selected option highlights
        // both lines alike.
        val labelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, COMMERCE_BAG)
        labelFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, COMMERCE_BAG)
        labelFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, COMMERCE_BAG)

        val infoFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, COMMERCE_BAG)
        infoFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, COMMERCE_BAG)
        infoFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, COMMERCE_BAG)

        // mSectionID!! throws if no section id is set by the time initUI runs.
        this.uiParams = CommerceCheckoutRadioButtonView.UIParams(
                mSectionID!!,
                labelFont,
                infoFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, COMMERCE_BAG),
                Color.parseColor("#E0E0E0"))
    }

    /**
     * Safe to call repeatedly: the title is refreshed each time, but the buttons are rebuilt only
     * when the shipping types differ from the last data given to the handler.
     */
    fun updateContent(order: GBOrder?) {
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, COMMERCE_BAG)
        findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(titleFont)
        findViewById<GBTextView>(R.id.view_tv_title).text = Languages.getCommerceCheckoutOrderShipping()

        if (order != null && order.hasShippingTypes()) {
            // Skipping the rebuild when data is unchanged keeps the current buttons and the user's
            // selection in place.
            if (!radioGroupHandler.isNewDataEquals(order.availableShippingTypes)) {
                radioGroupHandler.reset()

                // Si vrai retrait sur place, on enlève les boutons radio
                if (order.listShippingTypes.size == 1 && order.listShippingTypes[0] == ShippingType.PICKUP) {
                    // Set before the loop so that the single pickup button is built without a
                    // radio indicator.
                    uiParams?.hasRadioButton = false
                }

                for (shippingType in order.listShippingTypes) {
                    // A null result (UNKNOWN type) is skipped, so the button count can be lower
                    // than the list size.
                    generateRadioButton(context, uiParams, shippingType)?.let { radioGroupHandler.addRadioButton(it) }
                }
                // Stored so the next isNewDataEquals call compares against this list.
                radioGroupHandler.setListData(order.availableShippingTypes)

                // Initialisation de la sélection
                val currentType = mViewModel?.mShippingTypeSelected?.value
                if (currentType != null) {
                    // Button ids are the type names given in setContent, so the enum name matches,
                    // e.g. PICKUP selects the pickup button.
                    radioGroupHandler.selectRadioButtonById(currentType.name)
                } else if (!radioGroupHandler.listRadioButtons.isEmpty()) {
                    radioGroupHandler.selectRadioButtonById(radioGroupHandler.listRadioButtons[0].radioButtonID)
                }
            }
        } else {
            radioGroupHandler.reset()
        }
    }

    /**
     * Returns a styled button for one type, with an address panel for pickup, or null for UNKNOWN.
     */
    private fun generateRadioButton(
            context: Context,
            uiParams: CommerceCheckoutRadioButtonView.UIParams?,
            shippingType: ShippingType): CommerceFastCheckoutRadioButtonView? {

        val newRadioButton = CommerceFastCheckoutRadioButtonView(context)
        uiParams?.let { newRadioButton.initUI(radioGroupHandler, it) }
        // Example: PICKUP gets the tag "TYPE_PICKUP".
        newRadioButton.tag = KEY_PREFIX_TYPE + shippingType.name

        var textToDisplay = ""
        // No branch sets a price, so every button gets the empty string.
        var priceText: String? = ""

        var iconResource = 0
        when (shippingType) {
            ShippingType.ZIPCODE -> {
                textToDisplay = Languages.getCommerceCheckoutShippingTypeZipcode()
                iconResource = R.drawable.ic_shipping_zipcode
            }
            ShippingType.PICKUP -> {
                textToDisplay = getInStorePickupName()
                iconResource = R.drawable.ic_shipping_pickup
                // Reads the current LiveData value only; if commerce info is not loaded yet, the
                // pickup button has no address panel.
                val commerceInfo = CommerceRepository.getInstance().getCommerceInfos().value
                if (commerceInfo != null) {
                    val infos = StringBuilder()
                    val address: GBAddress = commerceInfo.commerce_address
                    // Builds three lines: legal name with the free label, the street, then zipcode
                    // and city.
                    infos.append(commerceInfo.legal_name).append(" (").append(Languages.getCommerceCheckoutFree()).append(")").append("\n")
                    infos.append(address.street).append("\n")
                    infos.append(address.zipcode).append(" ").append(address.city)

                    val extraPickupView = CommerceFastCheckoutPickupExtraView(context)
                    uiParams?.let { extraPickupView.initUI(it) }
                    extraPickupView.findViewById<GBTextView>(R.id.view_pickup_description).text = infos
                    newRadioButton.findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(extraPickupView)
                }
            }
            ShippingType.TRANSPORT -> {
                textToDisplay = Languages.getCommerceCheckoutShippingTypeShipping()
                iconResource = R.drawable.ic_shipping_transport
            }
            // Returning before setContent means no button exists for this type.
            ShippingType.UNKNOWN -> return null
            else -> textToDisplay = ""
        }

        newRadioButton.setContent(shippingType.name, textToDisplay, priceText, null)
        newRadioButton.setIconDrawable(DataManager.getVectorDrawableFromResource(iconResource))
        return newRadioButton
    }

    /**
     * Uses the name of the first pickup shipping method in the current order, and otherwise the
     * generic store pickup label, for example when there are no pickup methods or the first name
     * is not valid.
     */
    private fun getInStorePickupName(): String {
        val shippingMethods = mViewModel?.mOrderLiveData?.value?.
                getShippingMethodsWithShippingType(ShippingType.PICKUP)
        return if (shippingMethods != null && Utils.isStringValid(shippingMethods[0].name)) {
            shippingMethods[0].name
        } else {
            Languages.getCommerceCheckoutShippingTypeStorePickup()
        }
    }

    override fun onSelectionChange(selectedRadioButton: RadioButtonInterface?) {
        // postValue hands the type to the view model asynchronously; the id is mapped back to a
        // ShippingType by name.
        mViewModel?.mShippingTypeSelected?.postValue(ShippingType.getType(selectedRadioButton?.radioButtonID))
    }

    companion object {
        /**
         * Prefix for button tags, followed by the shipping type name.
         */
        private const val KEY_PREFIX_TYPE = "TYPE_"
    }
}
