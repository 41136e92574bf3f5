package com.obvizo.v2.commerce.core.checkout.views.shared;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

/**
 * Row of the checkout order list for one ordered variant: thumbnail, title, options, quantity and
 * prices. CommerceCheckoutOrderItemIndicator fills the texts and the image.
 */
public class CommerceCheckoutOrderItemView extends RelativeLayout {

    private PercentageImageView mImage;
    private GBTextView mTitle;
    private GBTextView mInfos;
    private GBTextView mQuantity;
    private GBTextView mSalePrice;
    private GBTextView mStrikePrice;

    public CommerceCheckoutOrderItemView(Context context) {
        super(context);
        initLayout(context);
    }

    public CommerceCheckoutOrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public CommerceCheckoutOrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_item_cell, this, true);
        mImage = findViewById(R.id.view_order_details_item_image);
        mTitle = findViewById(R.id.view_order_details_item_title);
        mInfos = findViewById(R.id.view_order_details_item_infos);
        mQuantity = findViewById(R.id.view_order_details_item_quantity);
        mSalePrice = findViewById(R.id.view_order_details_item_sale_price);
        mStrikePrice = findViewById(R.id.view_order_details_item_strike_price);
    }

    /**
     * Applies the design values to the row; the price comes later through setPrice.
     */
    public void initUI(UIParameters uiParams) {
        int padding = getResources().getDimensionPixelSize(R.dimen.commerce_checkout_side_margins);
        // The top and bottom padding is half the side margin, e.g. 16 px gives 16 px at the sides
        // and 8 px above and below; an odd margin rounds down, so 15 gives 7.
        setPadding(padding, padding / 2, padding, padding / 2);

        // The ratio is the height as a multiple of the width: SQUARE 1, WIDE 0.7, PORTRAIT 1.45.
        // Any other format keeps the view's own ratio.
        mImage.setPercentageEnabled(true);
        // A switch on a null enum throws NullPointerException, so a missing format skips the
        // switch.
        if (uiParams.mThumbFormat != null) {
            switch (uiParams.mThumbFormat) {
                case SQUARE:
                    mImage.setVerticalPercentageRatio(1);
                    break;
                case WIDE:
                    // E.g. a 100 px wide image is 70 px high here, and 145 px high as PORTRAIT.
                    mImage.setVerticalPercentageRatio(0.7f);
                    break;
                case PORTRAIT:
                    mImage.setVerticalPercentageRatio(1.45f);
                    break;
                default:
                    break;
            }
        }

        mTitle.setGBSettingsFont(uiParams.titleFont);
        mInfos.setGBSettingsFont(uiParams.subtitleFont);
        mQuantity.setGBSettingsFont(uiParams.subtitleFont);
        mSalePrice.setGBSettingsFont(uiParams.salePriceFont);
        mStrikePrice.setGBSettingsFont(uiParams.strikePriceFont);
    }

    /**
     * Prices are formatted with the given shop infos; a strike price of 0 or less is hidden.
     */
    public void setPrice(double salePrice, double strikePrice, GBCommerceBaseInfos commerceInfos) {
        // Unlike the bag row, the price is formatted with the order's shop infos passed in by the
        // caller.
        mSalePrice.setText(CommerceUtils.getFormattedPrice(commerceInfos, salePrice));
        if (strikePrice > 0) {
            mStrikePrice.setVisibility(View.VISIBLE);
            mStrikePrice.setText(CommerceUtils.getFormattedPrice(commerceInfos, strikePrice));
            mStrikePrice.setPaintFlags(mStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // GONE, so the hidden strike price takes no space.
            mStrikePrice.setVisibility(View.GONE);
        }
    }

    /**
     * Design values of the order rows: those of the bag rows, from the bag section's item design
     * settings.
     */
    public static class UIParameters extends BagListItemView.BagListItemUIParams {

        /**
         * This only narrows the return type; the values are the bag row values from
         * BagListItemUIParams.
         */
        @Override
        public UIParameters generateParameters_2(String sectionId) {
            super.generateParameters_2(sectionId);
            return this;
        }
    }
}
