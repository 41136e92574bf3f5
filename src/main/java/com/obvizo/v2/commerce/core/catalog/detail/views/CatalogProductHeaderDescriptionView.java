/*
 * Builds the header block of a product details screen: title, share button, price with an optional
 * strike-through price, out-of-stock label, description, separator, a two-column grid of variant
 * option selectors and an embedded add-to-cart container. initUI applies the section's design
 * settings once, gathered by CatalogProductDescriptionUIParams, and also initialises the
 * add-to-cart container. refreshView and refreshVariantOptions read the current values of the
 * ProductDetailsViewModel's live data and can be called again whenever those values change. The
 * separator's visibility depends on both the description and the option list, so both refresh
 * methods end by recomputing it.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.catalog.detail.indicators.CatalogProductOptionSelectorIndicator;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.NativeShareManager;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductHeaderDescriptionView extends RelativeLayout {

    public LinearLayout mViewContainer;

    public GBButtonIcon mBtnShare;

    public GBTextView mTVTitle;
    public GBTextView mTVNoStock;
    public ViewGroup mPriceContainer;
    public GBTextView mTVPrice;
    public GBTextView mTVStrikePrice;
    public ImageView mSeparator;
    public GBTextView mTVDescription;

    public CatalogVariantOptionsAdapter mOptionsAdapter;
    public GBRecyclerView mOptionsList;

    /**
     * Inline add-to-cart block, hidden by initUI when the floating buy button setting is on.
     */
    public CatalogProductAddtoCartContainerView mAddToCartContainerView;

    //INIT METHODS
    public CatalogProductHeaderDescriptionView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductHeaderDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductHeaderDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * Inflates with attachToRoot true so that every public view field below is found among this
     * view's children.
     */
    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_header_description, this, true);

        mViewContainer = findViewById(R.id.container_layout);
        mBtnShare = findViewById(R.id.btn_share_button);
        mTVTitle = findViewById(R.id.tv_title);
        mPriceContainer = findViewById(R.id.price_container);
        mTVStrikePrice = findViewById(R.id.tv_strike_price);
        mTVPrice = findViewById(R.id.tv_price);
        mTVNoStock = findViewById(R.id.tv_nostock);
        mSeparator = findViewById(R.id.separator);
        mTVDescription = findViewById(R.id.tv_description);
        mOptionsList = findViewById(R.id.options_list);
        mAddToCartContainerView = findViewById(R.id.add_product_fixed_container);
    }

    /**
     * Styles the views from settings read once per call; it does not fill in content, which
     * refreshView and refreshVariantOptions do.
     */
    public void initUI(String sectionId, ProductDetailsViewModel viewModel) {

        CatalogProductDescriptionUIParams params = new CatalogProductDescriptionUIParams().generateParameters(sectionId);

        mTVTitle.setGBSettingsFont(params.titleFont);


        mBtnShare.styleButtonWithLevel(3, params.shareSettingsButton);
        // The share icon is tinted with the share button's title color so icon and label match.
        mBtnShare.setButtonIcon(bpm.sushibox.R.drawable.ic_share_navbar, params.shareSettingsButton.getTitleColor(), true, true);
        int iconSize = GBApplication.getAppResources().getDimensionPixelSize(bpm.sushibox.R.dimen.gbbutton_icon_h);
        mBtnShare.setIconSize(iconSize, iconSize);
        mBtnShare.setText(Languages.getShare());
        mBtnShare.setVisibility(params.isShareEnabled ? View.VISIBLE : View.GONE);

        mTVStrikePrice.setGBSettingsFont(params.strikePriceFont);
        mTVPrice.setGBSettingsFont(params.salePriceFont);
        mTVDescription.setGBSettingsFont(params.subtitleFont);
        mTVNoStock.setGBSettingsFont(params.noStockFont);
        mTVNoStock.setText(Languages.getCommerceProductNoStock());

        mSeparator.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mSeparator.setImageDrawable(UiUtils.getListSeparator(getContext(), params.separatorType, params.separatorColor));
        mSeparator.setBackgroundColor(params.separatorColor);
        ViewGroup.LayoutParams layoutParams = mSeparator.getLayoutParams();
        // The separator spans half the screen width, e.g. 540 px on a 1080 px wide screen.
        layoutParams.width = (int) (UiUtils.getScreenWidth(getContext()) * 0.5);
        mSeparator.setLayoutParams(layoutParams);

        // Only LEFT alignment gives left gravity; any other value centers the title, description
        // and container.
        mTVTitle.setGravity(params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.LEFT : Gravity.CENTER);
        mTVDescription.setGravity(params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.LEFT : Gravity.CENTER);
        mViewContainer.setGravity(params.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.LEFT : Gravity.CENTER);
        setBackgroundColor(params.bannerBackgroundColor);
        mOptionsList.setNestedScrollingEnabled(false);

        mAddToCartContainerView.initUI(sectionId, viewModel);
        // The inline container is shown only when the floating buy button is disabled.
        mAddToCartContainerView.setVisibility(params.isFloatingEnabled ? View.GONE : View.VISIBLE);

    }


    /**
     * Title, description and share target come from the variant when one is selected, and from the
     * product otherwise. The share listener is replaced on each refresh and captures that item, so
     * a tap shares what the last refresh showed.
     */
    public void refreshView(final String sectionId, ProductDetailsViewModel viewModel) {
        final GBVariant gbVariant = viewModel.getVariantDetailsLiveData().getValue();
        final GBProduct gbProduct = viewModel.getProductDetailsLiveData().getValue();
        final boolean isAvailable = viewModel.getIsAvailable().getValue();

        if (gbVariant != null) {
            mTVTitle.setText(gbVariant.product.title);
            mTVDescription.setText(gbVariant.product.summary);
            mBtnShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final StatsManager.SharedStatsItem sharedStatsItem = new StatsManager.SharedStatsItem();
                    sharedStatsItem.itemName = gbVariant.product.title;
                    sharedStatsItem.contentType = StatsManager.ContentType.PRODUCT.name();
                    // The id is read through AbsCommerceBaseModel, so the product must be an
                    // instance of it or the cast throws.
                    sharedStatsItem.itemId = ((AbsCommerceBaseModel) gbVariant.product).id;
                    sharedStatsItem.sectionId = sectionId;
                    // The share link is built from the variant together with the section id, so
                    // each variant gets its own link.
                    NativeShareManager.doNativeShareURL(v.getContext(), Languages.getShare(), gbVariant.getVariantShareUrl(sectionId), gbVariant.product.title, sharedStatsItem);
                }
            });

        } else if (gbProduct != null) {
            mTVTitle.setText(gbProduct.title);
            mTVDescription.setText(gbProduct.summary);
            mBtnShare.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final StatsManager.SharedStatsItem sharedStatsItem = new StatsManager.SharedStatsItem();
                    sharedStatsItem.itemName = gbProduct.title;
                    sharedStatsItem.contentType = StatsManager.ContentType.PRODUCT.name();
                    sharedStatsItem.itemId = ((AbsCommerceBaseModel) gbProduct).id;
                    sharedStatsItem.sectionId = sectionId;
                    NativeShareManager.doNativeShareURL(v.getContext(), Languages.getShare(), gbProduct.getShareUrl(sectionId), gbProduct.title, sharedStatsItem);

                }
            });
        }
        // Price is shown only when the item is available and the view model reports more stock,
        // and it is taken only from the variant; in every other case the no-stock label replaces
        // the price block.
        if (isAvailable && viewModel.hasMoreStock()) {
            if (gbVariant != null) {
                setPrice(gbVariant.price, gbVariant.compareAt);
                mPriceContainer.setVisibility(VISIBLE);
                mTVNoStock.setVisibility(View.GONE);
            }
        } else {
            mPriceContainer.setVisibility(View.GONE);
            mTVNoStock.setVisibility(VISIBLE);
        }

        // Description visibility comes from the text already shown, so a title set by an earlier
        // variant persists if both the variant and the product are now null.
        mTVDescription.setVisibility((Utils.isStringValid(mTVDescription.getText().toString())) ? View.VISIBLE : View.GONE);

        // Must come after the description visibility above, which it reads.
        checkSeparatorVisibility();
    }

    /**
     * The adapter is created on the first call with full-line enabled and reused afterwards; each
     * later call replaces its contents because clearList is true. A null or empty option list
     * hides the grid.
     */
    public void refreshVariantOptions(String sectionId, ProductDetailsViewModel viewModel) {
        if (mOptionsAdapter == null) {
            mOptionsAdapter = new CatalogVariantOptionsAdapter(getContext(), sectionId, viewModel).enableFullLine();
            mOptionsList.setAdapter(mOptionsAdapter);
        }
        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> options = viewModel.getDisplayedOptions().getValue();
        if (options != null && options.size() > 0) {
            mOptionsList.setVisibility(VISIBLE);
            mOptionsAdapter.addListData(options, true);
        } else {
            mOptionsList.setVisibility(GONE);
        }
        checkSeparatorVisibility();
    }


    /**
     * The separator is shown when either the option grid or the description is visible, and hidden
     * only when both are gone.
     */
    private void checkSeparatorVisibility() {
        mSeparator.setVisibility(mOptionsList.getVisibility() == VISIBLE || mTVDescription.getVisibility() == VISIBLE ? View.VISIBLE : View.GONE);
    }


    /**
     * A compareAt above zero is shown as a struck-through original price next to the sale price;
     * zero or negative hides it. The container is made visible here as well, whichever caller runs
     * this.
     */
    public void setPrice(double price, double compareAt) {
        mPriceContainer.setVisibility(View.VISIBLE);
        mTVPrice.setText(CommerceUtils.getFormattedPrice(price));
        if (compareAt > 0) {
            mTVStrikePrice.setVisibility(VISIBLE);
            mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(compareAt));
            // OR-ing the flag keeps the paint flags already set on the text view.
            mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mTVStrikePrice.setVisibility(GONE);
        }
    }

    /**
     * Lays out the option selectors two per row in a grid; each option is wrapped in an indicator
     * bound to the view model.
     */
    public static class CatalogVariantOptionsAdapter extends GBBaseRecyclerAdapter<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> {
        private ProductDetailsViewModel mViewModel;
        private boolean mEnableFullLine = false;

        public CatalogVariantOptionsAdapter(Context context, String sectionId, ProductDetailsViewModel viewModel) {
            super(context, sectionId);
            mViewModel = viewModel;
        }

        public CatalogVariantOptionsAdapter enableFullLine() {
            mEnableFullLine = true;
            return this;
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType() {
            return GBRecyclerLayoutManagerType.GRID_LAYOUT;
        }

        @Override
        public int getGBColumnsCount() {
            return 2;
        }

        @Override
        public void addListData(List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> list, boolean clearList) {
            ArrayList<GBRecyclerViewIndicator> gbIndicatorList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                CatalogProductDetailsRepositoryData.DropdownOptionDisplay option = list.get(i);
                CatalogProductOptionSelectorIndicator dropdownIndicator = new CatalogProductOptionSelectorIndicator(option, mViewModel);
                gbIndicatorList.add(dropdownIndicator);
                // A last item at an even index is alone on its row: with 3 options index 2 is last
                // and even, so it spans the full width when enabled; with 4 options the last index
                // is 3 and nothing spans.
                if ((i + 1) == list.size() && i % 2 == 0) {
                    dropdownIndicator.setFullLine(mEnableFullLine);
                }
            }
            addGBListIndicators(gbIndicatorList, clearList);
        }
    }

    public static class CatalogProductDescriptionUIParams extends CommonListCellBaseUIParameters {

        public GBSettingsButton shareSettingsButton;

        public GBSettingsFont titleFont;
        public GBSettingsFont subtitleFont;
        public GBSettingsFont strikePriceFont;
        public GBSettingsFont salePriceFont;
        public GBSettingsFont noStockFont;
        public SettingsConstants.HorizontalAlign horizontalAlign;

        public boolean isShareEnabled;

        public SettingsConstants.SeparatorType separatorType;
        public int separatorColor;

        public int bannerBackgroundColor;
        public boolean isFloatingEnabled;

        /**
         * The base parameters are filled first, then each field is read from the section's
         * product-details design settings; the method returns this so initUI can create and fill
         * the object in one expression.
         */
        @Override
        public CatalogProductDescriptionUIParams generateParameters(String sectionId) {
            super.generateParameters(sectionId);

            shareSettingsButton = DesignSettings.getGbsettingsSectionsDesignSharebutton(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            titleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            subtitleFont = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            salePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            strikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            noStockFont = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            separatorType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            bannerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            isShareEnabled = DesignSettings.getGbsettingsSectionsDesignSharingenabled(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            isFloatingEnabled = DesignSettings.getGbsettingsSectionsDesignBuyButtonFloatingEnabled(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            return this;
        }
    }
}
