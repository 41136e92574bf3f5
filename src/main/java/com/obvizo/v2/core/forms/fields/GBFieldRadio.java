/*
 * Builds a single-choice form field from the section settings. initField puts the label, a
 * vertical RadioGroup holding one button per configured choice, and the instructions. The group
 * lets only one button be checked, and getCheckedChoice turns its checked id back into the choice
 * text for both the required check and the value. mRadioGroup exists only after initField, so
 * cleanField and the value reads need that call first.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvizo.v2.data.Settings;

/**
 * Field with one radio button per choice of its settings; its value is the chosen text.
 */
public class GBFieldRadio extends GBFieldCommon {

    private RadioGroup mRadioGroup;

    public GBFieldRadio(Context context) {
        super(context);
    }

    public GBFieldRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldRadio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        removeAllViews();
        addLabelView();
        // A new group is made on each initField, after removeAllViews, so the old buttons and
        // their check are dropped.
        mRadioGroup = new RadioGroup(getContext());
        mRadioGroup.setOrientation(RadioGroup.VERTICAL);
        for (String choice : Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            RadioButton radioButton = new RadioButton(getContext());
            // Each button gets a distinct id, because the group reports the checked button only by
            // id and getCheckedChoice finds it by that id.
            radioButton.setId(generateViewId());
            radioButton.setText(choice);
            radioButton.setTextColor(mFieldInsideTextColor);
            radioButton.setButtonTintList(ColorStateList.valueOf(mFieldBorderColor));
            radioButton.setLayoutDirection(mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
            mRadioGroup.addView(radioButton, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(mRadioGroup, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addInstructionsView();
    }

    /**
     * A required field needs a chosen option.
     */
    @Override
    public boolean isFieldFilled() {
        return !mIsRequired || getCheckedChoice() != null;
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }

    @Override
    public void cleanField() {
        mRadioGroup.clearCheck();
    }

    @Override
    public String getFieldData() {
        String choice = getCheckedChoice();
        // With "Large" chosen in field "size", this gives "size":"Large". With nothing chosen, it
        // gives "size":"".
        return "\"" + mId + "\":\"" + cleanQuotes(choice != null ? choice : "") + "\"";
    }

    private String getCheckedChoice() {
        // When no button is checked the group returns -1, which matches no view, so the result is
        // null and stands for "nothing chosen".
        RadioButton checked = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        return checked != null ? checked.getText().toString() : null;
    }
}
