package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Plain text button of the app, declared in layouts by this class name.
 */
public class GBButton extends AppCompatButton {

    /**
     * Constructors pass straight through so the button can be built in code or inflated from a
     * layout, with or without a style attribute.
     */
    public GBButton(Context context) {
        super(context);
    }

    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
