/*
 * Binds a GBVariant to a CatalogListItemView in a two-column grid. A highlighted product takes the
 * whole row. The constructor fixes the cell's width fraction, and refreshCell fills the cell the
 * same way the card indicator does. refreshCell then works out the padding from that width, the
 * column and the adapter position, so neighbouring cells are separated by one gutter of the
 * configured grid spacing.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.GBCommerceModule.R;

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

public class CatalogListGridItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView, GBVariant, CatalogListCardItemUIParameters> {

	/**
	 * Instantiates a new catalog list grid item indicator.
	 *
	 * @param data
	 *            the data
	 */
	public CatalogListGridItemIndicator(GBVariant data) {
		super(data);
		
		// A width of 1 makes the cell span the row; 0.5 makes it fill one column. A variant
		// without a product always gets half width.
		if(data.product != null && data.product.highlight)
		{
			setViewWidth(1.f);			
		}
		else
		{
			setViewWidth(.5f);
		}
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
			int position,
			int column) {

		initCell(holder, params);

		holder.getView().mTVTitle.setText(getObjectData().product != null ? getObjectData().product.title : "");

		holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);
		holder.getView().mIVThumbnail.setImageBitmap(null);

		if (getObjectData().product != null) {
			// The half-screen-width image size is requested because a normal cell fills only one
			// of two columns.
			String imgSrc = getObjectData().product.getMainThumbnail(params.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
			DataManager.instance().loadItemFocalImage(imgSrc, holder.getView().mIVThumbnail, params.mDefaultBitmap);
		}
		
		Resources res = holder.getView().getResources();
		// gridSpace is the full gutter in pixels. Each side of a gap contributes half of it.
		int gridSpace = res.getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
		
		//case : highlight product, no horizontal padding
		int leftPadding = 0;
		int rightPadding = 0;
		
		//case grid
		if(getViewWidth() != 1.f)
		{
			//LEFT COLUMN
			if(column == 0)
			{
				rightPadding = gridSpace/2;						
			}
			//right column
			else
			{
				leftPadding = gridSpace/2;
			}
		}
		
		//FIRST ROW
		int topPadding = 0;
		// topPadding is first used as a flag for the first row. The first row is position 0, or
		// position 1 when it sits in column 1.
		if(position == 0 || (position == 1 && column == 1))
		{
			topPadding = 1;
		}
		
		// The flag is turned into padding. The first row gets 0 and every later row gets
		// gridSpace, so rows are separated by the top padding of the lower row only. For example,
		// position 2 in column 0 gets gridSpace.
		topPadding = (topPadding != 0 ? 0 : gridSpace);
		
		
		// Bottom padding is always 0, so only top padding creates the vertical gaps.
		holder.getView().setPadding(leftPadding,
									topPadding,
									rightPadding,
									0);
		
		// Quick buy is shown only when the section's commerce design enables it; otherwise it is
		// hidden, which also resets a recycled cell.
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
		CatalogListCardItemUIParameters parameters = new CatalogListCardItemUIParameters();
		return parameters.generateParameters(sectionId);
	}
}
