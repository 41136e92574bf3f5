/*
 * Shows the payment step of checkout: either an empty-state box or a radio list with one row per
 * payment service the order offers, all styled from DesignSettings for the COMMERCE_BAG design
 * type. initUI applies the static styling. updateCheckoutOrder then fills the list: it sets the
 * title by login state, rebuilds the rows only when the order's service names change, skips
 * services whose module check fails, and restores a selection. The radioGroupHandler persists
 * across calls and holds the rows, the current selection and the last name list used for change
 * detection. Stripe rows add a modify button that forwards to the view model's checkout callback.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.R as CommerceR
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
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutPaymentContainer : CommerceCheckoutBaseView {
    /**
     * Built in every constructor around view_rd_btn_container, so it is never null; later calls
     * compare against and reuse its rows, selection and listData rather than starting over.
     */
    var radioGroupHandler: GBRadioGroupHandler
    lateinit var fragmentManager: FragmentManager

    /**
     * Each constructor inflates with attachToRoot true so the layout's children become children of
     * this view, and the container lookup has to come after the inflate because the id only exists
     * once the layout is attached.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        val containerLayout = findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(containerLayout)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        val containerLayout = findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(containerLayout)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        val containerLayout = findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container)
        radioGroupHandler = GBRadioGroupHandler(containerLayout)
    }

    override fun initUI(sectionID: String?) {
        super.initUI(sectionID)

        // The list background colour and its configured opacity are combined by UiUtils.addOpacity
        // into one colour for the whole container.
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionID, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionID, DesignSettings.DesignType.COMMERCE_BAG)))

        findViewById<GBTextView>(CommerceR.id.view_tv_emptymessage).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, DesignSettings.DesignType.COMMERCE_BAG))
        findViewById<GBTextView>(CommerceR.id.view_tv_emptymessage).text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        // A stroke-only ShapeDrawable draws a 1dp outline in the option border colour and leaves
        // the inside transparent, so the empty box shows the container background through it.
        val border = ShapeDrawable()
        border.paint.style = Paint.Style.STROKE
        border.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        border.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
        findViewById<FrameLayout>(CommerceR.id.view_empty_container).background = border
    }

    fun updateCheckoutOrder(sectionId: String?, order: GBOrder?) {
        // The if expression both sets the title text and yields the font: a logged-in user gets
        // the payment subtitle text in the title font, a guest gets the payment text in the
        // block-title font.
        val settingsFont = if (GBApiUserManager.instance().isLoggedIn()) {
            findViewById<GBTextView>(CommerceR.id.view_tv_title).text = Languages.getCommerceCheckoutPaymentSubtitle()
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        } else {
            findViewById<GBTextView>(CommerceR.id.view_tv_title).text = Languages.getCommerceCheckoutPayment()
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        }

        findViewById<GBTextView>(CommerceR.id.view_tv_title).setGBSettingsFont(settingsFont)

        // With a null order only the title is updated; the list, empty box and selection keep
        // their previous state.
        if (order != null) {
            if (order.hasPaymentMethods()) {
                // opt container visibility
                findViewById<FrameLayout>(CommerceR.id.view_empty_container).visibility = View.GONE
                findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container).visibility = View.VISIBLE

                // radio group
                if (!radioGroupHandler.isNewDataEquals(order.availablePaymentMethods.listServicesNames)) {
                    radioGroupHandler.reset()
                    // The two fonts are built once before the loop and the same instances go into
                    // every row's UIParams.
                    val titleSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    titleSettingsFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    titleSettingsFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    val textSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)
                    textSettingsFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG)

                    for (paymentService in order.availablePaymentMethods.services) {
                        // Building the rows uses mSectionID!!, so mSectionID must already be
                        // non-null here or this throws; the fixed grey and the two booleans are
                        // the only arguments not read from settings.
                        val uiParams = CommerceCheckoutRadioButtonView.UIParams(
                            mSectionID!!,
                            titleSettingsFont,
                            textSettingsFont,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignSettings.DesignType.COMMERCE_BAG),
                            Color.parseColor("#E0E0E0"),
                            true,
                            false
                        )

                        // Services that fail isPaymentMethodValid get no row, so the row count can
                        // be smaller than the number of services while listData still records
                        // every name.
                        val availablePayment = isPaymentMethodValid(paymentService)
                        if (availablePayment) {
                            // Only STRIPE uses the credit-card row, whose modify button is wired
                            // here; every other type gets a plain radio row.
                            val radioBtnView = if (GBPaymentServicesInfo.PaymentType.STRIPE == paymentService) {
                                CommerceCheckoutPaymentCreditCardView(context).also {
                                    it.modifyButton.setOnClickListener {
                                        displayModifyPaymentCard(sectionId)
                                    }
                                }
                            } else {
                                CommerceCheckoutRadioButtonView(context)
                            }

                            radioBtnView.initUI(radioGroupHandler, uiParams)
                            // The service name is passed as the row's id, which is the same key
                            // selectRadioButtonById uses below.
                            radioBtnView.setContent(paymentService.serviceName, getPaymentMethodName(paymentService), null, null)
                            radioBtnView.setIconDrawable(getPaymentMethodIcon(paymentService))

                            radioGroupHandler.addRadioButton(radioBtnView)
                        }
                    }
                    // Recorded after the loop so the next call's isNewDataEquals compares against
                    // the list these rows were built from.
                    radioGroupHandler.listData = order.availablePaymentMethods.listServicesNames
                }

                // A null view model or LiveData value also gives a non-UNKNOWN result, so the
                // first branch runs and passes null as the id; the first service is chosen only
                // when the model holds UNKNOWN and nothing is selected yet.
                val selectedPaymentType = mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod
                if (selectedPaymentType != GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if(radioGroupHandler.currentSelection == null){
                    // services[0] is taken from the order's unfiltered list, not from the rows
                    // that passed isPaymentMethodValid.
                    radioGroupHandler.selectRadioButtonById(order.availablePaymentMethods.services[0].serviceName)
                }
            }  else {
                // With no methods the rows are cleared, so when methods come back the names no
                // longer match listData and the list is rebuilt.
                radioGroupHandler.reset()
                findViewById<FrameLayout>(CommerceR.id.view_empty_container).visibility = View.VISIBLE
                findViewById<LinearLayout>(CommerceR.id.view_rd_btn_container).visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing if the view model or its checkout callback is null; sectionId is accepted but
     * not read.
     */
    protected fun displayModifyPaymentCard(sectionId: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    // ******************** private methods ********************
    private fun getPaymentMethodName(paymentMethod: GBPaymentServicesInfo.PaymentType) : String {
        // Used as a statement, the when leaves any type without a branch, such as UNKNOWN, at the
        // empty-string default, so that row shows no name.
        var paymentMethodName = ""
        when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.PAYPAL ->  paymentMethodName = "Paypal"
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> {
                paymentMethodName = Languages.getCommerceCheckoutMercado()
            }
            GBPaymentServicesInfo.PaymentType.STRIPE -> {
                paymentMethodName = Languages.getCommerceCheckoutCreditCard()
            }
            GBPaymentServicesInfo.PaymentType.OFFLINE -> {
                paymentMethodName = Languages.getCommerceCheckoutOfflinePayment()
            }
            GBPaymentServicesInfo.PaymentType.SANDBOX -> {
                paymentMethodName = Languages.getCommerceCheckoutFakePayment()
            }
            GBPaymentServicesInfo.PaymentType.CLASSIC -> {
                paymentMethodName = "Payment request api"
            }
            // ONECLICK and GPAY share the same label, and getPaymentMethodIcon below also gives
            // them the same icon.
            GBPaymentServicesInfo.PaymentType.ONECLICK,
            GBPaymentServicesInfo.PaymentType.GPAY -> {
                paymentMethodName = "Google Pay"
            }
        }
        return paymentMethodName
    }

    private fun getPaymentMethodIcon(paymentMethod: GBPaymentServicesInfo.PaymentType) : Drawable? {
        // OFFLINE, SANDBOX, CLASSIC and UNKNOWN fall to else and get no icon; STRIPE uses the
        // "Multi" brand SVG from StripeUtils instead of a resource.
        var paymentMethodIcon = when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.PAYPAL ->  DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            GBPaymentServicesInfo.PaymentType.GPAY -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO ->  DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.ONECLICK -> DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            GBPaymentServicesInfo.PaymentType.STRIPE -> StripeUtils.getSvgBrandIcon("Multi")
            else ->  null
        }
        return paymentMethodIcon
    }

    /**
     * Each type is checked against its own module manager. GPAY needs both the GPay module
     * activated and Google Pay readiness true, while ONECLICK needs readiness only. Both read the
     * readiness LiveData with !!, so they throw if it has no value yet. UNKNOWN is always
     * rejected, and any type without a branch, such as CLASSIC, is accepted.
     */
    private fun isPaymentMethodValid(paymentMethod: GBPaymentServicesInfo.PaymentType): Boolean {
        return when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.PAYPAL -> GBPaymentPaypalModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.GPAY -> {
                GBPaymentGPayModuleManager.getInstance().isModuleActivated &&
                        GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
            }
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> GBPaymentMercadoPagoModuleManager.isModuleActivated()
            GBPaymentServicesInfo.PaymentType.ONECLICK -> GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
            GBPaymentServicesInfo.PaymentType.STRIPE -> GBPaymentStripeModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.OFFLINE -> GBOfflinePaymentModuleManager.isModuleActivated()
            GBPaymentServicesInfo.PaymentType.SANDBOX -> GBPaymentSandboxModuleManager.getInstance().isModuleActivated
            GBPaymentServicesInfo.PaymentType.UNKNOWN -> false
            else -> true
        }
    }
}
