/*
 * Renders the fast-checkout payment step as a group of radio buttons, one for each payment service
 * an order offers, or as an empty-state box when the order offers none. Each constructor inflates
 * the same layout and wraps its button container in a GBRadioGroupHandler, which then holds the
 * buttons and the current selection. initUI applies the section's colours and fonts.
 * updateCheckoutOrder, called with each order, rebuilds the buttons only when the list of service
 * names changes, then restores or picks a selection. The private helpers decide, for each service
 * type, whether it is shown, what label it gets and which icon it carries.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.common.StripeUtils
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG

import kotlinx.android.synthetic.main.commerce_checkout_paymentmethod_layout.view.*

class CommerceFastCheckoutPaymentContainer : CommerceCheckoutBaseView {

    // Being lateinit, reading this before the owner assigns it throws
    // UninitializedPropertyAccessException.
    lateinit var fragmentManager: FragmentManager
    // Every constructor sets this right after inflation, so the handler always wraps this view's
    // own view_rd_btn_container.
    var radioGroupHandler: GBRadioGroupHandler

    // All three constructors do the same work. The inflate must come first, because findViewById
    // finds the container only once the layout is attached to this view with attachToRoot set to
    // true.
    constructor(context: Context) : super(context) {

        LayoutInflater.from(context)
                .inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        val rdButtonContainer = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(rdButtonContainer)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context)
                .inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        val rdButtonContainer = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(rdButtonContainer)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context)
                .inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        val rdButtonContainer = findViewById<LinearLayout>(R.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(rdButtonContainer)
    }

    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        // The background is the section's list background colour, with the list opacity folded in
        // by UiUtils.addOpacity.
        this.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, COMMERCE_BAG)))

        view_tv_emptymessage.gbSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, COMMERCE_BAG)
        view_tv_emptymessage.text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        // A stroke-only ShapeDrawable draws a 1 dp outline around the empty-state box and fills
        // nothing inside it.
        val shape = ShapeDrawable()
        val paint = shape.paint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        // Because of the !!, a section with no option border colour throws here instead of drawing
        // without a border.
        paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, COMMERCE_BAG)!!
        (view_empty_container).background = shape
    }

    /**
     * Update UI with checkout infos.
     *
     * @param sectionID
     * @param order {@link GBOrder}
     */
    fun updateCheckoutOrder(sectionID: String?, order: GBOrder?) {
        // The title is set on every call, even when order is null, so the block heading shows
        // before any order arrives.
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionID, COMMERCE_BAG)

        view_tv_title.text = Languages.getCommerceCheckoutPayment()
        view_tv_title.gbSettingsFont = titleFont

        // A null order leaves the buttons, the selection and the visibility exactly as the
        // previous call left them.
        if (order != null) {
            // hasPaymentMethods picks between the button list and the empty-state box. After this
            // call, only one of the two containers is visible.
            if (order.hasPaymentMethods()) {
                view_empty_container.visibility = View.GONE
                view_rd_btn_container.visibility = View.VISIBLE

                // Buttons are rebuilt only when isNewDataEquals reports a change in the
                // service-name list. Repeated updates with the same services therefore keep the
                // existing views and their selection instead of recreating them.
                if (!radioGroupHandler.isNewDataEquals(order.availablePaymentMethods.listServicesNames)) {
                    radioGroupHandler.reset()

                    // The title and subtitle fonts are fetched once per rebuild and shared by
                    // every button. The title font carries both the normal colour and the selected
                    // colour.
                    val tf = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, COMMERCE_BAG)
                    tf.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, COMMERCE_BAG)!!
                    tf.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, COMMERCE_BAG)!!

                    val tfsubtitle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, COMMERCE_BAG)
                    tfsubtitle.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, COMMERCE_BAG)!!

                    order.availablePaymentMethods.let { paymentServiceInfo ->
                        paymentServiceInfo.services.forEach { paymentType ->

                            val uiParams = CommerceCheckoutRadioButtonView.UIParams(
                                    mSectionID!!,
                                    tf,
                                    tfsubtitle,
                                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, COMMERCE_BAG)!!,
                                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, COMMERCE_BAG)!!,
                                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, COMMERCE_BAG)!!,
                                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, COMMERCE_BAG)!!,
                                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, COMMERCE_BAG)!!,
                                    Color.parseColor("#E0E0E0"),
                                    true
                            )

                            // A service is skipped when its module is off, when it is UNKNOWN, or
                            // when it is a Google Pay type that is not ready. The number of
                            // buttons can therefore be smaller than services.size.
                            if (isPaymentMethodValid(paymentType)) {
                                // STRIPE gets the credit-card variant, whose modify button
                                // forwards to displayModifyPaymentCard. Every other type uses the
                                // plain radio button.
                                val radioButtonView = when (paymentType) {
                                    GBPaymentServicesInfo.PaymentType.STRIPE -> {
                                        CommerceCheckoutPaymentCreditCardView(context!!).apply {
                                            modifyButton.setOnClickListener {
                                                displayModifyPaymentCard(sectionID)
                                            }
                                        }
                                    }
                                    else -> CommerceCheckoutRadioButtonView(context!!)
                                }

                                radioButtonView.initUI(radioGroupHandler, uiParams)
                                // serviceName is passed as the first content value, the same
                                // string that selectRadioButtonById receives below. The visible
                                // label comes from getPaymentMethodName.
                                radioButtonView.setContent(paymentType.serviceName, getPaymentMethodName(paymentType), null, null)
                                radioButtonView.setIconDrawable(getPaymentMethodIcon(paymentType))

                                radioGroupHandler.addRadioButton(radioButtonView)
                            }

                        }

                    }
                    // The full name list is stored after the loop, including services filtered out
                    // above, so the next call compares against the order's list and not against
                    // the buttons actually shown.
                    radioGroupHandler.setListData(order.availablePaymentMethods.listServicesNames)
                }

                // A stored choice other than UNKNOWN takes precedence. For example, if the view
                // model holds PAYPAL, the button matched by PAYPAL's serviceName is selected, even
                // when the list was not rebuilt.
                if (mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if (radioGroupHandler.currentSelection == null) {
                    // With no stored choice and nothing selected yet, the first service in the
                    // order's list is chosen by name. An existing selection is left as it is.
                    radioGroupHandler.selectRadioButtonById(order.availablePaymentMethods.services[0].serviceName)
                }
            } else {
                // The handler is reset here, as on the rebuild path above, before the empty-state
                // box replaces the button list.
                radioGroupHandler.reset()

                view_empty_container.visibility = View.VISIBLE
                view_rd_btn_container.visibility = View.GONE
            }
        }
    }

    // This only delegates to the view model's checkout callback. sectionID is not read, and
    // nothing happens when mViewModel or its callback is null.
    protected fun displayModifyPaymentCard(sectionID: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    // Stripe, Mercado Pago, offline and sandbox use localized text, while the other labels are
    // fixed strings. Types with no case, such as UNKNOWN, get an empty label.
    private fun getPaymentMethodName(paymentMethod: GBPaymentServicesInfo.PaymentType): String {
        return when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> {
                Languages.getCommerceCheckoutCreditCard()
            }

            // GPAY and ONECLICK share one label, so both appear to the user as the same method.
            GBPaymentServicesInfo.PaymentType.GPAY,
            GBPaymentServicesInfo.PaymentType.ONECLICK -> {
                "Google Pay"
            }

            GBPaymentServicesInfo.PaymentType.PAYPAL -> {
                "Paypal"
            }

            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> {
                Languages.getCommerceCheckoutMercado()
            }

            GBPaymentServicesInfo.PaymentType.CLASSIC -> {
                "Payment request api"
            }

            GBPaymentServicesInfo.PaymentType.OFFLINE -> {
                Languages.getCommerceCheckoutOfflinePayment()
            }

            GBPaymentServicesInfo.PaymentType.SANDBOX -> {
                Languages.getCommerceCheckoutFakePayment()
            }

            else -> {
                ""
            }
        }
    }

    // Only STRIPE, PAYPAL, MERCADOPAGO, ONECLICK and GPAY carry an icon. CLASSIC, OFFLINE, SANDBOX
    // and any other type return null, so setIconDrawable receives null for their buttons.
    private fun getPaymentMethodIcon(paymentMethod: GBPaymentServicesInfo.PaymentType): Drawable? {
        return when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> {
                StripeUtils.getSvgBrandIcon("Multi")
            }

            GBPaymentServicesInfo.PaymentType.PAYPAL -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            }

            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            }

            GBPaymentServicesInfo.PaymentType.ONECLICK -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            }

            GBPaymentServicesInfo.PaymentType.GPAY -> {
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            }

            else -> {
                null
            }
        }
    }

    // Each module-backed type is rejected when its module manager reports it inactive. Types with
    // no case here, such as ONECLICK and CLASSIC, pass through the when unchecked. For example,
    // CLASSIC returns true, while GPAY with an active module still depends on the Google Pay check
    // below.
    private fun isPaymentMethodValid(paymentType: GBPaymentServicesInfo.PaymentType): Boolean {
        when (paymentType) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> {
                if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.PAYPAL -> {
                if (!GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> {
                if (!GBPaymentMercadoPagoModuleManager.isModuleActivated()) {
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.GPAY -> {
                if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated) {
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.OFFLINE -> {
                if (!GBOfflinePaymentModuleManager.isModuleActivated()) {
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.SANDBOX -> {
                if (!GBPaymentSandboxModuleManager.getInstance().isModuleActivated) {
                    return false
                }
            }
            // UNKNOWN is always rejected, whatever the modules report.
            GBPaymentServicesInfo.PaymentType.UNKNOWN -> {
                return false
            }
        }

        // ONECLICK skips the module check, but both it and GPAY require Google Pay to be ready to
        // pay. The live data must already hold a value, because the !! throws on null.
        if (paymentType == GBPaymentServicesInfo.PaymentType.ONECLICK || paymentType == GBPaymentServicesInfo.PaymentType.GPAY) {
            return GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
        }

        // This is reached by every type that passed its module check and is neither ONECLICK nor
        // GPAY.
        return true
    }
}
