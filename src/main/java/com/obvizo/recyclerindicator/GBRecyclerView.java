package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for {@link GBBaseRecyclerAdapter}s: setting such an adapter also sets the layout
 * manager the adapter asks for (linear, or a grid whose cells span as many columns as their
 * indicator's view width), in the orientation of the adapter's configs.
 */
public class GBRecyclerView extends RecyclerView {

    /**
     * How a horizontal list reacts to a swipe: free scrolling, or one page at a time.
     */
    public enum SwipeHorizontalEffect {
        NONE,
        PAGER_EFFECT
    }

    private PagerSnapHelper mPagerSnapHelper;

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGBAdapter(GBBaseRecyclerAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof GBBaseRecyclerAdapter) {
            setLayoutManager(createLayoutManager((GBBaseRecyclerAdapter) adapter));
        }
        super.setAdapter(adapter);
    }

    public void setSwipeHorizontalEffect(SwipeHorizontalEffect effect) {
        if (effect == SwipeHorizontalEffect.PAGER_EFFECT) {
            if (mPagerSnapHelper == null) {
                mPagerSnapHelper = new PagerSnapHelper();
                mPagerSnapHelper.attachToRecyclerView(this);
            }
        } else if (mPagerSnapHelper != null) {
            mPagerSnapHelper.attachToRecyclerView(null);
            mPagerSnapHelper = null;
        }
    }

    private LayoutManager createLayoutManager(final GBBaseRecyclerAdapter adapter) {
        int orientation = adapter.getConfigs().getLayoutManagerOrientation();
        if (adapter.getLayoutManagerType() == GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), Math.max(1, adapter.getGBColumnsCount()), orientation, false);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getSpanSize(position);
                }
            });
            return gridLayoutManager;
        }
        return new LinearLayoutManager(getContext(), orientation, false);
    }
}
