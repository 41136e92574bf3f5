/*
 * Shows the order recap during checkout. The recap has cost lines, a promo code panel and a
 * one-click pay button. initUI must run once after construction: it styles every child from the
 * DesignSettings of the section with DesignType.COMMERCE_BAG, wires the button and the promo panel
 * to mViewModel, and watches one-click eligibility. updateContent is then called with each order
 * to fill the prices and to show or hide the lines. The whole view hides when the order is null.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import kotlinx.android.synthetic.main.commerce_checkout_recap_layout.view.*

class CommerceCheckoutOrderRecapView : CommerceCheckoutBaseView {

    // Each constructor inflates the same layout into this view. The synthetic child references
    // used below point to views only after this inflation.
    @JvmOverloads
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
    }

    // Log tag used by onApplyPromoCodeClick.
    val TAG = "CommerceCheckoutOrderRecapView"

    override fun initUI( sectionId: String?) {
        super.initUI(sectionId)

        // Combines the list background colour with its opacity. The same combined value is passed
        // to the promo container, so both surfaces match.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)
            )
        )

        // These three fonts are shared by every cost container set up below.
        val blockTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignType.COMMERCE_BAG)
        val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG)
        val priceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSalepricefont(sectionId, DesignType.COMMERCE_BAG)

        view_separator.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignType.COMMERCE_BAG))

        /** one click section  */

        view_btn_oneclick_pay.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(sectionId, DesignType.COMMERCE_BAG))
        // The button starts hidden. Only the eligibility observer below can make it visible.
        view_btn_oneclick_pay.setText(Languages.getCommerceCheckoutOneClickPay())

        //set anyway invisible
        view_btn_oneclick_pay.visibility = View.GONE

        // Casting context to LifecycleOwner throws if the hosting context is not one. The observer
        // lives as long as that owner. If mViewModel is null, nothing is observed and the button
        // stays hidden.
        mViewModel?.mIsOneClickEnabledLiveData?.observe(
            context as LifecycleOwner,
            Observer{
                // A null value hides the button. true, with the display flag also true, shows it
                // enabled. false while the button is visible keeps it shown but disabled. false
                // while hidden leaves it hidden. The display flag is read with !!, so a null
                // display flag throws when eligible is true and the button is hidden.
                eligible ->
                    if (eligible != null){
                        // show when eligible and displayable, or refresh the state when already shown
                        if (view_btn_oneclick_pay.visibility == View.VISIBLE || ((eligible) && (mViewModel?.mIsOneClickAbleToDisplay?.value!!))) {
                            view_btn_oneclick_pay.isEnabled = eligible
                            view_btn_oneclick_pay.visibility = View.VISIBLE
                        }
                    } else {
                        view_btn_oneclick_pay.visibility = View.GONE
                    }
            }
        )

        // Selects the STRIPE service first, then runs the payment with CB_ONECLICK, so the
        // selection is in place before executePayment is called.
        view_btn_oneclick_pay.setOnClickListener {
            val paymentMethod = GBPaymentServicesInfo.PaymentType.STRIPE
            mViewModel?.changePaymentMethodSelection(paymentMethod.serviceName)
            mViewModel?.executePayment(GBPaymentServicesInfo.PaymentType.CB_ONECLICK)
        }

        /** Recap section  */

        view_tv_title.setGBSettingsFont(blockTitleFont)
        view_tv_title.setText(Languages.getCommerceCheckoutOrder())


        // Each cost container gets the subtitle font and the price font. Its left label is set
        // here, and its right value is set in updateContent.
        view_recap_subtotal_container.initUI(subtitleFont, priceFont)
        view_recap_subtotal_container.tvLeftTextView.setText(Languages.getCommerceCheckoutOrderSubtotal())

        // The shipping label is not set here, because updateContent picks it per order.
        view_recap_shipping_container.initUI(subtitleFont, priceFont)


        view_recap_taxes_incl_container.initUI(subtitleFont, priceFont)
        // The taxes label text comes from CommerceUtils.getTaxesModeString.
        view_recap_taxes_incl_container.tvLeftTextView.setText(CommerceUtils.getTaxesModeString())


        view_recap_total_container.initUI(subtitleFont, priceFont)
        view_recap_total_container.tvLeftTextView.setText(Languages.getCommerceCheckoutTotal())

        /**  discount panel  */
        view_recap_discount_container.initUI(subtitleFont, priceFont)
        view_recap_discount_container.tvLeftTextView.setText(Languages.getCommerceCheckoutPromotionLabel())

        /** promocode panel  */
        with(view_promotecode_container) {
            initUI(CommerceCheckoutPromoteCodeContainer.UIParams(sectionId,
                    UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId,DesignType.COMMERCE_BAG)),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId,DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId,DesignType.COMMERCE_BAG).color,
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId,DesignType.COMMERCE_BAG).color,
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId,DesignType.COMMERCE_BAG)
            ))

            // The promo container calls this function reference with the entered code when apply
            // is pressed.
            onApplyClickListener = ::onApplyPromoCodeClick
        }

        // Removing and re-adding the view makes the shipping line the last child of
        // view_list_costs_containers. Calling initUI again just moves it to the end again.
        if (!CommerceUtils.hasShippingTaxes()) {
            // move the shipping line to the end of the list
            val shippingCostView = view_recap_shipping_container
            view_list_costs_containers.removeView(shippingCostView)
            view_list_costs_containers.addView(shippingCostView)
        }
    }

    // Logs the code and forwards it to applyCoupon. Nothing is applied when mViewModel is null.
    fun onApplyPromoCodeClick(promoCode: String) {
        GBLog.d(TAG, "on applying promo code $promoCode")
        mViewModel?.applyCoupon(promoCode)
    }


    // Reads the current commerceInfos value once per call and does not observe it. A null value
    // leaves the promo panel visible.
    fun updateContent(order: GBOrder?) {
        val commerceBaseInfo = CommerceRepository.getInstance().commerceInfos.value
        if (order != null) {
            visibility = View.VISIBLE

            view_recap_subtotal_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.subtotal) as String


            // A positive cost shows the formatted price. Its label depends on the shipping tax,
            // for example cost 5 with tax_amount 0.8 gives the tax-included label. A cost of 0
            // shows the free text with the tax-included label.
            if (order.getShippingCost() > 0) {


                view_recap_shipping_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.getShippingCost())
                view_recap_shipping_container.tvLeftTextView.text = if(order.pricingDetails.shipping.tax_amount > 0) Languages.getCommerceCheckoutOrderShippingTaxIncl() else Languages.getCommerceCheckoutOrderShipping()
            } else {
                view_recap_shipping_container.tvRightTextView.text = Languages.getCommerceCheckoutFree()
                view_recap_shipping_container.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
            }

            // The same check sets the visibility and the value, so the line shows whenever
            // pricingDetails exists and taxAmount is zero or more, even when taxAmount is exactly
            // 0.
            view_recap_taxes_incl_container.visibility = if (order.pricingDetails != null && order.pricingDetails.taxAmount >= 0) View.VISIBLE else View.GONE
            if (order.pricingDetails != null && order.pricingDetails.taxAmount >= 0) {
                view_recap_taxes_incl_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.pricingDetails.taxAmount)
            }

            // The line shows only for a positive discount. The text is still set when hidden, so a
            // discount of 0 writes "-" plus the formatted 0.
            view_recap_discount_container.visibility = if (order.discount > 0) View.VISIBLE else View.GONE

            view_recap_discount_container.tvRightTextView.text = "-" + CommerceUtils.getFormattedPrice(order.discount)

            view_recap_total_container.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.total)

            // The promo panel is hidden only when the info is loaded and discountsCodeAvailable is
            // false.
            if (commerceBaseInfo != null && !commerceBaseInfo.discountsCodeAvailable) {
                view_promotecode_container.visibility = View.GONE
            } else {
                view_promotecode_container.visibility = View.VISIBLE
            }

            // This visibility is applied after the shipping text, so an order without shipping
            // methods hides the line whatever its cost.
            if (order.hasShippingMethods()) {
                view_recap_shipping_container.visibility = View.VISIBLE
            } else {
                view_recap_shipping_container.visibility = View.GONE
            }
        } else {
            // A null order hides the entire recap, including the promo panel and the one-click
            // button.
            visibility = View.GONE
        }


    }
}
