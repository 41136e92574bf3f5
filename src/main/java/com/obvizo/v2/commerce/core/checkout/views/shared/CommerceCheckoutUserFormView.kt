/*
 * Drives one checkout address form: it fills the text fields and the country and state dropdowns
 * from a shared customer-address LiveData and writes every user edit back into that same object.
 * Observers registered at construction rebuild the country list, rebuild the state list and apply
 * an auto-detected state as those LiveData change. initUI must run before anything else, because
 * it binds the view model, the address and order LiveData and every listener. Text edits go
 * through onTextWatch into updateAddressServer, which pushes the address at once and schedules a
 * delayed pass that flags it for the server and copies the phone into the order. The
 * mIsUpdatingContent flag keeps programmatic fills from being treated as user edits.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_userform_layout.view.*

import java.util.Locale

/**
 * A view that manages the form for a checkout address. Depending on the mCommerceBaseInfosLiveData, some fields can be optional or mandatory.
 */
class CommerceCheckoutUserFormView : CommerceCheckoutBaseUserFormView {

    /**
     * All three constructors defer to the base view. The init block then casts the context to
     * LifecycleOwner, so the view has to be created with a context that is one, such as an
     * activity, or construction throws.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /*****************/
    /** Member vars **/
    /*****************/
    var mIsUpdatingContent = false
    /**
     * State code read from the saved address before the state list has arrived. onStatesObserve
     * selects it once the code appears in the list, then clears it.
     */
    var mPendingStateSelection: String? = null
    /**
     * Signup data whose email mirrors the email field. It is read only when mHasEmailField is
     * true.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null
    /**
     * Read by initUI as the email field's required flag; setHasEmailField also updates the field
     * afterwards.
     */
    var mHasEmailField = false

    /**
     * The phone is kept here instead of in the address, and the delayed update copies it into the
     * order. initUI overwrites it with the order's phone.
     */
    var mPhoneFormData: String? = ""

    /***************/
    /** Init View **/
    /***************/

    init {
        // Inflate the view
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)

