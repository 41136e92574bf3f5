package com.obvizo.v2.core.common.views.material.edittext;

import com.obvizo.gbuikit.components.edittext.validators.GBUIInputValidator;

import java.util.ArrayList;

/**
 * The validators of a text field; the text has an error when any of them rejects it.
 */
public class GBInputValidators extends ArrayList<GBUIInputValidator> {

    /**
     * True when at least one validator rejects the text (never with no validator).
     */
    public boolean hasError(String text) {
        // Validators run in the order they were added, and the first rejection stops the loop, so
        // later validators are not called.
        for (GBUIInputValidator validator : this) {
            if (!validator.isInputValid(text)) {
                return true;
            }
        }
        return false;
    }
}
