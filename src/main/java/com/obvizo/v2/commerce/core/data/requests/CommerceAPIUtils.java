/*
 * Builds URLs of the commerce and payment services from the base URLs in Settings and
 * CommonConstants, and decides whether a URL is a payment redirection callback.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;

import java.util.List;

public class CommerceAPIUtils {

	static String getPaymentApiAvailableServicesUrl()
	{
		// The webzine id fills the %s that follows the commerce base URL.
		return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/payment/%s/availableServices/", Settings.getWebzineid());
	}
	
	public static String getListOfOrdersUrl(int pageNumber, int totalOrderPerPage) {
		// Lists the logged-in user's orders one page at a time, with the page number and the page
		// size as query parameters.
		return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/checkout/%s/orders/%s/?page=%s&per_page=%s",
				Settings.getWebzineid(), GBAppUser.instance().getUserId(), pageNumber, totalOrderPerPage);
	}
	
	public static String getOrderDetailsUrl(String orderId) {
		return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + "/commerceapi/v1.3/front/checkout/%s/orders/%s/order/%s/",
		Settings.getWebzineid(), GBAppUser.instance().getUserId(), orderId);
	}
	
	/**
	 * Unlike the other commerce URLs here, the aggregator passes true to getCommerceApiBaseUrl.
	 */
	static String getAggregatorUrl() {
		return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + "/commerceapi/v1.3/front/%s/aggregate/", Settings.getWebzineid());
	}	

	public static String getCommercePaymentBaseUrl()
	{
        return ((CommonConstants.APP_DOMAIN.startsWith("http")) ? "" : "https://") + CommonConstants.APP_DOMAIN + "/payment";
	}

	public static String getCommerceSecondaryPaymentBaseUrl() {
		return ((CommonConstants.SECONDARY_APP_DOMAIN.startsWith("http")) ? "" : "https://") + CommonConstants.SECONDARY_APP_DOMAIN + "/payment";
	}
	
	/**
	 * Returns true as soon as the URL starts with any variant from GBLinksManager, checked in
	 * order: payment base, secondary payment base, then white-label CDN, mobile and base URLs. A
	 * null or invalid URL returns false.
	 */
	public static boolean isRedirectionUrlCallback(String url)
	{
	    if(Utils.isStringValid(url))
	    {
    		List<String> baseUrls = GBLinksManager.getAllVersionsOfBaseUrl(getCommercePaymentBaseUrl());
    		for(String baseUrl : baseUrls)
    		{
    			if(url.startsWith(baseUrl))
    			{
    				return true;
    			}
    		}
    		
    		List<String> secondBaseUrls = GBLinksManager.getAllVersionsOfBaseUrl(getCommerceSecondaryPaymentBaseUrl());
    		for(String baseUrl : secondBaseUrls)
    		{
    			if(url.startsWith(baseUrl))
    			{
    				return true;
    			}
    		}
    		
			List<String> wlCdnUrls = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getWhiteLabelCDN());
			for (String baseUrl : wlCdnUrls) {
				// These Settings URLs carry no payment path, so "/payment" is added after each
				// variant before matching.
				if (url.startsWith(baseUrl + "/payment")) {
					return true;
				}
			}
    		
    		List<String> mobileUrls = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getMobileUrl());
    		for(String baseUrl : mobileUrls)
    		{
    			if(url.startsWith(baseUrl + "/payment"))
    			{
    				return true;
    			}
    		}
    		
    		List<String> cdnUrls = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getBaseUrl());
    		for(String baseUrl : cdnUrls)
    		{
    			if(url.startsWith(baseUrl + "/payment"))
    			{
    				return true;
    			}
    		}
	    }
		return false;
	}
}
