/*
 * Binds a product variant into a WCatalogCell for a horizontal banner row of catalog items. Like
 * the card binding, it fills in the title, price and thumbnail and toggles quick buy. It also
 * gives the content a fixed banner width with full parent height and a transparent background.
 * Cells are spaced by the standard grid gap: a full gap on the outer edges of the first and last
 * items, half a gap between neighbours, and top space only when the widget header is shown.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.DesignSettings;

public class GBWidgetCatalogGridBannerIndicator extends WidgetBaseIndicator {

    public GBWidgetCatalogGridBannerIndicator(GBWidgetItem inputItem) {
        super(inputItem);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters parameters, int spanWidth, int position) {
        super.refreshCell(holder, adapter, parameters, spanWidth, position);
        WCatalogCell cell = (WCatalogCell) holder.itemView;
        GBVariant variant = getObjectData().getVariant();

        // The title is read only when variant.product is set; otherwise the text is left
        // empty.
        String title = variant.product != null ? variant.product.title : null;
        cell.getViewTextTitle().setVisibility(View.VISIBLE);
        // The title is made visible even when it is null, so the text view keeps its place in the
        // layout.
        cell.getViewTextTitle().setText(title);

        GBCommerceBaseInfos cominfos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        cell.setPrice(variant.price, variant.compareAt);

        if (variant.product != null) {
            // The thumbnail size follows the same rule as the card: full-screen at view width 1.0,
            // and half-screen otherwise.
            String imageUrl = variant.product.getMainThumbnail(parameters.mThumbFormat,
                    getViewWidth() == 1.0f ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);

            GBImageLoader imageLoader = GBImageLoader.Companion.init();
            imageLoader.url(imageUrl);
            imageLoader.displayInto(cell.getViewImageThumbnail());
            imageLoader.defaultBitmap(parameters.mDefaultBitmap);
            imageLoader.useCache();
            imageLoader.addImagePlugin(new FocalPointImagePlugin());
            imageLoader.addImagePlugin(new FadeDisplayImagePlugin());
            imageLoader.loadImage();
        } else {
            // This clears an image left over from recycling when the current variant has no
            // product.
            cell.getViewImageThumbnail().setImageBitmap(null);
        }

        // The thumbnail is forced visible on each refresh, including when its bitmap was just
        // cleared.
        cell.getViewImageThumbnail().setVisibility(View.VISIBLE);

        boolean isHeaderVisible = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(widgetItem.getWidgetId());

        FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) cell.getContent().getLayoutParams();

        int defaultSpace = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);

        // For example, with a 16 px gap the first item gets 16 left and 8 right, a middle item
        // gets 8 and 8, and the last gets 8 left and 16 right, so each pair of neighbours is
        // separated by a full 16 px. An item that is both first and last gets 16 on both sides.
        int left = widgetItem.isFirstItem() ? defaultSpace : defaultSpace / 2;
        int right = widgetItem.isLastItem() ? defaultSpace : defaultSpace / 2;
        // When the header is hidden there is no top padding, so the row sits flush with the
        // widget's top.
        int top = (isHeaderVisible) ? defaultSpace : 0;

        cell.getWidgetContent().setPadding(left, top, right, 0);

        // The width comes from the banner dimension rather than from the span, and the height
        // fills the parent.
        LP.width = holder.getView().getResources().getDimensionPixelSize(R.dimen.widget_product_banner_image_w);
        LP.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Setting the layout params again makes the view apply the changed width and height.
        cell.getContent().setLayoutParams(LP);
        cell.getWidgetContent().setBackgroundColor(Color.TRANSPARENT);

        // Styling is applied after the padding and size are set, on every refresh.
        cell.initUI((WCatalogCell.CatalogCellUIparams) parameters);

        // Quick buy is handled the same way as in the card binding and depends only on the
        // section's design setting.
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
     * This cast fails if the item does not hold a GBWidgetVariant.
     */
    @Override
    public GBWidgetVariant getObjectData() {
        return (GBWidgetVariant) super.getObjectData();
    }
}
