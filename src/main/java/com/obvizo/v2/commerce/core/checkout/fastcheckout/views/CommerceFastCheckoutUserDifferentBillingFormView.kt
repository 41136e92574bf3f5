/*
 * Edits a customer address: it inflates its layout, styles name, company, VAT, street, zip code,
 * city, country and state fields, and keeps a shared GBCustomerAddress live data in step with what
 * the user types or picks. initUI must be called after construction; it sets the view model, wires
 * the watchers and spinner listeners, then fills the fields from the stored address with
 * mIsUpdatingContent raised so those writes do not loop back. Each user edit rebuilds the address
 * and hands it to updateAddressServer, which either debounces it on mUpdateDelayHandler or sends
 * it at once, and marks it toUpdateOnServer. The country and state dropdowns are filled by
 * observers on the countries, states and auto-detected state live data, which are registered at
 * init. A saved state code waits in mPendingStateSelection until a states list that contains it
 * arrives. getFieldViewWithError and displayFieldError walk the fields in the same order to find,
 * or flag, the first field that is not ready to send.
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
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos.FieldVisibility
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_fast_checkout_user_different_billing_form_layout.view.*

import java.util.Locale

/**
 * Builds on the shared checkout user form; the view model, live data, delay handler and dropdown
 * helpers used below are not declared here and come through that base class.
 */
class CommerceFastCheckoutUserDifferentBillingFormView : CommerceCheckoutBaseUserFormView {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * updateViewContent raises this while it writes stored values into the fields; every watcher
     * and spinner listener checks it, so those writes are not sent back as user edits.
     */
    var mIsUpdatingContent = false // to avoid editing content to update the data to the server
    /**
     * Holds a state code from the stored address until onStatesObserve gets a states list that
     * contains it; the code is then used and cleared, while a list without it leaves it waiting
     * for the next list.
     */
    var mPendingStateSelection: String? = null

    init {
        // need to call findViewById(...) on the different children in the initialization process. Because of this call, we need to wait that the view is completly inflated before to use them.
        R.layout.commerce_fast_checkout_user_different_billing_form_layout.apply {
            // Inflating with attachToRoot set to true makes the layout's children children of this
            // view, which is where the synthetic view_ properties look them up.
            LayoutInflater.from(context).inflate(this, this@CommerceFastCheckoutUserDifferentBillingFormView, true)

            // The context is cast here to LifecycleOwner and in initUI to FragmentActivity, so any
            // other context, or a null one, throws at these casts; the observers follow that
            // owner's lifecycle.
            mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
            mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
            mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so these watchers do not
     * exist yet while the init block above runs, and nothing there may use them.
     */
    val mTextWatcher = this.onTextWatch()
    val mAutoCompletionTextWatcher = this.onTextWatchForAutocompletion()
    val mCompanyTextWatcher = onCompanyTextWatch()

    fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>, orderLivedata: MutableLiveData<GBOrder>) {
        // This must run before initCompanyField and initVatField, which read the view model's base
        // infos; a null sectionId leaves mViewModel as it already was, and otherwise the view
        // model is keyed by the section id.
        sectionId?.let { mViewModel = ViewModelProviders.of(context as FragmentActivity).get(it, FastCheckoutViewModel::class.java) }
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        val uiParams = GBAbsField.UIParams()
        val gbsettingsSectionsDesignTitlefont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val gbsettingsSectionsDesignTextfont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // Field text uses the subtitle font, labels and borders take the color of the text font,
        // and field backgrounds are transparent.
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = gbsettingsSectionsDesignTitlefont
        uiParams.mLabelColor = gbsettingsSectionsDesignTextfont.color
        uiParams.mFieldBorderColor = gbsettingsSectionsDesignTextfont.color

        initCompanyField(uiParams)
        initVatField(uiParams)
        view_edt_first_name.initField(uiParams, true)
        view_edt_first_name.setLabel(Languages.getShopFirstName())
        view_edt_first_name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        // First name, last name, both address lines, zip code and city add the shared watcher
        // through the field's textWatcherQueue, while company and VAT add it directly to their
        // EditText.
        view_edt_first_name.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_edt_last_name.initField(uiParams, true)
        view_edt_last_name.setLabel(Languages.getShopLastName())
        view_edt_last_name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_edt_last_name.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_address_field.initField(uiParams, true)
        view_tv_address_field.setLabel(Languages.getAddress())
        view_tv_address_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_address_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_address2_field.initField(uiParams, false)
        view_tv_address2_field.setLabel(Languages.getAddressLine2())
        view_tv_address2_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_address2_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_zipcode_field.initField(uiParams, true)
        view_tv_zipcode_field.setLabel(Languages.getPostalOrZipCode())
        view_tv_zipcode_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_zipcode_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // Only the zip code also gets the autocompletion watcher, on top of the shared watcher.
        view_tv_zipcode_field.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        view_tv_zipcode_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        view_tv_city_field.initField(uiParams, true)
        view_tv_city_field.setLabel(Languages.getCity())
        view_tv_city_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
        view_tv_city_field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        view_tv_city_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        view_dropdown_country_field.initFieldMaterialStyle(uiParams, true)
        view_dropdown_country_field.setLabel(Languages.getCountry())
        generateCountriesElements()
        view_dropdown_country_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // States are requested on every selection callback, even while content is being
                // updated, but the address is updated only when the user picks a different
                // country, and that update is debounced.
                requestStatesForSelectedDropdown()
                val countryCodeSelected = getCountryCodeFromSelectedDropdown()
                val currentUserFormData = getCurrentUserFormData()
                if (!mIsUpdatingContent && countryCodeSelected != currentUserFormData.country) {
                    currentUserFormData.country = getCountryCodeFromSelectedDropdown()
                    updateAddressServer(true, currentUserFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })

        view_dropdown_state_field.initFieldMaterialStyle(uiParams, true)
        view_dropdown_state_field.setLabel(Languages.getStateOrRegion())
        view_dropdown_state_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val stateCodeSelected = getStateCodeFromSelectedDropdown()
                val currentUserFormData = getCurrentUserFormData()
                // State picks take the immediate path of updateAddressServer, unlike country
                // changes and text edits, which are debounced.
                if (!mIsUpdatingContent && stateCodeSelected != currentUserFormData.state) {
                    currentUserFormData.state = stateCodeSelected
                    updateAddressServer(false, currentUserFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // When the spinner loses its selection, the stored state is blanked with a
                // debounced update, unless content is loading or the dropdown's fieldData already
                // equals the stored state.
                if (!mIsUpdatingContent && view_dropdown_state_field.fieldData != getCurrentUserFormData().state) {
                    val currentUserFormData = getCurrentUserFormData()
                    currentUserFormData.state = ""
                    updateAddressServer(true, currentUserFormData)
                }
            }
        })

        // Fills the fields from any address already held; a null value leaves them as they are and
        // only resets mIsUpdatingContent.
        updateViewContent(userFormDataLiveData.value)
    }

