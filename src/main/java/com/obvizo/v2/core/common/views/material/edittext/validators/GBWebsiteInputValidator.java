package com.obvizo.v2.core.common.views.material.edittext.validators;

import android.util.Patterns;

import com.obvizo.gbuikit.components.edittext.validators.fieldtype.GBUIRegexInputValidator;

/**
 * Accepts a web address, with or without scheme (e.g. "shop.example/menu"); empty input is
 * rejected.
 */
public class GBWebsiteInputValidator extends GBUIRegexInputValidator {

    public GBWebsiteInputValidator() {
        // Only the pattern's text is reused; matching follows Patterns.WEB_URL, which also takes
        // IP addresses and ports.
        super(Patterns.WEB_URL.pattern());
    }

    /**
     * Returns an empty message, so no error text comes from this validator.
     */
    @Override
    public String getErrorMessage() {
        return "";
    }
}
