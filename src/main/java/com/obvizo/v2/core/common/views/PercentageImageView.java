/*
 * The percentage mode is off by default, so the normal measurement stands until it is enabled, and
 * the ratio defaults to 1. Each setter calls requestLayout so that a new value takes effect on the
 * next measure pass.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view whose height follows its width when the percentage mode is on: height = width x
 * vertical ratio (1 square, 0.7 wide, 1.45 portrait).
 */
public class PercentageImageView extends GBImageView {

    private boolean mPercentageEnabled;
    private float mVerticalPercentageRatio = 1f;

    public PercentageImageView(Context context) {
        super(context);
    }

    public PercentageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPercentageEnabled(boolean percentageEnabled) {
        mPercentageEnabled = percentageEnabled;
        requestLayout();
    }

    public void setVerticalPercentageRatio(float verticalPercentageRatio) {
        mVerticalPercentageRatio = verticalPercentageRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first so the measured width is known; only the height is replaced, ignoring
        // the parent's height constraint, e.g. width 400 with ratio 0.7 gives 280.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mPercentageEnabled) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * mVerticalPercentageRatio));
        }
    }
}
