package com.obvizo.gbuikit.components.edittext.validators.charactercount;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;

/**
 * Accepts a text of at least the given number of characters.
 */
public abstract class GBUIMinimumCountInputValidator extends GBUIInputValidator {

    private final int mMinimumCount;

    public GBUIMinimumCountInputValidator(int minimumCount) {
        mMinimumCount = minimumCount;
    }

    @Override
    public boolean isInputValid(String input) {
        return input != null && input.length() >= mMinimumCount;
    }
}
