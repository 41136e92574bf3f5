package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of a customer or of an order, also used as the data of the checkout address
 * forms (which fill the public fields). Country and state are codes; their labels are the texts
 * the form's dropdowns show.
 */
public class GBCustomerAddress extends AbsCommerceBaseModel {

    private static final String TAG = GBCustomerAddress.class.getSimpleName();

    /**
     * Which checkout form the address comes from: the fast form keeps names, company and VAT on
     * the order rather than on the address.
     */
    public enum CheckoutAddressType {
        CHECKOUT_ADDRESS_NORMAL,
        CHECKOUT_ADDRESS_FAST
    }

    /**
     * Null after the no-arg constructor, "" when read from JSON; the JSON writers map null to "".
     */
    public String firstName;
    public String lastName;
    public String company;
    public String vatNumber;
    public String street;
    /**
     * Second address line.
     */
    public String extra;
    public String zipcode;
    public String city;
    public String country;
    public String countryLabel;
    public String state;
    public String stateLabel;
    public String email;
    public boolean isShipping;
    /**
     * True while the form holds edits that are not sent yet.
     */
    public boolean toUpdateOnServer;
    public CheckoutAddressType checkoutAddressType = CheckoutAddressType.CHECKOUT_ADDRESS_NORMAL;

    public GBCustomerAddress() {
    }

    /**
     * A null json reads as an empty object: every text field becomes "", isShipping false. email,
     * toUpdateOnServer and checkoutAddressType are never read from JSON.
     */
    public GBCustomerAddress(JSONObject json) {
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        company = json.optString("company");
        vatNumber = json.optString("vat_number");
        street = json.optString("street");
        extra = json.optString("extra");
        zipcode = json.optString("zipcode");
        city = json.optString("city");
        country = json.optString("country");
        countryLabel = json.optString("country_label");
        state = json.optString("state");
        stateLabel = json.optString("state_label");
        isShipping = json.optBoolean("is_shipping", false);
    }

    /**
     * A field by field copy, or null for null.
     */
    public static GBCustomerAddress getCopyOf(GBCustomerAddress address) {
        if (address == null) {
            return null;
        }
        // The copy also carries the form-only fields (email, toUpdateOnServer,
        // checkoutAddressType), which no JSON form keeps, so edits made on it stay apart from the
        // original.
        GBCustomerAddress copy = new GBCustomerAddress();
        copy.id = address.id;
        copy.firstName = address.firstName;
        copy.lastName = address.lastName;
        copy.company = address.company;
        copy.vatNumber = address.vatNumber;
        copy.street = address.street;
        copy.extra = address.extra;
        copy.zipcode = address.zipcode;
        copy.city = address.city;
        copy.country = address.country;
        copy.countryLabel = address.countryLabel;
        copy.state = address.state;
        copy.stateLabel = address.stateLabel;
        copy.email = address.email;
        copy.isShipping = address.isShipping;
        copy.toUpdateOnServer = address.toUpdateOnServer;
        copy.checkoutAddressType = address.checkoutAddressType;
        return copy;
    }

    /**
     * The address as the API takes it (the same keys as the constructor reads), every text field
     * present and empty when unset.
     */
    public JSONObject getJSONObject() {
        // The id, the labels and email are not sent; a missing text field would be sent as "",
        // never left out.
        JSONObject json = new JSONObject();
        try {
            json.put("is_shipping", isShipping);
            json.put("first_name", orEmpty(firstName));
            json.put("last_name", orEmpty(lastName));
            json.put("company", orEmpty(company));
            json.put("vat_number", orEmpty(vatNumber));
            json.put("street", orEmpty(street));
            json.put("extra", orEmpty(extra));
            json.put("zipcode", orEmpty(zipcode));
            json.put("city", orEmpty(city));
            json.put("country", orEmpty(country));
            json.put("state", orEmpty(state));
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    /**
     * The API JSON plus the id and the labels, as the customer is stored on the device.
     */
    JSONObject toStoredJson() {
        // Built on getJSONObject so the stored and the sent keys stay the same; the constructor
        // reads both back.
        JSONObject json = getJSONObject();
        try {
            // A null id removes the key, as JSONObject.put does with null.
            json.put("id", id);
            json.put("country_label", orEmpty(countryLabel));
            json.put("state_label", orEmpty(stateLabel));
        } catch (JSONException e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json;
    }

    @Override
    public String getItemJsonString() {
        return toStoredJson().toString();
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
