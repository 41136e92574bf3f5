/*
 * Shows the shipping methods of an order that match the shipping type selected in the view model
 * as radio buttons, and reports the user's pick back to the view model. The constructor inflates
 * the layout and hooks a GBRadioGroupHandler onto the button container, with this view as its
 * listener. initUI should run before any buttons are built, because it fills uiParams from the
 * section's design settings. updateContent rebuilds the buttons only when the list of matching
 * method IDs changes, restores or defaults the selection, and shows an empty-message box when
 * nothing matches.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

class CommerceFastCheckoutShippingMethodView : CommerceFastCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {

    /**
     * Styling shared by every radio button built in updateShippingMethods. It stays null until
     * initUI runs, and buttons created while it is null get no initUI call at all.
     */
    var uiParams : CommerceCheckoutRadioButtonView.UIParams? = null
    /**
     * Holds the radio buttons inside view_rd_btn_container and calls onSelectionChange when the
     * selection moves.
     */
    var radioGroupHandler: GBRadioGroupHandler

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        // Passing true attaches the inflated layout as this view's children, which the
        // findViewById on the next line needs.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        radioGroupHandler = GBRadioGroupHandler(findViewById<LinearLayout>(R.id.view_rd_btn_container))
        radioGroupHandler.setRadioGroupListener(this)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        setBackgroundColor(UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            , DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        ))

        // Both fonts are forced non-null with !!, so a section without subtitle or text font
        // settings throws here. Each font then gets separate normal and selected colors.
        val listTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG)!!
        listTitleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        listTitleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)

        val listTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG)!!
        listTextFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        listTextFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)

        // Also throws when mSectionID is null.
        val currentSectionId = mSectionID!!
        val borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        val bgColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        val selectedBgColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        val choiceColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        val switchColorOn = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        // The toggle's off color is fixed rather than read from the design settings.
        val switchColorOff = Color.parseColor("#E0E0E0")

        uiParams = CommerceCheckoutRadioButtonView.UIParams(
            currentSectionId,
            listTitleFont,
            listTextFont,
            borderColor,
            bgColor,
            selectedBgColor,
            choiceColor,
            switchColorOn,
            switchColorOff
        )
        findViewById<GBTextView>(R.id.view_tv_emptymessage).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Outlines the empty-message box with a 1 dp stroke in the same border color as the
        // options.
        val shapeDrawable = ShapeDrawable()
        shapeDrawable. paint. style = Paint.Style.STROKE
        shapeDrawable. paint. strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        shapeDrawable.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        findViewById<FrameLayout>(R.id.view_empty_container).setBackground(shapeDrawable)
    }

    /**
     * Refreshes the title and the buttons from order. If the list of matching method IDs is
     * unchanged, the existing buttons stay and only the selection is re-applied. If the list
     * changed, the buttons are reset and rebuilt.
     */
    fun updateContent(order: GBOrder?) {
        findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG))
        findViewById<TextView>(R.id.view_tv_title).text = Languages.getCommerceCheckoutShippingSubtitle()
        if (order != null) {
            // Only methods whose shipping type equals the type currently selected in the view
            // model are listed.
            var listShippingForType = order.getShippingMethodsWithShippingType(mViewModel?.mShippingTypeSelected?.value)
            if (!listShippingForType.isNullOrEmpty()) {
                showEmptyMessageContainer(false)
                val newDataIds: MutableList<String> = listShippingForType.map { it.id }.toMutableList()
                val isNewDataEquals = radioGroupHandler.isNewDataEquals(newDataIds)
                if(!isNewDataEquals) {
                        radioGroupHandler.reset()
                        updateShippingMethods(order)
                }
                // An order that already names a shipping method gets that button selected.
                // Otherwise the first matching method is picked, but only when no button is
                // selected yet and the order has method IDs. Example: with matching methods A and
                // B, no method on the order and no current selection, A is selected.
                if (Utils.isStringNonNull(order.shippingMethodId)) {
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)
                // No shipping method set on the order: default to the first available one
                } else if (radioGroupHandler.getCurrentSelection() == null) {
                    if (order.listShippingMethodIDS.isNotEmpty())
                        radioGroupHandler.selectRadioButtonById(listShippingForType[0].id)
                }
            } else {
                // With nothing to list, the buttons are cleared. The empty box asks for an address
                // when the order has none, and otherwise says no method is available.
                radioGroupHandler.reset()
                showEmptyMessageContainer(true, order.shippingAddress ==  null)
            }
        }else{
            // A null order only clears the buttons and leaves the empty box as it was.
            radioGroupHandler.reset()
        }
    }

    /**
     * Builds one button per available method of the selected type, in the order of
     * availableShippingMethods. Each button is styled with uiParams and identified by the method
     * id. Entries are forced non-null with !!, so a null entry throws.
     */
    fun updateShippingMethods(order: GBOrder){
        radioGroupHandler.reset()
        order.availableShippingMethods.forEach {shippingMethod: GBShippingMethod? ->
            if (mViewModel?.mShippingTypeSelected?.value == shippingMethod!!.getShippingType()) {
                val radioButtonView = CommerceCheckoutRadioButtonView(context)
                uiParams?.let { ui -> radioButtonView.initUI(radioGroupHandler, ui) }
                // The tag holds the shipping type, while the method id is passed to setContent as
                // the button's ID.
                radioButtonView.tag = shippingMethod.shippingType
                radioButtonView.setContent(shippingMethod.id, shippingMethod.titleWithPrice, shippingMethod.descriptionWithDelivery, null)
                radioGroupHandler.addRadioButton(radioButtonView)
            }
        }
        // Stores the order's full list of shipping method IDs as the handler's data.
        radioGroupHandler.listData = order.listShippingMethodIDS
        // The box shows only when no button was added. The unfilled-address text is used only when
        // the order has no shipping address and the selected type is not PICKUP.
        showEmptyMessageContainer(
            radioGroupHandler.listRadioButtons.isEmpty()
            , order.shippingAddress ==  null && mViewModel?.mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP)
    }

    /**
     * isUnfilledAddress is read only when isShown is true. Hiding just sets the box to GONE.
     */
    private fun showEmptyMessageContainer(isShown: Boolean, isUnfilledAddress: Boolean = false) {
        if(isShown){
            findViewById<FrameLayout>(R.id.view_empty_container).visibility = View.VISIBLE
            findViewById<GBTextView>(R.id.view_tv_emptymessage).text = if(isUnfilledAddress) Languages.getCommerceCheckoutShippingPlaceholderUnfilled() else Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
        }else{
            findViewById<FrameLayout>(R.id.view_empty_container).visibility = View.GONE
        }
    }

    override fun onSelectionChange(selectedView: GBRadioGroupHandler.RadioButtonInterface?) {
        // The view model is told only when the picked ID differs from its current shipping method
        // ID. Selecting the method the order already has does not call
        // changeShippingMethodSelection, and a null selection is ignored.
        if (selectedView != null && !selectedView.radioButtonID.equals(mViewModel?.orderShippingMethodId))
            mViewModel?.changeShippingMethodSelection(selectedView.radioButtonID)
    }

}
