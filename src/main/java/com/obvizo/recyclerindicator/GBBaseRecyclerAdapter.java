package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows are {@link GBRecyclerViewIndicator}s. Subclasses turn their data into
 * indicators in {@link #addListData} and hand them over with {@link #addGBListIndicators}; they
 * also tell which layout manager the list uses ({@link #getLayoutManagerType()},
 * {@link #getGBColumnsCount()}), which {@link GBRecyclerView} builds when the adapter is set.
 *
 * @param <T> type of the data given to {@link #addListData}
 */
public abstract class GBBaseRecyclerAdapter<T> extends RecyclerView.Adapter<GBRecyclerViewHolder> {

    public enum GBRecyclerLayoutManagerType {
        LINEAR_LAYOUT,
        GRID_LAYOUT
    }

    /**
     * Told when a row is tapped.
     */
    public interface OnClickRecyclerAdapterViewListener {
        void onItemClick(View view, GBRecyclerViewIndicator indicator, int position);
    }

    protected String mSectionId;

    /**
     * Context the cells are made with: the screen that owns the list, which the cells may use as
     * their activity or lifecycle owner (a list in a dialog sits in the dialog's own context).
     */
    private final Context mContext;
    private final GBBaseAdapterConfigs mConfigs;
    private final List<GBRecyclerViewIndicator> mIndicators = new ArrayList<>();

    /**
     * UI parameters by indicator kind, built on first use for this adapter's section.
     */
    private final Map<String, Object> mUIParameters = new HashMap<>();

    /**
     * View type by indicator kind (a String key), or by indicator object for indicators whose
     * views are not shared.
     */
    private final Map<Object, Integer> mViewTypes = new HashMap<>();

    /**
     * Last indicator seen for each view type; it makes the views of that type.
     */
    private final Map<Integer, GBRecyclerViewIndicator> mViewTypeIndicators = new HashMap<>();

    private OnClickRecyclerAdapterViewListener mOnClickListener;

    public GBBaseRecyclerAdapter(Context context, String sectionId) {
        this(context, new GBBaseAdapterConfigs.Builder().build(), sectionId);
    }

    public GBBaseRecyclerAdapter(Context context, GBBaseAdapterConfigs configs, String sectionId) {
        mContext = context;
        mConfigs = configs;
        mSectionId = sectionId;
    }

    /**
     * Turns the data into indicators and passes them to {@link #addGBListIndicators}.
     *
     * @param clear true to replace the current rows, false to append to them
     */
    public abstract void addListData(List<T> listData, boolean clear);

    public abstract GBRecyclerLayoutManagerType getLayoutManagerType();

    /**
     * Number of columns of a grid layout (1 for a linear list).
     */
    public abstract int getGBColumnsCount();

    public GBBaseAdapterConfigs getConfigs() {
        return mConfigs;
    }

    /**
     * Sets the rows and redraws the list.
     *
     * @param clear true to replace the current rows with the given ones, false to add them after
     *              the current rows
     */
    public synchronized void addGBListIndicators(List<GBRecyclerViewIndicator> gbListIndicators, boolean clear) {
        if (clear) {
            mIndicators.clear();
        }
        if (gbListIndicators != null) {
            mIndicators.addAll(gbListIndicators);
        }
        notifyDataSetChanged();
    }

    /**
     * A copy of the current rows, in display order.
     */
    public List<GBRecyclerViewIndicator> getGBListRecycleViewIndicatores() {
        return new ArrayList<>(mIndicators);
    }

    public GBRecyclerViewIndicator getGBRecycleViewIndicator(int position) {
        return mIndicators.get(position);
    }

    /**
     * Index in the indicator list of the row at the adapter position, or -1 when there is no such
     * row.
     */
    public int getGBListIndicatorPosition(int position) {
        return position >= 0 && position < mIndicators.size() ? position : -1;
    }

    public int getGBItemsCount() {
        return mIndicators.size();
    }

    /**
     * Removes the row at index; with notify, the list animates the removal.
     */
    public synchronized void removeListIndicatorsAtIndex(int index, boolean notify) {
        mIndicators.remove(index);
        if (notify) {
            notifyItemRemoved(index);
        }
    }

    public void setOnClickRecyclerAdapterViewListener(OnClickRecyclerAdapterViewListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Number of grid columns the row takes: its view width times the column count, at least one.
     */
    public int getSpanSize(int position) {
        int columns = Math.max(1, getGBColumnsCount());
        int span = Math.round(mIndicators.get(position).getViewWidth() * columns);
        return Math.max(1, Math.min(columns, span));
    }

    /**
     * Grid column the row starts in: rows fill the columns left to right and a row that does not
     * fit in what is left of a line starts the next one.
     */
    public int getColumnIndex(int position) {
        if (getLayoutManagerType() != GBRecyclerLayoutManagerType.GRID_LAYOUT) {
            return 0;
        }
        int columns = Math.max(1, getGBColumnsCount());
        int column = 0;
        for (int i = 0; i < position; i++) {
            column += getSpanSize(i);
            if (column + getSpanSize(i + 1) > columns) {
                column = 0;
            }
        }
        return column;
    }

    @Override
    public int getItemCount() {
        return mIndicators.size();
    }

    @Override
    public int getItemViewType(int position) {
        GBRecyclerViewIndicator indicator = mIndicators.get(position);
        Object key = indicator.isViewAllowedReuse() ? indicator.getViewTypeKey() : indicator;
        Integer viewType = mViewTypes.get(key);
        if (viewType == null) {
            viewType = mViewTypes.size();
            mViewTypes.put(key, viewType);
        }
        mViewTypeIndicators.put(viewType, indicator);
        return viewType;
    }

    @Override
    @SuppressWarnings("unchecked")
    public GBRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GBRecyclerViewIndicator indicator = mViewTypeIndicators.get(viewType);
        View view = indicator.getViewCell(mContext, parent);
        if (view.getLayoutParams() == null) {
            if (mConfigs.getLayoutManagerOrientation() == RecyclerView.HORIZONTAL) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        GBRecyclerViewHolder holder = new GBRecyclerViewHolder(view);
        indicator.initCell(holder, getUIParameters(indicator));
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final GBRecyclerViewHolder holder, int position) {
        final GBRecyclerViewIndicator indicator = mIndicators.get(position);
        if (mOnClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedPosition = holder.getBindingAdapterPosition();
                    if (clickedPosition != RecyclerView.NO_POSITION && mOnClickListener != null) {
                        mOnClickListener.onItemClick(v, mIndicators.get(clickedPosition), clickedPosition);
                    }
                }
            });
        }
        indicator.refreshCell(holder, this, getUIParameters(indicator), position, getColumnIndex(position));
    }

    private Object getUIParameters(GBRecyclerViewIndicator indicator) {
        String key = indicator.getViewTypeKey();
        Object parameters = mUIParameters.get(key);
        if (parameters == null) {
            parameters = indicator.getUIParameters(mSectionId);
            mUIParameters.put(key, parameters);
        }
        return parameters;
    }
}
