package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Page dots following a horizontal list that pages one item at a time (a pager-like
 * RecyclerView): one dot per item, the selection moving to the item that fills most of the list.
 */
public class RecyclerPagerIndicatorDots extends PagerBaseIndicatorDots {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<?> mObservedAdapter;

    /**
     * Only inserts, removes and full changes can alter the item count, so only these refresh the
     * dots; updates and moves keep it.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshDotsCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshDotsCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshDotsCount();
        }
    };

    public RecyclerPagerIndicatorDots(Context context) {
        super(context);
    }

    public RecyclerPagerIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerPagerIndicatorDots(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows the list (whose adapter is already set): dots for its items in onColor, selection
     * moved as the list scrolls.
     */
    public void setRecyclerView(RecyclerView recyclerView, int onColor) {
        mRecyclerView = recyclerView;
        setOnColor(onColor);
        observeAdapter(recyclerView.getAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The adapter may have been replaced since the last scroll.
                observeAdapter(recyclerView.getAdapter());
                // findCenteredPosition returns RecyclerView.NO_POSITION (-1) while the list has no
                // laid-out children, and that value is passed on as it is.
                onPageScrolledTo(findCenteredPosition());
            }
        });
    }

    private void observeAdapter(RecyclerView.Adapter<?> adapter) {
        // This runs on every scroll event, so an unchanged adapter returns at once; registering
        // the same observer twice on one adapter would throw.
        if (adapter == mObservedAdapter) {
            return;
        }
        if (mObservedAdapter != null) {
            // The old adapter is released first, so its later changes no longer reset the dot
            // count.
            mObservedAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        // Refreshed even when the new adapter is null, which leaves zero dots.
        refreshDotsCount();
    }

    private void refreshDotsCount() {
        setDotsCount(mObservedAdapter != null ? mObservedAdapter.getItemCount() : 0);
    }

    /**
     * Adapter position of the child whose centre is closest to the list's centre, or -1.
     */
    private int findCenteredPosition() {
        // Child left and right are in the list's own coordinates, so they compare directly with
        // this centre. Example: width 1080 gives centre 540, and a child spanning 0..1080 is at
        // distance 0.
        int center = mRecyclerView.getWidth() / 2;
        int bestPosition = RecyclerView.NO_POSITION;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            int childCenter = (child.getLeft() + child.getRight()) / 2;
            int distance = Math.abs(childCenter - center);
            // Strict less-than keeps the earlier child in child order when two are equally close.
            if (distance < bestDistance) {
                bestDistance = distance;
                // This can itself be NO_POSITION for a child that is being removed.
                bestPosition = mRecyclerView.getChildAdapterPosition(child);
            }
        }
        return bestPosition;
    }
}
