/*
 * A checkout address form that copies its company, VAT, street, second line, zipcode, city,
 * country and state fields into a shared customer-address LiveData and flags the address for a
 * server update. initUI binds the view model and LiveData, configures each field and listener,
 * then fills the form through updateViewContent. Text watchers and dropdown listeners rebuild the
 * address object from the form and hand it to updateAddressServer, which publishes it at once and
 * sets toUpdateOnServer either after a delay or immediately. Country and state lists arrive
 * through observers registered in the constructors. A state saved before its list loads waits in
 * mPendingStateSelection, and mIsUpdatingContent stops listeners from writing back while the form
 * is filled by code.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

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
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings

import java.util.Locale

/**
 * The hosting context is cast to LifecycleOwner in every constructor and to FragmentActivity in
 * initUI, so this view only works inside an activity that is both. Otherwise a ClassCastException
 * is thrown.
 */
class CommerceFastCheckoutUserFormView : CommerceCheckoutBaseUserFormView {

    /**
     * True only while updateViewContent writes saved data into the fields. The text watcher and
     * both dropdown listeners check it so that a programmatic fill is not sent back as a user
     * edit. It is reset at the end of updateViewContent even when the data is null.
     */
    var mIsUpdatingContent: Boolean = false
    /**
     * State code waiting for a states list that contains it. onStatesObserve clears it only after
     * finding the code, so a list without that code leaves it pending for the next list.
     */
    var mPendingStateSelection: String? = null
    /**
     * One watcher shared by every text field, so a change in any field rebuilds the whole address
     * from all fields.
     */
    val mTextWatcher: TextWatcher
    /**
     * Attached only to the zipcode edit text.
     */
    val mAutoCompletionTextWatcher: TextWatcher
    /**
     * Attached only to the company field; it shows or hides the VAT field.
     */
    val mCompanyTextWatcher: TextWatcher

