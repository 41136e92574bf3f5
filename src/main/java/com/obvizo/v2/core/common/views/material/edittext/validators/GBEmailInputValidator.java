/*
 * Plugs the platform's e-mail address pattern into the regex-based validator and supplies a
 * localized error text.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators;

import android.util.Patterns;

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Accepts an e-mail address (name@domain.tld); empty input is rejected.
 */
public class GBEmailInputValidator extends GBUIRegexInputValidator {

    public GBEmailInputValidator() {
        // Only the pattern's source string is handed to the base class, not the compiled Pattern.
        super(Patterns.EMAIL_ADDRESS.pattern());
    }

    @Override
    public String getErrorMessage() {
        return Languages.getShopInvalidEmailError();
    }
}
