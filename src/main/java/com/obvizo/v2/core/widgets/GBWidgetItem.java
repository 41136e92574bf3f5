package com.obvizo.v2.core.widgets;

import android.view.View;

/**
 * One item a widget loader produces: a row (or part of a row) of the widgets section, drawn by the
 * indicator that matches its item type. Items are made with {@link Builder}.
 */
public class GBWidgetItem {

    /**
     * Header row of a widget (its title), added by {@link WidgetLoader#addHeaderWidgetItem}.
     */
    public static final int TYPE_HEADER = 21;
    /**
     * Horizontal list of items ({@link GBWidgetBannerItem}).
     */
    public static final int TYPE_BANNER = 20;
    /**
     * Legal links of the legal widget.
     */
    public static final int TYPE_LEGAL = 77;

    /**
     * Package-private so the builders and the indicators of this package can set them directly;
     * the banner indicator writes mShouldBeginUnderNavbar.
     */
    String mWidgetId;
    int mWidgetItemType;
    String mId;
    String mParentWidgetSectionId;
    /**
     * Defaults to a full row.
     */
    float mSpanWidth = 1f;
    boolean mShowBorderTop;
    boolean mShowBorderBottom;
    boolean mShouldApplyMarginTop;
    boolean mShouldApplyMarginBottom;
    boolean mShouldBeginUnderNavbar;
    boolean mOnlyVerticalMargin;
    boolean mIsFirstItem;
    boolean mIsLastItem;
    View.OnClickListener mClickListener;

    /**
     * Protected: items come from a Builder, or from a subclass constructor its builder calls.
     */
    protected GBWidgetItem() {
    }

    /**
     * Id of the widget (settings) that produced the item.
     */
    public String getWidgetId() {
        return mWidgetId;
    }

    /**
     * Code telling which indicator draws the item.
     */
    public int getWidgetItemType() {
        return mWidgetItemType;
    }

    public String getId() {
        return mId;
    }

    public String getParentWidgetSectionId() {
        return mParentWidgetSectionId;
    }

    /**
     * Part of a row the item takes, 1 being a full row.
     */
    public float getSpanWidth() {
        return mSpanWidth;
    }

    public boolean showBorderTop() {
        return mShowBorderTop;
    }

    public boolean showBorderBottom() {
        return mShowBorderBottom;
    }

    public boolean shouldApplyMarginTop() {
        return mShouldApplyMarginTop;
    }

    public boolean shouldApplyMarginBottom() {
        return mShouldApplyMarginBottom;
    }

    /**
     * Whether the item is drawn from the top of the screen, behind the navbar.
     */
    public boolean shouldBeginUnderNavbar() {
        return mShouldBeginUnderNavbar;
    }

    /**
     * Whether only the top and bottom margins apply, the item spanning the full width.
     */
    public boolean isOnlyVerticalMargin() {
        return mOnlyVerticalMargin;
    }

    public boolean isFirstItem() {
        return mIsFirstItem;
    }

    public boolean isLastItem() {
        return mIsLastItem;
    }

    /**
     * Called when the item's cell is tapped; null when the cell has no tap action.
     */
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * Builds a {@link GBWidgetItem}; subclasses of the item give their own builder, which passes a
     * new item of their type to {@link #Builder(GBWidgetItem, String, int)}.
     *
     * @param <T> type of the item built
     */
    public static class Builder<T extends GBWidgetItem> {

        protected T itemBuilt;

        /**
         * Only for T = GBWidgetItem: with a subtype as T the item is still a plain GBWidgetItem,
         * and using the result of build() as that subtype throws ClassCastException. Subtypes go
         * through the protected constructor.
         */
        @SuppressWarnings("unchecked")
        public Builder(String widgetId, int widgetItemType) {
            this((T) new GBWidgetItem(), widgetId, widgetItemType);
        }

        /**
         * The item must be new: the builder writes into it and build() returns it as is.
         */
        protected Builder(T item, String widgetId, int widgetItemType) {
            itemBuilt = item;
            itemBuilt.mWidgetId = widgetId;
            itemBuilt.mWidgetItemType = widgetItemType;
        }

        public String getId() {
            return itemBuilt.mId;
        }

        public Builder<T> setId(String id) {
            itemBuilt.mId = id;
            return this;
        }

        public String getParentWidgetSectionId() {
            return itemBuilt.mParentWidgetSectionId;
        }

        public Builder<T> setParentWidgetSectionId(String parentWidgetSectionId) {
            itemBuilt.mParentWidgetSectionId = parentWidgetSectionId;
            return this;
        }

        public float getSpanWidth() {
            return itemBuilt.mSpanWidth;
        }

        public Builder<T> setSpanWidth(float spanWidth) {
            itemBuilt.mSpanWidth = spanWidth;
            return this;
        }

        public Builder<T> setShowBorderTop(boolean showBorderTop) {
            itemBuilt.mShowBorderTop = showBorderTop;
            return this;
        }

        public Builder<T> setShowBorderBottom(boolean showBorderBottom) {
            itemBuilt.mShowBorderBottom = showBorderBottom;
            return this;
        }

        public boolean getShoulApplyMarginTop() {
            return itemBuilt.mShouldApplyMarginTop;
        }

        public Builder<T> setShoulApplyMarginTop(boolean applyMarginTop) {
            itemBuilt.mShouldApplyMarginTop = applyMarginTop;
            return this;
        }

        public boolean getShoulApplyMarginBottom() {
            return itemBuilt.mShouldApplyMarginBottom;
        }

        public Builder<T> setShoulApplyMarginBottom(boolean applyMarginBottom) {
            itemBuilt.mShouldApplyMarginBottom = applyMarginBottom;
            return this;
        }

        public boolean getShouldBeginUnderNavbar() {
            return itemBuilt.mShouldBeginUnderNavbar;
        }

        public Builder<T> setShouldBeginUnderNavbar(boolean beginUnderNavbar) {
            itemBuilt.mShouldBeginUnderNavbar = beginUnderNavbar;
            return this;
        }

        public boolean getOnlyVerticalMargin() {
            return itemBuilt.mOnlyVerticalMargin;
        }

        public Builder<T> setOnlyVerticalMargin(boolean onlyVerticalMargin) {
            itemBuilt.mOnlyVerticalMargin = onlyVerticalMargin;
            return this;
        }

        public Builder<T> setIsFirstItem(boolean isFirstItem) {
            itemBuilt.mIsFirstItem = isFirstItem;
            return this;
        }

        public Builder<T> setIsLastItem(boolean isLastItem) {
            itemBuilt.mIsLastItem = isLastItem;
            return this;
        }

        public Builder<T> setClickListener(View.OnClickListener clickListener) {
            itemBuilt.mClickListener = clickListener;
            return this;
        }

        /**
         * Always the same instance: setters called after build() still change the built item, and
         * a second build() returns the same object.
         */
        public T build() {
            return itemBuilt;
        }
    }
}
