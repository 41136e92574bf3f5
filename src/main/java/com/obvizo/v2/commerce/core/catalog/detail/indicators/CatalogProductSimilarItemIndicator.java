/*
 * Renders one similar-product card in a horizontal list. getViewCell makes the card fill its
 * parent's height once, at first draw. initCell sizes the thumbnail from a fixed width and the
 * section's thumbnail format. refreshCell reruns initCell, binds the title, price and image,
 * spaces the card from its neighbours, and sets a click that opens the details screen for the
 * variant. getUIParameters layers the similar-item design settings over the generated defaults.
 */
package com.obvizo.v2.commerce.core.catalog.detail.indicators;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Horizontal similar list item
 */
public class CatalogProductSimilarItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView,GBVariantSimilar,CatalogListItemView.CatalogListCardItemUIParameters> {


	public CatalogProductSimilarItemIndicator(GBVariantSimilar object) {
		super(object);
	}

	@Override
	public CatalogListItemView getViewCell(Context context, ViewGroup parent) {
		final CatalogListItemView view = new CatalogListItemView(context);

		// Layout params are read at first draw, after the RecyclerView has attached the view. The
		// cast assumes the parent is a RecyclerView.
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(lp);
				try {
					// The listener removes itself so the height change happens once. Any failure
					// during removal is ignored.
					view.getViewTreeObserver().removeOnPreDrawListener(this);
				} catch (Exception e) { }
				// Returning true lets the current draw pass go on.
				return true;
			}
		});

		return view;
	}

	@Override
	public void initCell(GBRecyclerViewHolder<CatalogListItemView> holder, CatalogListItemView.CatalogListCardItemUIParameters uiParams) {

		holder.getView().initUI(uiParams);

		// Quick buy is never shown on similar cards.
		holder.getView().mQuickBuyContainer.setVisibility(View.GONE);

		Resources resources = holder.itemView.getResources();
		int similarWidth = resources.getDimensionPixelSize(R.dimen.commerce_details_similar_width);

		ViewGroup.LayoutParams thumbnailParams = holder.getView().mIVThumbnail.getLayoutParams();
		thumbnailParams.width = similarWidth;

		SettingsConstants.ThumbFormat thumbFormat = uiParams.mThumbFormat;
		// The height follows from the fixed width: with width 300, SQUARE gives 300, WIDE 210 and
		// PORTRAIT 435. Any other format keeps the layout's own height.
		switch (thumbFormat) {
			case SQUARE:
				thumbnailParams.height = thumbnailParams.width;
				break;
			case WIDE:
				thumbnailParams.height = (int) (thumbnailParams.width * 0.7);
				break;
			case PORTRAIT:
				thumbnailParams.height = (int) (thumbnailParams.width * 1.45);
				break;
			default:
				break;
		}
		holder.getView().mIVThumbnail.setLayoutParams(thumbnailParams);
	}

	@Override
	public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> holder, final GBBaseRecyclerAdapter gbBaseRecyclerAdapter, final CatalogListItemView.CatalogListCardItemUIParameters catalogListCardItemUIParameters, int dataPos, int sideStatus) {

		// Sizes are reapplied on every refresh, so a recycled view always gets this section's
		// thumbnail dimensions.
		initCell(holder, catalogListCardItemUIParameters);

		holder.getView().mTVTitle.setText(getObjectData().title);
		holder.getView().setPrice(getObjectData().price, getObjectData().compare_at);

		// Without thumbnails no image load starts, so the previous image is cleared from a
		// recycled view.
		if (getObjectData().thumbnails != null) {
			holder.getView().mIVThumbnail.setPercentageEnabled(false);
			// The URL is picked to match the section's thumbnail format at half-screen width.
			DataManager.instance().loadItemFocalImage(
					getObjectData().thumbnails.getThumbnailUrl(catalogListCardItemUIParameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH),
					holder.getView().mIVThumbnail, null);
		} else {
			DataManager.instance().loadItemFocalImage(null, holder.getView().mIVThumbnail, null);
		}

		int padding = UiUtils.convertDpToPixel(5);
		// The card is last when dataPos is the final index, for example dataPos 3 of 4 items.
		boolean isLast = gbBaseRecyclerAdapter.getGBItemsCount() == dataPos + 1;
		// Each card gets 5 dp on each inner side, so neighbours sit 10 dp apart and the list's
		// outer edges get none.
		holder.getView().setPadding(dataPos == 0 ? 0 : padding, 0, isLast ? 0 : padding, 0);

		holder.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks do nothing unless the adapter is a CatalogProductSimilarAdapter. The
				// adapter's whole variant list is passed on to the opened details screen.
				if(gbBaseRecyclerAdapter instanceof CatalogProductSimilarContainerView.CatalogProductSimilarAdapter) {
					CatalogProductDetailActivity.ProductDetailsDataExtra dde = new CatalogProductDetailActivity.ProductDetailsDataExtra(String.valueOf(getObjectData().variantId), getObjectData().id, catalogListCardItemUIParameters.mSectionId)
														.setSimilarVariants(((CatalogProductSimilarContainerView.CatalogProductSimilarAdapter) gbBaseRecyclerAdapter).getListVariants());
					CatalogProductDetailActivity.startActivity(view.getContext(), dde);
				}
			}

		});
	}

	@Override
	public CatalogListItemView.CatalogListCardItemUIParameters getUIParameters(String sectionId) {
		CatalogListItemView.CatalogListCardItemUIParameters params = new CatalogListItemView.CatalogListCardItemUIParameters();

		params.generateParameters_2(sectionId);
		// These similar-item settings, all read for the product details design type, override the
		// font, background, alignment, price fonts and thumbnail format produced by
		// generateParameters_2.
		params.mTitleFont = DesignSettings.getGbsettingsSectionsDesignSimilarItemtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
		params.mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSimilarBackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
		params.horizontalAlign = DesignSettings.getGbsettingsSectionsDesignSimilarHorizontalalign(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
		params.mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSimilarSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
		params.mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignSimilarStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
		params.mThumbFormat = DesignSettings.getGBsettingsSectionsDesignSimilarThumbFormat(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

		return params;
	}
}
