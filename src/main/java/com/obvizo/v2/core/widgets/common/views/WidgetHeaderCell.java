/*
 * Header cell of a widget: one padded text view for the title, built in code inside the inherited
 * content container by every constructor, then styled from the widget parameters in initUI.
 */
package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

import bpm.sushibox.R;

/**
 * Header of a widget: the widget title.
 */
public class WidgetHeaderCell extends WidgetCommonCell {

    private GBTextView mTitleView;

    public WidgetHeaderCell(Context context) {
        super(context);
        addTitle();
    }

    public WidgetHeaderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTitle();
    }

    public WidgetHeaderCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTitle();
    }

    /**
     * Runs after the super constructor, which has already built mContent; the padding is
     * widget_common_padding on all four sides.
     */
    private void addTitle() {
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_common_padding);
        mTitleView = new GBTextView(getContext());
        mTitleView.setPadding(padding, padding, padding, padding);
        mContent.addView(mTitleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void findViews() {
        // The title view is made in code by the constructors.
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters params) {
        // Base styling and findViews run first; the title then takes the title font, and its
        // gravity is END for right-to-left layouts and START otherwise.
        super.initUI(params);
        mTitleView.setGBSettingsFont(params.mTitleFont);
        mTitleView.setGravity(params.mIsRtl ? Gravity.END : Gravity.START);
    }

    /**
     * Works before or after initUI, because the title view exists from construction.
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
    }
}
