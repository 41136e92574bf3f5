/*
 * Reuses the minimum-count validator with a threshold of one and reports the generic
 * required-field message.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Accepts any text of at least one character.
 */
public class GBNotEmptyInputValidator extends GBUIMinimumCountInputValidator {

    public GBNotEmptyInputValidator() {
        // One character of any kind, a space included, is enough.
        super(1);
    }

    @Override
    public String getErrorMessage() {
        return Languages.getShopErrorFieldRequired();
    }
}
