/*
 * Displays an order's delivery and billing addresses and a button to see the bill, on top of the
 * CommonCell2 frame. The constructors only inflate the layout into mContent; child views are
 * looked up and styled in initUI, so every getter returns null until initUI has run. The cell sets
 * no address text itself: the getters expose the labels, values and containers so that callers can
 * fill them or change their visibility.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class OrderDetailAddressCell extends CommonCell2 {

	GBTextView deliveryAdressLabelView;
	GBTextView deliveryAdressValueView;
	LinearLayout deliveryAddressContainer;

	GBTextView billAdressLabelView;
	GBTextView billAdressValueView;
	LinearLayout billAddressContainer;
	
	GBButtonIcon seeBillButtonView;

	public OrderDetailAddressCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflating into mContent rather than into this view puts the content inside the base
		// cell's container, which is the view that gets the vertical padding in initUI.
		LayoutInflater.from(context).inflate(R.layout.shop_order_detail_address_cell, mContent, true);
	}

	public OrderDetailAddressCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.shop_order_detail_address_cell, mContent, true);
	}

	public OrderDetailAddressCell(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.shop_order_detail_address_cell, mContent, true);
	}

	public void initUI(OrderUIParameters uiParams) {
		super.initUI(uiParams);

		// These lookups depend on the inflation done in the constructor; calling initUI again
		// repeats the lookups and the styling.
		billAddressContainer = (LinearLayout) findViewById(R.id.view_bill_address_container);
		deliveryAddressContainer = (LinearLayout) findViewById(R.id.view_delivery_address_container);
		
		deliveryAdressLabelView = (GBTextView) findViewById(R.id.order_details_delivery_address);
		deliveryAdressValueView = (GBTextView) findViewById(R.id.order_details_delivery_address_content);
		
		billAdressValueView = (GBTextView) findViewById(R.id.order_details_bill_address_content);
		billAdressLabelView = (GBTextView) findViewById(R.id.order_details_bill_address);
		
		seeBillButtonView = (GBButtonIcon) findViewById(R.id.order_details_see_bill);
		

		// Labels take the subtitle font and values the text font, for both addresses alike.
		deliveryAdressLabelView.setGBSettingsFont(uiParams.mSubtitleFont);		
		deliveryAdressValueView.setGBSettingsFont(uiParams.mTextFont);

		// Initialize UI Elements from the ui parameters
		billAdressLabelView.setGBSettingsFont(uiParams.mSubtitleFont);		
		billAdressValueView.setGBSettingsFont(uiParams.mTextFont);
		
		seeBillButtonView.styleButtonWithLevel(3, uiParams.mInvoiceButtonsettings);

		// One dimension gives horizontal padding on the cell and vertical padding on mContent; for
		// example 16 px gives 16 px left and right on the cell and 16 px top and bottom on the
		// content.
		setBackgroundColor(Color.TRANSPARENT);
		int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
		setPadding(padding, 0, padding, 0);
		mContent.setPadding(0, padding, 0, padding);
	}

	public GBTextView getDeliveryAdressLabelView() {
		return deliveryAdressLabelView;
	}

	public LinearLayout getBillAddressContainer() {
		return billAddressContainer;
	}

	public LinearLayout getDeliveryAddressContainer() {
		return deliveryAddressContainer;
	}

	public GBTextView getBillAdressLabelView() {
		return billAdressLabelView;
	}

	public GBTextView getDeliveryAdressValueView() {
		return deliveryAdressValueView;
	}

	public GBTextView getBillAdressValueView() {
		return billAdressValueView;
	}

	public GBButtonIcon getSeeBillButton() {
		return seeBillButtonView;
	}
}
