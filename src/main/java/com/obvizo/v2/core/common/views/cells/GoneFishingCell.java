package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the "nothing here" state of a list; its content comes from the layout that
 * declares it.
 */
public class GoneFishingCell extends FrameLayout {

    /**
     * The cell has no content of its own; the constructors only pass through so that layouts can
     * inflate it.
     */
    public GoneFishingCell(Context context) {
        super(context);
    }

    public GoneFishingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoneFishingCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
