package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Accepts a text holding at least one character other than whitespace, so spaces alone do not
 * fill a mandatory field.
 */
public class GBMandatoryFieldInputValidator extends GBUIRegexInputValidator {

    public GBMandatoryFieldInputValidator() {
        // (?s) lets the dot cross line breaks, so multi-line text passes with one visible
        // character anywhere.
        super("(?s).*\\S.*");
    }

    @Override
    public String getErrorMessage() {
        return Languages.getShopErrorFieldRequired();
    }
}
