/*
 * Builds the legal widget's items: an optional header item, then one TYPE_LEGAL item, and then
 * notifies the listener.
 */
package com.obvizo.v2.core.widgets.legal;

import android.content.Context;

import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

/**
 * Loader of the legal widget: one item listing the app's legal pages, after the widget header
 * when the settings enable it.
 */
public class WidgetLoaderLegal extends WidgetLoader {

    public WidgetLoaderLegal(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void buildGBWidgetItems() {
        // Cleared first so that a rebuild replaces the items instead of adding to them.
        mWidgetItems.clear();
        boolean hasHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        if (hasHeader) {
            addHeaderWidgetItem(false);
        }
        // Without a header this item opens the block with its own top border and top margin; with
        // a header, the header takes that role. The bottom border and bottom margin are always
        // set.
        mWidgetItems.add(new GBWidgetItem.Builder<>(mWidgetId, GBWidgetItem.TYPE_LEGAL)
                .setId(mWidgetId)
                .setParentWidgetSectionId(mParentSectionWidgetId)
                .setShowBorderTop(!hasHeader)
                .setShowBorderBottom(true)
                .setShoulApplyMarginTop(!hasHeader)
                .setShoulApplyMarginBottom(true)
                .build());
        notifyDataRefreshed();
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return true;
    }
}
