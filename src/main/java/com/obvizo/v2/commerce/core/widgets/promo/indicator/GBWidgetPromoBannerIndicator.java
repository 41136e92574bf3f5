/*
 * Binds the promo banner widget item to a WPromoCell in a recycler list. It creates the cell,
 * reads the widget's settings into PromoCellUIparams, and applies those parameters to the cell
 * when it is bound. It shows the background image when one is configured. When the action button
 * is enabled, it wires the button to open the widget's promo link.
 */
package com.obvizo.v2.commerce.core.widgets.promo.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.promo.views.WPromoCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetPromoBannerIndicator extends WidgetBaseIndicator {

    public GBWidgetPromoBannerIndicator(GBWidgetItem item) {
        super(item);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WPromoCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters params) {
        // The params must be the PromoCellUIparams built by getUIParameters, and the holder's view
        // must be the WPromoCell from getViewCell; otherwise these casts throw ClassCastException.
        WPromoCell.PromoCellUIparams params1 = (WPromoCell.PromoCellUIparams) params;
        final WPromoCell cell = (WPromoCell) holder.itemView;
        cell.initUI(params1);
        manageMargins(cell, params, 0, 1, false);

        GBSettingsImage image = params1.backgroundImage;
        // A null or invalid image leaves the background view's visibility as the layout set it.
        if (image != null && image.isValid()) {
            cell.getViewBackgroundImage().setVisibility(View.VISIBLE);
            cell.getViewBackgroundImage().setGBSettingsImage(params1.backgroundImage, true);
        }

        // A listener is set only when the button is shown. When the button is hidden, the
        // item-level click listener in WidgetLoaderPromo opens the link instead.
        if (params1.actionButtonDisplay) {
            cell.getViewButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Open link
                    GBLinkNavigationElement linkNavigation = new GBLinkNavigationElement(WidgetsSettings.getGbsettingsWidgetsPromobanner(widgetItem.getWidgetId()));
                    GBLinkNavigationController.openLinkNavigation(cell.getContext(), linkNavigation.getLink(), false);
                }
            });
        }
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String parentSectionWidgetId) {
        WPromoCell.PromoCellUIparams params = new WPromoCell.PromoCellUIparams();
        // The parent section id is passed as the first argument, which PromoCellUIparams names
        // numWidget.
        params.generateWidgetParameters_2(parentSectionWidgetId, widgetItem.getWidgetId());
        return params;
    }

    @Override
    public boolean isViewAllowedReuse() {
        // Returning false opts this widget's cell out of view reuse, so each item gets its own
        // WPromoCell.
        return false;
    }

}
