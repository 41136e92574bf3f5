package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Section break of a form: a title (the field label) and its instructions, with no input.
 */
public class GBFieldBreak extends GBFieldCommon {

    public GBFieldBreak(Context context) {
        super(context);
    }

    public GBFieldBreak(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldBreak(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        // Drops the views of an earlier initField, so a second call does not show the title twice.
        removeAllViews();
        addLabelView();
        addInstructionsView();
    }

    @Override
    public boolean isFieldFilled() {
        // Always filled and valid, so a break never stops the form from being sent.
        return true;
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }

    @Override
    public void animateFieldError() {
        // A break is never in error.
    }

    @Override
    public void cleanField() {
        // A break holds no value.
    }

    @Override
    public String getFieldData() {
        // Empty, so the form data gets no member for a break.
        return "";
    }
}
