/*
 * Hands the minimum length to the minimum-count base class and keeps a copy, so the localized
 * error text can name that number.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Accepts a password of at least the minimum length (8 characters unless another is given).
 */
public class GBPasswordLengthInputValidator extends GBUIMinimumCountInputValidator {

    private static final int DEFAULT_MINIMUM_LENGTH = 8;

    private final int mMinimumLength;

    public GBPasswordLengthInputValidator() {
        this(DEFAULT_MINIMUM_LENGTH);
    }

    /**
     * No range check here: zero or a negative length is passed on unchanged.
     */
    public GBPasswordLengthInputValidator(int minimumLength) {
        super(minimumLength);
        mMinimumLength = minimumLength;
    }

    @Override
    public String getErrorMessage() {
        return Languages.getPasswordLengthError(mMinimumLength);
    }
}