    /**
     * Returns the live data's own object, which callers then change in place, or a fresh default
     * from the view model when the live data is empty; that default is stored only once
     * updateAddressServer assigns it.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        return if (mUserFormDataLiveData.value != null) {
            mUserFormDataLiveData.value!!
        } else (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
    }

    /**
     * Writing each value fires the text watchers, and mIsUpdatingContent stops them from sending
     * the values back. The country is selected right away, but the state only becomes pending,
     * because its list may not be loaded yet. The flag is cleared even when userFormData is null.
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        userFormData?.let {
            mIsUpdatingContent = true

            // VAT is shown for a saved company only when this view has the billing id and the base
            // infos do not hide VAT; if base infos are not loaded, null is not HIDDEN, so the
            // check passes.
            if (id == R.id.view_userform_billing && Utils.isStringValid(it.company)
                    && mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility !== FieldVisibility.HIDDEN)
                view_tv_vat_number_field.visibility = RelativeLayout.VISIBLE

            view_edt_first_name.setText(it.firstName)
            view_edt_last_name.setText(it.lastName)

            view_tv_company_field.setText(it.company)
            view_tv_vat_number_field.setText(it.vatNumber)
            view_tv_address_field.setText(it.street)
            view_tv_address2_field.setText(it.extra)
            view_tv_zipcode_field.setText(it.zipcode)
            view_tv_city_field.setText(it.city)
            if (Utils.isStringNonNull(it.country))
                selectCountry(it.country!!)
            if (Utils.isStringNonNull(it.state))
                mPendingStateSelection = it.state
        }
        mIsUpdatingContent = false
    }

    /**
     * Company visibility stays OPTIONAL until the view model's base infos are loaded; the shared
     * watcher is added first, then the watcher that shows or hides VAT.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        var fieldVisibility = FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            fieldVisibility = mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility
        }

        view_tv_company_field.initField(uiParamsField, fieldVisibility)
        view_tv_company_field.setLabel(Languages.getShopCompany())
        view_tv_company_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        view_tv_company_field.editText.addTextChangedListener(mTextWatcher)
        view_tv_company_field.editText.addTextChangedListener(mCompanyTextWatcher)

    }

    /**
     * VAT visibility defaults to OPTIONAL in the same way. Only MANDATORY makes the field visible
     * here; an OPTIONAL field appears through the company watcher or through updateViewContent.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        var fieldVisibility = FieldVisibility.OPTIONAL
        if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
            fieldVisibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
        }

        if (fieldVisibility === FieldVisibility.MANDATORY) view_tv_vat_number_field.visibility = RelativeLayout.VISIBLE

        view_tv_vat_number_field.initField(uiParamsField, fieldVisibility)
        view_tv_vat_number_field.setLabel(Languages.getShopVatNumber())
        // Assigning the filters array replaces any filters the field already had with a single
        // 50-character limit.
        view_tv_vat_number_field.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        view_tv_vat_number_field.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
        view_tv_vat_number_field.editText.addTextChangedListener(mTextWatcher)
    }

    /**
     * Maps the code to its display name and then to a list position, so the country list must
     * contain that exact name; a code with no match gives indexOf -1, which is passed on as the
     * position.
     */
    private fun selectCountry(countryCode: String) {
        val countriesLivedata = mCountriesLiveData.value
        val countryName = ShippingUtils.getCountryNameByCode(countriesLivedata, countryCode)
        val countriesNameList = ShippingUtils.getCountriesNameList(countriesLivedata)
        val position = countriesNameList.indexOf(countryName)

        view_dropdown_country_field.refreshSpinnerElements(countriesNameList, position)
    }

