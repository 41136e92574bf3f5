package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row (or grid cell) of a {@link GBBaseRecyclerAdapter}: it carries the row's data and knows
 * how to make, style and fill the cell view that shows it.
 * <p>
 * The adapter calls {@link #getViewCell} when it needs a new view, then {@link #initCell} once
 * with the UI parameters of the section, then {@link #refreshCell} each time the view is bound to
 * this indicator. UI parameters come from {@link #getUIParameters} and are kept by the adapter,
 * one instance per {@link #getViewTypeKey()}.
 *
 * @param <V> type of the cell view
 * @param <D> type of the row data
 * @param <P> type of the UI parameters
 */
public abstract class GBRecyclerViewIndicator<V extends View, D, P> {

    private final D mObjectData;

    /**
     * Part of a grid row the cell takes, 1 being a full row (e.g. 0.5 in a 2-column grid is one
     * column).
     */
    private float mViewWidth = 1f;

    public GBRecyclerViewIndicator(D objectData) {
        mObjectData = objectData;
    }

    public D getObjectData() {
        return mObjectData;
    }

    public float getViewWidth() {
        return mViewWidth;
    }

    public void setViewWidth(float viewWidth) {
        mViewWidth = viewWidth;
    }

    /**
     * Creates the cell view; parent is the list the view will be added to.
     */
    public abstract V getViewCell(Context context, ViewGroup parent);

    /**
     * Styles a newly made cell view.
     */
    public abstract void initCell(GBRecyclerViewHolder<V> holder, P uiParameters);

    /**
     * Fills the cell view with this indicator's data.
     *
     * @param position adapter position of the row
     * @param column   column of the grid the cell starts in (0 in a linear list)
     */
    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter adapter, P uiParameters, int position, int column);

    /**
     * Builds the UI parameters of the cells of this kind for the given section.
     */
    public abstract P getUIParameters(String sectionId);

    /**
     * Whether a view made for another indicator of the same kind may be bound to this one. Cells
     * that keep per-row state (observers, listeners set once in initCell) return false and get a
     * view of their own.
     */
    public boolean isViewAllowedReuse() {
        return true;
    }

    /**
     * Identifies the kind of cell: indicators with the same key share recycled views and UI
     * parameters. By default the indicator class.
     */
    protected String getViewTypeKey() {
        return getClass().getName();
    }
}
