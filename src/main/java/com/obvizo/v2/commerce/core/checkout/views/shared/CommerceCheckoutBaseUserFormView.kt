/*
 * Base view for the checkout address form: it loads shipping countries and the selected country's
 * states through GeoAPIManager, and guesses the state from a zipcode as it is typed.
 * generateCountriesElements and requestStatesForSelectedDropdown start requests, and
 * onRequestResponse posts the results to mCountriesLiveData or mStatesLiveData. The country code
 * comes from the country dropdown's displayed name, looked up in the loaded countries list, so
 * states and zipcode lookups need the countries list first. Zipcode edits go through a debounced
 * main-thread handler and end in mAutoDetectedStateLiveData. The inflated layout must contain the
 * country and state dropdown ids these methods look up.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.AddressStateGuesser
import com.obvizo.v2.commerce.core.data.requests.GeoAPIManager
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.users.data.GBCustomerAddress

import java.util.Collections

open class CommerceCheckoutBaseUserFormView : RelativeLayout, GeoAPIManager.GeoAPIManagerListener {
    lateinit var mViewModel: CommerceCheckoutViewModel
    lateinit var mOrderLiveData: MutableLiveData<GBOrder>
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress>
    /**
     * States for the selected country, sorted by region name; an empty list when the request
     * returned null.
     */
    var mStatesLiveData: MutableLiveData<List<GBGeoRegion>> = MutableLiveData()
    var mCountriesLiveData : MutableLiveData<List<GBGeoRegion>> = MutableLiveData()
    var mAutoDetectedStateLiveData : MutableLiveData<String> = MutableLiveData()
    val mUpdateDelayHandler = Handler()
    /**
     * Created on first use in autoDetectState and kept, so each new zipcode edit can cancel the
     * lookup still waiting.
     */
    private var mHandler: Handler? = null

    constructor(context: Context?) : super(context){
        mStatesLiveData = MutableLiveData()
        mCountriesLiveData = MutableLiveData()
        mAutoDetectedStateLiveData = MutableLiveData()
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        mStatesLiveData = MutableLiveData()
        mCountriesLiveData = MutableLiveData()
        mAutoDetectedStateLiveData = MutableLiveData()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle){
        mStatesLiveData = MutableLiveData()
        mCountriesLiveData = MutableLiveData()
        mAutoDetectedStateLiveData = MutableLiveData()
    }

    /**
     * A null result is posted as an empty list, so observers still get a value. postValue lets
     * this callback run on any thread.
     */
    override fun onRequestResponse(geoRegions: List<GBGeoRegion?>?, isCountries: Boolean) {
        if (geoRegions != null) {
            if (isCountries) {
                mCountriesLiveData.postValue(geoRegions as List<GBGeoRegion>?)
            } else {
                // Sorts a copy, so the caller's list keeps its own order.
                val list = ArrayList(geoRegions)
                Collections.sort(list, GBGeoRegion.RegionNameComparator())
                mStatesLiveData.postValue(list as List<GBGeoRegion>?)
            }
        } else {
            if (isCountries) {
                mCountriesLiveData.postValue(ArrayList())
            } else {
                mStatesLiveData.postValue(ArrayList())
            }
        }
    }



    fun generateCountriesElements(){
        GeoAPIManager.instance().getShippingCountries(this)
    }

    fun requestStatesForSelectedDropdown(){
        // The code is read now, so the countries list must already be in mCountriesLiveData for
        // the dropdown name to resolve.
        GeoAPIManager.instance().getStates(this, getCountryCodeFromSelectedDropdown())
    }

    fun getCountryCodeFromSelectedDropdown() =  ShippingUtils.getCountryCodeByName(mCountriesLiveData.value, findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).fieldData)

    fun onTextWatchForAutocompletion() : TextWatcher{
        return object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            /**
             * Runs on every keystroke. Each call restarts the debounce in autoDetectState.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val zipcode = s.toString()
                autoDetectState(zipcode)
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    // Rows before the first region: the blank row the state dropdown shows until a state is picked
    protected fun stateEmptyRows(): Int {
        return if (findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field).hasEmptyDefaultValue()) 1 else 0
    }

    companion object{
        private val TIME_BETWEEN_STATE_UPDATES = 500L
        val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    // Debounces the state lookup while the zipcode is being typed
    fun autoDetectState(zipcode: String) {
        if (mHandler == null) {mHandler = Handler(Looper.getMainLooper())}
        // Drops any lookup still pending. If "9", "90" and "902" are typed less than 500 ms apart,
        // only "902" is looked up, 500 ms after the last key.
        mHandler!!.removeCallbacksAndMessages(null)
        mHandler!!.postDelayed(object : Runnable {
            override fun run() {
                // The country is read when the delay ends, not when the key was typed, so a
                // country changed during the wait is the one used.
                val countrycode = getCountryCodeFromSelectedDropdown()
                // Countries the guesser handles itself get a state at once. The others go to the
                // asynchronous lookup below.
                if (AddressStateGuesser.isLocallyDetected(countrycode)) {
                    val state = AddressStateGuesser.getState(countrycode, zipcode)
                    mAutoDetectedStateLiveData.postValue(state)
                } else {
                    val country: GBGeoRegion? = ShippingUtils.getGeoRegionFromCountryCode(mCountriesLiveData.value, countrycode)
                    // No lookup for an unknown country or one without regions. Nothing is posted
                    // then, so observers keep the last state.
                    if (country != null && country.nbRegions > 0) {
                        AddressStateGuesser.getShippingStateFromCountryZipcode(countrycode, zipcode, object : AddressStateGuesser.ShippingStateListener {
                            override fun onStateFound(s: String?) {
                                mAutoDetectedStateLiveData.postValue(s)
                            }
                        })
                    }
                }
            }
        }, TIME_BETWEEN_STATE_UPDATES)
    }
}
