package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.widgets.legal.GBWidgetLegalIndicator;
import com.obvizo.v2.core.widgets.legal.WidgetLoaderLegal;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * Helpers of the widgets sections: sizes, and the loaders and indicators of the widgets, taken
 * from the commerce module when it is there and from the core for the widgets it does not make.
 */
public class WidgetUtils {

    /**
     * Widget type of the legal widget.
     */
    private static final int WIDGET_TYPE_LEGAL = 12;

    private WidgetUtils() {
    }

    /**
     * Height of a widget that fills the screen: the screen below the status bar, without the
     * section's navbar when excludeNavbar.
     */
    public static int getHeightForFullScreenWidget(Context context, boolean excludeNavbar, String sectionId) {
        // The status bar height is always taken off the screen height.
        return UiUtils.getScreenDimensionsMinusStatusBarHeight(context, excludeNavbar, false, sectionId);
    }

    /**
     * The commerce module, or null when it is not in the app.
     */
    public static ICommerceModuleInterface getCommerceModule() {
        GBCommerceModuleManager manager = GBCommerceModuleManager.getInstance();
        // Null whenever the module is not activated, so callers fall back to the core widgets.
        return manager.isModuleActivated() ? manager.getBridgeImplementation() : null;
    }

    /**
     * The loader of the widget widgetId, or null when neither the commerce module nor the core
     * knows the widget's type.
     */
    public static WidgetLoader createWidgetLoader(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        WidgetLoader loader = null;
        ICommerceModuleInterface commerceModule = getCommerceModule();
        if (commerceModule != null) {
            // The commerce module is asked first, and its loader wins over a core one.
            loader = commerceModule.getWidgetsFactoryModule().createWidgetLoader(context, widgetId, listener);
        }
        // The core only builds legal widgets. Any other type without a commerce loader gives null,
        // and so does the default type 0.
        if (loader == null && WidgetsSettings.getGbsettingsWidgetsType(widgetId) == WIDGET_TYPE_LEGAL) {
            loader = new WidgetLoaderLegal(context, widgetId, listener);
        }
        return loader;
    }

    /**
     * The indicator drawing the widget item, or null for an item type nobody draws.
     */
    public static WidgetBaseIndicator getWidgetIndicator(GBWidgetItem item) {
        // A null item gets no indicator, so the adapter skips it.
        if (item == null) {
            return null;
        }
        WidgetBaseIndicator indicator = null;
        ICommerceModuleInterface commerceModule = getCommerceModule();
        if (commerceModule != null) {
            // The commerce indicator wins; the core only draws the item types below.
            indicator = commerceModule.getWidgetsFactoryModule().getWidgetIndicator(item);
        }
        if (indicator == null) {
            switch (item.getWidgetItemType()) {
                case GBWidgetItem.TYPE_HEADER:
                    indicator = new GBWidgetHeaderIndicator(item);
                    break;
                case GBWidgetItem.TYPE_BANNER:
                    // Banner items must be GBWidgetBannerItem instances, otherwise this cast
                    // fails.
                    indicator = new GBWidgetBannerIndicator((GBWidgetBannerItem) item);
                    break;
                case GBWidgetItem.TYPE_LEGAL:
                    indicator = new GBWidgetLegalIndicator(item);
                    break;
                default:
                    break;
            }
        }
        return indicator;
    }
}
