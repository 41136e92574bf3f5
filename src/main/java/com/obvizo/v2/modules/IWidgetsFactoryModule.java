package com.obvizo.v2.modules;

import android.content.Context;

import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetLoader;

/**
 * Creates the widget loaders and cell indicators of a module's widgets.
 */
public interface IWidgetsFactoryModule {

    /**
     * Returns the loader of the widget menuId, or null when the widget's type or template is not
     * one of this module.
     */
    WidgetLoader createWidgetLoader(Context context, String menuId, WidgetLoader.WidgetLoaderListener listener);

    /**
     * Returns the indicator that draws the widget item, or null for a null item or an item type
     * this module does not draw.
     */
    WidgetBaseIndicator getWidgetIndicator(GBWidgetItem gbwiItem);
}
