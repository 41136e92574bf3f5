/*
 * A list cell for commerce search results. The constructor inflates a card layout into the base
 * cell's content area and binds the view fields. initUI then styles the cell once from a parameter
 * object, and setPrice and setQuickBuy fill it for each item. The nested parameter class reads the
 * commerce-search design values for one section, and initUI applies them: alignment, thumbnail
 * proportion, fonts and background.
 */
package com.obvizo.v2.commerce.core.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer;
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class CommerceSearchListItemView extends CommonCell2 {

	public GBTextView 			mTVTitle;
	public GBTextView 			mTVSalePrice;
	public GBTextView 			mTVStrikePrice;
	public PercentageImageView 	mIVThumbnail;
	public LinearLayout			mPriceContainer;
	public LinearLayout			mInfosContainer;
	public QuickBuyContainer	mQuickBuyContainer;

	public CommerceSearchListItemView(Context context) {
		super(context);
		initializeLayout(context);
	}

	private void initializeLayout(Context context) {
		// The card layout is attached to mContent from the base cell, so the findViewById calls
		// below resolve inside it.
		LayoutInflater.from(context).inflate(R.layout.catalog_list_card_item_view, mContent, true);

		mIVThumbnail = (PercentageImageView) findViewById(R.id.cell_thumbnail);
		mTVTitle = (GBTextView) findViewById(R.id.cell_title);
		mTVSalePrice = (GBTextView)findViewById(R.id.cell_salePrice);
		mTVStrikePrice = (GBTextView)findViewById(R.id.cell_strikePrice);
		mPriceContainer = (LinearLayout)findViewById(R.id.cell_pricecontainer);
		mInfosContainer = (LinearLayout)findViewById(R.id.cell_infos_container);
		mQuickBuyContainer = (QuickBuyContainer) findViewById(R.id.cell_quick_buy_container);
	}

	public void initUI(CommerceSearchListCardItemUIParameters uIParameters) {
		super.initUI(uIParameters.mBorderColor,
				uIParameters.mDividerType,
				uIParameters.mDividerColor,
				uIParameters.mSectionId,
				uIParameters.mCellBackgroundColor);

		// In right-to-left mode only the title and price row are right-aligned; the configured
		// horizontalAlign and the positioning rules of the infos container are not applied.
		if (uIParameters.mIsRtl) {
			mTVTitle.setGravity(Gravity.RIGHT);
			mPriceContainer.setGravity(Gravity.RIGHT);
		} else {
			// The cast relies on mInfosContainer's parent in the card layout being a
			// RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mInfosContainer.getLayoutParams();
			switch (uIParameters.horizontalAlign) {
				case LEFT:
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
				case CENTER:
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				case RIGHT:
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;
			}
			mInfosContainer.setLayoutParams(layoutParams);
			
			// getGravity turns the same setting into a Gravity constant, so the text inside the
			// container follows the container's own placement.
			int gravity = uIParameters.horizontalAlign.getGravity();
			mTVTitle.setGravity(gravity);
			mPriceContainer.setGravity(gravity);
			mInfosContainer.setGravity(gravity);
		}

		ViewGroup.LayoutParams layoutParams = mIVThumbnail.getLayoutParams();
		mIVThumbnail.setPercentageEnabled(true);
		// The ratios 1, 0.7 and 1.45 set the vertical proportion for square, wide and portrait
		// thumbnails. Any other format leaves the ratio the view already had.
		switch (uIParameters.mThumbFormat) {
			case SQUARE:
				mIVThumbnail.setVerticalPercentageRatio((float) 1);
				break;
			case WIDE:
				mIVThumbnail.setVerticalPercentageRatio((float) 0.7);
				break;
			case PORTRAIT:
				mIVThumbnail.setVerticalPercentageRatio((float) 1.45);
				break;
		}
		// Setting the unchanged params again requests a new layout, so the ratio change takes
		// effect.
		mIVThumbnail.setLayoutParams(layoutParams);

		mTVTitle.setGBSettingsFont(uIParameters.mTitleFont);
		mTVSalePrice.setGBSettingsFont(uIParameters.mSalePriceFont);
		mTVStrikePrice.setGBSettingsFont(uIParameters.mStrikePriceFont);

		// The cell itself becomes transparent and the colour goes on mContent instead, so only the
		// card area is painted.
		setBackgroundColor(Color.TRANSPARENT);
		mContent.setBackgroundColor(uIParameters.mCellBackgroundColor);
	}

	/**
	 * The price row is shown on every call. A strike price of zero or below hides the strike text.
	 * For example, (9.5, 12) shows both formatted prices with 12 crossed out, while (9.5, 0) shows
	 * only 9.5.
	 */
	public void setPrice(double salePrice, double strikePrice){
		mPriceContainer.setVisibility(View.VISIBLE);
		mTVSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));

		if(strikePrice > 0){
			mTVStrikePrice.setVisibility(View.VISIBLE);
			mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
			// The flag is ORed into the existing paint flags, so any other flags on the text view
			// are kept.
			mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else{
			mTVStrikePrice.setVisibility(View.GONE);
		}
	}

	/**
	 * The section's own quick-buy button setting takes priority. When it is JSON null, the
	 * commerce design default for the section is used.
	 */
	public void setQuickBuy(String sectionId, GBVariant variant){ 
		GBSettingsButton button = Settings.getGbsettingsSectionsQuickBuyButton(sectionId);
		if(button.isJsonNull())
			button = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignType.COMMERCE);
		mQuickBuyContainer.initUI(new UIParams(sectionId, button), variant);
	}
	
	/**
	 * Filled by generateParameters and then handed to initUI. Inherited fields not set here keep
	 * whatever the base generateParameters assigned.
	 */
	public static class CommerceSearchListCardItemUIParameters extends CommonListCellBaseUIParameters {

		public GBSettingsFont		mSalePriceFont;
		public GBSettingsFont		mStrikePriceFont;
		public SettingsConstants.HorizontalAlign		horizontalAlign;
		
		@Override
		public CommerceSearchListCardItemUIParameters generateParameters(String sectionId) {
			// The base runs first, so the assignments below replace its values for background
			// colour, title font and thumbnail format.
			super.generateParameters(sectionId);

			mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(
					sectionId, DesignType.COMMERCE_SEARCH);
			
			mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, DesignType.COMMERCE_SEARCH);

			mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId,DesignType.COMMERCE_SEARCH);
			mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, DesignType.COMMERCE_SEARCH);

			horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, DesignType.COMMERCE_SEARCH);
			
			mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignType.COMMERCE_SEARCH);

			// Search cells use no placeholder bitmap.
			mDefaultBitmap = null;
			
			return this;
		}
	}
}