    /**
     * Returns the region code of the chosen row, or an empty string when the spinner is empty,
     * nothing is chosen, or the row falls outside the states list. Example: if stateEmptyRows()
     * returns 1, position 3 maps to statesList[2], and position 0 gives index -1, so the result is
     * an empty string.
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        if (view_dropdown_state_field.spinner.count > 0 && view_dropdown_state_field.hasOptionSelected()) {
            // A blank first row, shown until a state is picked, is not a region
            val index = view_dropdown_state_field.spinner.selectedItemPosition - stateEmptyRows()
            val statesList = mStatesLiveData.value
            if (statesList != null && index >= 0 && index < statesList.size)
                return statesList[index].regionCode!!
        }
        return ""
    }

    /**
     * Rebuilds the state dropdown from each new states list, keeping names and codes in parallel
     * lists so that an index in one list matches the other.
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        return Observer { statesList ->
            val statesNameList = ArrayList<String>()
            val statesCodeList = ArrayList<String>()
            // A null list is handled like an empty one: no row is selected, the dropdown is hidden
            // and the state is blanked.
            var selectedIndex = -1
            statesList?.let { states ->
                states.forEach {
                    statesNameList.add(it.regionName)
                    statesCodeList.add(it.regionCode)
                }
                // A pending code from updateViewContent is used only when this list contains it;
                // otherwise it stays pending for a later list.
                if (Utils.isStringNonNull(mPendingStateSelection) && statesCodeList.contains(mPendingStateSelection)) {
                    selectedIndex = statesCodeList.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                }
            }

            // With a pending match, the list is shown without a blank row and that state is
            // selected; otherwise a blank choice takes index 0, which is the blank row that
            // getStateCodeFromSelectedDropdown subtracts.
            if (selectedIndex >= 0)
                view_dropdown_state_field.refreshSpinnerElements(statesNameList, selectedIndex)
            else
                view_dropdown_state_field.refreshSpinnerElementsWithEmptyChoice(statesNameList, 0) // index 0 is the empty choice

            view_dropdown_state_field.visibility = if (statesNameList.isEmpty()) View.GONE else View.VISIBLE

            // A country without regions blanks the state directly in the live data's object,
            // without updateAddressServer, so the address is not marked toUpdateOnServer here.
            if (statesNameList.isEmpty())
                mUserFormDataLiveData.value?.state = ""

            // When regions exist and the zip field has data, autoDetectState is called with the
            // current zip code.
            if (view_tv_zipcode_field != null && view_tv_zipcode_field.fieldData != null && !statesNameList.isEmpty()) {
                autoDetectState(view_tv_zipcode_field.fieldData)
            }
        }
    }

    /**
     * Fills the country dropdown and picks a starting row, with each step able to override the one
     * before: the device locale's country name, then the shop's commerce address country, then the
     * country saved in the user's address, and row 0 when nothing matched.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        return Observer { countriesList ->
            countriesList?.let { countries ->
                val countriesNameList = ArrayList<String>()
                for (geoRegion in countries) {
                    countriesNameList.add(geoRegion.countryName)
                }
                // Matching is by display name, so the locale's country name in its own language
                // must exactly equal a countryName string, or indexOf gives -1.
                val localesCountry = Locale.getDefault().getDisplayCountry(Locale.getDefault())
                var currentCountry = countriesNameList.indexOf(localesCountry)
                // When commerce infos are loaded and their address has a country, that country's
                // index replaces the locale result, even when the index is -1.
                currentCountry = if (CommerceRepository.getInstance().commerceInfos.value != null) (if (CommerceRepository.getInstance().commerceInfos.value!!.commerce_address!!.country != null) countriesNameList.indexOf(ShippingUtils.getCountryNameByCode(countriesList, CommerceRepository.getInstance().commerceInfos.value!!.commerce_address!!.country)) else currentCountry) else currentCountry
                // A country already saved in the address takes precedence
                mUserFormDataLiveData.value?.country?.let { savedCountryCode ->
                    val savedCountryIndex = countriesNameList.indexOf(ShippingUtils.getCountryNameByCode(countriesList, savedCountryCode))
                    // A saved code that does not map to a row in the list is ignored, and the
                    // earlier choice stays.
                    if (savedCountryIndex >= 0) currentCountry = savedCountryIndex
                }
                // Example: if the locale country is not in the list and there is no shop or saved
                // country, the index is -1, so the first country is selected.
                if (currentCountry < 0) {
                    currentCountry = 0
                }

                view_dropdown_country_field.refreshSpinnerElements(countriesNameList, currentCountry)
                // States are requested for whichever country ended up selected.
                requestStatesForSelectedDropdown()
            }
        }
    }

    /**
     * Selects the state for a detected code; the code is ignored while no states list has arrived,
     * and an index of -1 is dropped by updateSelectedStateByIndex.
     */
    private fun onAutoDetectedStateObserve(): Observer<String> {
        return Observer { stateCode ->
            val statesList = mStatesLiveData.value
            if (stateCode != null && statesList != null)
                updateSelectedStateByIndex(ShippingUtils.getIndexOfStateCode(statesList, stateCode))
        }
    }

