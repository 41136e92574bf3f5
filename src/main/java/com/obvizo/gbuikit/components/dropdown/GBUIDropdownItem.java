package com.obvizo.gbuikit.components.dropdown;

/**
 * One choice of a dropdown; its value is the text shown.
 */
public class GBUIDropdownItem {

    private final String mValue;

    public GBUIDropdownItem(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
