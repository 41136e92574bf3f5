/*
 * Displays one ordered item: image, title, infos, quantity, sale price and an optional
 * struck-through price. As in the address cell, the constructors only inflate the layout into
 * mContent, and initUI looks up the views, sets the image ratio from the thumbnail format, and
 * applies fonts and padding, so the getters return null before initUI runs. setPrice is the only
 * method that fills content itself; titles, infos, quantity and image are left to callers through
 * the getters.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class OrderDetailItemCell extends CommonCell2 {

	private PercentageImageView mOrderImage;
	private GBTextView mTitle;
	private GBTextView mInfos;
	private GBTextView mQuantity;
	private GBTextView mSalePrice;
	private GBTextView mStrikePrice;
	private ViewGroup mOrderImageContainer;

	public OrderDetailItemCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.shop_order_detail_item_cell, mContent, true);
	}

	public OrderDetailItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.shop_order_detail_item_cell, mContent, true);
	}

	public OrderDetailItemCell(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.shop_order_detail_item_cell, mContent, true);
	}

	public void initUI(OrderUIParameters uiParams) {
		super.initUI(uiParams);

		mOrderImageContainer = (ViewGroup) findViewById(R.id.order_details_item_image_container);		
		mOrderImage = (PercentageImageView) findViewById(R.id.order_details_item_image);
		mTitle = (GBTextView) findViewById(R.id.order_details_item_title);
		mInfos = (GBTextView) findViewById(R.id.order_details_item_infos);
		mStrikePrice = (GBTextView) findViewById(R.id.order_details_item_strike_price);
		mSalePrice = (GBTextView) findViewById(R.id.order_details_item_sale_price);
		mQuantity = (GBTextView) findViewById(R.id.order_details_item_quantity);
		
		// The image's own layout params are read here and set back below, after the ratio has
		// changed.
		ViewGroup.LayoutParams layoutParams = mOrderImage.getLayoutParams();
		mOrderImage.setPercentageEnabled(true);

		// SQUARE maps to a vertical ratio of 1, WIDE to 0.7 and PORTRAIT to 1.45; any other format
		// leaves the image's ratio as it was.
		switch (uiParams.mThumbFormat) {
		case SQUARE:
			mOrderImage.setVerticalPercentageRatio(1);
			break;
		case WIDE:
			mOrderImage.setVerticalPercentageRatio(0.7f);
			break;
		case PORTRAIT:
			mOrderImage.setVerticalPercentageRatio(1.45f);
			break;
		default:
			break;
		}
		
		// Setting the same params object again makes the view request a new layout pass after the
		// ratio change.
		mOrderImage.setLayoutParams(layoutParams);

		// Initialize UI Elements from the ui parameters
		mTitle.setGBSettingsFont(uiParams.mItemTitleFont);
		// Each text view takes its own font from the params, including separate fonts for the sale
		// and strike prices.
		mQuantity.setGBSettingsFont(uiParams.mItemTextFont);
		mInfos.setGBSettingsFont(uiParams.mItemSubtitleFont);
		mStrikePrice.setGBSettingsFont(uiParams.mItemStrikePriceFont);
		mSalePrice.setGBSettingsFont(uiParams.mItemSalePriceFont);

		// Same padding scheme as the address cell: the cell gets horizontal padding and mContent
		// gets vertical padding, both from one dimension.
		setBackgroundColor(Color.TRANSPARENT);
		int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
		setPadding(padding, 0, padding, 0);
		mContent.setPadding(0, padding, 0, padding);
				
	}

	/**
	 * Sets the price of the article to its view <br/>
	 * The strike price is only visible if set
	 * 
	 * @param salePrice
	 * @param strikePrice
	 */
	public void setPrice(double salePrice, double strikePrice) {
		// The sale price is always shown, formatted through CommerceUtils.
		mSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));
		// Only a strike price above zero is shown; setPrice(19.9, 0) hides the strike view, while
		// setPrice(19.9, 24.9) shows both prices with the second struck through.
		if (strikePrice > 0) {
			mStrikePrice.setVisibility(View.VISIBLE);
			mStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
			// ORing in the strike-through flag keeps the view's other paint flags.
			mStrikePrice.setPaintFlags(mStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			mStrikePrice.setVisibility(View.GONE);
		}
	}

	public GBTextView getTitle() {
		return mTitle;
	}

	public GBTextView getInfos() {
		return mInfos;
	}

	/**
	 * The PercentageImageView is returned under the plain ImageView type.
	 */
	public ImageView getOrderImage() {
		return mOrderImage;
	}

	public ViewGroup getOrderImageContainer() {
		return mOrderImageContainer;
	}

	public GBTextView getQuantity() {
		return mQuantity;
	}

	public GBTextView getSalePrice() {
		return mSalePrice;
	}

	public GBTextView getStrikePrice() {
		return mStrikePrice;
	}

}
