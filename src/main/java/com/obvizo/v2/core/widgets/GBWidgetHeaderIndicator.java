/*
 * Builds a WidgetHeaderCell for a header item and styles it with the parameters from
 * getUIParameters. On each refresh it writes the title that the widget settings hold for the
 * item's widget id, then applies margins and borders.
 */
package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetHeaderCell;

/**
 * Draws the header of a widget: its title.
 */
public class GBWidgetHeaderIndicator extends WidgetBaseIndicator {

    public GBWidgetHeaderIndicator(GBWidgetItem item) {
        super(item);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WidgetHeaderCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParameters) {
        ((WidgetHeaderCell) holder.itemView).initUI((WidgetCommonBaseUIParameters) uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder, adapter, uiParameters, position, column);
        WidgetHeaderCell cell = (WidgetHeaderCell) holder.itemView;
        // The title is read from the settings by widget id, not from the item, so every header of
        // one widget shows the same text.
        cell.setTitle(WidgetsSettings.getGbsettingsWidgetsTitle(widgetItem.getWidgetId()));
        // As for banners, the last argument is false for an item that is marked as taking only
        // vertical margins.
        manageMargins(cell, uiParameters, 0, 1, !widgetItem.isOnlyVerticalMargin());
        manageBorders(cell, uiParameters);
    }

    @Override
    public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
        return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
    }
}
