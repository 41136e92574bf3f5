/*
 * Serves the app's display texts by key from a JSON object kept in the settings. Every public
 * method ends up in getLanguageByKey, which fetches the "languages" object from Settings again on
 * each call. It returns the stored string, or a default chosen by the caller. The private helper
 * text() fixes that default to "", so the named getters never return null. Three getters also fill
 * the "[X]" marker in their text with an argument, while others return templates whose markers the
 * caller fills. The class holds no state, so each text follows whatever the settings hold at the
 * moment of the call.
 */
package com.obvizo.v2.core.data.languages;

import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

/**
 * The app texts, read from the "languages" object of the settings asset. Each getter reads the key
 * named like the getter without "get" and with a lower-case first letter (getCommerceBagCheckout
 * reads "commerceBagCheckout"); getGB_DATEHOUR reads "GB_DATEHOUR". A missing text is empty.
 */
public class Languages {

    /**
     * optJSONObject returns null both when "languages" is absent and when it is present but is not
     * a JSON object. Callers must handle null here instead of expecting an empty object.
     */
    private static JSONObject languages() {
        // Nothing is cached in this class, so a change to what Settings returns shows up in the
        // next getter call without any reset here.
        return Settings.getSettingsJson().optJSONObject("languages");
    }

    /**
     * The shared path of every named getter. With "" as the default, a missing key, a missing
     * "languages" object and a text stored as "" all give the same result. A caller that needs to
     * tell these apart must call getLanguageByKey with a default of its own.
     */
    private static String text(String key) {
        // The default is "" rather than null, so callers can concatenate the result or call
        // replace on it without a null check.
        return getLanguageByKey(key, "");
    }

    /**
     * The text of a key, or the given default when there is none.
     */
    public static String getLanguageByKey(String key, String defaultText) {
        // The object is fetched once into a local variable so that the null check, has() and
        // optString() all work on the same instance. Calling languages() three times would repeat
        // the lookup and could read different objects.
        JSONObject languages = languages();
        // The checks run in order. A null key short-circuits before has() is reached, and a null
        // languages object short-circuits before any method is called on it. has() must come
        // before optString, because optString gives "" for a missing key and would hide the
        // default. For example, with {"ok":""} the call getLanguageByKey("ok", "OK") returns "",
        // not "OK", while getLanguageByKey("cancel", "OK") returns "OK". A present non-string
        // value, such as a number, comes back in its string form through optString.
        return key != null && languages != null && languages.has(key) ? languages.optString(key) : defaultText;
    }

    /**
     * The text of a key (for example an error key sent by the server), or null when there is none.
     */
    public static String getLanguageString(String key) {
        // Passing null as the default is the only way to get null out of this class. It lets a
        // caller use the absence of a key, for example an unknown server error key, to choose
        // another text instead of showing an empty one.
        return getLanguageByKey(key, null);
    }

    /**
     * Same as getLanguageByKey under another name. A null defaultText makes it behave like the
     * single-argument overload.
     */
    public static String getLanguageString(String key, String defaultText) {
        // The default is returned as given and is not looked up as a key itself.
        return getLanguageByKey(key, defaultText);
    }

    /**
     * Generic error message showing the error code.
     */
    public static String getShopErrorGeneric(String errorCode) {
        // String.replace is literal and replaces every occurrence. So "Error [X] ([X])" with "502"
        // becomes "Error 502 (502)". errorCode must not be null, because replace throws a
        // NullPointerException for a null replacement. When the key is missing, "" comes back
        // unchanged whatever the code is.
        return text("shopErrorGeneric").replace("[X]", errorCode);
    }

    public static String getPasswordLengthError(int minLength) {
        // String.valueOf turns the int into decimal text, so a template "At least [X] characters"
        // with minLength 8 gives "At least 8 characters". Zero or negative values are inserted as
        // they are, with no range check.
        return text("passwordLengthError").replace("[X]", String.valueOf(minLength));
    }

    public static String getSearchNoResults(String keyword) {
        // Because replace is literal, not a regular expression, a keyword that contains "$" or "\"
        // is inserted exactly as typed. The keyword must not be null, for the same reason as in
        // getShopErrorGeneric.
        return text("searchNoResults").replace("[X]", keyword);
    }

