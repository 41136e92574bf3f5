/*
 * Holds the settings of a banner widget item: its pages, its height, whether the pager dots show
 * and the swipe effect. Because the constructor is private, instances are made only through
 * Builder. The builder's setters write straight into the item that build() returns, so build()
 * hands out that same object, and later setter calls on the builder still change it.
 */
package com.obvizo.v2.core.widgets;

import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget item shown as a horizontal list of other widget items (a product banner, a slideshow).
 */
public class GBWidgetBannerItem extends GBWidgetItem {

    /**
     * Starts empty rather than null. setWidgetItemsList stores the list it is given rather than a
     * copy, so later changes the caller makes to that list show in the banner.
     */
    private List<GBWidgetItem> mWidgetItemsList = new ArrayList<>();
    /**
     * Stays WRAP_CONTENT until it is set, so by default the banner sizes itself to its pages.
     */
    private int mWidgetHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mDisplayPagerIndicator;
    private GBRecyclerView.SwipeHorizontalEffect mSwipeHorizontalEffect = GBRecyclerView.SwipeHorizontalEffect.NONE;

    private GBWidgetBannerItem() {
    }

    /**
     * The items shown side by side in the banner.
     */
    public List<GBWidgetItem> getWidgetItemsList() {
        return mWidgetItemsList;
    }

    /**
     * Height of the banner in pixels, or {@link ViewGroup.LayoutParams#WRAP_CONTENT}.
     */
    public int getWidgetHeight() {
        return mWidgetHeight;
    }

    /**
     * Whether dots under the banner show which page is visible.
     */
    public boolean isDisplayPagerIndicator() {
        return mDisplayPagerIndicator;
    }

    public GBRecyclerView.SwipeHorizontalEffect getSwipeHorizontalEffect() {
        return mSwipeHorizontalEffect;
    }

    public static class Builder extends GBWidgetItem.Builder<GBWidgetBannerItem> {

        public Builder(String widgetId, int widgetItemType) {
            super(new GBWidgetBannerItem(), widgetId, widgetItemType);
        }

        /**
         * Returns the item's own list, so adding to it fills the banner without calling
         * setWidgetItemsList.
         */
        public List<GBWidgetItem> getWidgetItemsList() {
            return itemBuilt.mWidgetItemsList;
        }

        public Builder setWidgetItemsList(List<GBWidgetItem> widgetItemsList) {
            itemBuilt.mWidgetItemsList = widgetItemsList;
            return this;
        }

        public int getWidgetHeight() {
            return itemBuilt.mWidgetHeight;
        }

        public Builder setWidgetHeight(int widgetHeight) {
            itemBuilt.mWidgetHeight = widgetHeight;
            return this;
        }

        public boolean getDisplayPagerIndicator() {
            return itemBuilt.mDisplayPagerIndicator;
        }

        public Builder setDisplayPagerIndicator(boolean displayPagerIndicator) {
            itemBuilt.mDisplayPagerIndicator = displayPagerIndicator;
            return this;
        }

        public GBRecyclerView.SwipeHorizontalEffect getSwipeHorizontalEffect() {
            return itemBuilt.mSwipeHorizontalEffect;
        }

        public Builder setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect swipeHorizontalEffect) {
            itemBuilt.mSwipeHorizontalEffect = swipeHorizontalEffect;
            return this;
        }
    }
}
