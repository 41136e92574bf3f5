/*
 * Displays one push notification in the customer profile as a message line and a date line. initUI
 * styles both texts with the given typeface, size and color, runs the base cell setup with the
 * separator settings, and insets the bottom border. refresh then copies a GBPush's message and
 * formatted date into the views, so it needs initUI to have run first.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.data.SettingsConstants;

public class ProfileCustomerPushsListCell extends CommonCell2 {

	protected TextView mMessage;
	protected TextView mDate;

	public ProfileCustomerPushsListCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.shop_profile_push_fragment, mContent, true);
	}

	public ProfileCustomerPushsListCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.shop_profile_push_fragment, mContent, true);
	}

	public ProfileCustomerPushsListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.shop_profile_push_fragment, mContent, true);
	}

	/**
	 * Sizes go through setTextSize with a single value, which Android interprets in scaled sp
	 * units.
	 */
	public void initUI(Typeface tfMessage, int sizeMessage, int colorMessage,
			Typeface tfDate, int sizeDate, int colorDate, SettingsConstants.SeparatorType styleId,
			int bottomBorderResId, String bottomBorderDrawableUrl) {

		super.initUI(-1, styleId, bottomBorderResId, bottomBorderDrawableUrl, 0);

		mMessage = (TextView) findViewById(R.id.customer_push_message);
		mDate = (TextView) findViewById(R.id.customer_push_date);

		mMessage.setTextColor(colorMessage);
		mMessage.setTypeface(tfMessage);
		mMessage.setTextSize(sizeMessage);

		mDate.setTextColor(colorDate);
		mDate.setTypeface(tfDate);
		mDate.setTextSize(sizeDate);

		// The cast requires mBottomBorder's parent to be a FrameLayout. The margins are raw
		// pixels: 24 on the left and right, none at the top or bottom.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBottomBorder
				.getLayoutParams();
		params.setMargins(24, 0, 24, 0);
		mBottomBorder.setLayoutParams(params);
	}

	/**
	 * mMessage and mDate are null until initUI runs. The date is formatted with the application
	 * context rather than this view's context.
	 */
	public void refresh(GBPush push) {
		mMessage.setText(push.getMessage());
		mDate.setText(push.getFormattedDate(GBApplication.getAppContext()));
	}
}
