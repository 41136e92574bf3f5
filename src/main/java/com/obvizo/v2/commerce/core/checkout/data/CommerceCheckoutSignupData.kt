package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.common.utils.Utils

/**
 * Contains the checkout signup data.
 */
class CommerceCheckoutSignupData {

    /**
     * Starts true so the first signup is always sent, even before any field is set.
     */
    var updateToServer = true

    /** A server update is only requested when the password actually changes. */
    var password: String = ""
        set(value) {
            // Assigning the same password again leaves updateToServer unchanged; clearing that
            // flag is up to the caller.
            if (value != field) {
                updateToServer = true
                field = value
            }
        }

    /**
     * Email changes do not set updateToServer.
     */
    var email: String = ""

    /**
     * The setter leaves the empty default in place here, so updateToServer stays at its initial
     * true.
     */
    init {
        password = ""
    }

    /** @return true if the email check is a success. */
    fun isEmailValid(): Boolean {
        // The pattern only lists upper-case letters, so lower-case addresses pass only if
        // isRegexValid ignores case; a leading dot is rejected.
        return Utils.isStringValid(email) && Utils.isRegexValid(email, "^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}$")
    }

    /** @return true if the password check is a success. */
    fun isPasswordValid(): Boolean {
        // At least 8 characters, e.g. "abcdefgh" passes and "abcdefg" fails.
        return Utils.isStringValid(password) && password.length >= 8
    }

    /** @return true if both email and password are valid. */
    fun isValid(): Boolean {
        return isEmailValid() && isPasswordValid()
    }

}
