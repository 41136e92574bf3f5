/*
 * A single-choice facet filter built on a RadioGroup that this view listens to itself. When a
 * button is checked, its text is reported as the facet name and its tag as the id to the
 * registered selection listener. Enabling or disabling the view is applied to the group and to
 * each radio button in it.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

public class CatalogFilterRadioButtonSelectionContainer extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

    public interface OnFilterSelectionListener {
        void onRadioButtonChecked(String facetName, String id);
    }

    /**
     * This holds the radio buttons, which are added by other code. Every child must be a
     * RadioButton because setEnabled casts each one.
     */
    private RadioGroup mRadioGroupContainer;
    private OnFilterSelectionListener onFilterSelectionListener;

    public CatalogFilterRadioButtonSelectionContainer(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterRadioButtonSelectionContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_radiobutton_container, this, true);
        mRadioGroupContainer = findViewById(R.id.radioGroup);
        mRadioGroupContainer.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        RadioButton selectedRadioButton = radioGroup.findViewById(checkedId);
        // checkedId is -1 when the selection is cleared
        if (getOnFilterSelectionListener() != null && selectedRadioButton != null && selectedRadioButton.getText() != null && selectedRadioButton.getTag() != null) {
            getOnFilterSelectionListener().onRadioButtonChecked(selectedRadioButton.getText().toString(), (String) selectedRadioButton.getTag());
        }
    }

    /**
     * A RadioGroup does not disable its children by itself, so each button is switched
     * individually.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // The method skips the group when it has not been assigned yet or holds no buttons.
        if (mRadioGroupContainer != null && mRadioGroupContainer.getChildCount() > 0) {
            mRadioGroupContainer.setEnabled(enabled);
            for (int i = 0; i < mRadioGroupContainer.getChildCount(); i++) {
                final RadioButton radioButton = (RadioButton) mRadioGroupContainer.getChildAt(i);
                radioButton.setEnabled(enabled);
            }
        }
    }

    public OnFilterSelectionListener getOnFilterSelectionListener() {
        return onFilterSelectionListener;
    }

    public void setOnFilterSelectionListener(OnFilterSelectionListener onFilterSelectionListener){
        this.onFilterSelectionListener = onFilterSelectionListener;
    }
}
