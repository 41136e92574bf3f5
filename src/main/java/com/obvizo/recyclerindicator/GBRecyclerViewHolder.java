package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a {@link GBBaseRecyclerAdapter}: holds the cell view made by the indicator's
 * {@code getViewCell}.
 *
 * @param <V> type of the cell view
 */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {

    public GBRecyclerViewHolder(V view) {
        super(view);
    }

    /**
     * The cell view, the same object as {@link #itemView}.
     */
    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) itemView;
    }
}
