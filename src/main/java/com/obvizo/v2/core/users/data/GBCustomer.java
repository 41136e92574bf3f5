package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The shop customer of the logged-in user: identity, birthday, addresses (with the default one)
 * and saved cards. Text getters give "" rather than null for unset values.
 */
public class GBCustomer extends AbsCommerceBaseModel {

    private static final String TAG = GBCustomer.class.getSimpleName();

    /**
     * Birthday format of the API, e.g. "1990-03-05".
     */
    private static final String API_BDAY_PATTERN = "yyyy-MM-dd";

    private String mFirstName = "";
    private String mLastName = "";
    private String mEmail = "";
    private String mPhone = "";
    private String mBday = "";
    private String mDefaultShippingAddress;
    private String mDefaultBillingAddress;
    private final List<GBCustomerAddress> mAddresses = new ArrayList<>();
    /**
     * Starts as "no cards" rather than null, so getStripeData has a value before any cards are
     * loaded.
     */
    private GBCustomerStripeData mStripeData = new GBCustomerStripeData(null);

    /**
     * A customer without data, for a user that is not logged in.
     */
    GBCustomer() {
    }

    /**
     * A null json leaves every field at its default, as for a customer without data.
     */
    public GBCustomer(JSONObject json) {
        super(json);
        if (json == null) {
            return;
        }
        mFirstName = json.optString("first_name");
        mLastName = json.optString("last_name");
        mEmail = json.optString("email");
        mPhone = json.optString("phone");
        mBday = json.optString("bday");
        mDefaultShippingAddress = optString(json, "default_shipping_address");
        mDefaultBillingAddress = optString(json, "default_billing_address");
        JSONArray addresses = optArray(json, "addresses");
        for (int i = 0; i < addresses.length(); i++) {
            // optJSONObject gives null for an entry that is not an object; the address constructor
            // reads null as an empty object, so such an entry becomes an empty address rather than
            // being skipped.
            mAddresses.add(new GBCustomerAddress(addresses.optJSONObject(i)));
        }
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * Birthday in the API format "yyyy-MM-dd"; "" when unset.
     */
    public String getBday() {
        return mBday;
    }

    /**
     * Birthday in the given SimpleDateFormat pattern, e.g. "05/03/1990" for "dd/MM/yyyy"; ""
     * when unset or unreadable.
     */
    public String getFormattedBday(String pattern) {
        if (mBday.isEmpty()) {
            return "";
        }
        // The API text is parsed with Locale.US so its digits read the same on every device; only
        // the output follows the device locale. The pattern must be a valid SimpleDateFormat
        // pattern: only ParseException is caught.
        try {
            // The parser is lenient, so out-of-range parts roll over: "1990-13-05" reads as 5
            // January 1991 rather than failing.
            return new SimpleDateFormat(pattern, Locale.getDefault())
                    .format(new SimpleDateFormat(API_BDAY_PATTERN, Locale.US).parse(mBday));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Id of the default (shipping) address; null when there is none.
     */
    public String getDefaultAddress() {
        return mDefaultShippingAddress;
    }

    public boolean hasAddress() {
        return !mAddresses.isEmpty();
    }

    /**
     * The live list: changes made by the caller change the customer, and addAddress and
     * removeAddress change the list the caller holds.
     */
    public List<GBCustomerAddress> getAllAddresses() {
        return mAddresses;
    }

    public GBCustomerStripeData getStripeData() {
        return mStripeData;
    }

    /**
     * Replaces the saved cards data.
     */
    public void setPaymentData(GBCustomerStripeData stripeData) {
        mStripeData = stripeData;
    }

    void addAddress(GBCustomerAddress address) {
        mAddresses.add(address);
    }

    /**
     * Removes the address with that id; with clearDefault, a default address that is removed
     * stops being the default.
     */
    void removeAddress(String addressId, boolean clearDefault) {
        // Removing through the iterator keeps the loop valid; every address with that id goes,
        // duplicates included. A null id removes nothing.
        Iterator<GBCustomerAddress> iterator = mAddresses.iterator();
        while (iterator.hasNext()) {
            GBCustomerAddress address = iterator.next();
            if (address.getId() != null && address.getId().equals(addressId)) {
                iterator.remove();
            }
        }
        // Without clearDefault, a default id may still name an address that is no longer listed.
        if (clearDefault) {
            if (addressId != null && addressId.equals(mDefaultShippingAddress)) {
                mDefaultShippingAddress = null;
            }
            if (addressId != null && addressId.equals(mDefaultBillingAddress)) {
                mDefaultBillingAddress = null;
            }
        }
    }

    /**
     * The customer as stored on the device, readable by the constructor (the cards are not kept:
     * they are reloaded from the server).
     */
    JSONObject toStoredJson() {
        // JSONObject.put with a null value removes the key, so an unset id or default address is
        // left out rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("first_name", mFirstName);
            json.put("last_name", mLastName);
            json.put("email", mEmail);
            json.put("phone", mPhone);
            json.put("bday", mBday);
            json.put("default_shipping_address", mDefaultShippingAddress);
            json.put("default_billing_address", mDefaultBillingAddress);
            JSONArray addresses = new JSONArray();
            for (GBCustomerAddress address : mAddresses) {
                addresses.put(address.toStoredJson());
            }
            json.put("addresses", addresses);
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String getItemJsonString() {
        // The stored form, so the item JSON holds no cards.
        return toStoredJson().toString();
    }
}
