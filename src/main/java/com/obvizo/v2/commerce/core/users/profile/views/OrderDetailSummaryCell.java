/*
 * Builds the top block of an order detail screen: status, date, delivery mode and time, payment
 * method, and the track-order, buy-again and instructions buttons. Each constructor inflates the
 * same layout into the base cell's mContent. initUI then looks those views up, applies fonts and
 * button styles from OrderUIParameters, and creates a spinner dialog. The cell holds no order data
 * itself: callers fill the views through the getters, which return null until initUI has run.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.languages.Languages;

public class OrderDetailSummaryCell extends CommonCell2 {

	GBTextView statusView;
	GBTextView dateView;
	GBTextView deliveryModeView;
	GBTextView deliveryTimeView;
	GBTextView paymentMethodView;
	GBButtonIcon trackOrderButtonView;
	GBButtonIcon buyAgainButtonView;
	GBButtonIcon instructionsView;
	/**
	 * Created in initUI but never shown or dismissed here; whoever gets it through
	 * getProgressDialog controls it.
	 */
	ProgressDialog progressDialog;

	public OrderDetailSummaryCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// With attachToRoot set to true, the layout's views become children of mContent, the
		// container that CommonCell2 provides, so findViewById in initUI can reach them.
		LayoutInflater.from(context).inflate(
				R.layout.shop_order_detail_summary_cell, mContent, true);
	}

	public OrderDetailSummaryCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.shop_order_detail_summary_cell, mContent, true);
	}

	public OrderDetailSummaryCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.shop_order_detail_summary_cell, mContent, true);
	}

	/**
	 * Must run after construction and before any getter is used. Calling it again builds a new
	 * dialog and restyles the same views.
	 */
	public void initUI(OrderUIParameters uiParams) {
		super.initUI(uiParams);

		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(Languages.getPullToRefreshLoading());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the back key does not dismiss it and the caller must dismiss it
		// explicitly.
		progressDialog.setCancelable(false);

		statusView = (GBTextView) findViewById(R.id.order_details_status);
		dateView = (GBTextView) findViewById(R.id.order_details_date);
		deliveryModeView = (GBTextView) findViewById(R.id.order_details_delivery_mode);
		deliveryTimeView = (GBTextView) findViewById(R.id.order_details_delivery_time);
		paymentMethodView = (GBTextView) findViewById(R.id.order_details_payment_method);
		trackOrderButtonView = (GBButtonIcon) findViewById(R.id.order_details_track_order);
		buyAgainButtonView = (GBButtonIcon) findViewById(R.id.order_details_buy_again);
		instructionsView = (GBButtonIcon) findViewById(R.id.order_details_instructions);

		// The status line uses the title font and the other text lines use the plain text font.
		statusView.setGBSettingsFont(uiParams.mTitleFont);
		deliveryModeView.setGBSettingsFont(uiParams.mTextFont);
		deliveryTimeView.setGBSettingsFont(uiParams.mTextFont);
		dateView.setGBSettingsFont(uiParams.mTextFont);
		paymentMethodView.setGBSettingsFont(uiParams.mTextFont);

		trackOrderButtonView.setText(Languages.getCommerceOrdersTrackOrder());
		// Track-order and instructions use style level 1 and buy-again uses level 2, each with its
		// own settings object from uiParams.
		trackOrderButtonView.styleButtonWithLevel(1,
				uiParams.mTrackingButtonsettings);

		buyAgainButtonView.setText(Languages.getCommerceOrdersBuyAgain());
		buyAgainButtonView.styleButtonWithLevel(2,
				uiParams.mBuyAgainButtonsettings);

		instructionsView.setText(Languages.getCommerceOrdersSeeInstructions());
		instructionsView.styleButtonWithLevel(1,
				uiParams.mInstructionsButtonsettings);
		
		// Color 0 is fully transparent ARGB, so the cell paints no background of its own after the
		// base setup.
		setBackgroundColor(0);
		final int padding = getResources().getDimensionPixelOffset(
				R.dimen.profile_order_cell_padding);
		// The padding is split between two views: the horizontal inset goes on the cell and the
		// vertical inset on mContent, both using the same dimension.
		this.setPadding(padding, 0, padding, 0);
		mContent.setPadding(0, padding, 0, padding);
	}

	public GBTextView getStatusView() {
		return statusView;
	}

	public GBTextView getDateView() {
		return dateView;
	}

	public GBTextView getDeliveryModeView() {
		return deliveryModeView;
	}

	public GBTextView getDeliveryTimeView() {
		return deliveryTimeView;
	}

	public GBTextView getPaymentMethodView() {
		return paymentMethodView;
	}

	public GBButtonIcon getTrackOrderButtonView() {
		return trackOrderButtonView;
	}

	public GBButtonIcon getBuyAgainButtonView() {
		return buyAgainButtonView;
	}

	public GBButtonIcon getInstructionsView() {
		return instructionsView;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

}
