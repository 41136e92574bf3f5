/*
 * Builds a composite address form field: two address lines, city, state and postal code text
 * inputs plus a country dropdown, all styled from the section and field settings passed to
 * initField. initField must run before use: it styles the inputs, fills the country adapter, adds
 * required validators and optionally wires a geolocation button. When the setting is on, the
 * device's last known location is reverse-geocoded on a background thread, and the result is
 * posted back to the UI thread to fill the inputs. getFieldData serializes the inputs and the
 * lowercased country code into a keyed JSON fragment.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.core.forms.utils.LocalizedCountries
import com.obvizo.v2.data.Settings
import com.obvizo.v2.modules.geoloc.GBGeolocModuleManager
import com.obvizo.v2.modules.geoloc.interfaces.IGeolocModuleInterface

import kotlinx.android.synthetic.main.gb_mat_field_address.view.*

import java.util.Locale

/**
 * Field for "Address".
 */
class GBMatFieldAddress : GBMatFieldCommon {

    /**
     * Log tag for the geocoding and permission errors reported in autoFillFields.
     */
    var TAG = "GBMatFieldAddress"
    /**
     * Created in generateSpinnerElements during initField; the country code lookup and
     * fillFieldsWithAddress both read it, so they need initField to have run first.
     */
    var mAdapter: FormsDrowpdownCustomAdapter? = null

