/*
 * Sends the checkout requests of the commerce API: it creates, patches and deletes an order,
 * recovers an order's bag and registers a customer. Each order method builds its JSON body on the
 * caller's thread, then submits a DownloadRunnable to the shared GBThreadPoolExecutor. That
 * runnable sends the authenticated request through AuthJWTRequests, fills a CommerceAPIResponse
 * with handleAPIResponse and passes it to the listener from inside run(). postOrder and
 * recreateOrder call each other, so a failed create that names an existing order deletes that
 * order and posts again. Registration goes through the commerce user manager instead, and its
 * callback is kept in a static field.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.Settings;

import java.util.TimeZone;

import org.json.JSONObject;

public class CheckoutAPIManager {

	private static final String TAG = "CheckoutAPIManager";

	// The sign-up request holds its listener weakly: kept here until it answers.
	private static GBApiUserManager.GBApiUserListener sRegisterListener;
	
	// Endpoint used to create an order (POST)
	private static String postOrderURL() {
		// The webzine id fills the single %s. The path ends with a slash, like the other endpoints
		// here.
		return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.3/front/checkout/%s/order/", Settings.getWebzineid());
	}
	
	// Endpoint of a single order (PATCH, DELETE)
	private static String getOrderURL(final String orderId) {
		// The format fills the webzine id first and the order id second.
		return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.3/front/checkout/%s/order/%s/", Settings.getWebzineid(), orderId);
	}
	
	// Endpoint to recover the bag of an order (POST)
	private static String getRecoverOrderURL(final String orderId) {
		return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.3/front/bag/%s/recover/%s/", Settings.getWebzineid(), orderId);
	}

	//Update the promo code of the order applied
	@Deprecated
	public static void patchOrderPromoCode(final String orderId, final String promoCode, final CommerceAPIManagerListener<GBOrder> listener) {
		// An exception thrown while the body is built or the task is submitted is only logged, and
		// the listener is then never called. Errors inside run() are outside this try.
		try {

			final JSONObject paramsJSON = new JSONObject();
			paramsJSON.put("promo_code", promoCode);
			// Takes the device's default zone id with any backslash removed. A standard id such as
			// "Europe/Paris" passes through unchanged.
			String timeZone = TimeZone.getDefault().getID().replace("\\", "");
			paramsJSON.put("timezone", timeZone);
			final String url = getOrderURL(orderId);
			
			GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){

				@Override
				public void run() {
					// This is the only patch here that uses the two-argument overload, so no UTM
					// parameters and no -1 argument are sent.
					HttpResultAuth ret = AuthJWTRequests.patch(mUrl, paramsJSON);
					CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
					// Parses the HTTP result into orderResponse, with the data typed as GBOrder.
					CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
					listener.onRequestResponse(orderResponse);
				}
			});
			
		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}	
	
	//Update the shipping method selected
	public static void patchOrderShippingMethod(final String orderId, final String shippingMethodId, final GBDeliverySlots deliverySlot, final CommerceAPIManagerListener<GBOrder> listener) {
		try {
			
			final JSONObject paramsJSON = new JSONObject();
			JSONObject jsonobj = new JSONObject();
			// A null or invalid id sends shipping_method as JSON null, and any delivery slot
			// passed in is then dropped. A valid id sends an object holding the id and, when
			// present, the selected sub-slot.
			if (Utils.isStringValid(shippingMethodId)) {
				jsonobj.put("id", shippingMethodId);
				if (deliverySlot != null) {
					jsonobj.put("selected_delivery_subslot", deliverySlot.getJSONObject());
				}
				paramsJSON.put("shipping_method", jsonobj);
			} else {
				paramsJSON.put("shipping_method", JSONObject.NULL);
			}

			// patchOrderParams has no try of its own, so this try also covers URL building and
			// task submission.
			patchOrderParams(orderId, paramsJSON, listener);

		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}
	
	//Update customer address id
	public static void patchOrderAddressIdChanged(final String orderId, final boolean isShipping, final String addressId, final CommerceAPIManagerListener<GBOrder> listener, final boolean isTokenized) {
		try {
			final JSONObject paramsJSON = new JSONObject();
			// A shipping change also points billing at the same address id unless isTokenized is
			// set. A billing change touches only billing. Each id is sent together with an empty
			// address object.
			if (isShipping)
			{
				paramsJSON.put("shipping_address", new JSONObject());
				paramsJSON.put("shipping_address_id", addressId);
				if (!isTokenized)
				{
					paramsJSON.put("billing_address", new JSONObject());
					paramsJSON.put("billing_address_id", addressId);
				}
			}
			else
			{
				paramsJSON.put("billing_address", new JSONObject());
				paramsJSON.put("billing_address_id", addressId);
			}
			// company and vat_number are sent as empty strings with every address change,
			// whichever branch ran.
			paramsJSON.put("company", "");
			paramsJSON.put("vat_number", "");
			final String url = getOrderURL(orderId);
			
			GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){

				@Override
				public void run() {
					// UTM parameters and the -1 argument are passed the same way as in the other
					// patches.
					HttpResultAuth ret = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
					CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
					CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
					listener.onRequestResponse(orderResponse);
				}
			});
		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}	
	
	//Update user ID if user is logged in
	@Deprecated
	public static void patchOrderUserLoggedinChanged(final String orderId, final String userId, final String shippingAddressId, final String billingAddressId, final CommerceAPIManagerListener<GBOrder> listener) {
		try {
			final JSONObject paramsJSON = new JSONObject();
			// Each part is added only when its value is valid. If all three are invalid, an empty
			// object is still sent as the patch.
			if (Utils.isStringValid(shippingAddressId))
			{
				paramsJSON.put("shipping_address", new JSONObject());
				paramsJSON.put("shipping_address_id", shippingAddressId);
			}
			if (Utils.isStringValid(billingAddressId))
			{
				paramsJSON.put("billing_address", new JSONObject());
				paramsJSON.put("billing_address_id", billingAddressId);
			}
			if (Utils.isStringValid(userId))
			{
				// Sending a user id here always also sets accept_terms to true.
				paramsJSON.put("user_id", userId);
				paramsJSON.put("accept_terms", true);
			}
			final String url = getOrderURL(orderId);
			
			GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){

				@Override
				public void run() {
					HttpResultAuth ret = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
					CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
					CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
					listener.onRequestResponse(orderResponse);
				}
			});
		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}		

	//Set Customer Order details if user is guest
	@Deprecated
	public static void patchOrderAddressChanged(final String orderId, final String customerEmail, final GBCustomerAddress shippingAddress, final GBCustomerAddress billingAddress, final String customerPhoneNumber, final boolean userAgreedTos, final boolean isDifferentFromBillingAddress, final CommerceAPIManagerListener<GBOrder> listener) {
		try {
			final JSONObject paramsJSON = new JSONObject();
			if (shippingAddress != null) {
				// This changes the caller's address object before it is serialized. The flag stays
				// set on that object after this call returns.
				shippingAddress.isShipping = true;
				paramsJSON.put("shipping_address", shippingAddress.getJSONObject()); //Shipping address							
			}							
			if (billingAddress != null) {
				paramsJSON.put("billing_address", billingAddress.getJSONObject());							
			}	
			
			paramsJSON.put("email", Utils.isStringValid(customerEmail) ? customerEmail : "");
			// Name fields are resolved in order, and a later put replaces an earlier key. For
			// example, a fast shipping address sets first_name and last_name, but a full-form
			// billing address then overwrites both. A fast billing address adds only company and
			// vat_number.
			if ((shippingAddress != null) && (shippingAddress.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST)) {
				paramsJSON.put("first_name", (Utils.isStringValid(shippingAddress.firstName)) ? shippingAddress.firstName : "");
				paramsJSON.put("last_name", (Utils.isStringValid(shippingAddress.lastName)) ? shippingAddress.lastName : "");
			}
			if (billingAddress != null) {
				if (billingAddress.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST) {
					paramsJSON.put("company", (Utils.isStringValid(billingAddress.company)) ? billingAddress.company : "");
					paramsJSON.put("vat_number", (Utils.isStringValid(billingAddress.vatNumber)) ? billingAddress.vatNumber : "");							
				}
				else { //Full form address type
					paramsJSON.put("first_name", (Utils.isStringValid(billingAddress.firstName)) ? billingAddress.firstName : "");
					paramsJSON.put("last_name", (Utils.isStringValid(billingAddress.lastName)) ? billingAddress.lastName : "");
					paramsJSON.put("company", (Utils.isStringValid(billingAddress.company)) ? billingAddress.company : "");
					paramsJSON.put("vat_number", (Utils.isStringValid(billingAddress.vatNumber)) ? billingAddress.vatNumber : "");									
				}
			}						
			if (Utils.isStringValid(customerPhoneNumber)) {
				paramsJSON.put("phone", customerPhoneNumber);
			}
			// accept_terms and shipping_differs_from_billing are always sent, even when both
			// addresses are null.
			paramsJSON.put("accept_terms", userAgreedTos);
			paramsJSON.put("shipping_differs_from_billing", isDifferentFromBillingAddress);
			final String url = getOrderURL(orderId);
			
			GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){

				@Override
				public void run() {
					HttpResultAuth ret = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
					CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
					CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
					listener.onRequestResponse(orderResponse);
				}
			});							

		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}	
	
	//Update order with ToS of the user
	@Deprecated
	public static void patchOrderTermsOfService(final String orderId, final boolean userAgreeTos,
			final CommerceAPIManagerListener<GBOrder> listener) {
		try {
			final JSONObject paramsJSON = new JSONObject();
			// The whole patch body is this one flag.
			paramsJSON.put("accept_terms", userAgreeTos);
			final String url = getOrderURL(orderId);

			GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {

				@Override
				public void run() {
					HttpResultAuth ret = AuthJWTRequests.patch(mUrl, paramsJSON,
							UTMParamsManager.getInstance().getUTMParams(), -1);
					CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
					CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
					listener.onRequestResponse(orderResponse);
				}
			});

		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}
	
	//Generic order patch with a JSONObject composed of different parameters to patch
	public static void patchOrderParams(final String orderId, final JSONObject paramsJSON, final CommerceAPIManagerListener<GBOrder> listener) {
		// With no try block, anything thrown while the URL is built or the task is submitted
		// reaches the caller.
		final String url = getOrderURL(orderId);
		
		GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){

			@Override
			public void run() {
				HttpResultAuth ret = AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
				CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
				CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
				listener.onRequestResponse(orderResponse);
			}
		});
	}
	
	//Recover the bag of an order and store it as the current bag
	public static void recoverOrder(final String orderId, final CommerceAPIManagerListener<GBBag> listener) {
		// If the uuid cannot be added, the error is logged and the recover request is still posted
		// with an empty body.
		final String url = getRecoverOrderURL(orderId);
		final JSONObject paramJSON = new JSONObject();
		try {
			paramJSON.put("uuid", StatsManager.getDeviceUdid());
		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
		
		GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){

			@Override
			public void run() {
				HttpResultAuth ret = AuthJWTRequests.post(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
				CommerceAPIResponse<GBBag> bagResponse = new CommerceAPIResponse<>();
				CommerceAPIResponse.handleAPIResponse(ret, GBBag.class, false, bagResponse);
				// The bag id, the bag and the cached copy are all stored before the listener runs,
				// so the listener already sees the recovered bag as current. On failure the error
				// goes to the banner manager. The listener is called in both cases.
				if(bagResponse.isSuccess() && bagResponse.getDataResponse() != null) {
					CommerceRepository.getInstance().getBagRepository().setBagId(((GBBag) bagResponse.getDataResponse()).id);
					CommerceRepository.getInstance().getBagRepository().setGBBag(((GBBag) bagResponse.getDataResponse()));
					CommerceCacheManager.getInstance().saveCommerceBag(((GBBag) bagResponse.getDataResponse()));
				} else {
					BannerMessageManager.getInstance().onAPIResponse(bagResponse.getErrorResponse());
				}
				listener.onRequestResponse(bagResponse);
			}
		});
	}	
	
	//Create an order from the bag; if the server reports an existing order, delete it and retry
	public static void postOrder(final GBBag bag, final  CommerceAPIManagerListener listener) {
		// If the body cannot be built, the error is logged and the create request is still posted
		// with whatever keys were already set.
		final JSONObject paramJSON = new JSONObject();
		final String userId = GBAppUser.instance().getUserId();
		final String url = postOrderURL();
		
		try {
			paramJSON.put("bag_id", bag.id);
			paramJSON.put("origin", "ANDROID");
			// A logged-in user is attached to the new order and accepts the terms automatically.
			if (Utils.isStringValid(userId)) {
				paramJSON.put("user_id", userId);
				paramJSON.put("accept_terms", true);
			}
			paramJSON.put("real_quantities", bag.getJsonOrderItems());
		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
		
		GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){
			
			@Override
			public void run() {
				HttpResultAuth ret = AuthJWTRequests.post(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
				CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();

				CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);

				if (!orderResponse.isSuccess()) {
					// A failure whose body carries an order_id leads to a delete of that order and
					// a new post. The listener then receives only the outcome of that chain. Each
					// later failure that names an order starts another delete-then-post round.
					final String orderId = orderResponse.getJsonResponse().optString("order_id");
					if (Utils.isStringValid(orderId)) {
						recreateOrder(bag, orderId, listener);
					} else {
                        listener.onRequestResponse(orderResponse);
					}
				} else {
                    listener.onRequestResponse(orderResponse);
				}
			}
		});	
	}
	
	//Delete an order from Commerce database by passing the order id
	public static void deleteOrder(String orderId, final CommerceAPIManagerListener listener) {
		final String url = getOrderURL(orderId);
		
		GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){
			
			@Override
			public void run() {
				// The delete sends no body. The response is still parsed as GBOrder.
				HttpResultAuth ret = AuthJWTRequests.delete(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1);
				CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
				CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
				listener.onRequestResponse(orderResponse);
			}
		});	
	}

    /**
     * Deletes the order the server reported as blocking the create. On success, the same bag and
     * listener go back through postOrder as a new pooled task. On failure, the listener receives
     * this delete response instead of the original create error.
     */
    private static void recreateOrder(final GBBag bag, String orderId, final CommerceAPIManagerListener listener) {
		final String url = getOrderURL(orderId);
		
		GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url){
			
			@Override
			public void run() {
				HttpResultAuth ret = AuthJWTRequests.delete(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1);
				CommerceAPIResponse<GBOrder> orderResponse = new CommerceAPIResponse<>();
				CommerceAPIResponse.handleAPIResponse(ret, GBOrder.class, false, orderResponse);
				if (orderResponse.isSuccess()) {
					CheckoutAPIManager.postOrder(bag, listener);
				} else {
					listener.onRequestResponse(orderResponse);
				}
			}
		});	
		
	}
    
    /**
     * Creates a customer from email, password and name, without addresses. The phone number is
     * sent only when it is valid. The same apiResponse object is filled by whichever callback
     * fires.
     */
    public static void registerUserNoAddress(String email, final String password, final String phone, final String firstName, final String lastName, final CommerceAPIManagerListener listener)
    {
        final JSONObject apiParam = new JSONObject();
        final CommerceAPIResponse apiResponse = new CommerceAPIResponse();           
            
        try {
            apiParam.put("email", email);
            apiParam.put("password", password);      
            apiParam.put("first_name", firstName);
            apiParam.put("last_name", lastName);
            if(Utils.isStringValid(phone)) {apiParam.put("phone", phone);}
        
            // Storing the callback in the static field keeps it reachable while the request is
            // pending. A later registration replaces it.
            GBApiCommerceUserManager.instance().doInternCreate(GBApplication.getAppContext(), apiParam, sRegisterListener = new GBApiUserManager.GBApiUserListener() {
				@Override
				public void onRequestSuccess() {
                                           
                    // On success the data is the customer held by GBAppUser, read when this
                    // callback runs.
                    apiResponse.setSuccess(true);
                    apiResponse.setDataResponse(GBAppUser.instance().getCustomer());
                    listener.onRequestResponse(apiResponse);
                }

				@Override
				public void onRequestFailed(String errorMessage) {
				    // errorMessage is dropped, so the listener gets a failed response with no data
				    // or error text.
				    apiResponse.setSuccess(false);
                    listener.onRequestResponse(apiResponse);
				}
			});
        }
        catch (Exception e) {
            // A failure here reaches the listener right away, on the caller's thread.
            GBLog.e(TAG, e.getMessage(), e);
            apiResponse.setSuccess(false);
            listener.onRequestResponse(apiResponse);
        }            
    }
    
    //Create a customer with shipping and billing addresses
    public static void registerUser(String email, final String password, final String phone, final GBCustomerAddress shippingAddress, final GBCustomerAddress billingAddress, final boolean shippingDiffersFromBilling, final CommerceAPIManagerListener listener)
    {
        // This line is outside the try, so a null billingAddress throws to the caller. The flag
        // change stays on the caller's object.
        billingAddress.isShipping = false;
        final JSONObject apiParam = new JSONObject();
        final CommerceAPIResponse apiResponse = new CommerceAPIResponse();           
            
        try {
            // The billing address is sent only when it differs from shipping, but first and last
            // name always come from billingAddress.
            if (shippingDiffersFromBilling) apiParam.put("billing_address", billingAddress.getJSONObject());
            apiParam.put("shipping_address", shippingAddress.getJSONObject());
            apiParam.put("email", email);
            apiParam.put("password", password);      
            apiParam.put("first_name", billingAddress.firstName);
            apiParam.put("last_name", billingAddress.lastName);
            if(Utils.isStringValid(phone)) {apiParam.put("phone", phone);}
        
            GBApiCommerceUserManager.instance().doInternCreate(GBApplication.getAppContext(), apiParam, sRegisterListener = new GBApiUserManager.GBApiUserListener() {
				@Override
				public void onRequestSuccess() {
                                           
                    apiResponse.setSuccess(true);
                    apiResponse.setDataResponse(GBAppUser.instance().getCustomer());
                    listener.onRequestResponse(apiResponse);
                }

				@Override
				public void onRequestFailed(String errorMessage) {
				    apiResponse.setSuccess(false);
                    listener.onRequestResponse(apiResponse);
				}
			});
        }
        catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
            apiResponse.setSuccess(false);
            listener.onRequestResponse(apiResponse);
        }            
    }	
}
