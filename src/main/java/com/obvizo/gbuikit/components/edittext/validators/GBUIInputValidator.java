package com.obvizo.gbuikit.components.edittext.validators;

/**
 * Checks the text of an input field.
 */
public abstract class GBUIInputValidator {

    /**
     * Whether the text is acceptable.
     */
    public abstract boolean isInputValid(String input);

    /**
     * Text shown to the user when the input is not valid.
     */
    public abstract String getErrorMessage();
}
