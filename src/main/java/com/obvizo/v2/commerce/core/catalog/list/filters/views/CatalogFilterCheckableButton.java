/*
 * Inflates a layout holding one icon button and exposes that button directly, so callers set its
 * text, state and clicks themselves.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;

public class CatalogFilterCheckableButton extends RelativeLayout {

    /**
     * This field is public and is assigned during construction, so callers can read it as soon as
     * the view exists.
     */
    public GBButtonIcon mBtnSelectableButton;

    public CatalogFilterCheckableButton(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterCheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterCheckableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        // Attaching to this view makes the inflated layout a child, so the button is found beneath
        // it.
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_checkable_button, this, true);
        mBtnSelectableButton = findViewById(R.id.btn_filter_button);
    }
}
