package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Row of page dots: one dot per page, the current page's dot in the "on" colour and the others in
 * the same colour at 40% opacity. Subclasses follow a pager and report page changes through
 * OnPageChanged.
 */
public abstract class PagerBaseIndicatorDots extends LinearLayout {

    public interface OnPageChanged {
        void onPageChanged(int selectedIndex);
    }

    private static final float DOT_SIZE_DP = 7f;
    private static final float DOT_MARGIN_DP = 4f;
    /**
     * For example, white at 0.4 becomes 0x66FFFFFF, since 0.4 × 255 = 102.
     */
    private static final float OFF_DOT_OPACITY = 0.4f;

    protected OnPageChanged mOnPageChanged;
    protected int mCurrentPosition;
    /**
     * White until a subclass calls setOnColor.
     */
    private int mOnColor = 0xFFFFFFFF;

    public PagerBaseIndicatorDots(Context context) {
        super(context);
        initView();
    }

    public PagerBaseIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PagerBaseIndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setOnPageChanged(OnPageChanged onPageChanged) {
        mOnPageChanged = onPageChanged;
    }

    /**
     * Background of the dots row: the colour at the given opacity (0 to 1).
     */
    public void setBackgroundColor(int color, float opacity) {
        // Overload; the inherited single-argument setBackgroundColor still sets a colour as it is.
        setBackgroundColor(UiUtils.addOpacity(color, opacity));
    }

    public int getCurrentDotSelectionPosition() {
        return mCurrentPosition;
    }

    /**
     * Moves the selection to the page's dot without telling the OnPageChanged listener.
     */
    public void selectOnDotPageSelected(int position) {
        // There is no range check; a position past the last dot leaves no dot highlighted.
        mCurrentPosition = position;
        refreshDotColors();
    }

    protected void setOnColor(int onColor) {
        mOnColor = onColor;
        refreshDotColors();
    }

    /**
     * Rebuilds the row with one dot per page; the row is hidden when there is at most one page.
     */
    protected void setDotsCount(int count) {
        // Dot views are rebuilt only when the count changes; otherwise the existing ones are only
        // recoloured.
        if (count != getChildCount()) {
            removeAllViews();
            int size = UiUtils.convertDpToPixel(DOT_SIZE_DP, getContext());
            int margin = UiUtils.convertDpToPixel(DOT_MARGIN_DP, getContext());
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LayoutParams params = new LayoutParams(size, size);
                // A margin on every side, so each dot takes 7 + 8 = 15dp of the row's width.
                params.setMargins(margin, margin, margin, margin);
                addView(dot, params);
            }
        }
        // Keeps the selection within range after the row shrinks; a count of 0 gives position 0.
        if (mCurrentPosition >= count) {
            mCurrentPosition = Math.max(0, count - 1);
        }
        // With zero pages or one page the row is GONE and takes no space.
        setVisibility(count > 1 ? VISIBLE : GONE);
        refreshDotColors();
    }

    /**
     * Selects the page's dot and tells the OnPageChanged listener when the page differs from the
     * current one.
     */
    protected void onPageScrolledTo(int position) {
        // Negative positions are ignored, and repeated callbacks for the current page report
        // nothing, so each page change reaches the listener once.
        if (position < 0 || position == mCurrentPosition) {
            return;
        }
        mCurrentPosition = position;
        refreshDotColors();
        if (mOnPageChanged != null) {
            mOnPageChanged.onPageChanged(position);
        }
    }

    private void refreshDotColors() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own drawable, since a drawable backs only one view and each dot
            // needs its own colour.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mCurrentPosition ? mOnColor : UiUtils.addOpacity(mOnColor, OFF_DOT_OPACITY));
            getChildAt(i).setBackground(dot);
        }
    }
}
