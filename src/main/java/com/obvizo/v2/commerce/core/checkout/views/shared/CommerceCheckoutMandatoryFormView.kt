package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.MutableLiveData

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_mandatory_form_layout.view.*

class CommerceCheckoutMandatoryFormView : CommerceCheckoutBaseView {

    companion object {
        /**
         * Debounce delay, in milliseconds, between the last edit and the order push.
         */
        private val TIME_TO_UPDATE_MULTIPLE: Long = 1000L
    }

    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    private var mCurrentOrder: GBOrder? = null

    val mVatTextWatcher: TextWatcher
    val mCompanyTextWatcher: TextWatcher
    val mPhoneNumberTextWatcher: TextWatcher
    val mUpdateOrderDelayHandler: Handler

    /**
     * Constructor of the class, in charge to inflate the form layout holding the company, vat and phone number fields
     * and to create their text watchers
     */
    constructor(context : Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        //on text watch initialization
        mVatTextWatcher = onVatTextWatch()
        // Watchers are created once per view and added to each field's queue in initUI, so calling
        // initUI again adds them twice.
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()

        // Created on the constructing thread, normally the main thread, so the delayed runnables
        // run there and may set LiveData directly.
        mUpdateOrderDelayHandler = Handler()
    }

    /**
     * Constructor of the class, in charge to inflate the form layout holding the company, vat and phone number fields
     * and to create their text watchers
     */
    constructor(context : Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        //on text watch initialization
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    /**
     * Constructor of the class, in charge to inflate the form layout holding the company, vat and phone number fields
     * and to create their text watchers
     */
    constructor(context : Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)
        //on text watch initialization
        mVatTextWatcher = onVatTextWatch()
        mCompanyTextWatcher = onCompanyTextWatch()
        mPhoneNumberTextWatcher = onPhoneNumberTextWatch()

        mUpdateOrderDelayHandler = Handler()
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // If the view model has no order live data, mOrderLiveData stays uninitialized and any
        // later access to it throws.
        if (mViewModel?.mOrderLiveData != null) {
            mOrderLiveData = mViewModel?.mOrderLiveData!!
        }

        //Zero padding on the view
        setPadding(0, 0, 0, 0)

        //Initialization of the fields common params
        val params = GBAbsField.UIParams()
        val gbsettingsSectionsDesignCheckoutInfosSubtitlefont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val gbsettingsSectionsDesignCheckoutInfosTextfont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = gbsettingsSectionsDesignCheckoutInfosSubtitlefont
        params.mLabelColor = gbsettingsSectionsDesignCheckoutInfosTextfont.color
        params.mFieldBorderColor = gbsettingsSectionsDesignCheckoutInfosTextfont.color

        //Initialization of the company information
        initCompanyField(params)
        //Initialization of the vat number information
        initVatField(params)
        //Initialization of the phone number information
        initPhoneNumberField(params)
    }

    /**
     * Method in charge of the initialization of the company field
     *
     * @param uiParamsField - the GBProfileBasicField UI params
     */
    private fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        //the company form is hidden by default
        view_tv_company_mandatory_field.visibility = View.GONE

        //Initialization of the company field visibility
        view_tv_company_mandatory_field.initField(uiParamsField, if(mViewModel?.mCommerceBaseInfosLiveData?.value != null) mViewModel?.mCommerceBaseInfosLiveData?.value!!.company_visibility  else GBCommerceBaseInfos.FieldVisibility.OPTIONAL)

