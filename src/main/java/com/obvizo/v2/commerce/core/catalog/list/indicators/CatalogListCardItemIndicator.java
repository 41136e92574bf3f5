/*
 * Binds one GBVariant to a full-width CatalogListItemView row in a recycler list. getViewCell
 * creates the cell, getUIParameters builds the section's design parameters, and refreshCell
 * applies them before filling the title, prices, thumbnail, padding and quick-buy state.
 * refreshCell resets each of these on every call, so a recycled view keeps nothing from the
 * variant it showed before.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView.CatalogListCardItemUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;

public class CatalogListCardItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView, GBVariant, CatalogListCardItemUIParameters> {

	/**
	 * Instantiates a new catalog list card item indicator.
	 *
	 * @param data
	 *            the data
	 */
	public CatalogListCardItemIndicator(GBVariant data) {
		super(data);
	}

	@Override
	public CatalogListItemView getViewCell(Context context, ViewGroup container) {
		return new CatalogListItemView(context);
	}

	@Override
	public void initCell(GBRecyclerViewHolder<CatalogListItemView> holder, CatalogListCardItemUIParameters params) {
		holder.getView().initUI(params);
	}

	@Override
	public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> holder,
			GBBaseRecyclerAdapter adapter,
			CatalogListCardItemUIParameters params,			
			int position, int itemSecondDimension) {

		// The styling is applied again before any content is written, because the holder may have
		// been styled and filled for another row.
		initCell(holder, params);

		// Reads product.title only when a product is present, otherwise the recycled title is
		// cleared.
		holder.getView().mTVTitle.setText(getObjectData().product != null ? getObjectData().product.title : "");

		holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);
		// The old bitmap is cleared first, so a recycled cell does not show the previous image
		// while the new one loads. It also stays blank when there is no product.
		holder.getView().mIVThumbnail.setImageBitmap(null);

		if (getObjectData().product != null) {
			// The full-screen-width size is requested because each card spans the width of the
			// list.
			String imgSrc = getObjectData().product.getMainThumbnail(params.mThumbFormat, CommonConstants.ImageSize.FULLSCREEN_WIDTH);
			DataManager.instance().loadItemFocalImage(imgSrc, holder.getView().mIVThumbnail, params.mDefaultBitmap);
		}
		
		// Padding is set to zero on purpose, because the same view class takes padding per column
		// in the grid layout.
		holder.getView().setPadding(0, 0, 0, 0);
		
		// Quick buy is shown only when the section's commerce design enables it. The else branch
		// hides it again on a recycled cell.
		if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(params.mSectionId,
				DesignType.COMMERCE))
		{
			holder.getView().setQuickBuy(params.mSectionId, getObjectData());
			holder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.getView().mQuickBuyContainer.setVisibility(View.GONE);
		}		
	}

	@Override
	public CatalogListCardItemUIParameters getUIParameters(String sectionId) {
		// Each call builds new parameters from the design settings for the given section.
		CatalogListCardItemUIParameters parameters = new CatalogListCardItemUIParameters();		
		return parameters.generateParameters(sectionId);
	}
}
