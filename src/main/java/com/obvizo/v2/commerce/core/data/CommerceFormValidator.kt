/*
 * Decides whether customer address fields meet a commerce's rules and whether optional form fields
 * should be shown. The company, VAT number, customer note and phone checks read the current value
 * of a shared GBCommerceBaseInfos LiveData. They require a filled field only when its visibility
 * is MANDATORY, and the display checks hide fields marked HIDDEN. The address validators combine
 * these per-field checks with Utils.isStringValid on the fixed fields, and isAddressValid picks
 * the rule set from the address's checkout type.
 */
package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.LiveData

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.users.data.GBCustomerAddress

/**
 * This object handles field validation for customer / address related forms
 * Each commerce can have different field visibilities (hidden or mandatory fields)
 * All these are holded in mCommerceBaseInfosLiveData (obtained via CommerceRepository)
 */
object CommerceFormValidator {

    /**
     * Captured from the repository when this object is first used; the private setter means only
     * resetData can replace it.
     */
    var mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos> = CommerceRepository.getInstance().commerceInfos
        private set


    /**
     * Re-reads the repository's LiveData so later checks use whatever instance it now exposes;
     * without this, every check keeps reading the one captured at first use.
     */
    fun resetData() {
        mCommerceBaseInfosLiveData =  CommerceRepository.getInstance().commerceInfos
    }

    fun isAddressValid(address: GBCustomerAddress?): Boolean {
        var result = true

        if (address == null)
            result = false
        else {
            // FAST addresses pass here with no field checks at all; every type other than NORMAL
            // and FAST falls back to the normal rule set.
            when (address.checkoutAddressType) {
                GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_NORMAL -> result = isCheckoutAddressNormalValid(address)
                GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST -> result = true
                else -> result = isCheckoutAddressNormalValid(address)
            }
        }
        return result
    }

    fun isCheckoutAddressNormalValid(address: GBCustomerAddress): Boolean {
        var result = true

        // The && chain short-circuits, so after the first failing field the remaining checks,
        // including the config-dependent company and VAT ones, are not evaluated.
        result = result && Utils.isStringValid(address.firstName)
        result = result && Utils.isStringValid(address.lastName)
        result = result && isCompanyValid(address.company)
        result = result && isVatNumberValid(address.vatNumber)
        result = result && Utils.isStringValid(address.street)
        result = result && Utils.isStringValid(address.zipcode)
        result = result && Utils.isStringValid(address.city)
        result = result && Utils.isStringValid(address.country)
        result = result && Utils.isStringValid(address.firstName)

        return result
    }

    fun isCheckoutAddressFastValid(address: GBCustomerAddress?): Boolean {
        var result = true

        if (address == null)
            result = false
        else {

            // Unlike the normal rule set, this one does not check first or last name; company and
            // VAT still depend on the commerce's visibility settings.
            result = result && isCompanyValid(address.company)
            result = result && isVatNumberValid(address.vatNumber)
            result = result && Utils.isStringValid(address.street)
            result = result && Utils.isStringValid(address.zipcode)
            result = result && Utils.isStringValid(address.city)
            result = result && Utils.isStringValid(address.country)
        }


        return result
    }

    fun isCheckoutDifferentBillingAddressFastValid(address: GBCustomerAddress?): Boolean {
        var result =true

        if (address == null)
            result = false
        else {

            // This is the fast rule set with first and last name required again.
            result = result && Utils.isStringValid(address.firstName)
            result = result && Utils.isStringValid(address.lastName)
            result = result && isCompanyValid(address.company)
            result = result && isVatNumberValid(address.vatNumber)
            result = result && Utils.isStringValid(address.street)
            result = result && Utils.isStringValid(address.zipcode)
            result = result && Utils.isStringValid(address.city)
            result = result && Utils.isStringValid(address.country)
        }


        return result
    }

    fun isCompanyValid(company: String?): Boolean {
        var result = true
        // If the LiveData has not received a value yet, this is null, the safe call yields null,
        // and the comparison with MANDATORY is false, so the field counts as optional.
        val commerceInfos = mCommerceBaseInfosLiveData.value

        //Only a mandatory field has to be filled
        if (commerceInfos?.company_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            result = Utils.isStringValid(company)

        return result
    }

    fun shouldDisplayCompanyField(company: String?): Boolean {
        var result = true
        val commerceInfos = mCommerceBaseInfosLiveData.value

        // The field is shown only when it is not HIDDEN and the current value fails
        // Utils.isStringValid; for example, a visible field that already holds a valid company is
        // not shown again.
        if (commerceInfos?.company_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN)
            result = false
        else
            result = !Utils.isStringValid(company)

        return result
    }

    fun shouldDisplayVATnumberField(vatNumber: String?): Boolean {
        var result = true
        val commerceInfos = mCommerceBaseInfosLiveData.value

        // Same rule as the company field, driven by vat_number_visibility.
        if (commerceInfos?.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN)
            result = false
        else
            result = !Utils.isStringValid(vatNumber)

        return result
    }

    fun isVatNumberValid(vatNumber: String?): Boolean {
        var result = true
        val commerceInfos = mCommerceBaseInfosLiveData.value

        // Mirrors isCompanyValid: an empty VAT number passes unless the commerce marks it
        // MANDATORY.
        if (commerceInfos?.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            result = Utils.isStringValid(vatNumber)

        return result
    }

    fun isCustomerNoteValid(customerNote: String?): Boolean {
        var result = true
        val commerceInfos = mCommerceBaseInfosLiveData.value

        if (commerceInfos?.customer_note_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            result = Utils.isStringValid(customerNote)

        return result
    }

    fun isPhoneNumberValid(phoneNumber: String?): Boolean {
        var result = true
        val commerceInfos = mCommerceBaseInfosLiveData.value

        if (commerceInfos?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            result = Utils.isStringValid(phoneNumber)

        return result
    }

    fun shouldDisplayPhoneNumberField(phoneNumber: String?): Boolean {
        var result = true
        val commerceInfos = mCommerceBaseInfosLiveData.value


        // The same HIDDEN rule applies, but the emptiness test below uses Utils.isStringNonNull
        // rather than Utils.isStringValid, so which values hide the field depends on that helper.
        if (commerceInfos?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN)
            result = false
        else
            result = !Utils.isStringNonNull(phoneNumber)

        return result
    }
}
