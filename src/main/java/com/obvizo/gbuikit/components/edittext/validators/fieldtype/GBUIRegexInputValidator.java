package com.obvizo.gbuikit.components.edittext.validators.fieldtype;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;

import java.util.regex.Pattern;

/**
 * Accepts a text that the given regular expression matches as a whole.
 */
public abstract class GBUIRegexInputValidator extends GBUIInputValidator {

    private final Pattern mPattern;

    public GBUIRegexInputValidator(String regex) {
        mPattern = Pattern.compile(regex);
    }

    @Override
    public boolean isInputValid(String input) {
        return input != null && mPattern.matcher(input).matches();
    }
}
