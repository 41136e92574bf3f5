/*
 * Binds one product variant to a WCatalogCell in card layout. refreshCell fills in the title,
 * price and thumbnail from the GBWidgetVariant data, then sets margins, bottom padding and
 * borders, reapplies the UI parameters and shows or hides quick buy according to the section's
 * design setting. initCell applies the same parameters when the cell is created. getUIParameters
 * builds those parameters for the section and widget, and getObjectData narrows the base item data
 * to GBWidgetVariant.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.data.DesignSettings;

public class GBWidgetCatalogCardIndicator extends WidgetBaseIndicator {

    public GBWidgetCatalogCardIndicator(GBWidgetItem inputItem) {
        super(inputItem);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters parameters, int spanWidth, int position) {
        super.refreshCell(holder, adapter, parameters, spanWidth, position);
        WCatalogCell cell = (WCatalogCell) holder.itemView;
        GBVariant variant = getObjectData().getVariant();
        // Height updates are turned on only when the item's span width is not exactly 1, meaning
        // it does not fill the full row.
        cell.setShouldUpdateHeight(widgetItem.getSpanWidth() != 1.f);
        // variant.product may be null here, in which case the title is left empty and the
        // image is cleared further down.
        String title = variant.product != null ? variant.product.title : null;
        cell.getViewTextTitle().setVisibility(View.VISIBLE);
        cell.getViewTextTitle().setText(title);
        // The price and compare-at price are set for every variant, whether or not it has a
        // product.
        cell.setPrice(variant.price, variant.compareAt);

        if (variant.product != null) {
            // A view width of exactly 1.0 asks for the full-screen thumbnail size, and any other
            // width asks for the half-screen size.
            String imageUrl = variant.product.getMainThumbnail(parameters.mThumbFormat,
                    getViewWidth() == 1.0f ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);

            // loadImage is called last, after the URL, target view, default bitmap, cache and both
            // plugins are set on this fresh loader.
            GBImageLoader imageLoader = GBImageLoader.Companion.init();
            imageLoader.url(imageUrl);
            imageLoader.displayInto(cell.getViewImageThumbnail());
            imageLoader.defaultBitmap(parameters.mDefaultBitmap);
            imageLoader.useCache();
            imageLoader.addImagePlugin(new FocalPointImagePlugin());
            imageLoader.addImagePlugin(new FadeDisplayImagePlugin());
            imageLoader.loadImage();
        } else {
            // Clearing the bitmap keeps a recycled cell from showing the image of a previous
            // variant that had a product.
            cell.getViewImageThumbnail().setImageBitmap(null);
        }

        manageMargins(cell, parameters, 0, 1, false);
        // The bottom padding comes from the card parameters' mMarginBottom, and the other three
        // sides are zero.
        cell.getWidgetContent().setPadding(0, 0, 0, ((WCatalogCell.CatalogCellUIparams) parameters).mMarginBottom);
        // Only the top border can appear, and only when the widget item asks for it.
        cell.showBorders(false, widgetItem.showBorderTop(), false, false);

        // initUI runs on every refresh after the data is bound, so a reused cell gets its styling
        // applied again.
        cell.initUI((WCatalogCell.CatalogCellUIparams) parameters);

        // Quick buy is a per-section setting; when it is on, the cell receives the widget id and
        // variant before the container is made visible.
        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(parameters.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            cell.setQuickBuy(widgetItem.getWidgetId(), variant);
            cell.getmQuickBuyContainer().setVisibility(View.VISIBLE);
        } else {
            cell.getmQuickBuyContainer().setVisibility(View.GONE);
        }

    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCatalogCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters parameters) {
        WCatalogCell cell = (WCatalogCell) holder.itemView;
        cell.initUI((WCatalogCell.CatalogCellUIparams) parameters);
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        WCatalogCell.CatalogCellUIparams params = new WCatalogCell.CatalogCellUIparams();
        params.generateWidgetParameters_2(sectionId, widgetItem.getWidgetId());
        return params;
    }

    /**
     * This cast assumes the item was built as a GBWidgetVariant, and any other item type throws
     * ClassCastException.
     */
    @Override
    public GBWidgetVariant getObjectData() {
        return (GBWidgetVariant) super.getObjectData();
    }
}
