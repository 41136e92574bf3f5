package com.obvizo.v2.core.forms.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Shared pieces of the form fields.
 */
public class FormFactory {

    /**
     * Only static helpers, never instantiated.
     */
    private FormFactory() {
    }

    /**
     * Background of a field's input box: a fill with a one-dp border, corners rounded when
     * rounded.
     */
    public static Drawable createFieldBackground(Context context, int backgroundColor, int borderColor, boolean rounded) {
        // Same result as UiUtils.createFieldBackground, so fields built with either look the same.
        return UiUtils.createFieldBackground(context, backgroundColor, borderColor, rounded);
    }
}