    /**
     * Inflate the field layout
     */
    init {
        // Attaches the layout to this view, so the synthetic view_field_* references in the
        // methods below resolve to its children.
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_address, this, true)
    }
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * super.initField runs first because the styling, RTL, required and instruction members read
     * below are used by every later step. setupLayoutDirection runs last, after all inputs exist
     * and are styled.
     */
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        customizeAllAddressFields(sectionId, fieldId)

        initInputValidators()

        // The placeholder is fetched twice, once to test it and once to display it; the top label
        // stays hidden when that string is not valid.
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))) {
            view_field_top_placeholder.setTextSize(mFieldTextSize)
            view_field_top_placeholder.setTextColor(mFieldTextColor)
            view_field_top_placeholder.setTypeface(mFieldTextTypeface)
            view_field_top_placeholder.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))
            view_field_top_placeholder.visibility = View.VISIBLE
            view_field_top_placeholder.gravity = if(mIsRtl) Gravity.END else Gravity.START
        }

        // Geoloc feature
        if (Settings.getGbsettingsSectionsFieldsAutocompletiongeoloc(sectionId, fieldId)) {
            // The geolocation button and the silent auto-fill are skipped entirely when no
            // Geocoder backend is present on the device.
            if (Geocoder.isPresent()) {
                // Set the icon color from the settings
                val colorGeoloc: Int = Settings.getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(sectionId, fieldId)

                // Generate icon image
                val icon: Drawable = UiUtils.createColoredDrawable(
                    DataManager.getVectorDrawableFromResource(bpm.sushibox.R.drawable.maps_point_icon),
                    colorGeoloc
                )

                // Set the icon on the leftmost or the rightmost indicator of the field,
                // depending on the layout direction

                val listener = OnClickListener {
                    // A tap passes true so failures are reported to the user, unlike the silent
                    // attempt made once during initField.
                    autoFillFields(true)
                }

                // The icon goes on the trailing side of the first address line: left in
                // right-to-left layouts, right otherwise.
                if (mIsRtl) {
                    view_field_address_edittext.leftIndicator.icon = icon
                    view_field_address_edittext.leftIndicator.setOnClickListener(listener)
                } else {
                    view_field_address_edittext.rightIndicator.icon = icon
                    view_field_address_edittext.rightIndicator.setOnClickListener(listener)
                }

                // Automatically fill fields
                autoFillFields(false)
            }
        }

        // Instructions
        if (Utils.isStringValid(mInstructions)) {
            view_field_instructions.setTextSize(mFieldSubtitleSize)
            view_field_instructions.setTextColor(mFieldSubtitleColor)
            view_field_instructions.setTypeface(mFieldSubtitleTypeface)
            view_field_instructions.text = mInstructions
            view_field_instructions.visibility = View.VISIBLE
            view_field_instructions.gravity = if(mIsRtl) Gravity.END else Gravity.START
        }
        setupLayoutDirection()
    }

    /**
     * Applies the same font, border and text colours, hint and single-line mode to each text
     * input. It then styles the country dropdown and fills its entries.
     */
    private fun customizeAllAddressFields(sectionId: String?, fieldId: String?) {

        // Address line 1
        view_field_address_edittext.initDefaultMaterialTextFont()
        view_field_address_edittext.setColors(
            GBUIColor(mFieldBorderColor),
            GBUIColor(mFieldInsideTextColor)
        )
        view_field_address_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_address_edittext.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress(sectionId, fieldId))
        view_field_address_edittext.editText.isSingleLine = true

        // Address line 2
        view_field_address2_edittext.initDefaultMaterialTextFont()
        view_field_address2_edittext.setColors(
            GBUIColor(mFieldBorderColor),
            GBUIColor(mFieldInsideTextColor)
        )
        view_field_address2_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_address2_edittext.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress2(sectionId, fieldId))
        view_field_address2_edittext.editText.isSingleLine = true

        // City
        view_field_city_edittext.initDefaultMaterialTextFont()
        view_field_city_edittext.setColors(
            GBUIColor(mFieldBorderColor),
            GBUIColor(mFieldInsideTextColor)
        )
        view_field_city_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_city_edittext.setHint(Settings.getGbsettingsSectionsFieldsPlaceholdercity(sectionId, fieldId))
        view_field_city_edittext.editText.isSingleLine = true

        // State
        view_field_state_edittext.initDefaultMaterialTextFont()
        view_field_state_edittext.setColors(
            GBUIColor(mFieldBorderColor),
            GBUIColor(mFieldInsideTextColor)
        )
        view_field_state_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_state_edittext.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderstate(sectionId, fieldId))
        view_field_state_edittext.editText.isSingleLine = true

        // Postal code
        view_field_postal_edittext.initDefaultMaterialTextFont()
        view_field_postal_edittext.setColors(
            GBUIColor(mFieldBorderColor),
            GBUIColor(mFieldInsideTextColor)
        )
        view_field_postal_edittext.editText.setTextColor(mFieldInsideTextColor)
        view_field_postal_edittext.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderzipcode(sectionId, fieldId))
        view_field_postal_edittext.editText.isSingleLine = true

        // Country
        view_field_country_spinner.background = FormFactory.createFieldBackground(context, 0, mFieldBorderColor, true)
        // Sets a minimum height here, and the pre-draw listener below also pins the exact height
        // once layout params exist.
        view_field_country_spinner.minimumHeight = resources.getDimensionPixelSize(bpm.sushibox.R.dimen.gb_edittext_hint_height)
        generateSpinnerElements(sectionId, fieldId)

        // Runs once, just before the first draw, when the spinner's layout params are available to
        // modify.
        view_field_country_spinner.viewTreeObserver.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener{
            override fun onPreDraw(): Boolean {
                // Removing the listener first keeps the height reset from repeating on every later
                // frame.
                view_field_country_spinner.viewTreeObserver.removeOnPreDrawListener(this)
                val params: ViewGroup.LayoutParams = view_field_country_spinner.layoutParams
                params.height = resources.getDimensionPixelSize(bpm.sushibox.R.dimen.gb_edittext_hint_height)
                view_field_country_spinner.layoutParams = params
                // Returning true lets the pending draw go ahead with the new height.
                return true
            }

        })
    }

    /**
     * Only the text inputs receive the direction flag; the country spinner takes it through its
     * adapter instead.
     */
    private fun setupLayoutDirection() {
        view_field_address_edittext.setRTL(mIsRtl)
        view_field_address2_edittext.setRTL(mIsRtl)
        view_field_city_edittext.setRTL(mIsRtl)
        view_field_state_edittext.setRTL(mIsRtl)
        view_field_postal_edittext.setRTL(mIsRtl)

    }

    private fun initInputValidators() {
        // Check if it is required
        if (mIsRequired) {
            view_field_address_edittext.inputValidators.add(GBNotEmptyInputValidator())
            view_field_city_edittext.inputValidators.add(GBNotEmptyInputValidator())
            view_field_state_edittext.inputValidators.add(GBNotEmptyInputValidator())
            view_field_postal_edittext.inputValidators.add(GBNotEmptyInputValidator())
        }
    }

    /**
     * Method to add the spinner elements and select the default country.
     */
    private fun generateSpinnerElements(sectionId: String?, fieldId: String?) {

        // Entries are the sorted localized country names, so selection and lookup work by display
        // name rather than by code.
        mAdapter = FormsDrowpdownCustomAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            LocalizedCountries.getInstance().countryNamesSorted,
            mFieldInsideTextColor,
            16,
            null,
            true,
            mIsRtl)

        view_field_country_spinner.adapter = mAdapter

        // Turns the configured country code into a display name in the device language. For
        // example "FR" with an English default locale gives "France", which is then looked up in
        // the adapter by exact string.
        val locale = Locale("", Settings.getGbsettingsSectionsFieldsDefaultcountry(sectionId, fieldId))
        val defaultCountryName: String = locale.getDisplayCountry(Locale.getDefault())
        val spinnerPosition: Int = mAdapter?.getPosition(defaultCountryName)!!
        // getPosition returns -1 when the name is not in the list, in which case the spinner keeps
        // its default selection.
        if (spinnerPosition > -1 && spinnerPosition < view_field_country_spinner.count) {
            view_field_country_spinner.setSelection(spinnerPosition)
        }
    }

    /**
     * Get the current selected country name, then convert it to code to send it.
     */
    private fun getCountryCodeFromSelectedDropdown(): String {
        // Reads the name at the current spinner position and maps it back to a code through the
        // same LocalizedCountries instance that supplied the names.
        val countryNameSelected: String? = mAdapter?.getItem(view_field_country_spinner.selectedItemPosition)
        val countryCode: String = LocalizedCountries.getInstance().getCodeByCountryName(countryNameSelected)
        // The code is sent in lower case, e.g. "FR" becomes "fr".
        return countryCode.toLowerCase()
    }

    /**
     * Method responsible for filling all fields associated with the AddressField automatically
     * by using the user geolocation
     */
    private fun autoFillFields(showErrorMessageIfFailed: Boolean) {
        // Only cached fixes are read: GPS first, then network. No fresh location update is
        // requested, so a device with no recent fix ends in the null branch.
        val locationManager = GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var location: Location? = null

        try {
            // Throws SecurityException without location permission, which is handled by the outer
            // catch.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

            // If location is null, try to get network location
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            // If location is still null, show an error
            if (location == null) {
                // The silent init-time call returns quietly when no fix is cached.
                if (showErrorMessageIfFailed) {
                    showErrorMessage()
                }
                return
            }

            // Create geocoder object to get address data
            val geoCoder = Geocoder(GBApplication.getAppContext())
            // A non-null copy is captured so the background thread reads a stable value instead of
            // the mutable var.
            val foundLocation: Location = location
            // getFromLocation blocks on lookup, so it runs off the UI thread; at most one address
            // is requested.
            Thread {
                try {
                    val addresses: List<Address> = geoCoder.getFromLocation(
                        foundLocation.latitude,
                        foundLocation.longitude,
                        1
                    )

                    // post moves the result back to the view's UI thread before touching the
                    // inputs. The empty-result toast here is shown whatever
                    // showErrorMessageIfFailed was.
                    post {
                        // Check if the geocoder found something
                        if (addresses.isNotEmpty() && addresses[0] != null) {
                            // Only the first (and only requested) address is used.
                            fillFieldsWithAddress(addresses[0])
                        } else {
                            showErrorMessage()
                        }
                    }

                } catch (ex: Exception) {
                    // Any geocoding failure is logged and turned into the same toast on the UI
                    // thread.
                    GBLog.e(TAG, "Error while using geocoding", ex)
                    post { showErrorMessage() }
                }
            }.start()

        } catch (ex: SecurityException) {
            // A permission failure shows the geolocation module's permission toast only for a user
            // tap and only when that module is activated.
            GBLog.e(TAG, "Location permission not granted")
            if (showErrorMessageIfFailed) {
                if (GBGeolocModuleManager.getInstance().isModuleActivated) {
                    (GBGeolocModuleManager.getInstance().bridgeImplementation as IGeolocModuleInterface).showToastForLocationPermission()
                }
            }
        }
    }

    /**
     * Overwrites both address lines, city, state and postal code with the address parts, including
     * nulls, so a missing part replaces any text already typed.
     */
    fun fillFieldsWithAddress(address: Address?) {
        view_field_address_edittext.setText(address?.getAddressLine(0))
        view_field_address2_edittext.setText(address?.getAddressLine(1))
        view_field_city_edittext.setText(address?.locality)
        view_field_state_edittext.setText(address?.adminArea)
        view_field_postal_edittext.setText(address?.postalCode)

        // Set the correct index to the spinner
        val spinnerPosition: Int = mAdapter?.getPosition(address?.countryName)!!
        // The geocoder's country name must exactly match an adapter entry; otherwise the current
        // country selection is kept.
        if (spinnerPosition > -1 && spinnerPosition < view_field_country_spinner.count) {
            view_field_country_spinner.setSelection(spinnerPosition)
        }
    }

    /**
     * Shows the localized activate-geolocation message as a short toast.
     */
    fun showErrorMessage() {
        Toast.makeText(context, Languages.getActivateGeolocation(), Toast.LENGTH_SHORT).show()
    }

    /**
     * Reassigns each text input its own current text, leaving the content unchanged; the country
     * selection is not touched.
     */
    override fun refreshDisplayedContent() {
        view_field_address_edittext.setText(view_field_address_edittext.text)
        view_field_address2_edittext.setText(view_field_address2_edittext.text)
        view_field_city_edittext.setText(view_field_city_edittext.text)
        view_field_state_edittext.setText(view_field_state_edittext.text)
        view_field_postal_edittext.setText(view_field_postal_edittext.text)
    }

    override fun isFieldFilled(): Boolean {
        val isFilled = Utils.isStringValid(view_field_address_edittext.text) &&
                Utils.isStringValid(view_field_city_edittext.text) &&
                Utils.isStringValid(view_field_state_edittext.text) &&
                Utils.isStringValid(view_field_postal_edittext.text)
        return isFilled
    }

    /**
     * Clears only the text inputs; the country dropdown keeps its selection.
     */
    override fun cleanField() {
        view_field_address_edittext.clearText()
        view_field_address2_edittext.clearText()
        view_field_city_edittext.clearText()
        view_field_state_edittext.clearText()
        view_field_postal_edittext.clearText()
    }

    /**
     * Shakes the whole field, then asks every text input, including the optional second line, to
     * show its error state.
     */
    override fun animateFieldError() {
        processErrorTranslateAnimationWithView(this)

        view_field_address_edittext.processFieldError()
        view_field_address2_edittext.processFieldError()
        view_field_city_edittext.processFieldError()
        view_field_state_edittext.processFieldError()
        view_field_postal_edittext.processFieldError()
    }

    /**
     * The country comes from the dropdown selection as a lowercased code, not from text input.
     */
    override fun getFieldData(): String? {
        return formatToJson(
            view_field_address_edittext.text,
            view_field_address2_edittext.text,
            view_field_city_edittext.text,
            view_field_state_edittext.text,
            view_field_postal_edittext.text,
            getCountryCodeFromSelectedDropdown())
    }

    /**
     * Produces a key-value fragment without outer braces, such as
     * "id":{"address":"...",...,"country":"fr"}, for the caller to embed in a larger object.
     */
    fun formatToJson(
        address: String, address2: String, city: String,
        state: String, zipCode: String, country: String
    ): String {
        var json = ""
        val aLineSeparator = ","
        // mId is written without passing through cleanQuotes, unlike the values.
        json += "\"" + mId + "\":{"
        json += getKeyValueJsonFormatted("address", address) + aLineSeparator
        json += getKeyValueJsonFormatted("address2", address2) + aLineSeparator
        json += getKeyValueJsonFormatted("city", city) + aLineSeparator
        json += getKeyValueJsonFormatted("state", state) + aLineSeparator
        json += getKeyValueJsonFormatted("zipCode", zipCode) + aLineSeparator
        // The last pair has no trailing separator so the object closes cleanly.
        json += getKeyValueJsonFormatted("country", country)
        json += "}"
        return json
    }

    /**
     * Only the value goes through cleanQuotes; the key is inserted as given.
     */
    fun getKeyValueJsonFormatted(key: String, value: String): String {
        return "\"" + key + "\":\"" + cleanQuotes(value) + "\""
    }

    /**
     * Always passes; this field relies on the per-input validators instead of a regex.
     */
    override fun isRegexOK(): Boolean {
        return true
    }
}
