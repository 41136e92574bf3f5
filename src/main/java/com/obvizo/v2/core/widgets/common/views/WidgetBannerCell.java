/*
 * Builds the cell of a banner widget: a vertical stack of a horizontal list and page dots, made in
 * code by every constructor and put in mContent. showBanner sets up the list's adapter on its
 * first call, then on each call replaces the list's items with the banner's and applies the
 * banner's swipe effect, height and dots visibility.
 */
package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.common.views.RecyclerPagerIndicatorDots;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetItemsAdapter;

/**
 * Cell of a banner widget item: a horizontal list of the banner's items, with page dots under it
 * when the banner asks for them.
 */
public class WidgetBannerCell extends WidgetCommonCell {

    private GBRecyclerView mRecyclerView;
    private RecyclerPagerIndicatorDots mPagerDots;
    private WidgetItemsAdapter mAdapter;

    public WidgetBannerCell(Context context) {
        super(context);
        addBannerViews();
    }

    public WidgetBannerCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBannerViews();
    }

    public WidgetBannerCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addBannerViews();
    }

    private void addBannerViews() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        mRecyclerView = new GBRecyclerView(getContext());
        mRecyclerView.setNestedScrollingEnabled(false);
        container.addView(mRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mPagerDots = new RecyclerPagerIndicatorDots(getContext());
        // The dots start hidden; showBanner shows them only when the banner asks for them.
        mPagerDots.setVisibility(GONE);
        container.addView(mPagerDots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContent.addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void findViews() {
        // The list and the dots are made in code by the constructors.
    }

    /**
     * Shows the banner's items; their cells use the UI parameters of the section given in params.
     */
    public void showBanner(GBWidgetBannerItem bannerItem, WidgetCommonBaseUIParameters params) {
        // The adapter, its section id and the dot colour are set on the first call only, so later
        // banners shown in this cell keep the first banner's section id and dot colour.
        if (mAdapter == null) {
            GBBaseAdapterConfigs configs = new GBBaseAdapterConfigs.Builder()
                    .setLayoutManagerOrientation(RecyclerView.HORIZONTAL)
                    .build();
            // A single-column linear adapter; items whose type no indicator draws are left out of
            // the list.
            mAdapter = new WidgetItemsAdapter(getContext(), configs, params.mSectionId, GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT, 1);
            mRecyclerView.setGBAdapter(mAdapter);
            // The dots take the title font's colour, or the border colour when the parameters have
            // no title font.
            mPagerDots.setRecyclerView(mRecyclerView, params.mTitleFont != null ? params.mTitleFont.getColor() : params.mBorderColor);
        }
        // With clear set to true, the banner's items replace those of the last bound banner
        // instead of being added after them.
        mAdapter.addListData(bannerItem.getWidgetItemsList(), true);

        mRecyclerView.setSwipeHorizontalEffect(bannerItem.getSwipeHorizontalEffect());
        // The height is written into the layout params given in addBannerViews, so the width stays
        // MATCH_PARENT.
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.height = bannerItem.getWidgetHeight();
        mRecyclerView.setLayoutParams(layoutParams);
        mPagerDots.setVisibility(bannerItem.isDisplayPagerIndicator() ? View.VISIBLE : View.GONE);
    }
}
