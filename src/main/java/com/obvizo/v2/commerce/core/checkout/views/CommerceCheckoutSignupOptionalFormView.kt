/*
 * Shows an optional password field for creating an account during checkout, tied to a
 * create-account toggle. initUI must run first. It calls the base initUI, takes the signup
 * LiveData from the view model, styles the toggle and the password field, and attaches a text
 * watcher. Each keystroke writes the field text into the current signup data object. A handler
 * then republishes that object to the LiveData one second after typing stops. isPasswordValid and
 * validateInputData read the same LiveData, so they need initUI to have run and the LiveData to
 * hold a value.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorInt
import androidx.lifecycle.MutableLiveData

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_optional_form_layout.view.*

class CommerceCheckoutSignupOptionalFormView : CommerceCheckoutBaseView {

    // Styling for initUI. sectionId also goes to the base initUI and selects the design settings
    // for the password field.
    data class UIParams(
            val sectionId: String,
            @ColorInt val backgroundColor: Int,
            @ColorInt val toggleColor: Int,
            @ColorInt val selectedToggleColor: Int,
            val labelFont: GBSettingsFont,
            @ColorInt val editTextColor: Int,
            @ColorInt val editTextHintColor: Int

    ) : BaseUIParameters()

    // A no-argument Handler binds to the Looper of the thread that builds the view. Every watcher
    // shares it, so clearing it cancels any pending LiveData update.
    val mUpdateDelayHandler = Handler()

    constructor(context: Context?) : super(context) {
        /**
         * Attaches the inflated layout to this view so the synthetic view_ references resolve.
         * Every constructor repeats this.
         */
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)
    }

    fun initUI(uiParams: UIParams) {
        initUI(uiParams.sectionId)

        setBackgroundColor(uiParams.backgroundColor)

        // This throws if mViewModel is null or returns null. Because mSignupDataLiveData is
        // lateinit, the other public methods and the watcher fail until this line has run.
        mSignupDataLiveData = mViewModel?.getSignupLiveData()!!

        view_password_toggle_container.initUI(Languages.getCommerceCheckoutCreateAccount(), uiParams.labelFont, uiParams.toggleColor, uiParams.selectedToggleColor)

        val formUIParams = GBAbsField.UIParams().also { formUiParam ->
            formUiParam.mFieldBackgroundColor = Color.TRANSPARENT
            // The field text uses the subtitle font, while the border and label on the next two
            // lines both take the colour of the text font.
            formUiParam.mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            formUiParam.mFieldBorderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG).color
            formUiParam.mLabelColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG).color
        }

        view_edt_password_input.initField(formUIParams, true)
        view_edt_password_input.editText.setTextColor(uiParams.editTextColor)
        view_edt_password_input.editText.setHintTextColor(uiParams.editTextHintColor)
        view_edt_password_input.setLabel(Languages.getPassword())
        view_edt_password_input.editText.addTextChangedListener(onTextWatch(view_edt_password_input))
        view_edt_password_input.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        view_edt_password_input.editText.typeface = null
        // The minimum length of 8 must match the 8 passed to the length error message in
        // validateInputData.
        view_edt_password_input.editTextContainer.inputValidators.add(GBPasswordLengthInputValidator(8))
    }

    // =============================================================================================
    //  Public methods
    // =============================================================================================

    lateinit var mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData>

    fun isPasswordValid(): Boolean {
        // This throws a NullPointerException when the LiveData holds no value, because the safe
        // call yields null before the assertion.
        return mSignupDataLiveData.value?.isPasswordValid()!!
    }

    // Reports an error only while the create-account toggle is on and the password is invalid. A
    // null view means a check of the whole form; otherwise the error shows only when the view is
    // the password field. It throws if the toggle LiveData is empty.
    fun validateInputData(view: View?) {
        val validForm = mViewModel?.mIsCreateAccountActive?.value!!

        if(validForm) {
            if (!mSignupDataLiveData.value!!.isPasswordValid()) {
                if (view == null || view == view_edt_password_input) {
                    view_edt_password_input.animateFieldError(Languages.getPasswordLengthError(8))
                }
            }
        }
    }

    fun onTextWatch(view: View?): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Drops the pending update so a burst of typing publishes once. For keystrokes at
                // 0, 300 and 700 ms, only one update runs, at 1700 ms.
                mUpdateDelayHandler.removeCallbacksAndMessages(null)
                val value = mSignupDataLiveData.value
                // This mutates the object the LiveData already holds, right away. The delayed
                // assignment sets that same object again so that observers are notified.
                value?.password = view_edt_password_input.fieldData

                // Delay the live data update so that fast typing triggers a single refresh
                mUpdateDelayHandler.postDelayed(object : Runnable {
                    override fun run() {
                        // Focus is read before publishing so that if observers move focus when the
                        // value is set, the field asks for it back.
                        val hasFocus = view_edt_password_input.hasFocus()
                        mSignupDataLiveData.value = value
                        if (hasFocus) {
                            view_edt_password_input.editTextContainer.askFocus()
                        }
                    }
                }, TIME_TO_UPDATE_MULTIPLE)

            }

            override fun afterTextChanged(editable: Editable?) {

            }
        }
    }

    companion object {
        /**
         * The delay in milliseconds passed to postDelayed.
         */
        const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }
}
