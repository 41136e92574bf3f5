/*
 * Builds the single list item for a promo banner widget from its settings and then tells listeners
 * the data changed. The item is given the promo link, the parent section id and top and bottom
 * margin flags. Its click listener opens the link only when the widget's action button is turned
 * off. When the button is on, GBWidgetPromoBannerIndicator attaches the link to the button
 * instead, so each state has one way to open the link.
 */
package com.obvizo.v2.commerce.core.widgets.promo.loader;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.commerce.core.widgets.promo.GBWidgetPromoNavigation;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class WidgetLoaderPromo extends WidgetLoader {

    //==============================================================================================================
    // Constructors
    //==============================================================================================================

    public WidgetLoaderPromo(final Context context, final String widgetId, final WidgetLoaderListener widgetLoaderListener) {
        super(context, widgetId, widgetLoaderListener);
    }

    //==============================================================================================================
    // Public methods
    //==============================================================================================================

    @Override
    public void buildGBWidgetItems() {
        // Cleared first so that calling this method again replaces the banner item rather than
        // adding a second one.
        mWidgetItems.clear();
        // Read once per build and captured by the listener below. A settings change takes effect
        // only after the next buildGBWidgetItems call.
        final boolean isButtonEnabled = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(mWidgetId);
        // The same link element feeds both the item's navigation setter and the click listener.
        final GBLinkNavigationElement gbLinkNavigationElement
                = new GBLinkNavigationElement(WidgetsSettings.getGbsettingsWidgetsPromobanner(mWidgetId));

        // The widget id and type 88 are passed unchanged to the base item builder.
        mWidgetItems.add(new GBWidgetPromoNavigation.Builder(mWidgetId, 88)
                .setGBLinkNavigation(gbLinkNavigationElement)
                .setParentWidgetSectionId(mParentSectionWidgetId)
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // With the button enabled, a tap on the item body does nothing, which
                        // leaves opening the link to the button's listener.
                        if (!isButtonEnabled) {
                            GBLinkNavigationController.openLinkNavigation(mContext, gbLinkNavigationElement.getLink(), false);
                        }
                    }
                })
                .setShoulApplyMarginTop(true)
                .setShoulApplyMarginBottom(true)
                .build());

        // Sent after the list holds the new item, so listeners see the rebuilt data.
        notifyDataRefreshed();
    }

    //==============================================================================================================
    // Protected methods
    //==============================================================================================================

    @Override
    public void selfInit() { }

    @Override
    protected boolean applyTopBorderToHeader() {
        // Returning false leaves the header of this widget without a top border.
        return false;
    }
}