        //Initialization of the company field title and input type
        view_tv_company_mandatory_field.setLabel(Languages.getShopCompany())
        view_tv_company_mandatory_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        //add the listener in charge to save every company information change
        view_tv_company_mandatory_field.getEditTextContainer().getTextWatcherQueue().add(mCompanyTextWatcher)
        //remove padding
        view_tv_company_mandatory_field.getEditTextContainer().backgroundView.setPadding(0,view_tv_company_mandatory_field.getEditTextContainer().backgroundView.paddingTop, 0, view_tv_company_mandatory_field.getEditTextContainer().backgroundView.paddingBottom)
    }

    /**
     * Method in charge of the initialization of the vat number field
     *
     * @param uiParamsField - the GBProfileBasicField UI params
     */
    private fun initVatField(uiParamsField: GBAbsField.UIParams) {
        // The default is OPTIONAL until the commerce base infos are available; unlike company and
        // phone, the vat field is not hidden first.
        var fieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        //Initialization of the vat field visibility
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            fieldVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility

        view_tv_vat_number_mandatory_field.initField(uiParamsField, fieldVisibility)

        //Initialization of the vat field title, length and input type
        view_tv_vat_number_mandatory_field.setLabel(Languages.getShopVatNumber())
        // Replaces any existing input filters, so the vat number is capped at 50 characters.
        view_tv_vat_number_mandatory_field.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        view_tv_vat_number_mandatory_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        //add the listener in charge to save every vat number change
        view_tv_vat_number_mandatory_field.getEditTextContainer().getTextWatcherQueue().add(mVatTextWatcher)
        //remove padding
        view_tv_vat_number_mandatory_field.getEditTextContainer().backgroundView.setPadding(0,view_tv_vat_number_mandatory_field.getEditTextContainer().backgroundView.paddingTop, 0, view_tv_vat_number_mandatory_field.getEditTextContainer().backgroundView.paddingBottom)
    }

    /**
     * Method in charge of the initialization of the phone number field
     *
     * @param uiParamsField - the GBProfileBasicField UI params
     */
    private fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        //the phone number form is hidden by default
        view_tv_phone_number_mandatory_field.visibility = View.GONE

        var fieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        //Initialization of the phone number field visibility
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null)
            fieldVisibility = mViewModel?.mCommerceBaseInfosLiveData!!.value!!.phone_number_visibility

        view_tv_phone_number_mandatory_field.initField(uiParamsField, fieldVisibility)

        //Initialization of the phone number field title and input type
        view_tv_phone_number_mandatory_field.setLabel(Languages.getShopPhoneNumber())
        view_tv_phone_number_mandatory_field.setInputType(InputType.TYPE_CLASS_PHONE)
        //add the listener in charge to save every phone number information change
        view_tv_phone_number_mandatory_field.getEditTextContainer().getTextWatcherQueue().add(mPhoneNumberTextWatcher)
        //set the done action on the keyboard
        view_tv_phone_number_mandatory_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // Prefills the phone number only when the order live data is set and already holds a
        // value.
        if (::mOrderLiveData.isInitialized && mOrderLiveData.value != null && Utils.isStringValid(mOrderLiveData.value!!.phone))
            view_tv_phone_number_mandatory_field.setText(mOrderLiveData.value!!.phone)

        //remove padding
        view_tv_phone_number_mandatory_field.getEditTextContainer().backgroundView.setPadding(0,view_tv_phone_number_mandatory_field.getEditTextContainer().backgroundView.paddingTop, 0, view_tv_phone_number_mandatory_field.getEditTextContainer().backgroundView.paddingBottom)
    }

    /**
     * Method in charge to fill the fields with the order information and to keep the order in memory:
     * company information, phone number or VAT number
     */
    fun updateOrder(order: GBOrder?) {
        if (order == null)
            return

        //Initialization of the company information
        if (Utils.isStringValid(order.company) && view_tv_company_mandatory_field.visibility == View.VISIBLE)
            view_tv_company_mandatory_field.setText(order.company)
        else if (!Utils.isStringValid(order.company) && view_tv_company_mandatory_field.visibility == View.VISIBLE)
            view_tv_company_mandatory_field.editTextContainer.clearText()


        //Initialization of the vat number information
        if (Utils.isStringValid(order.vatNumber) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE)
            view_tv_vat_number_mandatory_field.setText(order.vatNumber)
        else if (!Utils.isStringValid(order.vatNumber) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE)
            view_tv_vat_number_mandatory_field.editTextContainer.clearText()

        // The phone is set whatever its visibility and never cleared when the order has no phone.
        if (Utils.isStringValid(order.phone))
            view_tv_phone_number_mandatory_field.setText(order.phone)


        // Kept after filling the fields so that the watchers, which edit this same instance, see a
        // non-null order only once the form is filled.
        mCurrentOrder = order
    }


    //------------------------------
    //Triggered Methods
    //------------------------------

    /**
     * Method in charge of what to do on text change on the vat number field
     */
    private fun onVatTextWatch(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only user typing counts: setText calls from updateOrder happen without focus, so
                // filling the fields never triggers a server update.
                if (view_tv_vat_number_mandatory_field.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)

                    // Without an order in memory, typing still marks the form as being edited but
                    // nothing is saved; updateOrder must run first.
                    mCurrentOrder ?: return
                    //if the order vat number is different from the initialized one
                    if (mCurrentOrder!!.vatNumber != view_tv_vat_number_mandatory_field.fieldData) {
                        mCurrentOrder!!.vatNumber = view_tv_vat_number_mandatory_field.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Nothing to do
            }
        }
    }

    /**
     * Method in charge of what to do on text change on the company setting
     */
    private fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (view_tv_company_mandatory_field.hasFocus()) {

                    mViewModel?.changeEditingFormState(true)

                    mCurrentOrder ?: return
                    //if the order company is different from the initialized one
                    if (mCurrentOrder!!.company != view_tv_company_mandatory_field.fieldData) {
                        mCurrentOrder!!.company = view_tv_company_mandatory_field.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Nothing to do
            }
        }
    }


    /**
     * Method in charge of what to do on text change on the phone number setting
     */
    private fun onPhoneNumberTextWatch(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (view_tv_phone_number_mandatory_field.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)
                    mCurrentOrder ?: return
                    //save the phone number in the order
                    mCurrentOrder!!.phone = view_tv_phone_number_mandatory_field.fieldData
                    updateOrderOnServer(true)
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Nothing to do
            }
        }
    }

    /**
     * Method in charge to check if the visible fields are fulfilled.
     * This method animates the error on the first visible field which is not ready to be sent
     */
    fun displayFieldError(fieldId: Int = -1) {
        // A fieldId of -1 checks every field; any other id checks only the matching field. Fields
        // are checked in order, company, vat, then phone, and only the first failing one is
        // animated.
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && view_tv_company_mandatory_field.visibility == View.VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent()) {
            // Animates the field in error
            view_tv_company_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent()) {
            // Animates the field in error
            view_tv_vat_number_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return

        }

        if ((fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1) && view_tv_phone_number_mandatory_field.visibility == View.VISIBLE && !view_tv_phone_number_mandatory_field.isFieldReadyToBeSent()) {
            // Animates the field in error
            view_tv_phone_number_mandatory_field.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    /**
     * Method in charge to check if the visible fields are fulfilled.
     * @return the view having its field in error
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        // The same rules and order as displayFieldError, so the view returned here is the one that
        // would be animated.
        if ((fieldId == R.id.view_tv_company_mandatory_field  || fieldId == -1) && view_tv_company_mandatory_field.visibility == View.VISIBLE && !view_tv_company_mandatory_field.isFieldReadyToBeSent()) {
            return view_tv_company_mandatory_field
        }

        if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && view_tv_vat_number_mandatory_field.visibility == View.VISIBLE && !view_tv_vat_number_mandatory_field.isFieldReadyToBeSent()) {
            return view_tv_vat_number_mandatory_field

        }

        if ((fieldId == R.id.view_tv_phone_number_mandatory_field || fieldId == -1)  && view_tv_phone_number_mandatory_field.visibility == View.VISIBLE && !view_tv_phone_number_mandatory_field.isFieldReadyToBeSent()) {
            return view_tv_phone_number_mandatory_field
        }

        return null
    }

    /**
     * Method in charge to update the order on the server
     */
    fun updateOrderOnServer(withDelay : Boolean) {
        // Cancels any pending delayed update first, so a burst of keystrokes collapses into one
        // push; this also runs when the view is hidden, so hiding the form drops a queued update.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        if (visibility != View.VISIBLE)
            return

        mViewModel?.changeEditingFormState(false)

        if (withDelay) {
            // The visibility check happens when the runnable fires, one second later, not when it
            // is posted, so a form hidden in the meantime sends nothing.
            val runnable = Runnable {
                if (view_tv_company_mandatory_field.visibility == View.VISIBLE || view_tv_phone_number_mandatory_field.visibility == View.VISIBLE || view_tv_vat_number_mandatory_field.visibility == View.VISIBLE) {
                    mCurrentOrder?.toUpdateOnServer = true
                    // Set directly rather than posted, because the handler runs the runnable on
                    // the thread it was created on, normally the main thread.
                    mOrderLiveData.value = mCurrentOrder
                }
            }

            // Each call restarts the wait, so the order is pushed only after one second without
            // further changes.
            mUpdateOrderDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)

        } else {
            mCurrentOrder?.toUpdateOnServer = true
            // Posted rather than set, so the immediate path may be called off the main thread;
            // observers see it on a later main-loop pass.
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

}