    /**
     * newState is an index into the states list, while the spinner position also counts blank
     * rows, which is why the comparison adds the offset. Example: if stateEmptyRows() returns 1
     * and newState is 2, nothing happens when the spinner is already at position 3.
     */
    private fun updateSelectedStateByIndex(newState: Int) {
        if (newState != -1 && view_dropdown_state_field.spinner.selectedItemPosition != newState + stateEmptyRows())
            view_dropdown_state_field.setSelection(newState)
    }

    /**
     * Every text field shares one watcher object, so any change rebuilds the whole address from
     * all fields and both dropdowns, not only from the field that changed, and sends it down the
     * debounced path.
     */
    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Editing state is raised for every change, before the mIsUpdatingContent check;
                // updateAddressServer sets it back to false.
                mViewModel.changeEditingFormState(true)
                if (!mIsUpdatingContent) {
                    val currentUserFormData = getCurrentUserFormData()
                    currentUserFormData.firstName = view_edt_first_name.fieldData
                    currentUserFormData.lastName = view_edt_last_name.fieldData
                    currentUserFormData.company = view_tv_company_field.fieldData
                    currentUserFormData.vatNumber = view_tv_vat_number_field.fieldData
                    currentUserFormData.street = view_tv_address_field.fieldData
                    currentUserFormData.extra = view_tv_address2_field.fieldData
                    currentUserFormData.zipcode = view_tv_zipcode_field.fieldData
                    currentUserFormData.city = view_tv_city_field.fieldData
                    currentUserFormData.country = getCountryCodeFromSelectedDropdown()
                    currentUserFormData.countryLabel = view_dropdown_country_field.fieldData
                    currentUserFormData.stateLabel = view_dropdown_state_field.fieldData
                    currentUserFormData.state = getStateCodeFromSelectedDropdown()
                    updateAddressServer(true, currentUserFormData)
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        }
    }

    /**
     * Shows or hides the VAT field as the company text goes from empty to non-empty and back, but
     * only when base infos mark VAT as OPTIONAL; HIDDEN and MANDATORY keep their visibility.
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                if (mViewModel.mCommerceBaseInfosLiveData.value != null && mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility === FieldVisibility.OPTIONAL) {
                    if (charSequence!!.isNotEmpty() && view_tv_vat_number_field.visibility != RelativeLayout.VISIBLE) {
                        // beginDelayedTransition on the form container animates the layout change
                        // caused by the switch in visibility.
                        TransitionManager.beginDelayedTransition(view_form_container)

                        view_tv_vat_number_field.visibility = RelativeLayout.VISIBLE
                    } else if (charSequence.isEmpty()) {
                        TransitionManager.beginDelayedTransition(view_form_container)

                        view_tv_vat_number_field.visibility = RelativeLayout.GONE
                        // Hiding also empties the VAT field, so it shows up blank the next time a
                        // company is entered.
                        view_tv_vat_number_field.cleanField()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        }
    }

    /**
     * Cancels every pending message on mUpdateDelayHandler, then stores the address at once
     * without setting toUpdateOnServer itself. With a delay, the flag is set and the value emitted
     * again only after TIME_TO_UPDATE_MULTIPLE ms pass without a newer call, so typing a city
     * quickly marks only the final snapshot. Without a delay, the flag is set at once and
     * postValue delivers the value on the main thread.
     */
    fun updateAddressServer(withDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel.changeEditingFormState(false)
        mUserFormDataLiveData.value = currentUserFormData
        if (withDelay) {
            mUpdateDelayHandler.postDelayed(object : Runnable {
                override fun run() {
                    currentUserFormData.toUpdateOnServer = true
                    mUserFormDataLiveData.value = currentUserFormData
                }
            }, CommerceCheckoutBaseUserFormView.TIME_TO_UPDATE_MULTIPLE.toLong())
        } else {
            currentUserFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * With fieldId -1, every field is checked in form order and the first one not ready is
     * returned; a specific id checks only that field. VAT counts only while it is visible, the
     * country must give a valid code, and the state counts only while its spinner has rows; null
     * means every check passed. displayFieldError must keep the same order and conditions.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        if ((fieldId == R.id.view_edt_first_name || fieldId == -1) && !view_edt_first_name.isFieldReadyToBeSent)
            return view_edt_first_name

        if ((fieldId == R.id.view_edt_last_name || fieldId == -1) && !view_edt_last_name.isFieldReadyToBeSent)
            return view_edt_last_name

        if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !view_tv_company_field.isFieldReadyToBeSent)
            return view_tv_company_field

        if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !view_tv_vat_number_field.isFieldReadyToBeSent && view_tv_vat_number_field.visibility == RelativeLayout.VISIBLE)
            return view_tv_vat_number_field

        if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !view_tv_address_field.isFieldReadyToBeSent)
            return view_tv_address_field

        if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !view_tv_address2_field.isFieldReadyToBeSent)
            return view_tv_address2_field

        if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !view_tv_zipcode_field.isFieldReadyToBeSent)
            return view_tv_zipcode_field

        if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !view_tv_city_field.isFieldReadyToBeSent)
            return view_tv_city_field

        if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown()))
            return view_dropdown_country_field

        if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.fieldData))
            return view_dropdown_state_field

        return null
    }

    /**
     * Animates the required-field error on the same field that getFieldViewWithError would return,
     * then stops, so each call flags at most one field.
     */
    fun displayFieldError(fieldId: Int = -1) {
        if ((fieldId == R.id.view_edt_first_name || fieldId == -1) && !view_edt_first_name.isFieldReadyToBeSent) {
            view_edt_first_name.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_edt_last_name || fieldId == -1) && !view_edt_last_name.isFieldReadyToBeSent) {
            view_edt_last_name.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !view_tv_company_field.isFieldReadyToBeSent) {
            view_tv_company_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !view_tv_vat_number_field.isFieldReadyToBeSent && view_tv_vat_number_field.visibility == RelativeLayout.VISIBLE) {
            view_tv_vat_number_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !view_tv_address_field.isFieldReadyToBeSent) {
            view_tv_address_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !view_tv_address2_field.isFieldReadyToBeSent) {
            view_tv_address2_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !view_tv_zipcode_field.isFieldReadyToBeSent) {
            view_tv_zipcode_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !view_tv_city_field.isFieldReadyToBeSent) {
            view_tv_city_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            view_dropdown_country_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }

        if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.fieldData)) {
            view_dropdown_state_field.animateFieldError(Languages.getShopErrorFieldRequired())
            return
        }
    }
}