    /**
     * Inflates the layout into this view and registers the three observers before creating the
     * watchers. The watchers are vals, so each constructor must assign all three.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)

        mStatesLiveData.observe((getContext() as LifecycleOwner), onStatesObserve())
        mCountriesLiveData.observe((getContext() as LifecycleOwner), onCountriesObserve())
        mAutoDetectedStateLiveData.observe((getContext() as LifecycleOwner), onAutoDetectedStateObserve())

        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the one-argument constructor. A change to the setup has to be repeated in all
     * three constructors.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
        mStatesLiveData.observe((getContext() as LifecycleOwner), onStatesObserve())
        mCountriesLiveData.observe((getContext() as LifecycleOwner), onCountriesObserve())
        mAutoDetectedStateLiveData.observe((getContext() as LifecycleOwner), onAutoDetectedStateObserve())

        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the one-argument constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)
        mStatesLiveData.observe((getContext() as LifecycleOwner), onStatesObserve())
        mCountriesLiveData.observe((getContext() as LifecycleOwner), onCountriesObserve())
        mAutoDetectedStateLiveData.observe((getContext() as LifecycleOwner), onAutoDetectedStateObserve())

        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Must be called before the user can type, because the watchers and listeners use mViewModel
     * and mUserFormDataLiveData. When sectionId is null, mViewModel is not assigned here and keeps
     * whatever value it already had.
     */
    fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLivedata: MutableLiveData<GBOrder>) {
        sectionId?.let {
            // The view model is scoped to the activity and keyed by the section id. Views created
            // with the same section id share one instance, and different sections get separate
            // ones.
            mViewModel = ViewModelProviders.of(getContext() as FragmentActivity).get(sectionId, FastCheckoutViewModel::class.java)
        }

        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // Define UI settings + styles
        val uiSettings = GBAbsField.UIParams()
        // The checkout subtitle font is used for the typed field text. Only the color of the text
        // font is used, for both labels and borders.
        val subtitleHeaderFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val fieldLabelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        uiSettings.mFieldBackgroundColor = Color.TRANSPARENT
        uiSettings.mFieldTextFont = subtitleHeaderFont
        uiSettings.mLabelColor = fieldLabelFont.color
        uiSettings.mFieldBorderColor = fieldLabelFont.color

        // Company
        initCompanyField(uiSettings)

        // VAT
        initVatField(uiSettings)

        // Address
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).initField(uiSettings, true)
        // The address field is always initialised with true as its second argument, unlike the
        // company and VAT fields, which take a visibility setting.
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).setLabel(Languages.getAddress())
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
        findViewById<GBProfileBasicField>(R.id.view_tv_address_field).editTextContainer.textWatcherQueue.add(mTextWatcher)

        // This relies on initCompanyField having run first: if the company field ended up GONE,
        // the address field is now the first visible field, so its top margin is removed.
        if (findViewById<GBProfileBasicField>(R.id.view_tv_company_field).visibility == View.GONE) {
            (findViewById<GBProfileBasicField>(R.id.view_tv_address_field).layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        }

        // Address line 2
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).initField(uiSettings, false)
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).setLabel(Languages.getAddressLine2())
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
        findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).editTextContainer.textWatcherQueue.add(mTextWatcher)

        // Zipcode
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).initField(uiSettings, true)
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).setLabel(Languages.getPostalOrZipCode())
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).editTextContainer.textWatcherQueue.add(mTextWatcher)
        // The zipcode field has two watchers: the shared one saves the address, and this one is
        // added directly on the edit text.
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).editText.addTextChangedListener(mAutoCompletionTextWatcher)
        findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // City
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).initField(uiSettings, true)
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).setLabel(Languages.getCity())
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_CLASS_TEXT)
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).editTextContainer.textWatcherQueue.add(mTextWatcher)
        findViewById<GBProfileBasicField>(R.id.view_tv_city_field).editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // Country
        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).initFieldMaterialStyle(uiSettings, true)
        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).setLabel(Languages.getCountry())
        // The country list is filled before this listener is set.
        generateCountriesElements()
        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // States are requested on every country selection, including programmatic ones, so
                // the state list always follows the country shown. The address is written only for
                // a real change: for example, if saved country "US" is reselected by
                // updateViewContent, nothing is sent.
                requestStatesForSelectedDropdown()
                val newSelectedCountryCode = getCountryCodeFromSelectedDropdown()
                val userFormData = getCurrentUserFormData()
                if (!mIsUpdatingContent && newSelectedCountryCode != userFormData.country) {
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    // A country change is sent with the debounce delay.
                    updateAddressServer(true, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        });

        // State
        findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).initFieldMaterialStyle(uiSettings, true)
        findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).setLabel(Languages.getStateOrRegion())
        findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val newSelectedStateCode = getStateCodeFromSelectedDropdown()
                val userFormData = getCurrentUserFormData()
                // Unlike the country, a state choice is sent without delay, so toUpdateOnServer is
                // set at once.
                if (!mIsUpdatingContent && newSelectedStateCode != userFormData.state) {
                    userFormData.state = newSelectedStateCode
                    updateAddressServer(false, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                val userFormData = getCurrentUserFormData()
                // When the state dropdown loses its selection, the saved state is cleared and the
                // address is sent with the delay.
                if (!mIsUpdatingContent && findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData != userFormData.state) {
                    userFormData.state = ""
                    updateAddressServer(true, userFormData)
                }
            }
        })

        // Fills the form from the address already held in the LiveData, if any.
        updateViewContent(userFormDataLiveData.value)
    }


    /**
     * View Content Update
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        userFormData?.let {
            mIsUpdatingContent = true
            // On the shipping form, a saved company name forces the VAT field visible unless VAT
            // is HIDDEN. This mirrors what onCompanyTextWatch would do if the user had typed the
            // company. Nothing is changed while the base infos are not loaded yet.
            if (id == R.id.view_userform_shipping && Utils.isStringValid(userFormData.company)) {
                val fieldVisibility = mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility
                if (fieldVisibility != null && fieldVisibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.VISIBLE
                }
            }
            findViewById<GBProfileBasicField>(R.id.view_tv_company_field).setText(userFormData.company)
            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).setText(userFormData.vatNumber)
            findViewById<GBProfileBasicField>(R.id.view_tv_address_field).setText(userFormData.street)
            findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).setText(userFormData.extra)
            findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).setText(userFormData.zipcode)
            findViewById<GBProfileBasicField>(R.id.view_tv_city_field).setText(userFormData.city)
            if (Utils.isStringNonNull(userFormData.country)) {
                selectCountry(userFormData.country!!)
            }
            if (Utils.isStringNonNull(userFormData.state)) {
                mPendingStateSelection = userFormData.state
            }
        }
        mIsUpdatingContent = false
    }


    /**
     * Fields init
     */

    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        // Visibility is read once, when the field is set up, and defaults to OPTIONAL while the
        // base infos are not loaded. Base infos loaded later do not reconfigure the field here.
        val companySettings = if (mViewModel.mCommerceBaseInfosLiveData.value != null) mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).initField(uiParamsField, companySettings)
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).setLabel(Languages.getShopCompany())
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT)
        // The shared watcher saves the address, and the company watcher below toggles the VAT
        // field. Both are added directly on the edit text.
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).editText.addTextChangedListener(mTextWatcher)
        findViewById<GBProfileBasicField>(R.id.view_tv_company_field).editText.addTextChangedListener(mCompanyTextWatcher)
    }

    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        val vatNumberVisibility = if (mViewModel.mCommerceBaseInfosLiveData.value != null) mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        // Only MANDATORY forces the field visible here. With OPTIONAL, the layout's initial
        // visibility stands until the company watcher or updateViewContent changes it.
        if (vatNumberVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.VISIBLE

        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).initField(uiParamsField, vatNumberVisibility)
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).setLabel(Languages.getShopVatNumber())
        // setFilters replaces any filters already on the edit text with a single limit of 50
        // characters.
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).editText.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(50)))
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT)
        findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).editText.addTextChangedListener(mTextWatcher)
    }


    /**
     * Utils functions
     */

    private fun selectCountry(countryCode: String) {
        // The spinner holds country names, so the code is turned into a name and the name into a
        // position in the names list. If the code is not in the list, indexOf gives -1, and that
        // value is passed on to refreshSpinnerElements as is.
        val countriesList = mCountriesLiveData.value
        val countryNameFromCode = ShippingUtils.getCountryNameByCode(countriesList, countryCode)

        val stringsList = ShippingUtils.getCountriesNameList(countriesList)
        val countrySelectedId = stringsList.indexOf(countryNameFromCode)

        findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).refreshSpinnerElements(stringsList, countrySelectedId)
    }

    /**
     * Returns an empty string when the dropdown has no entries, nothing is selected, or the mapped
     * position falls outside mStatesLiveData.
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        val statesList = mStatesLiveData.value
        return if (findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.count > 0 && findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).hasOptionSelected()) {
            // For example, if stateEmptyRows() returns 1 and the spinner is at position 3, the
            // index into the states list is 2. Position 0 becomes -1 and yields an empty string.
            val selectedStatePosition = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.selectedItemPosition - stateEmptyRows()
            // The position is mapped into mStatesLiveData, skipping the leading empty choice when
            // the list was shown with one.
            if (statesList != null && selectedStatePosition >= 0 && selectedStatePosition < statesList.size) {
                val stateCode: String = statesList[selectedStatePosition].regionCode
                stateCode
            } else {
                ""
            }
        } else {
            ""
        }
    }


    /**
     * Live Data observables
     */

    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        // Builds parallel lists of names and codes from the regions, so a pending state code can
        // be turned into a spinner position. For codes [A, B, C] with pending "B", the index is 1,
        // the spinner is refreshed with entry 1 selected, and the pending code is cleared. Without
        // a match, the list is shown with an empty first choice, so the user has to pick a state.
        return Observer<List<GBGeoRegion>> { statesList ->
            val stringsList = ArrayList<String?>()
            val codesList = ArrayList<String?>()
            var selectedStateIndex = -1
            if (statesList != null) {
                for (region in statesList) {
                    stringsList.add(region.regionName)
                    codesList.add(region.regionCode)
                }
                if (Utils.isStringNonNull(mPendingStateSelection) && codesList.contains(mPendingStateSelection)) {
                    selectedStateIndex = codesList.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                }

            }

            if (selectedStateIndex >= 0) {
                findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).refreshSpinnerElements(stringsList, selectedStateIndex)
            } else {
                findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).refreshSpinnerElementsWithEmptyChoice(stringsList, 0)
            }
            // A country without regions hides the state dropdown.
            findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).visibility = if (stringsList.isEmpty()) View.GONE else View.VISIBLE
            if (stringsList.isEmpty()) {
                mUserFormDataLiveData.value?.let {
                    // The state is cleared on the held object in place. No new value is set on the
                    // LiveData, so its observers are not notified by this step.
                    mUserFormDataLiveData.value?.state = ""
                }
            }

            // In case we have an auto completion data waiting to select the state
            if (findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field) != null) {
                val zipcodeUserInput = findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).fieldData
                if (zipcodeUserInput != null && !stringsList.isEmpty()) {
                    autoDetectState(findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).fieldData)
                }
            }

        }
    }

    /**
     * The initial country follows this order: the device locale's country name first, then the
     * shop's country code when the shop infos have one, then the country already saved in the
     * address if it is in the list. Position 0 is the last fallback. The shop step replaces the
     * locale index even when its lookup gives -1, while the saved step only replaces the index on
     * a match.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        return Observer<List<GBGeoRegion>> { countriesList ->
            if (countriesList != null) {
                val stringsList = ArrayList<String>()
                for (region in countriesList) {
                    stringsList.add(region.countryName)
                }

                // Try first to match the selected country with the device locale
                var selectedCountryIndex = stringsList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))

                // If there is a country code defined for the shop, we will prefill the country field with this info
                val commerceInfos = CommerceRepository.getInstance().commerceInfos.value
                if (commerceInfos != null) {
                    val shopCountryCode = commerceInfos.commerce_address.country
                    if (shopCountryCode != null) {
                        selectedCountryIndex = stringsList.indexOf(ShippingUtils.getCountryNameByCode(countriesList, shopCountryCode))
                    }
                }

                // A country already saved in the address takes precedence
                mUserFormDataLiveData.value?.country?.let { savedCountryCode ->
                    val savedCountryIndex = stringsList.indexOf(ShippingUtils.getCountryNameByCode(countriesList, savedCountryCode))
                    if (savedCountryIndex >= 0) selectedCountryIndex = savedCountryIndex
                }

                if (selectedCountryIndex < 0) {
                    selectedCountryIndex = 0
                }
                findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).refreshSpinnerElements(stringsList, selectedCountryIndex)
                // States are requested after the spinner is rebuilt, so the state list matches the
                // preselected country.
                requestStatesForSelectedDropdown()
            }
        }
    }

    /**
     * Turns an auto-detected state code into a position in the current states list. The code is
     * ignored while no states list is loaded.
     */
    private fun onAutoDetectedStateObserve(): Observer<String> {
        return Observer<String> { stateCode ->
            if (stateCode != null) {
                val statesList = mStatesLiveData.value
                if (statesList != null) {
                    val stateId = ShippingUtils.getIndexOfStateCode(statesList, stateCode)
                    updateSelectedStateByIndex(stateId)
                }
            }
        }
    }

    /**
     * An index of -1 means the code was not found, and the selection is left alone. The comparison
     * adds stateEmptyRows() to match the spinner position; for example, index 2 with one empty row
     * compares against position 3. If the spinner is already there, setSelection is skipped.
     */
    private fun updateSelectedStateByIndex(newState: Int) {
        val statePosition = newState + stateEmptyRows()
        if (newState != -1 && findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.selectedItemPosition != statePosition)
            findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).setSelection(newState)
    }


    /*
     * Text watchers
     */

    fun onTextWatch(): TextWatcher {
        // Fires on every character typed in any text field. It reads every field and both
        // dropdowns into the current address object and sends it with the delay. Because
        // getCurrentUserFormData returns the instance held by the LiveData, that object is mutated
        // in place before being set again.
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs even during a programmatic fill. On a user edit, updateAddressServer
                // below sets the editing state back to false within the same call.
                mViewModel.changeEditingFormState(true)
                if (!mIsUpdatingContent) {
                    val userFormData = getCurrentUserFormData()
                    userFormData.company = findViewById<GBProfileBasicField>(R.id.view_tv_company_field).fieldData
                    userFormData.vatNumber = findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).fieldData
                    userFormData.street = findViewById<GBProfileBasicField>(R.id.view_tv_address_field).fieldData
                    userFormData.extra = findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).fieldData
                    userFormData.zipcode = findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).fieldData
                    userFormData.city = findViewById<GBProfileBasicField>(R.id.view_tv_city_field).fieldData
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    userFormData.countryLabel = findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).fieldData
                    userFormData.stateLabel = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData
                    userFormData.state = getStateCodeFromSelectedDropdown()
                    updateAddressServer(true, userFormData)
                }
            }
        }
    }


    /**
     * Acts only when base infos are loaded and VAT visibility is OPTIONAL. Typing a first company
     * character shows the VAT field, and emptying the company hides the VAT field and clears it.
     * MANDATORY and HIDDEN settings are never changed here.
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
                    val fieldVisibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
                    if (fieldVisibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                        val companyLength = s!!.length
                        // The visibility check starts the transition only on the change from
                        // hidden to shown, not again on every further keystroke.
                        if ((companyLength > 0) && findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility != View.VISIBLE) {
                            TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.view_form_container))
                            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.VISIBLE
                        } else if (s.length == 0) {
                            TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(R.id.view_form_container))
                            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility = View.GONE
                            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).cleanField()
                        }
                    }
                }
            }
        }
    }


    /**
     * Acts as a debounce. Every call cancels all pending messages on mUpdateDelayHandler,
     * publishes the address at once without the server flag, and then sets toUpdateOnServer either
     * after TIME_TO_UPDATE_MULTIPLE milliseconds or immediately. For example, three keystrokes
     * within the delay give three immediate publishes but only one flagged publish, after the last
     * keystroke.
     */
    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel.changeEditingFormState(false)
        mUserFormDataLiveData.value = currentUserFormData
        if (withDelay) {
            mUpdateDelayHandler.postDelayed(Runnable {
                currentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData.value = currentUserFormData
            }, TIME_TO_UPDATE_MULTIPLE.toLong())
        } else {
            currentUserFormData.toUpdateOnServer = true
            // The immediate path also cancels any pending delayed update. postValue delivers on
            // the main thread after the synchronous setValue above.
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * Returns the live instance, so callers change the stored address in place. When the LiveData
     * is empty, a fresh default address comes from the view model but is not stored until
     * updateAddressServer publishes it. The cast throws if mViewModel is not a
     * FastCheckoutViewModel.
     */
    fun getCurrentUserFormData(): GBCustomerAddress = if (mUserFormDataLiveData.value != null)
        mUserFormDataLiveData.value!!
    else
        (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()


    /**
     * Checks if the form is correctly filled
     *
     * @param fieldId -1 if you want to see all field, else the field id
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_company_field).isFieldReadyToBeSent) {
            return findViewById(R.id.view_tv_company_field)
        }
        if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && (findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility == View.VISIBLE && !findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).isFieldReadyToBeSent)) {
            return findViewById(R.id.view_tv_vat_number_field)
        }
        if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_address_field).isFieldReadyToBeSent) {
            return findViewById(R.id.view_tv_address_field)
        }
        if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).isFieldReadyToBeSent) {
            return findViewById(R.id.view_tv_address2_field)
        }
        if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).isFieldReadyToBeSent) {
            return findViewById(R.id.view_tv_zipcode_field)
        }
        if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_city_field).isFieldReadyToBeSent) {
            return findViewById(R.id.view_tv_city_field)
        }
        if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            return findViewById(R.id.view_dropdown_country_field)
        }
        if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.count > 0 && !Utils.isStringValid(findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData)) {
            return findViewById(R.id.view_dropdown_state_field)
        }
        return null
    }

    /**
     * Points the field or fields not correct in the form
     * @param fieldId -1 if you want to see all field, else the field id
     *
     */

    fun displayFieldError(fieldId: Int = -1) {
        if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_company_field).isFieldReadyToBeSent) {
            findViewById<GBProfileBasicField>(R.id.view_tv_company_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && (findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).visibility == View.VISIBLE && !findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).isFieldReadyToBeSent)) {
            findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_address_field).isFieldReadyToBeSent) {
            findViewById<GBProfileBasicField>(R.id.view_tv_address_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).isFieldReadyToBeSent) {
            findViewById<GBProfileBasicField>(R.id.view_tv_address2_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).isFieldReadyToBeSent) {
            findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !findViewById<GBProfileBasicField>(R.id.view_tv_city_field).isFieldReadyToBeSent) {
            findViewById<GBProfileBasicField>(R.id.view_tv_city_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
        if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).spinner.count > 0 && !Utils.isStringValid(findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).fieldData)) {
            findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
    }
}
