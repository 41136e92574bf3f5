/*
 * Binds a GBVariant to a product card in the search results grid, with highlighted products taking
 * the full row and others half of it. refreshCell fills in the title and prices, shows a
 * placeholder and then loads an image sized for the cell width, adds padding for grid spacing and
 * toggles quick buy. Each getUIParameters call builds a fresh parameter object for the given
 * category.
 */
package com.obvizo.v2.commerce.core.search.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.search.CommerceSearchListItemView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;

public class CommerceSearchIndicator extends GBRecyclerViewIndicator<CommerceSearchListItemView, GBVariant, CommerceSearchListItemView.CommerceSearchListCardItemUIParameters> {

    public CommerceSearchIndicator(GBVariant inProduct) {
        super(inProduct);
        // Width 1f fills the row for highlighted products, and 0.5f places two cards side by side.
        setViewWidth(((GBVariant) getObjectData()).product.highlight ? 1f : 0.5f);
    }

    @Override
    public CommerceSearchListItemView getViewCell(Context inContext, ViewGroup inParent) {
        return new CommerceSearchListItemView(inContext);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CommerceSearchListItemView> inHolder,
                         CommerceSearchListItemView.CommerceSearchListCardItemUIParameters inParams) {
        inHolder.getView().initUI(inParams);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CommerceSearchListItemView> inHolder,
                            GBBaseRecyclerAdapter inAdapter,
                            CommerceSearchListItemView.CommerceSearchListCardItemUIParameters inParams, int inRow, int inColumn) {
        // Product Title
        inHolder.getView().mTVTitle.setText(((GBVariant) getObjectData()).product.title);

        // Product Prices
        inHolder.getView().setPrice(((GBVariant) getObjectData()).price, ((GBVariant) getObjectData()).compareAt);

        // Product Thumbnail
        inHolder.getView().mIVThumbnail.setImageBitmap(inParams.mDefaultBitmap);
        if (((GBVariant) getObjectData()).media != null) {
            // The image size is chosen by cell width, full-screen for 1f cells and half-screen
            // otherwise.
            String strUrl = ((GBVariant) getObjectData()).media.getMediaUrl(inParams.mThumbFormat, (getViewWidth() == 1f) ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemImage(strUrl, inHolder.getView().mIVThumbnail, inParams.mDefaultBitmap);
        }

        final int cellSpacing = inHolder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
        int paddingLeft = 0, paddingRight = 0, paddingTop = 0, paddingBottom = 0;

        // Half-width cells split the spacing between neighbours, for example spacing 16 gives
        // column 0 a right padding of 8 and column 1 a left padding of 8, so the gap is 16;
        // full-width cells get no side padding.
        if (getViewWidth() != 1f) {
            if (inColumn == 0) {
                paddingRight = cellSpacing / 2;
            } else {
                paddingLeft = cellSpacing / 2;
            }
        }
        // No top spacing for the cells of the first row
        if (inRow != 0 && !(inRow == 1 && inColumn == 1)) {
            paddingTop = cellSpacing;
        }
        inHolder.getView().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Visibility is set in both branches because recycled cells may carry the state of a
        // previous product.
        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(inParams.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            inHolder.getView().setQuickBuy(inParams.mSectionId, getObjectData());
            inHolder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
        } else {
            inHolder.getView().mQuickBuyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public CommerceSearchListItemView.CommerceSearchListCardItemUIParameters getUIParameters(String inCategory) {
        // A new object is built on every call, so callers do not share state between categories.
        CommerceSearchListItemView.CommerceSearchListCardItemUIParameters parameters = new CommerceSearchListItemView.CommerceSearchListCardItemUIParameters();

        parameters.generateParameters_2(inCategory);

        return parameters;
    }

}
