package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view of the app's forms; the navbar follows its scroll through the standard
 * View.setOnScrollChangeListener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * No added behaviour; View.setOnScrollChangeListener, which follows the scroll, needs API 23.
     */
    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