    public static String getAccessibilityCommerceClosePopupButton() {
        // Keys are case-sensitive JSON names, so the literal must match the settings exactly. A
        // key spelled differently does not fail loudly; the getter quietly returns "".
        return text("accessibilityCommerceClosePopupButton");
    }

    public static String getAccessibilityLoginBoxCloseButton() {
        return text("accessibilityLoginBoxCloseButton");
    }

    public static String getAccessibilitySignupCloseButton() {
        return text("accessibilitySignupCloseButton");
    }

    public static String getAccessibilityWidgetSearchButton() {
        return text("accessibilityWidgetSearchButton");
    }

    public static String getActivateGeolocation() {
        return text("activateGeolocation");
    }

    public static String getAddress() {
        return text("address");
    }

    public static String getAddressLine2() {
        return text("addressLine2");
    }

    public static String getCancel() {
        return text("cancel");
    }

    public static String getCity() {
        return text("city");
    }

    public static String getCommerceBagAlertNoStock() {
        return text("commerceBagAlertNoStock");
    }

    public static String getCommerceBagAlertNoStockAtAll() {
        // This is a separate key from "commerceBagAlertNoStock". If this one is missing, the
        // result is "" and the other text is not used in its place.
        return text("commerceBagAlertNoStockAtAll");
    }

    public static String getCommerceBagAlertQuantity() {
        return text("commerceBagAlertQuantity");
    }

    public static String getCommerceBagCheckout() {
        return text("commerceBagCheckout");
    }

    public static String getCommerceBagEmpty() {
        return text("commerceBagEmpty");
    }

    public static String getCommerceBagEmptyDeleteItem() {
        return text("commerceBagEmptyDeleteItem");
    }

    public static String getCommerceBagOutOfStock() {
        return text("commerceBagOutOfStock");
    }

    public static String getCommerceBagSeeBag() {
        return text("commerceBagSeeBag");
    }

    public static String getCommerceBagShippingCost() {
        return text("commerceBagShippingCost");
    }

    public static String getCommerceBagSubtotal() {
        return text("commerceBagSubtotal");
    }

    public static String getCommerceCheckoutAccountQuestion() {
        return text("commerceCheckoutAccountQuestion");
    }

    public static String getCommerceCheckoutAddAddress() {
        return text("commerceCheckoutAddAddress");
    }

    public static String getCommerceCheckoutAddCard() {
        return text("commerceCheckoutAddCard");
    }

    public static String getCommerceCheckoutApplyCode() {
        return text("commerceCheckoutApplyCode");
    }

    public static String getCommerceCheckoutBillDifferent() {
        return text("commerceCheckoutBillDifferent");
    }

    public static String getCommerceCheckoutCheckout() {
        return text("commerceCheckoutCheckout");
    }

    public static String getCommerceCheckoutCreateAccount() {
        return text("commerceCheckoutCreateAccount");
    }

    public static String getCommerceCheckoutCreditCard() {
        return text("commerceCheckoutCreditCard");
    }

    public static String getCommerceCheckoutCustomerNotePlaceholder() {
        return text("commerceCheckoutCustomerNotePlaceholder");
    }

    public static String getCommerceCheckoutCustomerNoteTitle() {
        return text("commerceCheckoutCustomerNoteTitle");
    }

    public static String getCommerceCheckoutDeliverySlotsSelectDay() {
        return text("commerceCheckoutDeliverySlotsSelectDay");
    }

    public static String getCommerceCheckoutDeliverySlotsSelectTimeSlot() {
        return text("commerceCheckoutDeliverySlotsSelectTimeSlot");
    }

    public static String getCommerceCheckoutDeliverySlotsSubtitle() {
        return text("commerceCheckoutDeliverySlotsSubtitle");
    }

    public static String getCommerceCheckoutDeliverySlotsUnavailablePlaceholder() {
        return text("commerceCheckoutDeliverySlotsUnavailablePlaceholder");
    }

