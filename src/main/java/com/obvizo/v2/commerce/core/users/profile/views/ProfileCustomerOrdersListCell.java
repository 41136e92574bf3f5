/*
 * Renders one row of the customer's order list: thumbnail, order number, date, status and price.
 * initUI finds the views, sets the thumbnail's height ratio from the configured thumb format, and
 * applies fonts. setPrice writes the price and registers a one-shot pre-draw listener. That
 * listener checks whether the date's right edge overlaps the price's left edge, moves the price
 * below the date or back onto the date's baseline, and cancels the current draw so the new layout
 * takes effect.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class ProfileCustomerOrdersListCell extends CommonCell2 implements
		ViewTreeObserver.OnPreDrawListener {
	private PercentageImageView mOrderImage;
	private GBTextView mPrice;
	private GBTextView mNumber;
	private GBTextView mDate;
	private GBTextView mStatus;

	public ProfileCustomerOrdersListCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.shop_profile_orders_fragment, mContent, true);
	}

	public ProfileCustomerOrdersListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.shop_profile_orders_fragment, mContent, true);
	}

	public ProfileCustomerOrdersListCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.shop_profile_orders_fragment, mContent, true);
	}

	public void initUI(OrderUIParameters uiParams) {
		super.initUI(uiParams);

		mOrderImage = (PercentageImageView) findViewById(R.id.order_image);
		mPrice = (GBTextView) findViewById(R.id.order_price);
		mNumber = (GBTextView) findViewById(R.id.order_number);
		mStatus = (GBTextView) findViewById(R.id.order_status);
		mDate = (GBTextView) findViewById(R.id.order_date);

		setBackgroundColor(0);

		// The same params object is set back after the ratio change; setLayoutParams requests a
		// new layout pass for the image.
		ViewGroup.LayoutParams paramsImages = mOrderImage.getLayoutParams();
		mOrderImage.setPercentageEnabled(true);
		// Ratios by format: SQUARE 1, WIDE 0.7, PORTRAIT 1.45. A format outside these three cases
		// leaves the ratio unset.
		switch (uiParams.mThumbFormat) {
		case SQUARE:
			mOrderImage.setVerticalPercentageRatio(1);
			break;
		case WIDE:
			mOrderImage.setVerticalPercentageRatio((float) 0.7);
			break;
		case PORTRAIT:
			mOrderImage.setVerticalPercentageRatio((float) 1.45);
			break;
		}
		mOrderImage.setLayoutParams(paramsImages);

		mNumber.setGBSettingsFont(uiParams.mInfosFont);
		mPrice.setGBSettingsFont(uiParams.mPriceFont);
		mDate.setGBSettingsFont(uiParams.mTextFont);
		mStatus.setGBSettingsFont(uiParams.mTitleFont);
	}

	/**
	 * Returned as a plain ImageView, so callers see only the ImageView API of the percentage view.
	 */
	public ImageView getOrderImage() {
		return mOrderImage;
	}

	public GBTextView getPrice() {
		return mPrice;
	}

	public GBTextView getDate() {
		return mDate;
	}

	public GBTextView getNumber() {
		return mNumber;
	}

	public GBTextView getStatus() {
		return mStatus;
	}

	/**
	 * Each call shows the price and re-registers this cell as a pre-draw listener, so the overlap
	 * check runs before the next frame drawn after the new text.
	 */
	public void setPrice(double price) {

		mPrice.setVisibility(View.VISIBLE);
		mPrice.setText(CommerceUtils.getFormattedPrice(price));

		getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	public boolean onPreDraw() {

		// The listener is removed first so the check runs once per setPrice call rather than
		// before every frame.
		getViewTreeObserver().removeOnPreDrawListener(this);

		boolean infosTooLong = areInfosTooLong();
		boolean priceBelowDate = isPriceBelowDate();

		// Returning false cancels this draw, and requestLayout applies the new rule before the
		// next draw. For example, if the date ends at x=300 and the price starts at x=280, they
		// overlap and the price moves below the date.
		if (infosTooLong && !priceBelowDate) {
			putPriceBelowDate();
			requestLayout();
			return false;
		}

		// When the texts fit again, for example after the cell receives shorter data, the price
		// returns beside the date.
		if (!infosTooLong && priceBelowDate) {
			putPriceAlignedWithDate();
			requestLayout();
			return false;
		}

		// The price is already placed correctly, so the draw proceeds.
		return true;
	}

	private boolean areInfosTooLong() {
		// Uses coordinates from the last layout pass. Both views are siblings in one
		// RelativeLayout, as the BELOW rule requires, so their edges are comparable.
		return mDate.getRight() > mPrice.getLeft();
	}

	private boolean isPriceBelowDate() {
		// getRules holds one anchor id per verb, 0 when unset. The price counts as below only when
		// its BELOW anchor is the date.
		return ((RelativeLayout.LayoutParams) mPrice.getLayoutParams())
				.getRules()[RelativeLayout.BELOW] == mDate.getId();
	}

	private void putPriceBelowDate() {
		RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) mPrice
				.getLayoutParams();

		priceParams.addRule(RelativeLayout.BELOW, mDate.getId());
		// ALIGN_BASELINE is removed so it does not pull the price back beside the date. removeRule
		// needs API level 17 or higher.
		priceParams.removeRule(RelativeLayout.ALIGN_BASELINE);

		mPrice.setLayoutParams(priceParams);
	}

	private void putPriceAlignedWithDate() {
		RelativeLayout.LayoutParams priceParams = (RelativeLayout.LayoutParams) mPrice
				.getLayoutParams();

		priceParams.removeRule(RelativeLayout.BELOW);
		priceParams.addRule(RelativeLayout.ALIGN_BASELINE, mDate.getId());

		mPrice.setLayoutParams(priceParams);
	}
}
