/*
 * Shows the checkout section where the shopper picks a shipping method, using a
 * GBRadioGroupHandler to manage the radio buttons in view_rd_btn_container. initUI applies the
 * section's design colours and fonts. updateContent takes the current order and either shows an
 * empty-state message or builds one radio button per available shipping method and selects one.
 * The handler reports selections back through onSelectionChange, which passes a changed ID to
 * mViewModel. updateContent reads mSectionID, and its rebuild path asserts that it is non-null
 * with !!.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings.*

import kotlinx.android.synthetic.main.commerce_checkout_shippingmethod_layout.view.*

class CommerceCheckoutShippingMethodView : CommerceCheckoutBaseView, GBRadioGroupHandler.RadioGroupListener {
    // Created in init over the inflated button container, with this view registered as its
    // listener; it owns the radio buttons and tracks the current selection.
    var radioGroupHandler: GBRadioGroupHandler


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    // Each secondary constructor runs this block after its super call. The layout must be inflated
    // into this view before view_rd_btn_container can be looked up for the handler.
    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)

        radioGroupHandler = GBRadioGroupHandler(view_rd_btn_container)
        radioGroupHandler.setRadioGroupListener(this)
    }

    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)
        // The background is the section's list background colour with the configured opacity
        // applied.
        this.setBackgroundColor(
            UiUtils.addOpacity(
                getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionID,
                    DesignType.COMMERCE_BAG
                ),
                getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionID,
                    DesignType.COMMERCE_BAG
                )
            )
        )
        view_tv_emptymessage.setGBSettingsFont(
            getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionID,
                DesignType.COMMERCE_BAG
            )
        )



        // Gives the empty-state container a 1dp outline in the option border colour; this reads
        // mSectionID rather than the sectionID argument.
        val drawable = ShapeDrawable()
        val paint = drawable.paint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        paint.color = getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
            mSectionID,
            DesignType.COMMERCE_BAG
        )
        view_empty_container.background = drawable
    }

    // A null order only resets the handler. An order without shipping methods shows the
    // placeholder. Otherwise the buttons are rebuilt only if the list of method IDs changed, and
    // then a selection is applied.
    public fun updateContent(order: GBOrder?) {
        // Logged-in users get the title font and guests get the block title font.
        val f = if(GBApiUserManager.instance().isLoggedIn()) getGbsettingsSectionsDesignCheckoutInfosTitlefont(
            mSectionID,
            DesignType.COMMERCE_BAG
            ) else getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
            mSectionID,
            DesignType.COMMERCE_BAG
        )
        view_tv_title.setGBSettingsFont(f)

        view_tv_title.text = Languages.getCommerceCheckoutShippingSubtitle()


        order?.let {
            if (!order.hasShippingMethods()) {
                radioGroupHandler.reset()

                view_empty_container.visibility = View.VISIBLE
                // With no shipping address yet, the message asks for one to be filled in. With an
                // address but no methods, it says that shipping is unavailable.
                view_tv_emptymessage.text = when {
                    order.shippingAddress == null -> Languages.getCommerceCheckoutShippingPlaceholderUnfilled()
                    else -> Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
                }
            } else {
                view_empty_container.visibility = View.GONE

                val list = order.listShippingMethodIDS
                // Rebuild the radio buttons only when the available methods changed
                if (radioGroupHandler.isNewDataEquals(list) == false) {
                    radioGroupHandler.reset()
                    val radioButtonTitleFont  =
                        getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        )
                    // The description font at 130 reuses the title option selected colour setting
                    // for its selected colour.
                    radioButtonTitleFont.color =
                        getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        )
                    radioButtonTitleFont.selectedColor =
                        getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        )

                    val radioButtonDescriptionFont =
                        getGbsettingsSectionsDesignCheckoutInfosTextfont(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        )
                    radioButtonDescriptionFont.color =
                        getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        )
                    radioButtonDescriptionFont.selectedColor =
                        getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        )



                    // One UIParams instance is shared by every button built in this pass; the last
                    // argument is a fixed light grey.
                    val params = CommerceCheckoutRadioButtonView.UIParams(
                        mSectionID!!,
                        radioButtonTitleFont,
                        radioButtonDescriptionFont,
                        getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        ),
                        getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        ),
                        getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        ),
                        getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        ),
                        getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                            mSectionID,
                            DesignType.COMMERCE_BAG
                        ),
                        Color.parseColor("#E0E0E0")
                    )

                    // Each button is keyed by the method ID for selection lookups and carries the
                    // method's shippingType as its view tag.
                    for (shippingMethod in order.availableShippingMethods) {
                        val button = CommerceCheckoutRadioButtonView(context)
                        button.initUI(radioGroupHandler, params)
                        button.tag = shippingMethod.shippingType
                        button.setContent(shippingMethod.id, shippingMethod.titleWithPrice, shippingMethod.descriptionWithDelivery, null)

                        radioGroupHandler.addRadioButton(button)
                    }
                    // Stores the ID list that the next isNewDataEquals check compares against.
                    // Later calls with the same IDs therefore keep the existing buttons.
                    radioGroupHandler.setListData(order.listShippingMethodIDS)
                }

                // A shipping method already saved on the order wins. Otherwise the first ID is
                // selected, but only if nothing is selected yet. For example, with IDs [a, b], no
                // saved method and no current selection, a is selected.
                if (Utils.isStringNonNull(order.shippingMethodId)) {
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.getId())
                } else if (radioGroupHandler.currentSelection == null) {
                    radioGroupHandler.selectRadioButtonById(order.listShippingMethodIDS[0])
                }
            }
        } ?: run {
            // With no order at all, the handler is reset.
            radioGroupHandler.reset()
        }
    }

    // A null selection is ignored. An ID equal to the view model's current shipping method ID is
    // not sent again, so selecting the order's own method causes no change request.
    override fun onSelectionChange(newSelection: GBRadioGroupHandler.RadioButtonInterface?) {
        newSelection?.let {
            if (it.getRadioButtonID() != mViewModel?.orderShippingMethodId) {
                mViewModel?.changeShippingMethodSelection(it.getRadioButtonID())
            }
        }
    }
}
