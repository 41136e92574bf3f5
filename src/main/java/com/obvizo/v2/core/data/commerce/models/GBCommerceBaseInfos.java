/*
 * Turns the shop-settings JSON into public fields in one constructor pass, which reads each key
 * once and hands nested objects to small model classes for the price format, address, geo point,
 * date format and time zone. Missing keys become defaults instead of errors: text read with
 * json.optString becomes empty, switches become false, visibilities become OPTIONAL and the tax
 * mode becomes UNKNOWN. The enums and the two nested classes parse their own keys, so the
 * constructor only picks out each sub-object and delegates.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The shop's own settings as the commerce API gives them (front_url endpoint): legal data, money
 * format, checkout options and policy texts. Field names follow the JSON keys.
 */
public class GBCommerceBaseInfos extends AbsCommerceBaseModel {

    /**
     * Whether a checkout field is shown, and whether it must be filled.
     */
    public enum FieldVisibility {
        HIDDEN,
        OPTIONAL,
        MANDATORY;

        /**
         * Reads the JSON value case-insensitively; a missing or unknown value is OPTIONAL.
         */
        static FieldVisibility fromJson(JSONObject json, String key) {
            String value = optString(json, key);
            if (value != null) {
                // Compares against every constant name ignoring case, so "mandatory" and
                // "Mandatory" both give MANDATORY; unlike valueOf, an unknown value throws
                // nothing.
                for (FieldVisibility visibility : values()) {
                    if (visibility.name().equalsIgnoreCase(value)) {
                        return visibility;
                    }
                }
            }
            // A null from the helper, or a value such as "required", lands here, so the field is
            // shown but not required.
            return OPTIONAL;
        }
    }

    /**
     * Whether the catalog prices include the taxes.
     */
    public enum TaxMode {
        TAX_INCL,
        TAX_EXCL,
        UNKNOWN
    }

    /**
     * Date pattern the shop uses to show dates, e.g. "dd/MM/yyyy".
     */
    public static class GBCommerceDateTimeFormat {
        private final String mDateFormat;

        GBCommerceDateTimeFormat(JSONObject json) {
            String format = optString(json, "date_format");
            // Keeps a usable pattern when the shop gives no date format, so callers never get null
            // here.
            mDateFormat = format != null ? format : "dd/MM/yyyy";
        }

        public String getDateFormat() {
            return mDateFormat;
        }
    }

    /**
     * Time zone of the shop, as a region id such as "Europe/Paris"; empty when the shop gives none.
     */
    public static class GBCommerceTimezone {
        private final String mRegion;

        GBCommerceTimezone(JSONObject json) {
            String region = optString(json, "region");
            // An absent time zone becomes an empty region id rather than null.
            mRegion = region != null ? region : "";
        }

        public String getRegion() {
            return mRegion;
        }
    }

    public String legal_name;
    public String currency;
    public String currency_display_symbol;
    public GBPriceFormat price_format;
    public TaxMode tax_mode;
    public String weight_unit;
    public GBAddress commerce_address;
    public GBGeoPoint geo_code;
    public GBCommerceDateTimeFormat gbCommerceDateTimeFormat;
    public GBCommerceTimezone gbCommerceTimezone;

    public FieldVisibility company_visibility;
    public FieldVisibility vat_number_visibility;
    public FieldVisibility phone_number_visibility;
    public FieldVisibility customer_note_visibility;
    public boolean guest_order_enabled;
    public boolean delivery_slots_enabled;
    public boolean isFastCheckoutEnabled;
    public boolean discountsCodeAvailable;

    public String terms_of_services_title;
    public String terms_of_services;
    public String privacy_policy_title;
    public String privacy_policy;
    public String refund_policy_title;
    public String refund_policy;

    public GBCommerceBaseInfos(JSONObject json) {
        // The base constructor receives the JSON as passed, null included; the empty-object
        // fallback below only covers this constructor's own reads.
        super(json);
        if (json == null) {
            json = new JSONObject();
        }
        // org.json's optString returns "" for a missing key, so fields read this way are never
        // null; fields read through the inherited helper are not held to that rule.
        legal_name = json.optString("legal_name");
        currency = json.optString("currency");
        currency_display_symbol = optString(json, "currency_display_symbol");
        JSONObject priceFormatJson = json.optJSONObject("price_format");
        // Unlike the address and geo point below, which are built even from a null sub-object, the
        // price format stays null when absent, so callers must check it.
        price_format = priceFormatJson != null ? new GBPriceFormat(priceFormatJson) : null;
        tax_mode = parseTaxMode(optString(json, "tax_mode"));
        weight_unit = optString(json, "weight_unit");
        commerce_address = new GBAddress(json.optJSONObject("commerce_address"));
        // A missing geo_code object leaves lat and lng at 0.
        geo_code = new GBGeoPoint(json.optJSONObject("geo_code"));
        gbCommerceDateTimeFormat = new GBCommerceDateTimeFormat(json.optJSONObject("datetime_format"));
        gbCommerceTimezone = new GBCommerceTimezone(json.optJSONObject("timezone"));

        company_visibility = FieldVisibility.fromJson(json, "company_visibility");
        vat_number_visibility = FieldVisibility.fromJson(json, "vat_number_visibility");
        phone_number_visibility = FieldVisibility.fromJson(json, "phone_number_visibility");
        customer_note_visibility = FieldVisibility.fromJson(json, "customer_note_visibility");
        // Each switch defaults to false, so a shop that omits the key has the option turned off.
        guest_order_enabled = json.optBoolean("guest_order_enabled", false);
        delivery_slots_enabled = json.optBoolean("delivery_slots_enabled", false);
        isFastCheckoutEnabled = json.optBoolean("fast_checkout_enabled", false);
        discountsCodeAvailable = json.optBoolean("discounts_code_available", false);

        terms_of_services_title = json.optString("terms_of_services_title");
        terms_of_services = json.optString("terms_of_services");
        privacy_policy_title = json.optString("privacy_policy_title");
        privacy_policy = json.optString("privacy_policy");
        refund_policy_title = json.optString("refund_policy_title");
        refund_policy = json.optString("refund_policy");
    }

    private static TaxMode parseTaxMode(String value) {
        if (value != null) {
            try {
                // Locale.US keeps the upper-casing independent of the device language; "tax_incl"
                // gives TAX_INCL, while "gross" makes valueOf throw and maps to UNKNOWN.
                return TaxMode.valueOf(value.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return TaxMode.UNKNOWN;
            }
        }
        // Reached when the helper gave null for tax_mode.
        return TaxMode.UNKNOWN;
    }
}
