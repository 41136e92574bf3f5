/*
 * Shows a promo code entry section for checkout. A toggle reveals or hides the code input. Tapping
 * apply or pressing Done sends the typed code to onApplyClickListener. Error text comes either
 * from a local empty-field check or from the section's CommerceCheckoutViewModel error LiveData.
 * shouldUpdateErrorMessage gates that text so only one message is shown after each apply attempt.
 * initUI must run once after construction, with a context that is both a FragmentActivity and a
 * LifecycleOwner.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

import kotlinx.android.synthetic.main.commerce_checkout_promotecode_layout.view.*

class CommerceCheckoutPromoteCodeContainer: RelativeLayout, CompoundButton.OnCheckedChangeListener {

    // Receives the typed code on apply, and an empty string when the toggle is switched off.
    var onApplyClickListener: ((promoCode:String) -> Unit)? = null
    // False until an apply attempt; cleared again once a message is shown or the toggle is turned
    // on. Because it starts false, a value the LiveData already holds when observation begins is
    // not displayed.
    var shouldUpdateErrorMessage = false


    // Each constructor inflates the same layout into this view and registers this class as the
    // toggle's checked-change listener.
    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promotecode_layout, this, true)
        view_toggle_container.setSwitchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promotecode_layout, this, true)
        view_toggle_container.setSwitchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_promotecode_layout, this, true)
        view_toggle_container.setSwitchListener(this)
    }

    fun initUI(uiParams: UIParams) {
        // The view model is keyed by sectionId, so other views of this activity that use the same
        // key share its error LiveData. sectionId must not be null.
        val checkoutViewModel = ViewModelProviders.of(context as FragmentActivity)[uiParams.sectionId!!, CommerceCheckoutViewModel::class.java]

        // Global
        setBackgroundColor(uiParams.backgroundColor)

        // Display toggle view
        view_toggle_container.initUI(Languages.getCommerceCheckoutPromo(), uiParams.labelFont, uiParams.toggleColor, uiParams.selectedToggleColor)

        // displaying edittext view
        view_edt_entercode_input.getEditText().setTextColor(uiParams.editTextColor)
        view_edt_entercode_input.getEditText().setHintTextColor(uiParams.editTextHintColor)
        view_edt_entercode_input.setHint(Languages.getCommerceCheckoutEnterPromo())
        view_edt_entercode_input.setColors(GBUIColor(uiParams.editTextNormalColor), GBUIColor(uiParams.editTextColor))
        view_edt_entercode_input.getEditText().addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any edit hides the error immediately, whatever its source.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When user start to type, we hide the error message
                view_tv_code_error.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        view_edt_entercode_input.getEditText().setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action is consumed; other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyCouponCodeClick()
                    return true
                }
                return false
            }
        })
        view_edt_entercode_input.getEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES

        // displaying apply coupon button

        view_btn_apply_coupon.styleButtonWithLevel(1, uiParams.applyButtonSettings)
        view_btn_apply_coupon.setText(Languages.getCommerceCheckoutApplyCode())
        view_btn_apply_coupon.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                applyCouponCodeClick()
            }
        })
        // The observer lives as long as the hosting activity; every emitted message goes through
        // the gate in displayErroCodeMessage.
        checkoutViewModel.mErrorMessageLiveData!!.observe(context as LifecycleOwner, Observer { message -> displayErroCodeMessage(message)})
    }

    // The flag is raised before validation, so both the local required-field error and the next
    // view model message can be shown. For example, empty text shows the required message and
    // lowers the flag, so a later view model message stays hidden until the next apply.
    fun applyCouponCodeClick() {
        val promoCode = view_edt_entercode_input.getEditText().text.toString()
        shouldUpdateErrorMessage = true
        if (!Utils.isStringValid(promoCode)) {
            displayErroCodeMessage(Languages.getShopErrorFieldRequired())
        } else {
            onApplyClickListener?.invoke(promoCode)
        }
    }

    // A message that fails Utils.isStringValid leaves the flag raised, so the next valid message
    // is still shown.
    fun displayErroCodeMessage(errorMessage: String?) {
        if (Utils.isStringValid(errorMessage) && shouldUpdateErrorMessage) {
            view_tv_code_error.text = errorMessage
            view_tv_code_error.visibility = View.VISIBLE
            shouldUpdateErrorMessage = false
        }
    }

    // CompoundButton.OnCheckedChangeListener

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Turning the toggle on focuses the input, opens the keyboard and drops any pending error.
        // Turning it off hides and clears the input, then passes an empty code to the listener
        // without the empty-field check.
        val inputMgr = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isChecked) {
            view_edt_entercode_input.askFocus()
            shouldUpdateErrorMessage = false
            inputMgr.showSoftInput(view_edt_entercode_input, InputMethodManager.SHOW_FORCED)
            view_entercode_container.visibility = View.VISIBLE
        } else {
            inputMgr.hideSoftInputFromWindow(view_edt_entercode_input.windowToken, 0)
            view_entercode_container.visibility = View.GONE
            view_edt_entercode_input.setText("")
            onApplyClickListener?.invoke("")
        }
    }

    // Styling and view model key supplied by the caller to initUI.
    data class UIParams( val sectionId: String?,
                         val backgroundColor: Int,
                         val toggleColor: Int,
                         val selectedToggleColor: Int,
                         val labelFont: GBSettingsFont,
                         val editTextNormalColor: Int,
                         val editTextColor: Int,
                         val editTextHintColor: Int,
                         val applyButtonSettings: GBSettingsButton)
}
