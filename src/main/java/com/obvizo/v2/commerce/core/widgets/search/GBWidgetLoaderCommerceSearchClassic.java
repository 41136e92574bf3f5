package com.obvizo.v2.commerce.core.widgets.search;

import android.content.Context;

import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetLoaderCommerceSearchClassic extends WidgetLoader {

    public GBWidgetLoaderCommerceSearchClassic(Context ctx, String widgetId, WidgetLoaderListener widgetLoaderListener) {
        super(ctx, widgetId, widgetLoaderListener);

        // Marks the widget as standalone, so its content comes from settings and selfInit has
        // nothing to load.
        this.mStandalone = true;
    }

    @Override
    protected boolean applyTopBorderToHeader(){
        return true;
    }

    @Override
    public void selfInit() {

    }

    @Override
    public void buildGBWidgetItems() {
        // The list is cleared first so that building again after a refresh does not duplicate the
        // header or the cell.
        mWidgetItems.clear();

        boolean hasHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        if (hasHeader) {
            addHeaderWidgetItem(true);
        }

        // 86 is the widget item type of the classic commerce search cell
        mWidgetItems.add(new GBWidgetItem.Builder<>(mWidgetId, 86)
                .setSpanWidth(1)
                .setId(mWidgetId)
                .setParentWidgetSectionId(mParentSectionWidgetId)
                .setShouldBeginUnderNavbar(false)
                /*
                 * Widget is considered like a header if :
                 *  - A widget header is present
                 *  - It is in first position in the list (if no header)
                 */
                .setShoulApplyMarginTop(!hasHeader)
                .setShoulApplyMarginBottom(true)
                .setShowBorderTop(!hasHeader)
                .setShowBorderBottom(true)
                .build());

        // Observers are notified only once the header and the cell are both in the list.
        notifyDataRefreshed();
    }

}