    public static String getCommerceCheckoutDetails() {
        return text("commerceCheckoutDetails");
    }

    public static String getCommerceCheckoutEnterPromo() {
        return text("commerceCheckoutEnterPromo");
    }

    public static String getCommerceCheckoutFakePayment() {
        return text("commerceCheckoutFakePayment");
    }

    public static String getCommerceCheckoutFree() {
        return text("commerceCheckoutFree");
    }

    public static String getCommerceCheckoutInformations() {
        return text("commerceCheckoutInformations");
    }

    public static String getCommerceCheckoutMercado() {
        return text("commerceCheckoutMercado");
    }

    public static String getCommerceCheckoutOfflinePayment() {
        return text("commerceCheckoutOfflinePayment");
    }

    /**
     * "[EMAIL]" is replaced by the caller.
     */
    public static String getCommerceCheckoutOfllinePaymentConfirmText() {
        // The key is read exactly as spelled in the literal. Renaming the method does not change
        // the key, but editing the literal makes the lookup miss and return "".
        return text("commerceCheckoutOfllinePaymentConfirmText");
    }

    public static String getCommerceCheckoutOneClickPay() {
        return text("commerceCheckoutOneClickPay");
    }

    public static String getCommerceCheckoutOrder() {
        return text("commerceCheckoutOrder");
    }

    public static String getCommerceCheckoutOrderDetail() {
        return text("commerceCheckoutOrderDetail");
    }

    public static String getCommerceCheckoutOrderShipping() {
        return text("commerceCheckoutOrderShipping");
    }

    public static String getCommerceCheckoutOrderShippingTaxIncl() {
        return text("commerceCheckoutOrderShippingTaxIncl");
    }

    public static String getCommerceCheckoutOrderSubtotal() {
        return text("commerceCheckoutOrderSubtotal");
    }

    public static String getCommerceCheckoutPayment() {
        return text("commerceCheckoutPayment");
    }

    public static String getCommerceCheckoutPaymentConfirmReturnHomeButton() {
        return text("commerceCheckoutPaymentConfirmReturnHomeButton");
    }

    /**
     * "[X]" is replaced by the caller.
     */
    public static String getCommerceCheckoutPaymentConfirmSubtitle() {
        // No substitution is done here, unlike getSearchNoResults. The returned string still
        // contains "[X]", and every call returns the same template.
        return text("commerceCheckoutPaymentConfirmSubtitle");
    }

    /**
     * "[EMAIL]" is replaced by the caller.
     */
    public static String getCommerceCheckoutPaymentConfirmText() {
        // This is a key distinct from "commerceCheckoutOfllinePaymentConfirmText", even though
        // both carry the "[EMAIL]" marker. Each is looked up on its own, with no fallback between
        // them.
        return text("commerceCheckoutPaymentConfirmText");
    }

    public static String getCommerceCheckoutPaymentConfirmTitle() {
        return text("commerceCheckoutPaymentConfirmTitle");
    }

    public static String getCommerceCheckoutPaymentEmptyMessage() {
        return text("commerceCheckoutPaymentEmptyMessage");
    }

    public static String getCommerceCheckoutPaymentLoading() {
        return text("commerceCheckoutPaymentLoading");
    }

    public static String getCommerceCheckoutPaymentSubtitle() {
        return text("commerceCheckoutPaymentSubtitle");
    }

    public static String getCommerceCheckoutProceed() {
        return text("commerceCheckoutProceed");
    }

    public static String getCommerceCheckoutPromo() {
        return text("commerceCheckoutPromo");
    }

    public static String getCommerceCheckoutPromotionLabel() {
        return text("commerceCheckoutPromotionLabel");
    }

