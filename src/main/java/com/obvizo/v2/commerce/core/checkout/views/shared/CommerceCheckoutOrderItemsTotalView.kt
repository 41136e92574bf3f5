/*
 * Shows the checkout price summary (subtotal, shipping, taxes, promotion and total), the terms of
 * service and the proceed button, and links them to the checkout view model. iniUI must run first:
 * it styles the price lines, fills their fixed labels, wires the terms checkbox and proceed button
 * to the view model, and observes the model's loading, payment-method and form-editing LiveData.
 * updateContent then fills the amounts from a GBOrder and picks which lines and which terms view
 * to show. Every path ends in refreshProceedButtonState, which reads isReadyToPay from the view
 * model to set the button's opacity.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import bpm.sushibox.GBCommerceModule.R as ModuleR

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

/**
 * This View displays the order's price lines, the terms of service and the proceed button.
 */
class CommerceCheckoutOrderItemsTotalView : CommerceCheckoutBaseView {

    /**
     * Each constructor inflates the same layout into this view, so the child views found by id
     * exist whichever constructor the framework uses.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_order_total_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_order_total_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(ModuleR.layout.commerce_checkout_order_total_layout, this, true)
    }

    /**
     * Every field of uiParams is read here, so the lateinit fields must be set and separatorColor
     * must be non-null. The context must be a LifecycleOwner, or the casts below throw. Observers
     * and listeners that use mViewModel are only registered if it is non-null at this point.
     */
    fun iniUI(uiParams: UIParams) {
        super.initUI(uiParams.sectionId)

        // Clears the top and bottom padding but keeps the left and right padding.
        setPadding(paddingLeft, 0, paddingRight, 0)
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_subtotal_container).initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont
        )
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_subtotal_container).tvLeftTextView.text =
            Languages.getCommerceCheckoutOrderSubtotal()

        // The shipping line only gets its fonts here, because its label depends on the order and
        // is set in updateContent.
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container).initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont
        )

        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_taxes_incl_container).initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont
        )
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_taxes_incl_container).tvLeftTextView.text =
            CommerceUtils.getTaxesModeString()
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_promotion_container).initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont
        )
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_promotion_container).tvLeftTextView.text =
            Languages.getCommerceCheckoutPromotionLabel()

        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_total_container).initUI(
            uiParams.subtitleFont,
            uiParams.subtitleFont
        )
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_total_container).tvLeftTextView.text =
            Languages.getCommerceCheckoutTotal()

        findViewById<GBTextView>(R.id.view_order_terms).gbSettingsFont = uiParams.textFont
        findViewById<GBTextView>(R.id.view_order_terms).setLinkTextColor(uiParams.textFont.getColor())
        findViewById<GBTextView>(R.id.view_order_terms).movementMethod = LinkMovementMethod.getInstance()
        findViewById<GBTextView>(R.id.view_order_terms).setText(
            LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTermsLogged()),
            TextView.BufferType.SPANNABLE
        )

        // The same toggle-selected design colour is passed for both colour arguments, and the text
        // font's colour is passed as well.
        val buttonUIParams = CommerceCheckoutCheckboxView.UIParams(
            uiParams.sectionId,
            uiParams.textFont,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                uiParams.sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                uiParams.sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            uiParams.textFont.getColor(),
            ""
        )
        findViewById<CommerceCheckoutCheckboxView>(R.id.view_accept_order_terms).initUI(buttonUIParams)
        findViewById<CommerceCheckoutCheckboxView>(R.id.view_accept_order_terms).findViewById<GBTextView>(R.id.view_tv_text)
            .setText(
                LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTerms()),
                TextView.BufferType.SPANNABLE
            )
        findViewById<CommerceCheckoutCheckboxView>(R.id.view_accept_order_terms).findViewById<GBTextView>(R.id.view_tv_text)
            .setLinkTextColor(uiParams.textFont.getColor())
        // Each tick or untick is sent to the view model, which records whether the terms are
        // accepted.
        findViewById<CommerceCheckoutCheckboxView>(R.id.view_accept_order_terms).findViewById<CheckBox>(R.id.view_checkbox)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    mViewModel?.updateTermsOfService(isChecked)
                }
            })

        findViewById<GBButtonIcon>(R.id.view_order_proceed_button).styleButtonWithLevel(
            1,
            uiParams.checkoutButtonSettings
        )
        findViewById<GBButtonIcon>(R.id.view_order_proceed_button).setText(Languages.getCommerceCheckoutProceed())
        // The listener stays attached whatever the button's opacity, so a tap always reaches
        // startPaymentFlow when mViewModel is set.
        findViewById<GBButtonIcon>(R.id.view_order_proceed_button).setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                mViewModel?.startPaymentFlow()
            }

        })

        // A change in any of the three observed LiveData recomputes the button state. The
        // observers are tied to the context's lifecycle and stop when it is destroyed.
        mViewModel?.mIsLoading?.observe(context as LifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(it: Boolean?) {
                refreshProceedButtonState()
            }

        })

        mViewModel?.mPaymentMethodLiveData?.observe(
            context as LifecycleOwner,
            object : Observer<CommerceCheckoutPaymentMethod?> {
                // The label depends only on the selected payment type, so a null value or a
                // non-offline type shows the proceed text.
                override fun onChanged(it: CommerceCheckoutPaymentMethod?) {
                    // If the Offline payment method is selected, the button's title is: "Validate order"
                    if (it?.selectedPaymentMethod === GBPaymentServicesInfo.PaymentType.OFFLINE) findViewById<GBButtonIcon>(R.id.view_order_proceed_button).setText(
                        Languages.getCommerceCheckoutValidateOrder())
                    else
                        findViewById<GBButtonIcon>(R.id.view_order_proceed_button).setText(
                            Languages.getCommerceCheckoutProceed())
                    refreshProceedButtonState()
                }

            })
        mViewModel?.mIsFormEditing?.observe(context as LifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(it: Boolean?) {
                refreshProceedButtonState()
            }

        })

        // The force-unwrap makes a null separatorColor throw here.
        findViewById<FrameLayout>(R.id.view_separator).setBackgroundColor(uiParams.separatorColor!!)

        // Without shipping taxes, the shipping line is moved right after the taxes line
        if (!CommerceUtils.hasShippingTaxes()) {
            // The insertion index is read after the removal, so adding one to the taxes line's
            // index puts shipping directly after it, wherever it was before.
            val shippingView = findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container)
            findViewById<LinearLayout>(R.id.view_container).removeView(findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container))
            findViewById<LinearLayout>(R.id.view_container).addView(
                shippingView,
                findViewById<LinearLayout>(R.id.view_container).indexOfChild(findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_taxes_incl_container)) + 1)
        }
    }

    /**
     * The right-hand amounts are overwritten on every call, so it can be called again each time
     * the order changes.
     */
    fun updateContent(order: GBOrder, sectionId: String) {
        val commerceInfos= CommerceRepository.getInstance().getCommerceInfos().value

        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_subtotal_container).tvRightTextView.text =
            CommerceUtils.getFormattedPrice(order.subtotal)

        // A positive cost shows the formatted price, with the tax-included label only when the
        // shipping tax amount is positive. A cost of 0 shows the free text with the tax-included
        // label.
        if (order.shippingCost > 0) {
            findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container).tvRightTextView.text =
                CommerceUtils.getFormattedPrice(order.shippingCost)
            findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container).tvLeftTextView.text =
                if (order.pricingDetails.shipping.tax_amount > 0) Languages.getCommerceCheckoutOrderShippingTaxIncl() else Languages.getCommerceCheckoutOrderShipping()
        } else {
            findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container).tvRightTextView.text =
                Languages.getCommerceCheckoutFree()
            findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container).tvLeftTextView.text =
                Languages.getCommerceCheckoutOrderShippingTaxIncl()
        }

        // Visibility is set after the texts and depends only on hasShippingMethods, so the texts
        // above are filled even when the line ends up hidden.
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_shipping_container).visibility =
            if (order.hasShippingMethods()) VISIBLE else GONE

        // /!\ Always display TAX amount line, even if it's 0€
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_taxes_incl_container).visibility =
            if (order.pricingDetails != null && order.pricingDetails.taxAmount >= 0) VISIBLE else GONE
        // Uses the same condition as the visibility check above, so the amount is written only
        // when the taxes line is shown.
        if (order.pricingDetails != null && order.pricingDetails?.taxAmount ?: 0.0 >= 0) {
            findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_taxes_incl_container).tvRightTextView.text =
                CommerceUtils.getFormattedPrice(order.pricingDetails.taxAmount)
        }


        // Only a positive discount shows the line. The text is set either way, so a discount of 5
        // shows as "-" followed by the formatted 5.
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_promotion_container).visibility =
            if (order.discount > 0f) VISIBLE else GONE
        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_promotion_container).tvRightTextView.text =
            "-" + CommerceUtils.getFormattedPrice(order.discount)

        findViewById<CommerceCheckoutPriceLineView>(R.id.view_order_total_container).tvRightTextView.text =
            CommerceUtils.getFormattedPrice(order.total)

        // Recomputed after the amounts are written, because isReadyToPay may depend on the updated
        // order state.
        refreshProceedButtonState()

        // Signed-in users see only the terms text. Guests see only the checkbox, whose listener
        // feeds the terms acceptance to the view model.
        if (GBApiUserManager.instance().isLoggedIn()) {
            findViewById<GBTextView>(R.id.view_order_terms).visibility = VISIBLE
            findViewById<CommerceCheckoutCheckboxView>(R.id.view_accept_order_terms).visibility = GONE
        } else {
            findViewById<GBTextView>(R.id.view_order_terms).visibility = GONE
            findViewById<CommerceCheckoutCheckboxView>(R.id.view_accept_order_terms).visibility = VISIBLE
        }
    }

    /**
     * mViewModel must be set before this runs, since its result is force-unwrapped and a null
     * model throws.
     */
    private fun refreshProceedButtonState() {
        changeProceedButtonState(mViewModel?.isReadyToPay()!!)
    }

    /**
     * Readiness is shown only through opacity: 1 when ready and 0.5 otherwise. Enabled state and
     * clickability are not changed here.
     */
    private fun changeProceedButtonState(isEnabled: Boolean) {
        if (isEnabled) findViewById<GBButtonIcon>(R.id.view_order_proceed_button).alpha = 1f
        else findViewById<GBButtonIcon>(R.id.view_order_proceed_button).alpha = 0.5f
    }

    /**
     * Callers subclass this and must set every lateinit field before iniUI reads it.
     * checkoutButtonSettings defaults to a fresh GBSettingsButton.
     */
    abstract class UIParams : BaseUIParameters() {
        lateinit var sectionId: String
        lateinit var subtitleFont: GBSettingsFont
        lateinit var textFont: GBSettingsFont
        var separatorColor: Int? = null
        var checkoutButtonSettings: GBSettingsButton = GBSettingsButton()
    }
}
