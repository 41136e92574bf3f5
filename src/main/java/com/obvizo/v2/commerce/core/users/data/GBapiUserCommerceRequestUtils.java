/*
 * Builds the URLs and request bodies for the account and commerce API calls. URL methods fill
 * their templates with Settings.getWebzineid() and, for per-user routes, the current user id from
 * GBAppUser, both read at call time. Body methods return a JSONObject, or a string map for the
 * token refresh. A JSONException during building is swallowed, and the object comes back with
 * whatever fields were added before it.
 */
package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GBapiUserCommerceRequestUtils {

	public static String getLoginUrl(){
		// Only the webzine id goes into the path, so no user id is needed before login.
		return String.format("https://accounts.service.example/userapi/v2/%s/user/login", Settings.getWebzineid());
	}

	public static JSONObject getJsonParamsForLogin(String email, String password){
		JSONObject json = new JSONObject();
		try {
			json.put("email", email);
			json.put("password", password);
		} catch (JSONException e) {}
		return json;
	}
	
	
	public static String getRegisterUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/customer/register", Settings.getWebzineid());
	}


	public static JSONObject getJsonParamsForRegister(String email, String password){
		JSONObject json = new JSONObject();
		try {
			json.put("email", email);
			json.put("password", password);
			// accept_terms is sent as true on every registration; there is no parameter to send
			// false.
			json.put("accept_terms", true);
		} catch (JSONException e) {}
		return json;
	} 
	
	
	public static String getRefreshTokenUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/refresh", Settings.getWebzineid());
	}
	

	/**
	 * Returns a string map rather than JSON, the type taken by the Map-parameter get overloads of
	 * AuthJWTRequests.
	 */
	public static Map<String, String> getHttpParamsForRefreshToken(String email, String token){
		Map<String, String> params = new HashMap<>();
		params.put("email", email);
		params.put("token", token);
		return params;
	} 
	
	
	public static String getUpdatePushTokenUrl(){
		// Reads the user id from GBAppUser when called, so the URL has to be built after the
		// current user is set.
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/communication/", Settings.getWebzineid(), GBAppUser.instance().getUserId());
	}


	public static JSONObject getJsonParamsForUpdatePushToken(String token){
		JSONObject json = new JSONObject();
		try {
			// comtype is fixed to ANDROID; value carries the push token.
			json.put("comtype","ANDROID");
			json.put("value", token);
		} catch (JSONException e) {}
		return json;
	}


	public static String getLogoutUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/expiredtoken", Settings.getWebzineid());
	}

	
	public static JSONObject getJsonParamsForLogout(String email, String token){
		JSONObject json = new JSONObject();
		try {
			json.put("email",email);
			json.put("token", token);
		} catch (JSONException e) {}
		return json;
	}
	
	
	public static String getUpdateUserUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}


	/**
	 * params can be null 
	 * */
	public static JSONObject getJsonParamsForUpdateInfos(String firstname, String lastname, String email, String phone, Calendar birthday){
		// Sends only the changes against the stored customer: each field goes in only when it is
		// valid and differs. For example, an unchanged firstname, lastname "Lee" and a null phone
		// give {"newphone":"","customer":{"last_name":"Lee"}}.
		GBCustomer currentCustomer = GBAppUser.instance().getCustomer();
		
		JSONObject customerJson = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			if(Utils.isStringValid(firstname) && !firstname.contentEquals(currentCustomer.getFirstName()) )
				customerJson.put("first_name", firstname);
			
			if(Utils.isStringValid(lastname) && !lastname.contentEquals(currentCustomer.getLastName()) )
				customerJson.put("last_name", lastname);
			
			// A null phone is sent as an empty newphone, unlike the other fields, where null means
			// no change. A non-null phone equal to the stored one is left out.
			if(phone == null)
				json.put("newphone", "");
			else if(!phone.contentEquals(currentCustomer.getPhone()) )
				json.put("newphone", phone);
			
			// email sits at the top level, while names and birthday go in the nested customer
			// object.
			if(Utils.isStringValid(email) && !email.contentEquals( currentCustomer.getEmail()) )
				json.put("email", email);
			
			if(birthday != null){
				// Compared in the API format, so only a different calendar day is sent, whatever
				// time of day the Calendar holds.
				String bdayFormated = formatCalendarToApi(birthday);
				if(Utils.isStringValid(bdayFormated) && !bdayFormated.contentEquals(currentCustomer.getBday()) )
					customerJson.put("bday", bdayFormated);
			}
			
			// The customer key is left out when none of its fields changed. A call with no
			// differences and a matching non-null phone therefore gives an empty object.
			if(customerJson.length() != 0)
				json.put("customer", customerJson);
			
		} catch (JSONException e) {}

		return json;
	}
	
	public static String getUpdateCustomerUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/customer", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}
	
	public static JSONObject getJsonParamsForUpdateDefaultAddress(String id_address, boolean isBilling){
		JSONObject json = new JSONObject();
		try{
			// Integer.valueOf sends the id as a number, e.g. "12" with isBilling true gives
			// {"default_billing_address":12}. A non-numeric id throws NumberFormatException, which
			// the wider Exception catch turns into an empty object.
			json.put(isBilling?"default_billing_address":"default_shipping_address", Integer.valueOf(id_address));
		} catch (Exception e) {}
		return json;
	}
	
	public static String getGetUserUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}

	public static String getSendForgotMailUrl(){
		return String.format("https://store.service.example/commerceapi/v1.3/mail/%s/mail/pwdreset/", Settings.getWebzineid());
	}

	public static JSONObject getJsonParamsForSendForgotMailUrl(String email){
		JSONObject json = new JSONObject();
		try{
			// An invalid email leaves the body empty instead of sending a blank field.
			if(Utils.isStringValid(email))
				json.put("email", email);
		} catch (JSONException e) {}
		return json;
	}
	
	public static String getPasswordChangeUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/pwdchange", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}
	
	/**
	 * Takes the user id as an argument instead of reading GBAppUser, so no current user is needed.
	 */
	public static String getResetPasswordUrl(String id_user){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/pwdreset", Settings.getWebzineid(),id_user);
	}
	
	
	public static JSONObject getJsonParamsForPasswordChange(String currentPassword, String newPassword){
		JSONObject json = new JSONObject();
		try{
			// Each password is added only when valid, so an empty one drops its key instead of
			// sending a blank.
			if(Utils.isStringValid(currentPassword))
				json.put("oldpwd", currentPassword);
			if(Utils.isStringValid(newPassword))
				json.put("newpwd", newPassword);
		} catch (JSONException e) {}
		return json;
	}
	

	public static String getAddressUrl(String addressID){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/address/%s/", Settings.getWebzineid(),GBAppUser.instance().getUserId(), addressID);
	}
	
	/**
	 * The body has no fields; the address is named only by the id in getAddressUrl.
	 */
	public static JSONObject getJsonParamsForDeleteAddress(){
		return new JSONObject();
	}
	
	
	/**
	 * Gives a four-digit year, two-digit month and two-digit day joined by hyphens; the quoted
	 * hyphens are literals.
	 */
	private static String formatCalendarToApi(Calendar cal){
		// Latin digits whatever the device locale, as the API reads them.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy'-'MM'-'dd", Locale.US);
		return formatter.format(cal.getTime());
	}
	
	public static String getAddAddressUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/address/", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}
	

	public static JSONObject getJsonParamsForAddAdress(String firstname, String lastname, String company, String vatnumber, String street, String streetExtra, String postcode, String city, String country, String state, boolean isShipping){
		// Every key is always present, and a value that fails Utils.isStringValid is sent as an
		// empty string. Some keys differ from the parameter names: postcode becomes zipcode,
		// streetExtra becomes extra and vatnumber becomes vat_number.
		JSONObject json = new JSONObject();
		try{
			json.put("is_shipping", isShipping);
			json.put("first_name", Utils.isStringValid(firstname)?firstname:"");
			json.put("last_name", Utils.isStringValid(lastname)?lastname:"");
			json.put("street", Utils.isStringValid(street)?street:"");
			
			json.put("city", Utils.isStringValid(city)?city:"");
			json.put("zipcode", Utils.isStringValid(postcode)?postcode:"");
			json.put("state", Utils.isStringValid(state)?state:"");
			json.put("country", Utils.isStringValid(country)?country:"");
			json.put("extra", Utils.isStringValid(streetExtra)?streetExtra:"");
			json.put("company", Utils.isStringValid(company)?company:"");
			json.put("vat_number", Utils.isStringValid(vatnumber)?vatnumber:"");
			
		} catch (JSONException e) {}
		return json;
	}

	public static String getCardsListUrl(){
        return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/sca/cardsList", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}
	
	public static String getSetDefaultCardUrl(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/sca/setDefaultCard", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}
	
	public static JSONObject getJsonParamsForSetDefaultCard(String card_id){
		JSONObject json = new JSONObject();
		try{
			// card_id is put as given, with no validity check, unlike most other bodies here.
			json.put("card_id", card_id );
		} catch (JSONException e) {}
		return json;
	}	
	
	public static String getDeleteCardUrl(String card_id){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/sca/deleteCard/%s", Settings.getWebzineid(),GBAppUser.instance().getUserId(), card_id);
	}	
	
	public static String getSetupIntent(){
		return String.format("https://accounts.service.example/userapi/v2/%s/user/%s/cb/setup_intent/", Settings.getWebzineid(),GBAppUser.instance().getUserId());
	}

	public static String getRefreshTokenAnonymUrl(){
		return String.format("https://store.service.example/commerceapi/v1.3/front/auth/%s/recognize/", Settings.getWebzineid());
	}

	/**
	 * Carries the device id as JWT-Uuid, the same header JWTokenManager adds when no valid user is
	 * set.
	 */
	public static Map<String,String> getRefreshTokenAnonymHeaders(){
		Map<String,String> headers = new HashMap<>();
		headers.put("JWT-Uuid", StatsManager.getInstance().getDeviceUdid());
		return headers;
	}


}
