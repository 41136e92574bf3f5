/*
 * Widget item that carries one navigation link element, which is set through its Builder.
 */
package com.obvizo.v2.core.widgets.navigation.data;

import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * Widget item showing one navigation link of a navigation widget.
 */
public class GBWidgetListNavigation extends GBWidgetItem {

    private GBLinkNavigationElement mGbLinkNavigation;

    /**
     * Private, so instances come only from the Builder.
     */
    private GBWidgetListNavigation() {
    }

    public GBLinkNavigationElement getGbLinkNavigation() {
        return mGbLinkNavigation;
    }

    public static class Builder extends GBWidgetItem.Builder<GBWidgetListNavigation> {

        public Builder(String widgetId, int widgetItemType) {
            super(new GBWidgetListNavigation(), widgetId, widgetItemType);
        }

        public Builder setGBLinkNavigation(GBLinkNavigationElement gbLinkNavigation) {
            // Fills the item under construction and returns the builder for chaining; the link
            // stays null if this is never called.
            itemBuilt.mGbLinkNavigation = gbLinkNavigation;
            return this;
        }
    }
}
