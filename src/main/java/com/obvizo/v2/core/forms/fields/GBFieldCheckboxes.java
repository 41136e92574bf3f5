/*
 * Builds a form field from the section settings. initField lays out the label, one checkbox per
 * configured choice and then the instructions, and keeps the boxes in mCheckBoxes. The checks, the
 * clearing and the value all read that list, through getCheckedChoices. Until initField runs the
 * list is empty, so the field reads as unchecked.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Field with one checkbox per choice of its settings; its value is the JSON array of the checked
 * choices.
 */
public class GBFieldCheckboxes extends GBFieldCommon {

    private final List<CheckBox> mCheckBoxes = new ArrayList<>();

    public GBFieldCheckboxes(Context context) {
        super(context);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFieldCheckboxes(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initField(String sectionId, String fieldId) {
        super.initField(sectionId, fieldId);
        // Empties both the views and the list first, so a repeated initField rebuilds the field
        // instead of adding a second set of checkboxes that the value would also read.
        removeAllViews();
        mCheckBoxes.clear();
        addLabelView();
        for (String choice : Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId)) {
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(choice);
            checkBox.setTextColor(mFieldInsideTextColor);
            checkBox.setButtonTintList(ColorStateList.valueOf(mFieldBorderColor));
            checkBox.setLayoutDirection(mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
            addView(checkBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mCheckBoxes.add(checkBox);
        }
        addInstructionsView();
    }

    /**
     * A required field needs at least one checked choice.
     */
    @Override
    public boolean isFieldFilled() {
        // A field that is not required passes even with no box checked.
        return !mIsRequired || !getCheckedChoices().isEmpty();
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
        for (CheckBox checkBox : mCheckBoxes) {
            checkBox.setChecked(false);
        }
    }

    @Override
    public String getFieldData() {
        // If "Red" and "Blue" are checked in field "colors", this builds "colors":["Red","Blue"].
        // If nothing is checked, it builds "colors":[].
        StringBuilder data = new StringBuilder("\"" + mId + "\":[");
        List<String> checkedChoices = getCheckedChoices();
        for (int i = 0; i < checkedChoices.size(); i++) {
            if (i > 0) {
                data.append(",");
            }
            // The choice text goes between quotes, so its quotes and backslashes are escaped;
            // otherwise a choice such as 5" screen would break the JSON array.
            data.append("\"").append(cleanQuotes(checkedChoices.get(i))).append("\"");
        }
        return data.append("]").toString();
    }

    /**
     * Returns the texts of the checked boxes in the order the boxes were added, which is the order
     * of the settings choices.
     */
    private List<String> getCheckedChoices() {
        List<String> checkedChoices = new ArrayList<>();
        for (CheckBox checkBox : mCheckBoxes) {
            if (checkBox.isChecked()) {
                checkedChoices.add(checkBox.getText().toString());
            }
        }
        return checkedChoices;
    }
}
