/*
 * Lists the reasons checkout can be blocked, each with a flag saying whether payment may proceed;
 * only READY_TO_PAY sets it to true.
 */
package com.obvizo.v2.commerce.core.checkout.data

enum class ReadyToPayState(val isReadyToPay: Boolean) {
    NOT_READY_PROCESSING_PENDING(false),
    INVALID_USER_DETAILS_FORM(false),
    INVALID_BILLING_ADDRESS(false),
    INVALID_SHIPPING_ADDRESS(false),
    NO_SHIPPING_METHOD(false),
    NO_PAYMENT_VALID(false),
    SIGNUP_FORM_NOT_VALID(false),
    TOS_NOT_ACCEPTED(false),
    NOT_READY_FROM_API(false),
    MANDATORY_FORM_NOT_VALID(false),
    CUSTOMER_NOTE_NOT_VALID(false),
    NO_DELIVERY_SLOTS_AVAILABLE(false),
    NO_DELIVERY_SLOT_SELECTED(false),
    READY_TO_PAY(true)
}
