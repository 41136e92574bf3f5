package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

/**
 * Widget cell that can be drawn from the top of the screen, behind the section's navbar: it then
 * keeps its text clear of the navbar ({@link #initUnderNavbarMode()}); otherwise it uses its
 * standard layout ({@link #initStandardMode()}).
 */
public abstract class WidgetUnderNavbarCommonCell extends WidgetCommonCell {

    /**
     * Section the cell is shown in (its navbar is the one to keep clear of).
     */
    protected String mSectionId;

    public WidgetUnderNavbarCommonCell(Context context) {
        // Adds nothing to the base cell; subclasses fill mContent from their own constructors.
        super(context);
    }

    public WidgetUnderNavbarCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetUnderNavbarCommonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters uiParameters) {
        // mSectionId is set only after super.initUI returns, so it is still null while findViews
        // runs.
        super.initUI(uiParameters);
        mSectionId = uiParameters.mSectionId;
    }

    /**
     * Lays the cell out for its place: under the navbar or below it. Call after
     * {@link #initUI(WidgetCommonBaseUIParameters)}.
     */
    public void setUnderNavbar(boolean underNavbar) {
        if (underNavbar) {
            // Exactly one of the two layouts is applied per call, chosen by the argument.
            initUnderNavbarMode();
        } else {
            initStandardMode();
        }
    }

    public abstract void initUnderNavbarMode();

    public abstract void initStandardMode();
}
