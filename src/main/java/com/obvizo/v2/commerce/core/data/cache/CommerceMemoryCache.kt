/*
 * Holds an in-memory country list and the time it was last saved, so callers can reuse it until it
 * is old enough to fetch again.
 */
package com.obvizo.v2.commerce.core.data.cache

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

import java.util.ArrayList

object CommerceMemoryCache {

    private var mSavedCountries: ArrayList<GBGeoRegion> = ArrayList()
    private var mCountriesSaveTime: Long = 0

    fun saveCountries(countries: List<GBGeoRegion>) {
        mSavedCountries.clear()
        mSavedCountries.addAll(countries)

        mCountriesSaveTime = System.currentTimeMillis()
    }

    val savedCountries: List<GBGeoRegion>
        get() = mSavedCountries

    fun clearCountriesCache() : List<GBGeoRegion> {
        mSavedCountries.clear()
        return mSavedCountries
    }

    fun shouldUpdateCountriesList(): Boolean {

        val currentTimeStamp = System.currentTimeMillis()

        // The window is 1000*60*2 = 120000 ms; if the list was saved at 5000, this returns true
        // from 125000 on, and the initial 0 makes the first check true.
        return if ((currentTimeStamp) >= (mCountriesSaveTime + 1000 * 60 * 2)) {
            true
        } else false

    }

}
