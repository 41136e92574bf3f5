package com.obvizo.v2.core.widgets;

import android.view.View;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.core.widgets.common.views.WidgetUnderNavbarCommonCell;

/**
 * Indicator of a widget item. It takes the item's span width, and on each refresh makes the cell
 * run the item's click listener and, for cells that can be drawn behind the navbar, lays them out
 * for the item's place. Subclasses place the cell in the widget with {@link #manageMargins} and
 * {@link #manageBorders}.
 */
public abstract class WidgetBaseIndicator extends GBRecyclerViewIndicator<View, GBWidgetItem, CommonListCellBaseUIParameters> {

    protected GBWidgetItem widgetItem;

    public WidgetBaseIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
        this.widgetItem = widgetItem;
        // The span width is a fraction of a row, not a column count: manageMargins and
        // manageBorders multiply it by the number of columns.
        setViewWidth(widgetItem.getSpanWidth());
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        // Cells are recycled, so the listener and the clickable state are set on every refresh,
        // including when the item has no listener.
        View.OnClickListener clickListener = widgetItem.getClickListener();
        holder.itemView.setOnClickListener(clickListener);
        // Comes after setOnClickListener, which turns clickable on for a non-null listener, so an
        // item without a listener leaves the cell not clickable.
        holder.itemView.setClickable(clickListener != null);
        if (holder.itemView instanceof WidgetUnderNavbarCommonCell) {
            ((WidgetUnderNavbarCommonCell) holder.itemView).setUnderNavbar(widgetItem.shouldBeginUnderNavbar());
        }
    }

    /**
     * Widgets of the same item type but of different widgets have their own settings: their cells
     * get their own UI parameters and views.
     */
    @Override
    protected String getViewTypeKey() {
        // The widget id is appended so that two widgets never share a view type, and so never
        // share UI parameters or recycled views.
        return super.getViewTypeKey() + "#" + widgetItem.getWidgetId();
    }

    /**
     * Sets the cell padding to the widget margins: top and bottom when the item asks for them,
     * left on the first column and right on the last one when horizontalMargins.
     *
     * @param column    column the cell starts in
     * @param nbColumns columns of a widget row
     */
    protected void manageMargins(View cell, CommonListCellBaseUIParameters uiParameters, int column, int nbColumns, boolean horizontalMargins) {
        // Other parameter types carry no widget margins, and the cell keeps its current padding.
        if (!(uiParameters instanceof WidgetCommonBaseUIParameters)) {
            return;
        }
        WidgetCommonBaseUIParameters params = (WidgetCommonBaseUIParameters) uiParameters;
        // An item ends the row when its columns reach the last one. For example, with span 0.5 and
        // 2 columns it takes 1 column: at column 1 the sum is 2, so it is last; at column 0 it is
        // not.
        boolean lastColumn = column + Math.round(widgetItem.getSpanWidth() * nbColumns) >= nbColumns;
        cell.setPadding(
                horizontalMargins && column == 0 ? params.mMarginLeft : 0,
                widgetItem.shouldApplyMarginTop() ? params.mMarginTop : 0,
                horizontalMargins && lastColumn ? params.mMarginRight : 0,
                widgetItem.shouldApplyMarginBottom() ? params.mMarginBottom : 0);
    }

    /**
     * Shows the top and bottom borders the item asks for, and a right border between two columns.
     */
    protected void manageBorders(View cell, CommonListCellBaseUIParameters uiParameters, int column, int nbColumns) {
        if (cell instanceof WidgetCommonCell) {
            // A cell never shows a left border; only a cell that doesn't end the row shows a right
            // border, as a separator.
            boolean lastColumn = column + Math.round(widgetItem.getSpanWidth() * nbColumns) >= nbColumns;
            ((WidgetCommonCell) cell).showBorders(false, widgetItem.showBorderTop(), !lastColumn, widgetItem.showBorderBottom());
        }
    }

    /**
     * {@link #manageBorders(View, CommonListCellBaseUIParameters, int, int)} for a full-row cell.
     */
    protected void manageBorders(View cell, CommonListCellBaseUIParameters uiParameters) {
        // With one column, an item of span 1 ends the row, so it gets no right border.
        manageBorders(cell, uiParameters, 0, 1);
    }
}