        // These observers are tied to the hosting lifecycle, so they stop delivering when it is
        // destroyed. Each rebuilds a dropdown from the LiveData the base view exposes.
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
    }

    /**
     * Each watcher is created once per view, so the same instance is shared by every field it is
     * added to. They are built after the init block, so that block must not use them.
     */
    val mTextWatcher: TextWatcher = onTextWatch()
    val mAutoCompletionTextWatcher: TextWatcher = onTextWatchForAutocompletion()
    val mCompanyTextWatcher: TextWatcher = onCompanyTextWatch()

    fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLivedata: MutableLiveData<GBOrder>) {
        if (sectionId != null) {
            // With a section id, the view model is scoped to that id on the activity, so forms
            // using the same id share one model. Without one, the existing mViewModel is kept.
            // Either way, the field setup below reads mViewModel.
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
        }
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // One parameter object styles every field: transparent background, subtitle font for the
        // input text, and the text-font colour for both labels and borders.
        val params = GBAbsField.UIParams()
        val _TextFontFields = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val _TextFontTitle: GBSettingsFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = _TextFontFields
        params.mLabelColor = _TextFontTitle.color
        params.mFieldBorderColor = _TextFontTitle.color

        /* Init all the fields */
        view_tv_lastname_field.initField(params, true)
        view_tv_lastname_field.setLabel(Languages.getShopLastName())
        view_tv_lastname_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        view_tv_lastname_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_firstname_field.initField(params, true)
        view_tv_firstname_field.setLabel(Languages.getShopFirstName())
        view_tv_firstname_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        view_tv_firstname_field.editText.addTextChangedListener(mTextWatcher)

        // Company, VAT and phone read mCommerceBaseInfosLiveData at this moment. If those infos
        // arrive later, these fields keep the OPTIONAL default.
        initCompanyField(params)
        initVatField(params)

        // Whether email is required depends on setHasEmailField having been called before initUI.
        view_tv_email_field.initField(params, mHasEmailField)
        view_tv_email_field.setLabel(Languages.getEmail())
        view_tv_email_field.editTextContainer.inputValidators.add(GBEmailInputValidator())
        view_tv_email_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        view_tv_email_field.editText.addTextChangedListener(mTextWatcher)

        initPhoneNumberField(params)
        // This must run before updateViewContent at the end of initUI, which writes mPhoneFormData
        // into the phone field.
        val order = mOrderLiveData.value
        mPhoneFormData = order?.phone

        view_tv_address_field.initField(params, true)
        view_tv_address_field.setLabel(Languages.getAddress())
        view_tv_address_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_address_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_address2_field.initField(params, false)
        view_tv_address2_field.setLabel(Languages.getAddressLine2())
        view_tv_address2_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_address2_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_zipcode_field.initField(params, true)
        view_tv_zipcode_field.setLabel(Languages.getPostalOrZipCode())
        view_tv_zipcode_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_zipcode_field.editText.addTextChangedListener(mTextWatcher)
        // Besides the shared watcher, the zip code gets the inherited autocompletion watcher,
        // which may fill other fields from the code typed.
        view_tv_zipcode_field.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        // Zip code and city close the keyboard instead of moving to the next field.
        view_tv_zipcode_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        view_tv_city_field.initField(params, true)
        view_tv_city_field.setLabel(Languages.getCity())
        view_tv_city_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_city_field.editText.addTextChangedListener(mTextWatcher)
        view_tv_city_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        view_dropdown_country_field.initFieldMaterialStyle(params, true)
        view_dropdown_country_field.setLabel(Languages.getCountry())
        // Fills the country spinner through the inherited helper. onCountriesObserve rebuilds it
        // again whenever the country list changes.
        generateCountriesElements()

        view_dropdown_country_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The state list is re-requested on every selection, including selections made
                // programmatically, so the state spinner always follows the current country.
                requestStatesForSelectedDropdown()

                // Refresh view model
                val countryCode = getCountryCodeFromSelectedDropdown()
                val userFormData = currentUserFormData
                // The address is only touched when the user picks a different country. Refills and
                // reselecting the same country leave it alone. Such a change goes through the
                // delayed path, so it shares the debounce with typing.
                if (!mIsUpdatingContent && countryCode != userFormData.country) {
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    updateAddressServer(true, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                // Nothing selected
            }
        })

        view_dropdown_state_field.initFieldMaterialStyle(params, true)
        view_dropdown_state_field.setLabel(Languages.getStateOrRegion())
        view_dropdown_state_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Refresh view model
                val stateCode = stateCodeFromSelectedDropdown
                val userFormData = currentUserFormData
                // When the state changes, the address is sent without delay, as a posted value
                // already flagged for the server.
                if (!mIsUpdatingContent && stateCode != userFormData.state) {
                    userFormData.state = stateCode
                    updateAddressServer(false, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                val userFormData = currentUserFormData
                // Clears the state only when the spinner text no longer matches the stored state
                // code, and then uses the delayed update.
                if (!mIsUpdatingContent && !view_dropdown_state_field.fieldData.equals(userFormData.state)) {
                    userFormData.state = ""
                    updateAddressServer(true, userFormData)
                }
            }
        })

        // The saved address is applied first, and the logged-in customer's names afterwards, so
        // the customer's names replace the saved ones.
        updateViewContent(userFormDataLiveData.value)
        autoFillFields()
    }

    val currentUserFormData: GBCustomerAddress
        get() {
            // When the LiveData is empty, a new blank address is returned but not stored. Edits to
            // it only persist once updateAddressServer writes it back.
            return if (mUserFormDataLiveData.value != null) {
                mUserFormDataLiveData.value!!
            } else {
                GBCustomerAddress()
            }
        }

    /***********/
    /** Utils **/
    /***********/
    /**
     * Initialize field and configure visibility
     *
     * @param uiParamsField
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        // When the base infos have not loaded yet, the company field is treated as OPTIONAL.
        var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility
        }
        view_tv_company_field.initField(uiParamsField, visibility)
        view_tv_company_field.setLabel(Languages.getShopCompany())
        view_tv_company_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        view_tv_company_field.editText.addTextChangedListener(mTextWatcher)
        view_tv_company_field.editText.addTextChangedListener(mCompanyTextWatcher)
    }

    /**
     * Initialize field and configure visibility
     *
     * @param uiParamsField
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
        }
        // Only a MANDATORY VAT field is shown here. When it is OPTIONAL, it appears only once a
        // company is typed; see onCompanyTextWatch.
        if (visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            view_tv_vat_number_field.visibility = View.VISIBLE
        }
        view_tv_vat_number_field.initField(uiParamsField, visibility)
        view_tv_vat_number_field.setLabel(Languages.getShopVatNumber())
        // Assigning the array replaces any filters already on the edit text, so 50 characters
        // becomes the only limit.
        view_tv_vat_number_field.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        view_tv_vat_number_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        view_tv_vat_number_field.editText.addTextChangedListener(mTextWatcher)
    }

    /**
     * Initialize phone number field, or hide it in the shipping form
     *
     * @param uiParamsField
     */
    fun initPhoneNumberField(uiParamsField: GBAbsField.UIParams) {
        // The shipping form is recognised by its view id. It drops the phone field completely, so
        // that field gets no watcher and no requirement.
        if (this@CommerceCheckoutUserFormView.id == R.id.view_userform_shipping) {
            view_tv_phonenumber_field.visibility = View.GONE
            removeView(view_tv_phonenumber_field)
            view_tv_phonenumber_field.removeAllViews()
        } else {
            var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.phone_number_visibility
            }
            view_tv_phonenumber_field.initField(uiParamsField, visibility)
            view_tv_phonenumber_field.setLabel(Languages.getShopPhoneNumber())
            view_tv_phonenumber_field.setInputType(InputType.TYPE_CLASS_PHONE)
            // The shared watcher is registered through the container's watcher queue, not directly
            // on the edit text as the other fields are.
            view_tv_phonenumber_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        }
    }

    /**
     * Update text for all fields regarding the user form data.
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        if (userFormData != null) {
            // Set while fields are filled from data, so the text watchers and the dropdown
            // listeners skip writing back into the address.
            mIsUpdatingContent = true

            // In the shipping form, a saved company shows the VAT field unless the infos mark it
            // HIDDEN. When the infos are absent, it stays as the layout defines it.
            if (id == R.id.view_userform_shipping) {
                /* Vat Number Visibility in Shipping Address */
                if (Utils.isStringValid(userFormData.company)) {
                    if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                        if (mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility !== GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                            view_tv_vat_number_field.visibility = View.VISIBLE
                        }
                    }
                }
            }
            view_tv_firstname_field.setText(userFormData.firstName)
            view_tv_lastname_field.setText(userFormData.lastName)
            view_tv_company_field.setText(userFormData.company)
            view_tv_vat_number_field.setText(userFormData.vatNumber)
            // When no phone is known, an empty string is written, so the field is cleared.
            view_tv_phonenumber_field.setText(mPhoneFormData ?: "")
            view_tv_address_field.setText(userFormData.street)
            view_tv_address2_field.setText(userFormData.extra)
            view_tv_zipcode_field.setText(userFormData.zipcode)
            view_tv_city_field.setText(userFormData.city)

            // The country dropdown is matched by display name, through selectCountry.
            if (Utils.isStringNonNull(userFormData.country)) {
                selectCountry(userFormData.country)
            }
            if (Utils.isStringNonNull(userFormData.state)) {
                // The state list for this country may not exist yet, so the code is parked until
                // onStatesObserve receives the list.
                mPendingStateSelection = userFormData.state
            }
        }

        // The email comes from the signup data rather than the address, and only when the form
        // shows an email field.
        if (mHasEmailField && mSignupData != null) {
            view_tv_email_field.setText(mSignupData?.value?.email)
        }
        // Reset even when userFormData is null, so the flag never stays set after this call.
        mIsUpdatingContent = false
    }

    /**
     * Update view model with server update or not
     * @param currentUserFormData = Current user form data
     * @param withDelay = If has to make a delay
     */
    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        // Each call cancels every runnable queued on the handler, so only the latest edit's
        // delayed pass runs. For example, three keystrokes inside TIME_TO_UPDATE_MULTIPLE lead to
        // a single server-flagged update.
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel.changeEditingFormState(false)
        // Observers see the new values at once. The server flag is only raised afterwards, by the
        // branch below.
        mUserFormDataLiveData.value = currentUserFormData
        if (withDelay) {
            mUpdateDelayHandler.postDelayed(object : Runnable {
                override fun run() {
                    // The shipping form has no phone field, so it never writes the order's phone.
                    if (mPhoneFormData != null && this@CommerceCheckoutUserFormView.id != R.id.view_userform_shipping) {
                        // The order is touched only when the phone has changed. Re-setting its
                        // value afterwards notifies the order's observers of the changed field.
                        if(mOrderLiveData.value?.phone != mPhoneFormData){
                            mOrderLiveData.value?.phone = mPhoneFormData
                            mOrderLiveData.value = mOrderLiveData.value
                        }
                    }
                    // The same address object is flagged and set again, so observers see the
                    // update a second time, now marked for the server.
                    currentUserFormData.toUpdateOnServer = true
                    mUserFormDataLiveData.value = currentUserFormData
                }
            }
                    , CommerceCheckoutBaseUserFormView.TIME_TO_UPDATE_MULTIPLE)
        } else {
            // postValue delivers on the main thread later instead of at once. This is the path the
            // state dropdown uses.
            currentUserFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * Given a country code, select the right Spinner Item if it is into the possible choices
     *
     * @param countryCode
     */
    private fun selectCountry(countryCode: String) {
        // Converts the code to a display name, then finds that name's position in the name list.
        // When the code is not in the list, indexOf gives -1 and that -1 is passed to the spinner
        // unchanged.
        val countries = mCountriesLiveData.value
        val countryName = ShippingUtils.getCountryNameByCode(countries, countryCode)
        val countriesName = ShippingUtils.getCountriesNameList(countries)
        val index = countriesName.indexOf(countryName)
        view_dropdown_country_field.refreshSpinnerElements(countriesName, index)
    }

    /**
     * Autofill name & lastname fields with GBAppUser values if logged
     */
    private fun autoFillFields() {
        val userManager = GBApiUserManager.instance()
        // Runs after updateViewContent has reset mIsUpdatingContent, so any text these calls set
        // reaches the shared watcher as an ordinary edit.
        if (userManager.isLoggedIn) {
            val appUser = GBAppUser.instance()
            val customer = appUser.customer
            // Empty or invalid customer names leave what the saved address filled in.
            if (Utils.isStringValid(customer.firstName)) {
                view_tv_firstname_field.setText(customer.firstName)
            }
            if (Utils.isStringValid(customer.lastName)) {
                view_tv_lastname_field.setText(customer.lastName)
            }
        }
    }

    /****************/
    /** Validation **/
    /****************/
    /**
     * Return the state code from current dropdown choice state (key value)
     * @return String
     */
    private val stateCodeFromSelectedDropdown: String
        get() {
            // Returns an empty string when the spinner is empty, has no choice, or its position
            // falls outside the region list.
            var state = ""
            if (view_dropdown_state_field.spinner.count > 0 && view_dropdown_state_field.hasOptionSelected()) {
                // A blank first row, shown until a state is picked, is not a region
                val selectedItemRank = view_dropdown_state_field.spinner.selectedItemPosition - stateEmptyRows()
                val regions = mStatesLiveData.value
                if (regions != null && selectedItemRank >= 0 && selectedItemRank < regions.size) {
                    state = regions[selectedItemRank].regionCode
                }
            }
            return state
        }

    /**
     * With the default -1, every field is checked in a fixed order and the first one not ready is
     * returned. A specific field id checks only that field. Null means nothing failed.
     * displayFieldError follows the same order and conditions.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if (fieldId == R.id.view_tv_firstname_field || fieldId == -1) {
            if (!view_tv_firstname_field.isFieldReadyToBeSent) {
                return view_tv_firstname_field
            }
        }
        if (fieldId == R.id.view_tv_lastname_field || fieldId == -1) {
            if (!view_tv_lastname_field.isFieldReadyToBeSent) {
                return view_tv_lastname_field
            }
        }
        if (fieldId == R.id.view_tv_email_field || fieldId == -1) {
            if (!view_tv_email_field.isFieldReadyToBeSent) {
                return view_tv_email_field
            }
        }
        if (fieldId == R.id.view_tv_company_field || fieldId == -1) {
            if (!view_tv_company_field.isFieldReadyToBeSent) {
                return view_tv_company_field
            }
        }
        if (fieldId == R.id.view_tv_vat_number_field || fieldId == -1) {
            // A hidden VAT field never blocks, even when it is empty.
            if (!view_tv_vat_number_field.isFieldReadyToBeSent && view_tv_vat_number_field.getVisibility() == View.VISIBLE) {
                return view_tv_vat_number_field
            }
        }
        if (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) {
            if (!view_tv_phonenumber_field.isFieldReadyToBeSent) {
                return view_tv_phonenumber_field
            }
        }
        if (fieldId == R.id.view_tv_address_field || fieldId == -1) {
            if (!view_tv_address_field.isFieldReadyToBeSent) {
                return view_tv_address_field
            }
        }
        if (fieldId == R.id.view_tv_address2_field || fieldId == -1) {
            if (!view_tv_address2_field.isFieldReadyToBeSent) {
                return view_tv_address2_field
            }
        }
        if (fieldId == R.id.view_tv_zipcode_field || fieldId == -1) {
            if (!view_tv_zipcode_field.isFieldReadyToBeSent) {
                return view_tv_zipcode_field
            }
        }
        if (fieldId == R.id.view_tv_city_field || fieldId == -1) {
            if (!view_tv_city_field.isFieldReadyToBeSent) {
                return view_tv_city_field
            }
        }
        // The country counts as missing when the selected entry gives no valid code.
        if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1)
                && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            return view_dropdown_country_field
        }
        if (fieldId == R.id.view_dropdown_state_field || fieldId == -1) {
            // The state is only checked when the spinner has entries, so countries without regions
            // pass.
            if (view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.fieldData)) {
                return view_dropdown_state_field
            }
        }
        return null
    }

    /**
     * Shows an animated error on the same field that getFieldViewWithError would return, and
     * returns after the first one. Names and email get their own messages; every other field gets
     * the generic required message. Any change to the order or conditions must be made in both
     * methods.
     */
    fun displayFieldError(fieldId: Int = -1) {
        if (fieldId == R.id.view_tv_firstname_field || fieldId == -1) {
            if (!view_tv_firstname_field.isFieldReadyToBeSent) {
                view_tv_firstname_field.animateFieldError(Languages.getShopErrorFirstnameRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_lastname_field || fieldId == -1) {
            if (!view_tv_lastname_field.isFieldReadyToBeSent) {
                view_tv_lastname_field.animateFieldError(Languages.getShopErrorLastnameRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_email_field || fieldId == -1) {
            if (!view_tv_email_field.isFieldReadyToBeSent) {
                view_tv_email_field.animateFieldError(Languages.getShopErrorEmailRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_company_field || fieldId == -1) {
            if (!view_tv_company_field.isFieldReadyToBeSent) {
                view_tv_company_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_vat_number_field || fieldId == -1) {
            if (!view_tv_vat_number_field.isFieldReadyToBeSent && view_tv_vat_number_field.getVisibility() == View.VISIBLE) {
                view_tv_vat_number_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_phonenumber_field || fieldId == -1) {
            if (!view_tv_phonenumber_field.isFieldReadyToBeSent) {
                view_tv_phonenumber_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_address_field || fieldId == -1) {
            if (!view_tv_address_field.isFieldReadyToBeSent) {
                view_tv_address_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_address2_field || fieldId == -1) {
            if (!view_tv_address2_field.isFieldReadyToBeSent) {
                view_tv_address2_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_zipcode_field || fieldId == -1) {
            if (!view_tv_zipcode_field.isFieldReadyToBeSent) {
                view_tv_zipcode_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if (fieldId == R.id.view_tv_city_field || fieldId == -1) {
            if (!view_tv_city_field.isFieldReadyToBeSent) {
                view_tv_city_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
        if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1)
                && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            view_dropdown_country_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if (fieldId == R.id.view_dropdown_state_field || fieldId == -1) {
            if (view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.fieldData)) {
                view_dropdown_state_field.animateFieldError(Languages.getShopErrorFieldRequired())
                return
            }
        }
    }

    /**
     * Updates both the required flag and the visibility, so it also works after initUI has
     * initialised the field.
     */
    fun setHasEmailField(hasEmailField: Boolean) {
        mHasEmailField = hasEmailField
        view_tv_email_field.setIsRequired(mHasEmailField)
        view_tv_email_field.visibility = if (mHasEmailField) View.VISIBLE else View.GONE
    }

    /**
     * Must be set before updateViewContent for the email field to be filled from it.
     */
    fun setSignupLiveData(signupLiveData: MutableLiveData<CommerceCheckoutSignupData>) {
        mSignupData = signupLiveData
    }

    /*************/
    /** Helpers **/
    /*************/
    /**
     * Watcher to make delayed update
     */
    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // The editing state is raised for every change, programmatic ones included. A user
                // edit lowers it again at once through updateAddressServer.
                mViewModel.changeEditingFormState(true)
                // Every field is re-read on any keystroke, so the address always holds a full
                // snapshot of the form rather than only the field that changed.
                if (!mIsUpdatingContent) {
                    val fieldUserFormData = currentUserFormData
                    fieldUserFormData.firstName = view_tv_firstname_field.fieldData
                    fieldUserFormData.lastName = view_tv_lastname_field.fieldData
                    fieldUserFormData.company = view_tv_company_field.fieldData
                    fieldUserFormData.vatNumber = view_tv_vat_number_field.fieldData
                    fieldUserFormData.street = view_tv_address_field.fieldData
                    fieldUserFormData.extra = view_tv_address2_field.fieldData
                    fieldUserFormData.zipcode = view_tv_zipcode_field.fieldData
                    fieldUserFormData.city = view_tv_city_field.fieldData
                    fieldUserFormData.country = getCountryCodeFromSelectedDropdown()
                    fieldUserFormData.countryLabel = view_dropdown_country_field.fieldData
                    fieldUserFormData.stateLabel = view_dropdown_state_field.fieldData
                    fieldUserFormData.state = stateCodeFromSelectedDropdown
                    fieldUserFormData.email = view_tv_email_field.fieldData
                    // The phone is stored separately; updateAddressServer's delayed pass copies it
                    // into the order.
                    mPhoneFormData = view_tv_phonenumber_field.fieldData

                    // Email edits are copied to the signup data with updateToServer set to false,
                    // and only when the value actually differs.
                    val currentSignupData = if (mSignupData?.value == null) null else mSignupData!!.value
                    if (mHasEmailField && currentSignupData != null) {
                        if (currentSignupData.email != fieldUserFormData.email) {
                            currentSignupData.updateToServer = false
                            currentSignupData.email = view_tv_email_field.fieldData
                            mSignupData?.value = (currentSignupData)
                        }
                    }

                    // Each keystroke restarts the delay, so the server-flagged update follows the
                    // last keystroke.
                    updateAddressServer(true, fieldUserFormData)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
    }

    /**
     * Shows the VAT number field while a company is typed, if the VAT number is optional
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Only applies when the VAT number is OPTIONAL. MANDATORY and HIDDEN VAT fields
                // are not affected by the company field.
                if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                    if (mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility === GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                        // A non-empty company shows the hidden VAT field with an animated
                        // transition.
                        if (charSequence!!.length > 0 && view_tv_vat_number_field.getVisibility() != View.VISIBLE) {
                            TransitionManager.beginDelayedTransition(view_form_container)
                            view_tv_vat_number_field.visibility = View.VISIBLE
                        } else if (charSequence.length == 0) {
                            TransitionManager.beginDelayedTransition(view_form_container)
                            view_tv_vat_number_field.visibility = View.GONE
                            view_tv_vat_number_field.cleanField()
                        }
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
    }

    /**
     * Custom location names in Spinner to keep current location (used for default choice)
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        // Rebuilds the state spinner as two parallel lists, names for display and codes for
        // lookup, each at the same position for a given region.
        return Observer { regions ->
            // Reset elements in the other spinner, if required
            val stateNames = ArrayList<String>()
            val stateCodes = ArrayList<String>()
            val stateIndex: Int
            if (regions != null) {
                for (region in regions) {
                    stateNames.add(region.regionName)
                    stateCodes.add(region.regionCode)
                }

                // Keep selection state, if it is still available
                stateIndex = if (Utils.isStringNonNull(mPendingStateSelection) && stateCodes.contains(mPendingStateSelection)) {
                    // Example: codes [A, B, C] with pending "B" gives index 1, and the pending
                    // value is cleared so a later list will not reuse it.
                    val currentStateIndex = stateCodes.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                    currentStateIndex
                } else {
                    -1
                }
            } else {
                stateIndex = -1
            }
            // Without a match, the spinner gets a leading blank choice. That blank row is the one
            // stateEmptyRows accounts for elsewhere.
            if (stateIndex >= 0) {
                view_dropdown_state_field.refreshSpinnerElements(stateNames, stateIndex)
            } else {
                view_dropdown_state_field.refreshSpinnerElementsWithEmptyChoice(stateNames, 0)
            }
            // A country with no regions hides the state dropdown. The address state is then
            // blanked in place, without notifying the LiveData.
            view_dropdown_state_field.visibility = if (stateNames.isEmpty()) View.GONE else View.VISIBLE

            // Erase value, no more state available for the current country
            if (stateNames.isEmpty()) {
                val currentUserFormData = mUserFormDataLiveData.value
                if (currentUserFormData != null) {
                    currentUserFormData.state = ""
                }
            }

            // After a state list arrives, the typed zip code is used to try to detect the state.
            if (view_tv_zipcode_field != null && view_tv_zipcode_field.fieldData != null && !stateNames.isEmpty()) {
                autoDetectState(view_tv_zipcode_field.fieldData)
            }
        }
    }

    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        // Picks the initial country by precedence. A match on the device locale's country name
        // comes first. If the commerce address has a country, its match replaces the locale match
        // even when the lookup finds nothing. A saved address country that is in the list wins
        // over both.
        return Observer { countries ->
            if (countries != null) {
                val countriesName = ArrayList<String>()
                for (region in countries) {
                    countriesName.add(region.countryName)
                }
                // Matches by the locale's country name in its own language, so this only works
                // when the names in the list use the same language and spelling.
                val localeCountryName = Locale.getDefault().getDisplayCountry(Locale.getDefault())
                val localeCountryIndex = countriesName.indexOf(localeCountryName)
                val commerceInfos = CommerceRepository.getInstance().commerceInfos.value
                var countryIndexToSelect = localeCountryIndex
                if (commerceInfos != null && commerceInfos.commerce_address.country != null) {
                    val countryNameFromInfo = ShippingUtils.getCountryNameByCode(countries, commerceInfos.commerce_address.country)
                    countryIndexToSelect = countriesName.indexOf(countryNameFromInfo)
                }
                // A country already saved in the address takes precedence over the default when it
                // is in the list.
                val savedCountry = mUserFormDataLiveData.value?.country
                // Example: locale match at index 5, commerce country at 2, saved country at 7
                // gives 7. If the saved code is not in the list, 2 is used.
                if (savedCountry != null && Utils.isStringNonNull(savedCountry)) {
                    val savedCountryIndex = countriesName.indexOf(ShippingUtils.getCountryNameByCode(countries, savedCountry))
                    if (savedCountryIndex >= 0) {
                        countryIndexToSelect = savedCountryIndex
                    }
                }
                // When nothing matched, the first country is selected.
                if (countryIndexToSelect < 0) {
                    countryIndexToSelect = 0
                }
                view_dropdown_country_field.refreshSpinnerElements(countriesName, countryIndexToSelect)
                // The state list is requested for whichever country ended up selected.
                requestStatesForSelectedDropdown()
            }
        }
    }

    private fun onAutoDetectedStateObserve(): Observer<String> {
        return Observer<String> { stateCode ->
            if (stateCode != null) {
                val states = mStatesLiveData.value
                if (states != null) {
                    // The detected code is turned into a position in the state list, which
                    // updateSelectedStateByIndex then applies.
                    val newState = ShippingUtils.getIndexOfStateCode(states, stateCode)
                    // Update selected state
                    updateSelectedStateByIndex(newState)
                }
            }
        }
    }

    private fun updateSelectedStateByIndex(newState: Int) {
        // -1 means nothing to select. The comparison adds the blank-row offset so a state that is
        // already selected is not selected again. Example: index 2 with one blank row is skipped
        // when the spinner is at position 3.
        if (newState != -1 && view_dropdown_state_field.spinner.selectedItemPosition != newState + stateEmptyRows()) {
            view_dropdown_state_field.setSelection(newState)
        }
    }
}
