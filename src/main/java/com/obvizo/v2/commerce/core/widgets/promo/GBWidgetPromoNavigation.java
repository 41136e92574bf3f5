/*
 * Defines the promo banner widget item, which is created only through its nested Builder. The
 * Builder hands a fresh instance to the base item builder and forwards a navigation link to the
 * item's setter before the base builder finishes it.
 */
package com.obvizo.v2.commerce.core.widgets.promo;

import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;

public class GBWidgetPromoNavigation extends GBWidgetItem {

    /**
     * Private, so instances come only from the nested Builder.
     */
    private GBWidgetPromoNavigation() {
    }

    public void setGbLinkNavigation(GBLinkNavigationElement gbLinkNavigation) {
    }

    public static class Builder extends GBWidgetItem.Builder {

        public Builder(String widgetId, int type) {
            // The base builder keeps this new instance as itemBuilt, which the setter below casts
            // back to this type.
            super(new GBWidgetPromoNavigation(), widgetId, type);
        }

        public Builder setGBLinkNavigation(GBLinkNavigationElement link) {
            ((GBWidgetPromoNavigation) itemBuilt).setGbLinkNavigation(link);
            return this;
        }
    }
}
