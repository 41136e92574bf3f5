/*
 * Builds one bag row from an inflated layout, keeps its child views in fields for the code that
 * binds items, and styles them from a parameters object. A constructor inflates the layout and
 * looks up the views, initUI then applies padding, fonts, colours and the thumbnail size from a
 * BagListItemUIParams, and setPrice fills the price texts for each item. BagListItemUIParams
 * gathers those design values for a section; its generateParameters entry point routes to
 * generateParameters_2. QuantityButton is the stepper button type whose enabled look the binding
 * code switches.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Row of the bag list: thumbnail, title, options, quantity stepper and price, inside a swipe layout
 * whose swipe reveals a delete button. A second delete button on the left is shown in modify mode.
 * BagListItemIndicator fills the views and sets their listeners.
 */
public class BagListItemView extends RelativeLayout {

    /**
     * The public fields are the views the binding code reaches directly; they stay null until
     * initLayout has run, which every constructor does.
     */
    public SwipeRevealLayout mSwipeRevealLayout;
    public ViewGroup mForegroundContainer;
    public ViewGroup mDeleteContainer;
    public ViewGroup mLeftDeleteContainer;
    public ViewGroup mThumbContainer;
    public ImageView mIvImage;
    public GBTextView mTvTitle;
    public GBTextView mTvSubtitle;
    public GBTextView mTvOutOfStock;
    public ViewGroup mContainerQuantity;
    public QuantityButton mBtnMinusView;
    public QuantityButton mBtnPlusView;
    public GBTextView mTvQuantity;
    public ViewGroup mPriceContainer;
    /**
     * The price, strike price, delete labels and separator stay private and are set only through
     * initUI and setPrice.
     */
    private GBTextView mTvPrice;
    private GBTextView mTvStrikePrice;
    private GBTextView mTvDeleteLabel;
    private GBTextView mTvLeftDeleteLabel;
    private View mSeparatorBottom;

    public BagListItemView(Context context) {
        super(context);
        initLayout(context);
    }

    public BagListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BagListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Passing true attaches the inflated layout as this view's child, so the findViewById
        // calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.commerce_bag_list_item_cell, this, true);

