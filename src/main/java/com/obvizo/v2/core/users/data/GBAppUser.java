package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user of the app as the user API knows them: id, e-mail and shop customer. Kept in
 * SharedPreferences (saved by GBApiUserManager after each change), so a login survives a
 * restart. Without a logged-in user the id is null and the customer is empty.
 */
public class GBAppUser {

    private static final String TAG = GBAppUser.class.getSimpleName();

    private static final String PREFERENCES_NAME = "gb_user_preferences";
    private static final String KEY_USER = "user";

    private static GBAppUser sInstance;

    private String mUserId;
    private String mEmail;
    private GBCustomer mCustomer = new GBCustomer();

    private GBAppUser() {
    }

    /**
     * The user, loaded from the stored copy on first use.
     */
    public static synchronized GBAppUser instance() {
        if (sInstance == null) {
            sInstance = new GBAppUser();
            // Loading inside the synchronized instance() ensures no caller sees the user before
            // the stored copy is read.
            sInstance.load();
        }
        return sInstance;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * First and last name of the customer, e.g. "Ana Lima"; "" when unknown.
     */
    public String getDisplayName() {
        // trim drops the space when a name is empty; "" and "Lima" give "Lima".
        return (mCustomer.getFirstName() + " " + mCustomer.getLastName()).trim();
    }

    /**
     * Never null: an empty customer when nobody is logged in.
     */
    public GBCustomer getCustomer() {
        return mCustomer;
    }

    /**
     * True when a user is known (logged in).
     */
    public boolean isValid() {
        // An empty id counts as no user; optString gives "" for JSON without "id", so such JSON
        // leaves the user invalid.
        return mUserId != null && !mUserId.isEmpty();
    }

    /**
     * True when a user is known and has a shop customer.
     */
    public boolean isValidCustomer() {
        return isValid() && mCustomer.getId() != null && !mCustomer.getId().isEmpty();
    }

    /**
     * Adds an address from the server's JSON of the created address.
     */
    public void addAddress(JSONObject addressJson) {
        mCustomer.addAddress(new GBCustomerAddress(addressJson));
    }

    /**
     * Removes the address with that id; see GBCustomer.removeAddress.
     */
    public void removeAddress(String addressId, boolean clearDefault) {
        mCustomer.removeAddress(addressId, clearDefault);
    }

    /**
     * Takes the user from the user API's JSON ("id", "email", "customer"). The saved cards are
     * kept when the user stays the same, since that JSON does not carry them.
     */
    synchronized void refreshWithJson(JSONObject userJson) {
        String userId = userJson.optString("id");
        GBCustomer customer = new GBCustomer(userJson.optJSONObject("customer"));
        // The ids are compared before mUserId changes. A different user, or the first load
        // (mUserId null), keeps only what the JSON's customer holds.
        if (userId.equals(mUserId)) {
            customer.setPaymentData(mCustomer.getStripeData());
        }
        mUserId = userId;
        mEmail = userJson.optString("email");
        // The new customer is fully built before it replaces the old one, so getCustomer never
        // returns a half-filled one.
        mCustomer = customer;
    }

    /**
     * Takes the customer from the customer JSON, keeping the saved cards.
     */
    synchronized void refreshCustomerWithJson(JSONObject customerJson) {
        GBCustomer customer = new GBCustomer(customerJson);
        // Only the customer changes here, so the saved payment data is always carried over.
        customer.setPaymentData(mCustomer.getStripeData());
        mCustomer = customer;
    }

    /**
     * Forgets the user (logout).
     */
    synchronized void clear() {
        mUserId = null;
        mEmail = null;
        // A fresh empty customer keeps getCustomer() non-null after logout.
        mCustomer = new GBCustomer();
    }

    /**
     * Writes the user to the stored copy, or removes it when nobody is logged in.
     */
    synchronized void save() {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (isValid()) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", mUserId);
                json.put("email", mEmail);
                json.put("customer", mCustomer.toStoredJson());
            } catch (JSONException e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
            editor.putString(KEY_USER, json.toString());
        } else {
            // Removing the copy stops the next start from loading a user who logged out.
            editor.remove(KEY_USER);
        }
        // apply() writes to disk later, but the in-memory preferences change at once.
        editor.apply();
    }

    private void load() {
        String stored = getPreferences().getString(KEY_USER, null);
        if (stored != null) {
            try {
                // Here mUserId is still null, so the saved cards come only from the stored
                // customer JSON.
                refreshWithJson(new JSONObject(stored));
            } catch (JSONException e) {
                // An unreadable stored copy leaves an empty user that is not valid, i.e. logged
                // out.
                GBLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    private static SharedPreferences getPreferences() {
        return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
