package com.obvizo.v2.core.forms.fields;

import android.content.Context;

/**
 * Stands for a field whose type the form does not know: it shows nothing, needs nothing and gives
 * no value.
 */
public class GBFieldEmpty extends GBFieldCommon {

    public GBFieldEmpty(Context context) {
        super(context);
    }

    /**
     * There is no initField override, so the base one only reads settings and this field adds no
     * views. Always filled and valid, so it never blocks sending.
     */
    @Override
    public boolean isFieldFilled() {
        return true;
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }

    @Override
    public void animateFieldError() {
        // Never in error: nothing to show.
    }

    @Override
    public void cleanField() {
        // Holds no value: nothing to empty.
    }

    @Override
    public String getFieldData() {
        // Empty, so the form data gets no member for it.
        return "";
    }
}