    /**
     * The literal matches the method name letter for letter, as the class rule describes. Keeping
     * the two in step matters only for readers, since only the literal decides the lookup.
     */
    public static String getCommerceCheckoutShippingifferent() {
        return text("commerceCheckoutShippingifferent");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnavailable() {
        return text("commerceCheckoutShippingPlaceholderUnavailable");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnfilled() {
        return text("commerceCheckoutShippingPlaceholderUnfilled");
    }

    public static String getCommerceCheckoutShippingSubtitle() {
        return text("commerceCheckoutShippingSubtitle");
    }

    public static String getCommerceCheckoutShippingTypeShipping() {
        return text("commerceCheckoutShippingTypeShipping");
    }

    public static String getCommerceCheckoutShippingTypeStorePickup() {
        return text("commerceCheckoutShippingTypeStorePickup");
    }

    public static String getCommerceCheckoutShippingTypeZipcode() {
        return text("commerceCheckoutShippingTypeZipcode");
    }

    public static String getCommerceCheckoutSubtotal() {
        return text("commerceCheckoutSubtotal");
    }

    public static String getCommerceCheckoutTaxesExcl() {
        return text("commerceCheckoutTaxesExcl");
    }

    public static String getCommerceCheckoutTaxesIncl() {
        return text("commerceCheckoutTaxesIncl");
    }

    /**
     * Terms sentence; "[TOS]" and "[PRIVACY]" are replaced by the linked labels.
     */
    public static String getCommerceCheckoutTerms() {
        return text("commerceCheckoutTerms");
    }

    /**
     * Terms sentence; "[TOS]" and "[PRIVACY]" are replaced by the linked labels.
     */
    public static String getCommerceCheckoutTermsLogged() {
        // This is a separate key from "commerceCheckoutTerms". When it is absent, the result is ""
        // rather than the other terms sentence.
        return text("commerceCheckoutTermsLogged");
    }

    public static String getCommerceCheckoutTotal() {
        return text("commerceCheckoutTotal");
    }

    public static String getCommerceCheckoutValidateOrder() {
        return text("commerceCheckoutValidateOrder");
    }

    public static String getCommerceDetailsAddToCart() {
        return text("commerceDetailsAddToCart");
    }

    public static String getCommerceDetailsAddToCartFailed() {
        return text("commerceDetailsAddToCartFailed");
    }

    public static String getCommerceDetailsAddToCartSuccess() {
        return text("commerceDetailsAddToCartSuccess");
    }

    public static String getCommerceDetailsInsertQuantity() {
        return text("commerceDetailsInsertQuantity");
    }

    public static String getCommerceDetailsInvalidQuantity() {
        return text("commerceDetailsInvalidQuantity");
    }

    public static String getCommerceDetailsNoStock() {
        return text("commerceDetailsNoStock");
    }

    public static String getCommerceDetailsQuantity() {
        return text("commerceDetailsQuantity");
    }

    public static String getCommerceFilter() {
        return text("commerceFilter");
    }

    public static String getCommerceFilterNoResults() {
        return text("commerceFilterNoResults");
    }

    /**
     * "[X]" is replaced by the caller.
     */
    public static String getCommerceFilterSeeResults() {
        // The template is returned with its "[X]" marker still in place. Any count inserted later
        // comes from the caller, not from this method.
        return text("commerceFilterSeeResults");
    }

    public static String getCommerceOrderBillingAdress() {
        return text("commerceOrderBillingAdress");
    }

    public static String getCommerceOrderCustomerNoteTitle() {
        return text("commerceOrderCustomerNoteTitle");
    }

    public static String getCommerceOrderDeliverySlots() {
        return text("commerceOrderDeliverySlots");
    }

    public static String getCommerceOrderPaymentType() {
        return text("commerceOrderPaymentType");
    }

    public static String getCommerceOrdersBill() {
        return text("commerceOrdersBill");
    }

    public static String getCommerceOrdersBuyAgain() {
        return text("commerceOrdersBuyAgain");
    }

    public static String getCommerceOrdersDate() {
        return text("commerceOrdersDate");
    }

    public static String getCommerceOrderShippinggAdress() {
        return text("commerceOrderShippinggAdress");
    }

    public static String getCommerceOrderShippingMode() {
        return text("commerceOrderShippingMode");
    }

    public static String getCommerceOrdersReceipt() {
        return text("commerceOrdersReceipt");
    }

    public static String getCommerceOrdersSeeInstructions() {
        return text("commerceOrdersSeeInstructions");
    }

    public static String getCommerceOrderStatusCancelled() {
        return text("commerceOrderStatusCancelled");
    }

    public static String getCommerceOrderStatusDelivered() {
        return text("commerceOrderStatusDelivered");
    }

    public static String getCommerceOrderStatusDeliveredLocalPickup() {
        // Each status variant is its own key. A missing "LocalPickup" text yields "" and does not
        // fall back to the plain status text.
        return text("commerceOrderStatusDeliveredLocalPickup");
    }

    public static String getCommerceOrderStatusDelivering() {
        return text("commerceOrderStatusDelivering");
    }

    public static String getCommerceOrderStatusExpired() {
        return text("commerceOrderStatusExpired");
    }

    public static String getCommerceOrderStatusFulfilled() {
        return text("commerceOrderStatusFulfilled");
    }

    public static String getCommerceOrderStatusFulfilledLocalPickup() {
        // The same rule as the other status getters applies: there is no fallback to
        // "commerceOrderStatusFulfilled" when this key is absent.
        return text("commerceOrderStatusFulfilledLocalPickup");
    }

    public static String getCommerceOrderStatusOfflinePayment() {
        return text("commerceOrderStatusOfflinePayment");
    }

    public static String getCommerceOrderStatusOngoing() {
        return text("commerceOrderStatusOngoing");
    }

    public static String getCommerceOrderStatusPaid() {
        return text("commerceOrderStatusPaid");
    }

    public static String getCommerceOrderStatusPending() {
        return text("commerceOrderStatusPending");
    }

    public static String getCommerceOrderStatusPendingLocalPickup() {
        // The same rule holds for this pending variant, which has no fallback to
        // "commerceOrderStatusPending".
        return text("commerceOrderStatusPendingLocalPickup");
    }

    public static String getCommerceOrderStatusRecovered() {
        return text("commerceOrderStatusRecovered");
    }

    public static String getCommerceOrderStatusRefund() {
        return text("commerceOrderStatusRefund");
    }

    public static String getCommerceOrdersTotal() {
        return text("commerceOrdersTotal");
    }

    public static String getCommerceOrdersTrackOrder() {
        return text("commerceOrdersTrackOrder");
    }

    public static String getCommerceProductNoStock() {
        return text("commerceProductNoStock");
    }

    public static String getCommerceProductSeeAttachment() {
        return text("commerceProductSeeAttachment");
    }

    public static String getCommerceQuickBuyAddToCart() {
        return text("commerceQuickBuyAddToCart");
    }

    public static String getCommerceQuickBuyLayerTitle() {
        return text("commerceQuickBuyLayerTitle");
    }

    public static String getCommerceSimilarProducts() {
        return text("commerceSimilarProducts");
    }

    public static String getCommerceWidgetSeeAllProducts() {
        return text("commerceWidgetSeeAllProducts");
    }

    public static String getConfirm() {
        return text("confirm");
    }

    public static String getCountry() {
        return text("country");
    }

    public static String getEmail() {
        return text("email");
    }

    public static String getEnterAndConfirmNewPass() {
        return text("enterAndConfirmNewPass");
    }

    public static String getEnterCurrentPass() {
        return text("enterCurrentPass");
    }

    public static String getEnvoyer() {
        // The key is the literal "envoyer" as written. Any change to the method name leaves the
        // lookup untouched.
        return text("envoyer");
    }

    public static String getErrorTitle() {
        return text("errorTitle");
    }

    /**
     * Time pattern (SimpleDateFormat) of time fields, e.g. "HH:mm".
     */
    public static String getGB_DATEHOUR() {
        // Unlike the other getters, this key is upper-case with an underscore, and the lookup is
        // exact. When it is missing, the empty result used as a SimpleDateFormat pattern formats
        // every date as an empty string.
        return text("GB_DATEHOUR");
    }

    public static String getModify() {
        return text("modify");
    }

    public static String getNewPassword() {
        return text("newPassword");
    }

    public static String getNoConnectionError() {
        return text("noConnectionError");
    }

    public static String getOk() {
        return text("ok");
    }

    public static String getOldPassword() {
        return text("oldPassword");
    }

    public static String getOr() {
        return text("or");
    }

    public static String getPassNotTheSame() {
        return text("passNotTheSame");
    }

    public static String getPassword() {
        // "password", "shopLoginPassword", "shopConfirmPassword" and "shopNewPassword" are four
        // independent keys. Each getter reads only its own key, so one present text does not cover
        // for another.
        return text("password");
    }

    public static String getPostalOrZipCode() {
        return text("postalOrZipCode");
    }

    public static String getProfileAddAdress() {
        return text("profileAddAdress");
    }

    public static String getProfileAddCard() {
        return text("profileAddCard");
    }

    public static String getProfileInfosUpdated() {
        return text("profileInfosUpdated");
    }

    public static String getProfileMyAddresses() {
        return text("profileMyAddresses");
    }

    public static String getProfileMyCards() {
        return text("profileMyCards");
    }

    public static String getProfileMyInfo() {
        return text("profileMyInfo");
    }

    public static String getProfileMyPushs() {
        return text("profileMyPushs");
    }

    public static String getProfileLogout() {
        return text("profileLogout");
    }

    public static String getProfileNoPush() {
        return text("profileNoPush");
    }

    public static String getProfilePushSettings() {
        return text("profilePushSettings");
    }

    public static String getProfilePushSettingsHint() {
        return text("profilePushSettingsHint");
    }

    public static String getProfilePushSettingsEnabled() {
        return text("profilePushSettingsEnabled");
    }

    public static String getProfileMyOrders() {
        return text("profileMyOrders");
    }

    public static String getProfileNewAddress() {
        return text("profileNewAddress");
    }

    public static String getProfileNewCard() {
        return text("profileNewCard");
    }

    public static String getProfileNoCard() {
        return text("profileNoCard");
    }

    public static String getPullToRefreshLoading() {
        return text("pullToRefreshLoading");
    }

    public static String getSavePassword() {
        return text("savePassword");
    }

    public static String getSearchRecentSearches() {
        return text("searchRecentSearches");
    }

    public static String getSearchPlaceholder() {
        return text("searchPlaceholder");
    }

    public static String getSearchSomething() {
        return text("searchSomething");
    }

    public static String getShare() {
        return text("share");
    }

    public static String getShopBirthday() {
        return text("shopBirthday");
    }

    public static String getShopCardCVC() {
        return text("shopCardCVC");
    }

    public static String getShopCardExpiry() {
        return text("shopCardExpiry");
    }

    public static String getShopCardNumber() {
        return text("shopCardNumber");
    }

    public static String getShopCardOwnerName() {
        return text("shopCardOwnerName");
    }

    public static String getShopCardRegister() {
        return text("shopCardRegister");
    }

    public static String getShopChangePassword() {
        return text("shopChangePassword");
    }

    public static String getShopChangePasswordSuccess() {
        return text("shopChangePasswordSuccess");
    }

    public static String getShopCompany() {
        return text("shopCompany");
    }

    public static String getShopConfirmPassword() {
        return text("shopConfirmPassword");
    }

    public static String getShopConnect() {
        return text("shopConnect");
    }

    public static String getShopErrorCardInvalid() {
        return text("shopErrorCardInvalid");
    }

    public static String getShopErrorDeliverySlostRequired() {
        // The key is read exactly as the literal spells it, so this text must be stored under that
        // same spelling to be found.
        return text("shopErrorDeliverySlostRequired");
    }

    public static String getShopErrorEmailRequired() {
        return text("shopErrorEmailRequired");
    }

    public static String getShopErrorFieldRequired() {
        return text("shopErrorFieldRequired");
    }

    public static String getShopErrorFirstnameRequired() {
        return text("shopErrorFirstnameRequired");
    }

    public static String getShopErrorLastnameRequired() {
        return text("shopErrorLastnameRequired");
    }

    public static String getShopErrorNoDeliverySlotsAvailable() {
        return text("shopErrorNoDeliverySlotsAvailable");
    }

    public static String getShopErrorPaymentAuthFailed() {
        return text("shopErrorPaymentAuthFailed");
    }

    public static String getShopErrorPaymentAuthRequired() {
        return text("shopErrorPaymentAuthRequired");
    }

    public static String getShopErrorPaymentCardDeclined() {
        return text("shopErrorPaymentCardDeclined");
    }

    public static String getShopErrorPaymentFailed() {
        return text("shopErrorPaymentFailed");
    }

    public static String getShopErrorPaymentNotFound() {
        return text("shopErrorPaymentNotFound");
    }

    public static String getShopErrorProductNotFound() {
        return text("shopErrorProductNotFound");
    }

    public static String getShopErrorPromoCodeInvalid() {
        return text("shopErrorPromoCodeInvalid");
    }

    public static String getShopErrorRetry() {
        return text("shopErrorRetry");
    }

    public static String getShopErrorTosRequired() {
        // The text comes back from the current settings at each call, so there is no need to
        // refresh a stored copy after the settings change.
        return text("shopErrorTosRequired");
    }

    public static String getShopErrorWrongCardPayment() {
        return text("shopErrorWrongCardPayment");
    }

    public static String getShopFirstName() {
        return text("shopFirstName");
    }

    public static String getShopForgotPassword() {
        return text("shopForgotPassword");
    }

    public static String getShopForgotPasswordDescription() {
        return text("shopForgotPasswordDescription");
    }

    public static String getShopInvalidEmailError() {
        return text("shopInvalidEmailError");
    }

    public static String getShopLastName() {
        return text("shopLastName");
    }

    public static String getShopLogin() {
        return text("shopLogin");
    }

    public static String getShopLoginEmail() {
        return text("shopLoginEmail");
    }

    public static String getShopLoginNotYetRegistered() {
        return text("shopLoginNotYetRegistered");
    }

    public static String getShopLoginPassword() {
        return text("shopLoginPassword");
    }

    public static String getShopLoginPrivacy() {
        return text("shopLoginPrivacy");
    }

    public static String getShopLoginRegister() {
        return text("shopLoginRegister");
    }

    public static String getShopLoginSignup() {
        return text("shopLoginSignup");
    }

    /**
     * Terms sentence; "[TOS]" and "[PRIVACY]" are replaced by the linked labels.
     */
    public static String getShopLoginTerms() {
        // This is the third terms sentence, next to the two checkout ones. Each of them is a
        // separate key with its own copy of the "[TOS]" and "[PRIVACY]" markers.
        return text("shopLoginTerms");
    }

    public static String getShopLoginTos() {
        return text("shopLoginTos");
    }

    public static String getShopNewPassword() {
        return text("shopNewPassword");
    }

    public static String getShopPasswordMustBeDifferent() {
        return text("shopPasswordMustBeDifferent");
    }

    public static String getShopPhoneNumber() {
        return text("shopPhoneNumber");
    }

    public static String getShopProfileAddressSave() {
        return text("shopProfileAddressSave");
    }

    public static String getShopProfileInfoSave() {
        return text("shopProfileInfoSave");
    }

    public static String getShopProfileNoAddress() {
        return text("shopProfileNoAddress");
    }

    public static String getShopSuccessSendPassword() {
        return text("shopSuccessSendPassword");
    }

    public static String getShopVatNumber() {
        return text("shopVatNumber");
    }

    public static String getSignup() {
        return text("signup");
    }

    public static String getSkip() {
        return text("skip");
    }

    public static String getSomethingWrongHappened() {
        // If the settings have no "languages" object at all, this and every other named getter
        // return "". The three getters that fill "[X]" then also return "".
        return text("somethingWrongHappened");
    }

    public static String getSpacesNotAllowed() {
        return text("spacesNotAllowed");
    }

    public static String getStateOrRegion() {
        return text("stateOrRegion");
    }

    public static String getYouMustAcceptTermsToSignup() {
        return text("youMustAcceptTermsToSignup");
    }

    public static String getYourEmailIsInvalid() {
        // This is a separate key from "shopInvalidEmailError". When one key is missing, the other
        // is not read in its place.
        return text("yourEmailIsInvalid");
    }
}