        mSwipeRevealLayout = findViewById(R.id.swipe_reveal_layout);
        mForegroundContainer = findViewById(R.id.view_foreground);
        mDeleteContainer = findViewById(R.id.container_delete);
        mLeftDeleteContainer = findViewById(R.id.btn_left_delete_container);
        mThumbContainer = findViewById(R.id.image_container);
        mIvImage = findViewById(R.id.iv_image);
        mTvTitle = findViewById(R.id.tv_title);
        mTvSubtitle = findViewById(R.id.tv_subtitle);
        mTvOutOfStock = findViewById(R.id.tv_out_of_stock);
        mContainerQuantity = findViewById(R.id.container_quantity);
        mBtnMinusView = findViewById(R.id.btn_minus_quantity);
        mBtnPlusView = findViewById(R.id.btn_plus_quantity);
        mTvQuantity = findViewById(R.id.tv_quantity);
        mPriceContainer = findViewById(R.id.price_container);
        mTvPrice = findViewById(R.id.tv_price);
        mTvStrikePrice = findViewById(R.id.tv_strike_price);
        mTvDeleteLabel = findViewById(R.id.tv_delete_label);
        mTvLeftDeleteLabel = findViewById(R.id.tv_left_delete_label);
        mSeparatorBottom = findViewById(R.id.view_separator_bottom);
    }

    public void initUI(BagListItemUIParams uiParams) {
        // The dimension resource is converted to whole pixels and used on all four sides of the
        // foreground.
        int padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding);
        mForegroundContainer.setPadding(padding, padding, padding, padding);
        // The row is opaque so the delete button behind it only shows once the row is swiped.
        mForegroundContainer.setBackgroundColor(Settings.getGbsettingsBackgroundcolor());

        mTvTitle.setGBSettingsFont(uiParams.titleFont);
        mTvSubtitle.setGBSettingsFont(uiParams.subtitleFont);
        mTvOutOfStock.setGBSettingsFont(uiParams.subtitleFont);
        // The quantity, both stepper buttons and the price share the sale price font, while the
        // out-of-stock text shares the subtitle font.
        mTvQuantity.setGBSettingsFont(uiParams.salePriceFont);
        mBtnMinusView.setGBSettingsFont(uiParams.salePriceFont);
        mBtnPlusView.setGBSettingsFont(uiParams.salePriceFont);
        mTvPrice.setGBSettingsFont(uiParams.salePriceFont);
        mTvStrikePrice.setGBSettingsFont(uiParams.strikePriceFont);
        // The divider colour serves both the bottom separator and the thumbnail border set below.
        mSeparatorBottom.setBackgroundColor(uiParams.mDividerColor);

        // The stepper signs are symbols, not texts, so they need no translation.
        mBtnMinusView.setText("\u2212");
        mBtnPlusView.setText("+");

        mTvDeleteLabel.setText(Languages.getCommerceBagEmptyDeleteItem());
        mTvLeftDeleteLabel.setText(Languages.getCommerceBagEmptyDeleteItem());

        // Portrait thumbnails are 1.5 times as high as wide; the other formats stay square.
        ViewGroup.LayoutParams layoutParams = mIvImage.getLayoutParams();
        // E.g. a width of 80 px gives a portrait height of 120 px; the cast truncates, so a width
        // of 75 px gives 112 px, not 112.5.
        int width = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_image_width);
        layoutParams.width = width;
        layoutParams.height = uiParams.mThumbFormat == SettingsConstants.ThumbFormat.PORTRAIT ? (int) (width * 1.5) : width;
        mIvImage.setLayoutParams(layoutParams);
        mIvImage.setBackground(UiUtils.generateBackgroundBorder(getContext(), uiParams.mDividerColor));
    }

    /**
     * The sale price uses CommerceUtils' formatting without explicit shop infos; a strike price of
     * 0 or less, negative included, hides the strike text with GONE, so it takes no space.
     */
    public void setPrice(double salePrice, double strikePrice) {
        mTvPrice.setText(CommerceUtils.getFormattedPrice(salePrice));
        if (strikePrice > 0) {
            mTvStrikePrice.setVisibility(View.VISIBLE);
            mTvStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
            // The flag is ORed in, so the text's other paint flags stay, and setting it again on a
            // reused row changes nothing.
            mTvStrikePrice.setPaintFlags(mTvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mTvStrikePrice.setVisibility(View.GONE);
        }
    }

    /**
     * Minus or plus button of the quantity stepper.
     */
    public static class QuantityButton extends GBTextView {

        public QuantityButton(Context context) {
            super(context);
        }

        public QuantityButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public QuantityButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * A disabled button ignores taps and is drawn dimmed.
         */
        public void switchEnabledUI(boolean enabled) {
            setEnabled(enabled);
            // Alpha 0.3 dims a disabled button and 1 restores full opacity, so the look always
            // matches the enabled state set above.
            setAlpha(enabled ? 1f : 0.3f);
        }
    }

    /**
     * Design values of the bag rows, read from the bag section's design settings.
     */
    public static class BagListItemUIParams extends CommonListCellBaseUIParameters {
        /**
         * The fonts stay null until generateParameters_2 has run for a section.
         */
        public GBSettingsFont titleFont;
        public GBSettingsFont subtitleFont;
        public GBSettingsFont salePriceFont;
        public GBSettingsFont strikePriceFont;

        /**
         * The base entry point returns the base type; the call below is virtual, so a subclass
         * override of generateParameters_2 is what runs.
         */
        @Override
        public CommonListCellBaseUIParameters generateParameters(String sectionId) {
            generateParameters_2(sectionId);
            return this;
        }

        public BagListItemUIParams generateParameters_2(String sectionId) {
            // The base class fills its own fields first, so whatever it set for the divider
            // colour, thumb format and default bitmap is replaced by the assignments below.
            super.generateParameters(sectionId);
            titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // No placeholder bitmap; rows without a loaded image show none.
            mDefaultBitmap = null;
            return this;
        }
    }
}
