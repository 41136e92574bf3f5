/*
 * Builds the commerce API URLs for geo and shipping lookups by formatting identifiers into fixed
 * path templates; the shipping countries URL takes its identifier from Settings rather than from a
 * parameter.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.data.Settings;

public class GeoAPIUtils {


	static String getRegionsUrl(String id) {

		String url = String.format("https://shop-backend.example/commerceapi/v1.3/front/geo/regions/%s/", id);

		return url;
	}


	static String getShippingCountriesUrl() {

		String url = String.format("https://shop-backend.example/commerceapi/v1.3/front/shipping/countries/%s/", Settings.getWebzineid());

		return url;
	}


	static String getShippingRegionFromCountryZipcodeUrl (String countryId, String zipCode) {

		String url = String.format("https://shop-backend.example/commerceapi/v1.3/front/geo/regions/%s/%s/", countryId, zipCode);

		return url;
	}

}
