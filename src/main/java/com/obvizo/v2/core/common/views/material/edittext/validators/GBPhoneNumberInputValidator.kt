/*
 * Accepts non-empty input made only of digits, spaces and , . - ( ) + * #, and its error message
 * is empty.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator

class GBPhoneNumberInputValidator : GBUIRegexInputValidator("^[0-9,. \\-()+*#]+$") {

    override fun getErrorMessage(): String {
        return ""
    }

}
