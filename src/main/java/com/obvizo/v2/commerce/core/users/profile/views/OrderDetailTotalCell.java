/*
 * Shows an order's money breakdown: subtotal, taxes, delivery, promotion and total. initUI looks
 * up each label/value pair and the row containers, sets the fixed label texts, and applies fonts
 * from OrderUIParameters. setPrice(order) then fills the values and hides rows whose amounts do
 * not apply, so initUI must come first. setPrice only ever sets views to GONE and never back to
 * VISIBLE, so a row hidden for one order stays hidden if the same cell later receives another
 * order.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;

public class OrderDetailTotalCell extends CommonCell2 {

	GBTextView subTotValue;
	GBTextView taxesValue;
	GBTextView deliveryValue;
	GBTextView promoValue;
	GBTextView totValue;

	GBTextView subTotLabel;
	GBTextView taxesLabel;
	GBTextView deliveryLabel;
	GBTextView promoLabel;
	GBTextView totLabel;

	LinearLayout mListContainers;

	ViewGroup mContainerTaxes;
	ViewGroup mContainerShipping;
	ViewGroup mContainerPromo;

	public OrderDetailTotalCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.shop_order_detail_total_cell, mContent, true);
	}

	public OrderDetailTotalCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.shop_order_detail_total_cell, mContent, true);
	}

	public OrderDetailTotalCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.shop_order_detail_total_cell, mContent, true);
	}

	/**
	 * Must precede setPrice, which dereferences every view found here. The delivery label text is
	 * left for setPrice, because it depends on the order.
	 */
	public void initUI(OrderUIParameters uiParams) {
		subTotLabel = (GBTextView) findViewById(R.id.order_details_subtot);
		taxesLabel = (GBTextView) findViewById(R.id.order_details_taxes);
		deliveryLabel = (GBTextView) findViewById(R.id.order_details_delivery);
		promoLabel = (GBTextView) findViewById(R.id.order_details_promo);
		totLabel = (GBTextView) findViewById(R.id.order_details_tot);

		subTotValue = (GBTextView) findViewById(R.id.order_details_subtot_content);
		taxesValue = (GBTextView) findViewById(R.id.order_details_taxes_content);
		deliveryValue = (GBTextView) findViewById(R.id.order_details_delivery_content);
		promoValue = (GBTextView) findViewById(R.id.order_details_promo_content);
		totValue = (GBTextView) findViewById(R.id.order_details_tot_content);

		mListContainers = (LinearLayout) findViewById(R.id.order_totals_containers);
		mContainerShipping = (ViewGroup) findViewById(R.id.order_details_shipping_container);
		mContainerTaxes = (ViewGroup) findViewById(R.id.order_details_taxes_container);
		mContainerPromo = (ViewGroup) findViewById(R.id.order_details_promo_container);

		// Only the view with id separator is tinted, using the divider color.
		findViewById(R.id.separator).setBackgroundColor(
				uiParams.mDividerColor);

		subTotLabel.setText(Languages.getCommerceCheckoutSubtotal());
		subTotLabel.setGBSettingsFont(uiParams.mItemTextFont);
		subTotValue.setGBSettingsFont(uiParams.mItemSalePriceFont);

		deliveryLabel.setGBSettingsFont(uiParams.mItemTextFont);
		deliveryValue.setGBSettingsFont(uiParams.mItemSalePriceFont);

		// The taxes label text comes from CommerceUtils' taxes-mode string, not from the language
		// tables like the other labels.
		taxesLabel.setText(CommerceUtils.getTaxesModeString());
		taxesLabel.setGBSettingsFont(uiParams.mItemTextFont);
		taxesValue.setGBSettingsFont(uiParams.mItemSalePriceFont);

		promoLabel.setText(Languages.getCommerceCheckoutPromotionLabel());
		promoLabel.setGBSettingsFont(uiParams.mItemTextFont);
		promoValue.setGBSettingsFont(uiParams.mItemSalePriceFont);

		totLabel.setText(Languages.getCommerceOrdersTotal());
		totLabel.setGBSettingsFont(uiParams.mItemTextFont);
		totValue.setGBSettingsFont(uiParams.mItemSalePriceFont);

		final int padding = getResources().getDimensionPixelOffset(
				R.dimen.profile_order_cell_padding);
		this.setPadding(padding, 0, padding, 0);
		mContent.setPadding(0, padding, 0, padding);

	}

	public void setPrice(GBOrder order) {
		// The subtotal row is hidden only for values of -1 or lower. For example, 0 still shows a
		// formatted zero price, while -1 hides both the label and the value.
		if (order.getSubtotal() > -1) {
			subTotValue.setText(CommerceUtils.getFormattedPrice(order
					.getSubtotal()));
		} else {
			subTotLabel.setVisibility(View.GONE);
			subTotValue.setVisibility(View.GONE);
		}

		// Taxes show only when pricing details exist and the tax amount is positive. Otherwise the
		// label and value are hidden, but the taxes container keeps its visibility.
		if (order.getPricingDetails() != null
				&& order.getPricingDetails().getTaxAmount() > 0) {
			taxesValue.setText(CommerceUtils.getFormattedPrice(order
					.getPricingDetails().getTaxAmount()));
		} else {
			taxesLabel.setVisibility(View.GONE);
			taxesValue.setVisibility(View.GONE);
		}

		if (order.getShippingCost() > 0) {
			deliveryValue.setText(CommerceUtils.getFormattedPrice(order
					.getShippingCost()));
		} else {
			deliveryValue.setText(Languages.getCommerceCheckoutFree());
		}

		// The delivery row is always shown. A positive cost is formatted as a price; otherwise the
		// free text is used. The label uses the tax-included wording when the pricing details
		// report a positive shipping tax, and also whenever shipping is free.
		if (order.getShippingCost() > 0) {
			deliveryValue.setText(CommerceUtils.getFormattedPrice(order
					.getShippingCost()));
			if (order.pricingDetails != null
					&& order.pricingDetails.shipping.tax_amount > 0) {
				deliveryLabel.setText(Languages
						.getCommerceCheckoutOrderShippingTaxIncl());
			} else {
				deliveryLabel.setText(Languages
						.getCommerceCheckoutOrderShipping());
			}
		} else {
			deliveryValue.setText(Languages.getCommerceCheckoutFree());
			deliveryLabel.setText(Languages
					.getCommerceCheckoutOrderShippingTaxIncl());
		}

		// A positive discount is shown with a leading minus, so a discount of 5 renders as "-"
		// followed by the formatted 5. With no discount, the whole promo container is hidden
		// rather than just its label and value.
		if (order.getPricingDetails() != null
				&& order.getPricingDetails().discount > 0) {
			promoValue.setText("-"
					+ CommerceUtils.getFormattedPrice(order.getPricingDetails().discount));
		} else {
			mContainerPromo.setVisibility(View.GONE);
		}

		// The total is always written, with no check on its value.
		totValue.setText(CommerceUtils.getFormattedPrice(order.getTotal()));
	}
}
