/*
 * A checkout payment row for credit cards: the user either types a card into an embedded card
 * input, or, when the customer already has a saved card, sees it in the row title next to a modify
 * button. The init block adds the card input, a save-card checkbox and a hidden modify button into
 * the inherited layout. initUI must then run, because it assigns mViewModel, which setContent,
 * every listener and updateCreditCardView read. Card input flows into the view model, while
 * LiveData for stripe data, scanned cards and create-account state flows back into the view.
 * mDisplayCardFields records the current mode: updateCreditCardView sets it, and setContent and
 * changeSelectState read it.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.common.views.GBCardInputView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.CreditCardFormatter
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.data.DesignSettings
import com.stripe.android.model.Card
import io.card.payment.CreditCard

class CommerceCheckoutPaymentCreditCardView : CommerceCheckoutRadioButtonView {

    constructor(context: Context) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * True means the card fields are shown when the row is selected; false means a saved card is
     * shown instead and the fields stay hidden. Only updateCreditCardView changes it after
     * construction.
     */
    var mDisplayCardFields = true
    /**
     * Created during property initialization, which runs before the init block, so it already
     * exists when init adds it to the extra container.
     */
    val inputCard = GBCardInputView(getContext())
    val saveCardCheckbox: CommerceCheckoutCheckboxView
    val modifyButton: GBButtonIcon

    init {
        // Configure Add Card
        val addCardField = inputCard
        // The extra container is the region changeSelectState shows and hides, so the card input
        // is visible only while the row is selected and in card-field mode.
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(addCardField)

        // Add checkbox
        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(saveCardCheckbox)

        // Add "Modify" button (hidden by default)
        modifyButton = GBButtonIcon(context)
        // Giving the button an id lets updateCreditCardView use it as a RelativeLayout LEFT_OF
        // anchor for the text container.
        modifyButton.id = bpm.sushibox.R.id.view_to_display
        findViewById<RelativeLayout>(R.id.view_container).addView(modifyButton)
        // The cast holds because view_container is a RelativeLayout, so addView gave the button
        // RelativeLayout.LayoutParams.
        val layoutParams = modifyButton.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        modifyButton.layoutParams = layoutParams

        // The button stays hidden until updateCreditCardView receives a customer source that has a
        // card.
        modifyButton.visibility = View.GONE
        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)

        // Changes params to wrap_content to give space to the modify button
        val param = findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams as RelativeLayout.LayoutParams
        param.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        findViewById<AppCompatImageView>(R.id.view_iv_icon).layoutParams = param
    }

    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        super.initUI(groupHandler, uiParams)
        // The view model is keyed by sectionId within the hosting activity, so views of the same
        // section share one instance. The context must be a FragmentActivity, or this cast throws.
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(uiParams.sectionId, CommerceCheckoutViewModel::class.java)

        // Credit card
        val cardInputColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        // Edit Text UI Params
        val editTextUiParams = GBEditText.UIParams()
        editTextUiParams.mFieldBorderColor = cardInputColor
        editTextUiParams.mFieldTextFont = GBSettingsFont.Builder()
                .setDefaultColor(cardInputColor)
                .build()


        // The field text color is reused as the input's tint color.
        val editTextUiParamsColor = cardInputColor
        inputCard.initUIWithParams(editTextUiParams)
        inputCard.setTintColor(editTextUiParamsColor)


        // Restore previously entered card if necessary
        mViewModel.mPaymentMethodLiveData.value?.let { paymentMethod ->
            inputCard.setCardNumber(paymentMethod.card?.number)
            inputCard.setCardOwnersName(paymentMethod.card?.name)
            if (paymentMethod.card?.expMonth != null && paymentMethod.card?.expYear != null) {
                inputCard.setCardExpiry(paymentMethod.card?.expMonth!!, paymentMethod.card?.expYear!!)
            }
            inputCard.setCardCVC(paymentMethod.card?.cvc)
        }

        // Listen to card validation from stripe view
        inputCard.setOnCardInputListener(object : GBCardInputView.OnCardInputListener {
            // A non-null card is stored in the view model and a null one clears it, so the view
            // model always mirrors the current input.
            override fun onCardGenerated(stripeCard: Card?) {
                GBLog.d("CommerceCheckoutFragment", "CommerceCheckoutFragment OnCardInput")

                // Read only for the log line below.
                val validCard = inputCard.cardObject
                GBLog.d("CommerceCheckoutPaymentCreditCardView", "[STRIPE] CommerceCheckoutPaymentCreditCardView.validCard: ${validCard != null} inputCard: ${stripeCard != null}")


                if (stripeCard != null) {
                    mViewModel.updatePaymentCard(stripeCard)
                }
                else {
                    mViewModel.removePaymentCard()
                }
            }
        })

        // Tell the view model when user clic on Scan Card button
        inputCard.setScanButtonListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // If no checkout callback is registered, the safe call does nothing. A scan result
                // comes back later through mScannedCreditCard.
                mViewModel.getOnCheckoutViewCallback()?.onScanCardClick()
            }
        })

        // Configure checkbox
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val checkboxUiParams = CommerceCheckoutCheckboxView.UIParams(
                uiParams.sectionId,
                textFont,
                textFont.color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                textFont.color,
                Languages.getShopCardRegister())
        saveCardCheckbox.initUI(checkboxUiParams)
        // The listener is attached to the inner CheckBox found by id inside the checkbox view, and
        // each toggle is pushed to the view model.
        saveCardCheckbox.findViewById<CheckBox>(R.id.view_checkbox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                mViewModel.updateSaveCreditCard(isChecked)
            }
        })

        // Display or not  the save checkbox
        val newAccountEnable = mViewModel.mCommerceBaseInfosLiveData.value?.guest_order_enabled
        if (newAccountEnable!!) {
            // Only for guests with guest orders enabled does the save checkbox follow the
            // create-account checkbox; null emissions are ignored. Otherwise its visibility is
            // left as it is.
            if (!GBApiUserManager.instance().isLoggedIn) {
                val liveData = mViewModel.mIsCreateAccountActive

                // View visibility controlled by create account checkbox
                liveData.observe(context as LifecycleOwner, Observer { isCreateAccountChecked ->
                    isCreateAccountChecked?.let {
                        saveCardCheckbox.visibility = if (isCreateAccountChecked) View.VISIBLE else View.GONE
                    }
                })
            }
        }

        // Set top margin checkbox
        val verticalMargin = resources.getDimensionPixelSize(bpm.sushibox.GBCommerceModule.R.dimen.commerce_checkout_vertical_margins)
        // The cast assumes the extra container hands its children LinearLayout.LayoutParams.
        val params = saveCardCheckbox.layoutParams as LinearLayout.LayoutParams
        params.topMargin = verticalMargin
        saveCardCheckbox.layoutParams = params

        // Configure changeButton
        modifyButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        modifyButton.setText(Languages.getModify())

        // Update card display if necessary
        val stripeDataLiveData = mViewModel.mStripeData
        // The emitted value is not used; the current value is read again and falls back to the app
        // user's default source. Each emission can switch the row between card-field and
        // saved-card mode.
        stripeDataLiveData.observe(context as LifecycleOwner, Observer { cardData ->
            var card = mViewModel.mStripeData.value?.defaultCustomerSource
            if (card == null) {
                card = GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            }
            updateCreditCardView(card)
        })

        // Update card only if finish to scan card
        val cardScan = mViewModel.mScannedCreditCard
        // Each scanned card is passed to the input, which fills its fields from the scan.
        cardScan.observe(context as LifecycleOwner, Observer<CreditCard?> { card ->
            inputCard.fillCreditCardFromScan(card)
        })
    }


    /**
     * Requires mViewModel, so initUI must have run first.
     */
    override fun setContent(id: String, titleText: String, subtitleText: String?, iconURL: String?) {
        super.setContent(id, titleText, subtitleText, iconURL)

        // In saved-card mode the title set by super is replaced with the saved card's one-line
        // info, using the same source fallback as the stripe observer.
        if (!mDisplayCardFields) {
            val defaultSource = mViewModel.mStripeData.value?.defaultCustomerSource
            val customerCard = defaultSource ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource
            if (customerCard != null) {
                val cardTitle = Languages.getCommerceCheckoutCreditCard() + " " + CreditCardFormatter.getOneLineCardInfo(customerCard.card)
                findViewById<GBTextView>(R.id.view_tv_title).text = cardTitle
            }
        }
    }

    lateinit var mViewModel: CommerceCheckoutViewModel

    /**
     * Switches between two modes. With a null source, or a source without a card: the icon shows,
     * the text sits left of the icon with one line, and the fields show if the row is selected.
     * With a card: the modify button replaces the icon, the fields hide, and the title reads the
     * credit card label plus the card's one-line info on up to two lines.
     */
    private fun updateCreditCardView(stripeCustomerSource: GBCustomerSource?) {
        // Display modify button instead of card field only if there is an existing card already set in user profile
        if (stripeCustomerSource == null || stripeCustomerSource.card == null) {
            modifyButton.visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.view_iv_icon).visibility = View.VISIBLE
            uiParams?.hasIcon = true
            val param = findViewById<LinearLayout>(R.id.view_text_container).layoutParams as RelativeLayout.LayoutParams
            // Re-anchors the text to the icon, undoing the LEFT_OF modify-button rule from
            // saved-card mode.
            param.addRule(RelativeLayout.LEFT_OF, findViewById<AppCompatImageView>(R.id.view_iv_icon).id)
            findViewById<LinearLayout>(R.id.view_text_container).layoutParams = param
            findViewById<GBTextView>(R.id.view_tv_title).maxLines = 1

            // If already selected display the fields
            if (isSelected)
                findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.VISIBLE
            mDisplayCardFields = true
        }
        else {
            modifyButton.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.view_iv_icon).visibility = View.GONE
            uiParams?.hasIcon = false
            findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.GONE

            val titleText = Languages.getCommerceCheckoutCreditCard() + " " + CreditCardFormatter.getOneLineCardInfo(stripeCustomerSource.card)
            findViewById<GBTextView>(R.id.view_tv_title).text = titleText
            mDisplayCardFields = false
            val param = findViewById<LinearLayout>(R.id.view_text_container).layoutParams as RelativeLayout.LayoutParams
            param.addRule(RelativeLayout.LEFT_OF, modifyButton.id)
            findViewById<LinearLayout>(R.id.view_text_container).layoutParams = param
            findViewById<GBTextView>(R.id.view_tv_title).maxLines = 2

            // Force the selected card if not the same
            if (mViewModel.mPaymentMethodLiveData.value?.customerSource != stripeCustomerSource) {
                mViewModel.updatePaymentCard(stripeCustomerSource)
            }
        }
    }

    override fun changeSelectState(selected: Boolean) {
        // Returns early when the state is unchanged, so no transition or visibility change runs
        // for a repeated call.
        if (selected == isSelected) {
            return
        }

        super.changeSelectState(selected)

        // In saved-card mode selecting the row does not expand anything; the container stays
        // hidden.
        if (mDisplayCardFields) {
            if (selected) {
                val parent = parent
                if (parent is ViewGroup) {
                    // A delayed transition on the parent animates the container appearing and the
                    // surrounding rows shifting; it is skipped when the parent is not a ViewGroup.
                    TransitionManager.beginDelayedTransition(parent)
                }
                findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.VISIBLE
            } else {
                findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).visibility = View.GONE
            }
        }
    }
}
