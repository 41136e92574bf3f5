package com.obvizo.v2.core.widgets;

import android.content.Context;

/**
 * Loader of a navigation widget, whose items are the links of its settings: it needs no request
 * and builds its items in {@link #buildGBWidgetItems()}. Once built, the items get the widget
 * header in front of them when the widget allows one ({@link #allowHeader()}) and its settings
 * enable it.
 */
public abstract class WidgetLoaderNavigation extends WidgetLoader {

    /**
     * Whether the header keeps the side margins off.
     */
    protected boolean mHeaderOnlyVerticalMargins = false;

    public WidgetLoaderNavigation(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    /**
     * Whether the widget may show a header.
     */
    protected boolean allowHeader() {
        // No header by default; subclasses opt in.
        return false;
    }

    /**
     * The first item of the section's first widget starts behind the navbar when no header comes
     * before it.
     */
    protected boolean isUnderNavbarEnabled(int position) {
        // Uses the same test as notifyDataRefreshed, so the first item only goes under the navbar
        // when no header is added in front of it.
        boolean headerShown = allowHeader() && WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        return mIsFirstWidget && position == 0 && !headerShown;
    }

    @Override
    protected void notifyDataRefreshed() {
        // An empty widget gets no header. The header is added before the listener is told, so the
        // listener sees it at position 0.
        if (allowHeader() && WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId) && !mWidgetItems.isEmpty()) {
            addHeaderWidgetItem(mHeaderOnlyVerticalMargins);
        }
        super.notifyDataRefreshed();
    }
}
