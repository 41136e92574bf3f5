/*
 * Shows the sign-up block of the checkout screen: a login button, an email field and a password
 * field, styled from the checkout design settings. initUI must run first, because it binds
 * mSignupDataLiveData from the view model and attaches the validators and text watchers. After
 * that, each keystroke in either field copies both field values into the shared signup data
 * object. The value is then re-posted to the LiveData once typing has paused for a second.
 * validateInputData reads that same object and shows at most one error.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.ui.UiUtils.addOpacity
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosCustomerbutton
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont

import androidx.lifecycle.MutableLiveData

import kotlinx.android.synthetic.main.commerce_checkout_signup_layout.view.*

/**
 * Init the view that displays the Sign up section in the Checkout screen.
 */
class CommerceCheckoutSignupFormView : CommerceCheckoutBaseView {
    //region VARIABLES
    //-----------------------------------------------------
    lateinit var mSignupDataLiveData : MutableLiveData<CommerceCheckoutSignupData>
    // This one handler is shared by the watchers of both fields, so typing in either field
    // restarts the same pending update. It is created with the no-argument constructor, so it
    // posts to the looper of the thread that built the view.
    val mUpdateDelayHandler : Handler
    //endregion VARIABLES
    //-----------------------------------------------------

    //region INITS
    //-----------------------------------------------------
    constructor(context : Context?) : super(context) {
        // Each constructor inflates the layout with attachToRoot set to true, so the child views
        // become children of this view. The synthetic view_* properties used below rely on that.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_signup_layout, this, true)
        mUpdateDelayHandler = Handler()
    }

    constructor(context : Context?, attrs : AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_signup_layout, this, true)
        mUpdateDelayHandler = Handler()
    }

    constructor(context : Context?, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_signup_layout, this, true)
        mUpdateDelayHandler = Handler()
    }
    //endregion INIT
    //-----------------------------------------------------

    //region OVERRIDES
    //-----------------------------------------------------
    override fun initUI(sectionId: String?) {
        // This must run before any text change or validateInputData call. mSignupDataLiveData is
        // lateinit and is only assigned here, and the !! throws if there is no view model or it
        // returns null.
        super.initUI(sectionId)

        setBackgroundColor(
            addOpacity(getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId,  DesignType.COMMERCE_BAG),
                getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId,  DesignType.COMMERCE_BAG))
        )

        // Init observed data
        mSignupDataLiveData = mViewModel?.getSignupLiveData()!!

        view_btn_login.styleButtonWithLevel(
            1,
            getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(sectionId,  DesignType.COMMERCE_BAG))
        view_btn_login.text = Languages.getCommerceCheckoutAccountQuestion()
        view_btn_login.setOnClickListener {
            // The host context is cast to Activity, so this view must be inflated with an Activity
            // context.
            LoginOrSignupV2Activity.startActivity(context as Activity, false)
        }

        // Hide the sign-up form when guest orders are enabled
        view_form_container.visibility = if (mViewModel?.mCommerceBaseInfosLiveData?.value != null &&
            mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled!!) GONE else View.VISIBLE

        view_tv_title.setGBSettingsFont(
            getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId,  DesignType.COMMERCE_BAG))
        view_tv_title.text = Languages.getSignup()

        // Style fields
        val uiParams = GBAbsField.UIParams()
        val fontSubtitle = getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId,  DesignType.COMMERCE_BAG)
        val fontText = getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId,  DesignType.COMMERCE_BAG)

        // Both fields share this one params object. Label and border take the text font's color,
        // while typed text uses the subtitle font.
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = fontSubtitle
        uiParams.mLabelColor = fontText.color
        uiParams.mFieldBorderColor = fontText.color
        view_et_login.initField(uiParams, true)

        // Fill login field
        view_et_login.editTextContainer.inputValidators.add(GBEmailInputValidator())
        view_et_login.setLabel(Languages.getEmail())
        view_et_login.setInputType(InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
        view_et_login.editText.addTextChangedListener(onTextWatch(view_et_login))

        // Fill password field
        view_et_password.initField(uiParams, true)
        view_et_password.setLabel(Languages.getPassword())
        view_et_password.setInputType(InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        view_et_password.editText.typeface = null

        view_et_password.editText.addTextChangedListener(onTextWatch(view_et_password))

        // Passwords must have at least 8 characters and must pass the whitespace check. The length
        // rule matches the message shown by validateInputData.
        view_et_password.editTextContainer.inputValidators.add(InputValidatorPassword())
        view_et_password.editTextContainer.inputValidators.add(GBPasswordWhiteSpaceInputValidator())
    }
    //endregion OVERRIDES
    //-----------------------------------------------------

    //region METHODS
    //-----------------------------------------------------
    fun validateInputData(sourceView : View?) {
        when {
            // The checks run in order and stop at the first failure, so only one error is ever
            // shown. For example, with an invalid email and an 8-character password, a call from
            // the password field shows nothing. The email branch is taken, but its source filter
            // rejects that field. A null sourceView validates whichever field fails first.
            !mSignupDataLiveData.value!!.isEmailValid() -> {
                if (sourceView == null || sourceView == view_et_login) {
                    view_et_login.animateFieldError(Languages.getYourEmailIsInvalid())
                }
            }
            !mSignupDataLiveData.value!!.isPasswordValid() -> {
                if (sourceView == null || sourceView == view_et_password) {
                    view_et_password.animateFieldError(Languages.getPasswordLengthError(8))
                }
            }
        }
    }

    fun onTextWatch(sourceView : View?) : TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {
                // NO-OP
            }

            override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {
                // Clearing every pending callback turns the delayed post into a debounce. Typing
                // at 300 ms intervals keeps cancelling it, so the LiveData is updated only 1000 ms
                // after the last change.
                mUpdateDelayHandler.removeCallbacksAndMessages(null)

                // This is the object already held by the LiveData, so its fields change right
                // away. Observers are not notified until the delayed post fires. If the value is
                // null, the safe calls skip the writes and null is posted later.
                val signupData = mSignupDataLiveData.value

                // Both fields are read on every change, whichever field fired, so the posted
                // object always carries the latest email and password together.
                signupData?.email = view_et_login.getFieldData()
                signupData?.password = view_et_password.getFieldData()

                mUpdateDelayHandler.postDelayed(
                    {
                        // postValue hands the value to the main thread. Observers therefore get
                        // the same object again, now carrying the updated fields.
                        mSignupDataLiveData.postValue(signupData)
                    },
                    TIME_TO_UPDATE_MULTIPLE
                )
            }

            override fun afterTextChanged(s : Editable?) {
                // NO-OP
            }
        }
    }
    //endregion METHODS
    //-----------------------------------------------------

    //region INNER CLASSES AND INTERFACES
    //-----------------------------------------------------
    class InputValidatorPassword : GBUIMinimumCountInputValidator(8) {
        /**
         * This overrides the validator's message with the localized length error for the same
         * limit of 8.
         */
        override fun getErrorMessage() : String = Languages.getPasswordLengthError(8)
    }
    //endregion INNER CLASSES AND INTERFACES
    //-----------------------------------------------------
    companion object {
        /**
         * This is the debounce delay in milliseconds used by postDelayed in the text watcher.
         */
        private const val TIME_TO_UPDATE_MULTIPLE : Long = 1000
    }
}
