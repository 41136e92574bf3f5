/*
 * Translates between country names, country codes and region codes by searching a nullable list of
 * GBGeoRegion entries in order. Each lookup stops at the first exact, case-sensitive match, and a
 * null list gives the miss value.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

object ShippingUtils {
    /**
     * Returns the code of the first region whose name matches, or an empty string when the list is
     * null or nothing matches.
     */
    fun getCountryCodeByName(geoRegions: List<GBGeoRegion>?, countryName: String): String {
        geoRegions?.let {
            for (region in it) {
                if (region.countryName!!.contentEquals(countryName)) {
                    return region.countryCode
                }
            }
        }

        return ""
    }

    fun getCountryNameByCode(geoRegions: List<GBGeoRegion>?, countryCode: String): String {
        geoRegions?.let {
            for (region in it) {
                if (region.countryCode!!.contentEquals(countryCode)) {
                    return region.countryName
                }
            }
        }

        return ""
    }

    /**
     * Keeps list order and duplicates, and a null list gives an empty list.
     */
    fun getCountriesNameList(geoRegions: List<GBGeoRegion>?): List<String> {
        val result = mutableListOf<String>()

        geoRegions?.let {
            for (region in it) {
                result += region.countryName
            }
        }

        return result
    }

    fun getGeoRegionFromCountryCode(geoRegions: List<GBGeoRegion>?, countryCode: String): GBGeoRegion? {
        geoRegions?.let {
            for (region in it) {
                if (region.countryCode!!.contentEquals(countryCode)) {
                    return region
                }
            }
        }

        return null
    }

    /**
     * Returns the position of the first region with a matching regionCode, for example 2 when the
     * third entry matches, and -1 when nothing matches or the list is null.
     */
    fun getIndexOfStateCode(geoRegions: List<GBGeoRegion>?, stateCode: String): Int {
        geoRegions?.let {
            for (region in it) {
                if (region.regionCode!!.contentEquals(stateCode)) {
                    return geoRegions.indexOf(region)
                }
            }
        }
        return -1
    }
}
