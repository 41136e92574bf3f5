/*
 * Product cell used by both the card list and the grid. It inflates its content into the mContent
 * container of CommonCell2, and initUI styles that content from CatalogListCardItemUIParameters.
 * setPrice fills the sale and strike prices and registers pre-draw listeners. Once the prices are
 * measured, those listeners choose whether the two prices share one row or stack in a column, and
 * the sale price margin is adjusted to match. setQuickBuy configures the quick-buy container.
 * Fields are public so that indicators can write the title and thumbnail directly. The nested
 * parameters class collects each section's commerce design settings into one object.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

public class CatalogListItemView extends CommonCell2 implements ViewTreeObserver.OnPreDrawListener
{
	public PercentageImageView mIVThumbnail;
	public GBTextView mTVTitle;
	public GBTextView mTVSalePrice;
	public GBTextView mTVStrikePrice;
	public LinearLayout mPriceContainer;	
	public LinearLayout mInfosContainer;
	
	public QuickBuyContainer mQuickBuyContainer;
	
	public CatalogListItemView(Context context)
	{
		super(context);
		initializeLayout(context);
	}
	
	
	private void initializeLayout(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.catalog_list_card_item_view, mContent, true);
		mIVThumbnail = (PercentageImageView) findViewById(R.id.cell_thumbnail);
		mTVTitle = (GBTextView) findViewById(R.id.cell_title);
		mTVSalePrice = (GBTextView) findViewById(R.id.cell_salePrice);
		mTVStrikePrice = (GBTextView) findViewById(R.id.cell_strikePrice);
		mPriceContainer = (LinearLayout) findViewById(R.id.cell_pricecontainer);
		mInfosContainer = (LinearLayout) findViewById(R.id.cell_infos_container);		
		mQuickBuyContainer = (QuickBuyContainer) findViewById(R.id.cell_quick_buy_container);

		// The content container is made to match its parent's height, so the cell's content fills
		// the height the cell is given.
		ViewGroup.LayoutParams lp = mContent.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mContent.setLayoutParams(lp);
	}

	
	public void initUI(CatalogListCardItemUIParameters parameters)
	{
		super.initUI(parameters.mBorderColor, parameters.mDividerType, parameters.mDividerColor, parameters.mSectionId, parameters.mCellBackgroundColor);			
		
		// The gravity for the horizontal alignment is computed here but used only in the
		// left-to-right branch.
		int prefixedHAlign = parameters.horizontalAlign.getGravity();
		
		//RTL LAYOUT DIRECTION CASE
		if(parameters.mIsRtl)
		{
			mTVTitle.setGravity(Gravity.RIGHT);
			mPriceContainer.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		}
		else
		{	
			//UPDATE H.ALIGN
			android.widget.RelativeLayout.LayoutParams lpIF = (android.widget.RelativeLayout.LayoutParams) mInfosContainer.getLayoutParams();
			
			// Each alignment maps to one RelativeLayout rule that places the info container: LEFT
			// to ALIGN_PARENT_LEFT, CENTER to CENTER_HORIZONTAL, RIGHT to ALIGN_PARENT_RIGHT.
			switch (parameters.horizontalAlign)
			{
			
				case LEFT:
					//Place on left
					lpIF.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					break;
					
				case CENTER:
					//Place on h.center
					lpIF.addRule(RelativeLayout.CENTER_HORIZONTAL);					
					break;
					
				case RIGHT:
					//Place on right
					lpIF.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					break;					
				
			}	
			
			mInfosContainer.setLayoutParams(lpIF);
			mTVTitle.setGravity(prefixedHAlign);
			mPriceContainer.setGravity(prefixedHAlign | Gravity.BOTTOM);
			mInfosContainer.setGravity(prefixedHAlign);
		}
		
		ViewGroup.LayoutParams lpIv = mIVThumbnail.getLayoutParams();
		mIVThumbnail.setPercentageEnabled(true);
		// The thumbnail's vertical percentage ratio follows the format: SQUARE gives 1, WIDE 0.7
		// and PORTRAIT 1.45. Any other format keeps the ratio set before.
		switch (parameters.mThumbFormat)
		{
			case SQUARE:
				mIVThumbnail.setVerticalPercentageRatio(1);
				break;
			case WIDE:
				mIVThumbnail.setVerticalPercentageRatio(.7f);
				break;
			case PORTRAIT:
				mIVThumbnail.setVerticalPercentageRatio(1.45f);
				break;			

			default:
				break;
		}

		// The layout params read earlier are set again so the thumbnail is laid out once more with
		// its new ratio.
		mIVThumbnail.setLayoutParams(lpIv);		

		mTVTitle.setGBSettingsFont(parameters.mTitleFont);
		mTVSalePrice.setGBSettingsFont(parameters.mSalePriceFont);
		mTVStrikePrice.setGBSettingsFont(parameters.mStrikePriceFont);

		// The cell itself is transparent and only mContent gets the background, so any padding set
		// by the indicators shows through as a gap.
		setBackgroundColor(Color.TRANSPARENT);
		this.mContent.setBackgroundColor(parameters.mCellBackgroundColor);

	}

	/**
	 * Prices are shown as text formatted by CommerceUtils. The choice between one row and two is
	 * made later, in onPreDraw.
	 */
	public void setPrice(double salePrice, double strikePrice)
	{
		mPriceContainer.setVisibility(View.VISIBLE);
		//SET SALE PRICE
		mTVSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));		
		
		//SET STRIKE PRICE
		if(strikePrice > 0)
		{
			// The strike price is shown and struck through only when it is greater than zero; zero
			// or a negative value hides it.
			mTVStrikePrice.setVisibility(View.VISIBLE);
			mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
			mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);			
		}
		else
		{
			mTVStrikePrice.setVisibility(View.GONE);
		}
		
		// The sale price margin is set for the current orientation before the views are measured.
		putCorrectMarginsOnSalePrice();
		
		//Once the price sizing are ok, add prices to a row or column depending the view width
		mPriceContainer.getViewTreeObserver().addOnPreDrawListener(this);
		// This one-shot listener asks the sale price's parent for a new layout before the next
		// draw, then removes itself.
		mTVSalePrice.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				mTVSalePrice.getParent().requestLayout();
				mTVSalePrice.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}



	/**
	 * Runs once per setPrice call because it removes itself first. The prices are stacked when
	 * sale width plus strike width plus margin reaches the container width. For example, 60 + 50 +
	 * 8 = 118 is at least 110, so the prices go into a column. Orientation 1 is vertical and 0 is
	 * horizontal.
	 */
	@Override
	public boolean onPreDraw()
	{
		mPriceContainer.getViewTreeObserver().removeOnPreDrawListener(this);
		
		boolean isColumn = (mTVSalePrice.getMeasuredWidth() + mTVStrikePrice.getMeasuredWidth()) + getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin) >= mPriceContainer.getMeasuredWidth();
		
		if(mPriceContainer.getOrientation() != (isColumn ? 1 : 0))
		{
			if (isColumn) putPricesViewsOnTwoLines();
			else putPricesViewsOnTheSameLines();
		}
		else
		{
			// Nothing changed, so the current draw goes ahead.
			return true;
		}
		
	    // Returning false cancels this draw, so the frame is drawn again with the new orientation.
	    return false;
	}
	
	public void setQuickBuy(String sectionId, GBVariant gbvVariant)
	{
		// The section's own quick-buy button is used first. The design settings button is the
		// fallback when that entry is JSON null.
		GBSettingsButton button = Settings.getGbsettingsSectionsQuickBuyButton(sectionId);
		
		if(button.isJsonNull())
		{
			button = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignType.COMMERCE);
		}
		
		mQuickBuyContainer.initUI(new UIParams(sectionId, button), gbvVariant);
	}
	
	
	private void putPricesViewsOnTwoLines(){		
		mPriceContainer.setOrientation(LinearLayout.VERTICAL);
		putCorrectMarginsOnSalePrice();
	}
	
	
	private void putPricesViewsOnTheSameLines(){
	    mPriceContainer.setOrientation(LinearLayout.HORIZONTAL);
	    putCorrectMarginsOnSalePrice();
	}
	
	private void putCorrectMarginsOnSalePrice (){
		int margin;
		// The sale price gets a left margin only when a strike price is visible beside it in a
		// horizontal row. A stacked layout or a single price gets 0.
		if (mTVStrikePrice.getVisibility() == View.VISIBLE && mPriceContainer.getOrientation() != 1)
			margin = getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin);
		else margin = 0;		
		
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mTVSalePrice.getLayoutParams();
	    // The layout params are set only when the margin changes, which avoids an extra layout
	    // request.
	    if(margin != layoutParams.leftMargin){
	    	layoutParams.leftMargin = margin;
	    	mTVSalePrice.setLayoutParams(layoutParams);
	    }
	    
	}
	
	public static class CatalogListCardItemUIParameters extends CommonListCellBaseUIParameters{
		public GBSettingsFont mSalePriceFont;
		public GBSettingsFont mStrikePriceFont;		
		public SettingsConstants.HorizontalAlign horizontalAlign;
		
		@Override
		public CatalogListCardItemUIParameters generateParameters(String sectionId)
		{
			// The base class fills the shared fields first. The lines below then overwrite them
			// with the section's commerce design values.
			super.generateParameters(sectionId);
			
			mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(
					sectionId, DesignType.COMMERCE);
			mBorderColor = DesignSettings.getGbsettingsSectionsDesignBordercolor(sectionId,
					DesignType.COMMERCE);
			mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId,
					DesignType.COMMERCE);
			mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, DesignType.COMMERCE);			
			mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, DesignType.COMMERCE);
			mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, DesignType.COMMERCE);
			horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, DesignType.COMMERCE);

			mThumbFormat 	= DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignType.COMMERCE);
			mTitleFont 		= DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, DesignType.COMMERCE);
			// No default bitmap is set, so image loading gets null as the fallback image.
			mDefaultBitmap	= null;
			
			return this;
		}
		
	}
}
