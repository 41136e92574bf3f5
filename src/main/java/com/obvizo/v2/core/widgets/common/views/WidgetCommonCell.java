package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

/**
 * Base view of the widget cells. The cell (background: the widget background) holds
 * {@link #mWidgetContent}, which holds {@link #mContent} (background: the cell background), the
 * container subclasses inflate their layout into from their constructors; one-pixel borders can be
 * shown on each side. Subclasses look their views up in {@link #findViews()}, which
 * {@link #initUI(WidgetCommonBaseUIParameters)} calls before styling the cell.
 */
public abstract class WidgetCommonCell extends FrameLayout {

    /**
     * Both containers are made once by buildCell, before any subclass constructor body runs, so
     * subclasses can add their views to mContent from their own constructors.
     */
    protected FrameLayout mWidgetContent;
    protected FrameLayout mContent;

    private View mBorderLeft;
    private View mBorderTop;
    private View mBorderRight;
    private View mBorderBottom;

    public WidgetCommonCell(Context context) {
        super(context);
        buildCell();
    }

    public WidgetCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildCell();
    }

    public WidgetCommonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildCell();
    }

    private void buildCell() {
        // The content goes in before the borders. Later children of a FrameLayout draw on top, so
        // the borders draw over the content's edges.
        mWidgetContent = new FrameLayout(getContext());
        // The height wraps the content. The left and right borders match this cell's height, so
        // they span whatever the content measures.
        addView(mWidgetContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContent = new FrameLayout(getContext());
        mWidgetContent.addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // One dp in pixels, and never less than one pixel. At density 0.75 it rounds to 1; at
        // 2.625 it rounds to 3. The max keeps a density under 0.5 from rounding to 0, which would
        // make the borders invisible.
        int borderSize = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics())));
        mBorderLeft = addBorder(borderSize, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
        mBorderTop = addBorder(ViewGroup.LayoutParams.MATCH_PARENT, borderSize, Gravity.TOP);
        mBorderRight = addBorder(borderSize, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END);
        mBorderBottom = addBorder(ViewGroup.LayoutParams.MATCH_PARENT, borderSize, Gravity.BOTTOM);
    }

    private View addBorder(int width, int height, int gravity) {
        View border = new View(getContext());
        // Every border starts hidden; only showBorders makes one visible.
        border.setVisibility(GONE);
        addView(border, new LayoutParams(width, height, gravity));
        return border;
    }

    /**
     * Looks up the views of the subclass layout.
     */
    protected abstract void findViews();

    /**
     * Finds the subclass views, then applies the widget colours: widget background on the cell,
     * cell background on the content, border colour on the borders.
     */
    public void initUI(WidgetCommonBaseUIParameters params) {
        // Runs first, so subclass overrides that call super.initUI before their own styling find
        // their views already looked up.
        findViews();
        setBackgroundColor(params.mWidgetBackgroundColor);
        mContent.setBackgroundColor(params.mContentBackgroundColor);
        // Hidden borders are coloured as well, so showBorders only has to change visibility.
        mBorderLeft.setBackgroundColor(params.mBorderColor);
        mBorderTop.setBackgroundColor(params.mBorderColor);
        mBorderRight.setBackgroundColor(params.mBorderColor);
        mBorderBottom.setBackgroundColor(params.mBorderColor);
    }

    /**
     * Shows the borders of the given sides and hides the others.
     */
    public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
        mBorderLeft.setVisibility(left ? VISIBLE : GONE);
        mBorderTop.setVisibility(top ? VISIBLE : GONE);
        mBorderRight.setVisibility(right ? VISIBLE : GONE);
        mBorderBottom.setVisibility(bottom ? VISIBLE : GONE);
    }

    /**
     * The container holding the content, inside the cell's margins.
     */
    public FrameLayout getWidgetContent() {
        return mWidgetContent;
    }

    /**
     * The container the subclass layout is inflated into.
     */
    public FrameLayout getContent() {
        return mContent;
    }
}
