package com.obvizo.v2.core.common.views.material.dropdown;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown;

/**
 * The app's material dropdown (the kit's GBUIMatDropdown), declared in layouts by this class name.
 */
public class GBMatDropdown extends GBUIMatDropdown {

    /**
     * Constructors only pass through to the kit dropdown so that layouts can inflate it.
     */
    public GBMatDropdown(Context context) {
        super(context);
    }

    public GBMatDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
