/*
 * Binds a product variant into a WCatalogCell laid out as a grid of catalog items. refreshCell
 * fills in the title, price and thumbnail, then sets padding from the item's position and span
 * width before passing the position to manageMargins and reapplying the UI parameters. Quick buy
 * is shown according to the section's design setting. initCell and getUIParameters provide the
 * same WCatalogCell parameters as the other catalog bindings, and getObjectData narrows the item
 * data to GBWidgetVariant.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.GBCommerceModule.R;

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

public class GBWidgetCatalogGridIndicator extends WidgetBaseIndicator {

    public GBWidgetCatalogGridIndicator(GBWidgetItem inputItem) {
        super(inputItem);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters parameters, int spanWidth, int position) {
        super.refreshCell(holder, adapter, parameters, spanWidth, position);
        WCatalogCell cell = (WCatalogCell) holder.itemView;
        // Height updates are on only when the span width is not exactly 1.
        cell.setShouldUpdateHeight(widgetItem.getSpanWidth() != 1.f);

        GBVariant variant = getObjectData().getVariant();

        // The title is left empty when the variant has no product.
        String title = variant.product != null ? variant.product.title : null;
        cell.getViewTextTitle().setVisibility(View.VISIBLE);
        cell.getViewTextTitle().setText(title);

        cell.setPrice(variant.price, variant.compareAt);

        if (variant.product != null) {
            // A view width of exactly 1.0 gets the full-screen thumbnail, and any other width gets
            // the half-screen one.
            String imageUrl = variant.product.getMainThumbnail(parameters.mThumbFormat,
                    getViewWidth() == 1.0f ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);

            GBImageLoader imageLoader = GBImageLoader.Companion.init();
            imageLoader.url(imageUrl);
            imageLoader.displayInto(cell.getViewImageThumbnail());
            imageLoader.defaultBitmap(parameters.mDefaultBitmap);
            imageLoader.useCache();
            imageLoader.addImagePlugin(new FocalPointImagePlugin());
            imageLoader.addImagePlugin(new FadeDisplayImagePlugin());
            // The load starts only after the URL, target, default bitmap, cache and plugins are
            // configured.
            imageLoader.loadImage();
        } else {
            // This clears any image left from a recycled cell when the variant has no product.
            cell.getViewImageThumbnail().setImageBitmap(null);
        }

        int defaultSpace = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);

        // For example, with a 16 px gap, position 0 at partial span gets 16 left and 8 right, and
        // position 1 gets 8 left and 16 right, giving 8 plus 8 between the two.
        int left = (position == 0) ? defaultSpace : defaultSpace / 2;
        // The right side is a full gap when the item spans the whole row or is not at position 0,
        // and a half gap only at position 0 with partial span; a full-span item at position 0
        // therefore gets 16 on both sides.
        int right = (widgetItem.getSpanWidth() == 1.f || position != 0) ? defaultSpace : defaultSpace / 2;

        // The top always gets the full gap, and the bottom always gets none.
        cell.getWidgetContent().setPadding(left, defaultSpace, right, 0);
        // Unlike the card binding, which passes 0 and 1, this call passes the real position and 2.
        manageMargins(cell, parameters, position, 2, true);

        cell.initUI((WCatalogCell.CatalogCellUIparams) parameters);

        // Quick buy setup depends only on the section's design setting, and the variant is handed
        // over before the container is shown.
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
     * This cast assumes the item holds a GBWidgetVariant.
     */
    @Override
    public GBWidgetVariant getObjectData() {
        return (GBWidgetVariant) super.getObjectData();
    }
}
