/*
 * getViewCell makes a WidgetBannerCell, initCell styles it and refreshCell fills it on each
 * binding; the casts to WidgetCommonBaseUIParameters hold only because getUIParameters builds
 * parameters of that type.
 */
package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetBannerCell;

/**
 * Draws a {@link GBWidgetBannerItem}: its items side by side in a horizontal list.
 */
public class GBWidgetBannerIndicator extends WidgetBaseIndicator {

    /**
     * The same item is passed to the base class; it is also kept here with its banner type, so
     * refreshCell reaches the pages without casting.
     */
    private final GBWidgetBannerItem mBannerItem;

    public GBWidgetBannerIndicator(GBWidgetBannerItem bannerItem) {
        super(bannerItem);
        mBannerItem = bannerItem;
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WidgetBannerCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParameters) {
        ((WidgetBannerCell) holder.itemView).initUI((WidgetCommonBaseUIParameters) uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder, adapter, uiParameters, position, column);
        WidgetBannerCell cell = (WidgetBannerCell) holder.itemView;
        // The pages of a banner drawn behind the navbar are drawn behind it too.
        if (mBannerItem.shouldBeginUnderNavbar()) {
            // This runs before showBanner so that the pages it draws already carry the flag; the
            // flag is only ever set here, never cleared, so it stays on the pages afterwards.
            for (GBWidgetItem item : mBannerItem.getWidgetItemsList()) {
                item.mShouldBeginUnderNavbar = true;
            }
        }
        cell.showBanner(mBannerItem, (WidgetCommonBaseUIParameters) uiParameters);
        // The last argument is false for a banner that is marked as taking only vertical margins.
        manageMargins(cell, uiParameters, 0, 1, !mBannerItem.isOnlyVerticalMargin());
        manageBorders(cell, uiParameters);
    }

    @Override
    public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
        return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
    }
}
