package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator;

/**
 * Accepts a password without any whitespace character (an empty one included; its length is
 * checked by GBPasswordLengthInputValidator).
 */
public class GBPasswordWhiteSpaceInputValidator extends GBUIRegexInputValidator {

    public GBPasswordWhiteSpaceInputValidator() {
        // One space, tab or line break anywhere rejects the whole password, e.g. "abc def".
        super("\\S*");
    }

    /**
     * Returns an empty message, so no error text comes from this validator.
     */
    @Override
    public String getErrorMessage() {
        return "";
    }
}
