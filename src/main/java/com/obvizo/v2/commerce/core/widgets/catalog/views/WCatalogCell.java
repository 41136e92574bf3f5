/*
 * Renders one product card in a catalog widget, with a thumbnail, a title, sale and strike prices,
 * and a quick-buy container. initUI applies fonts, alignment, the thumbnail ratio and the tinted
 * cell background. It then binds the cell to a view model keyed by the widget id that holds a
 * shared info-area height: each cell reports its own measured height once, and every cell
 * observing that view model grows its info container to the height the view model holds. setPrice
 * fills the prices and registers the cell as a pre-draw listener, which stacks the two prices
 * vertically when they do not fit on one line. initUI needs a context that is a FragmentActivity.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer;
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.widgets.catalog.data.WidgetCatalogCellViewModel;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The class's own onPreDraw is only ever registered, by setPrice, on the price container's tree
 * observer, and it decides the price layout.
 */
public class WCatalogCell extends WidgetCommonCell implements ViewTreeObserver.OnPreDrawListener {

    private static final String TAG = WCatalogCell.class.getSimpleName();
    /**
     * When false, updateNewHeight sets the info container's minimum height back to 0 instead of
     * applying the shared height.
     */
    private boolean shouldUpdateHeight = true;

    //Views
    private GBTextView viewTextSalePrice;
    private GBTextView viewTextStrikePrice;
    private GBTextView viewTextTitle;
    private PercentageImageView viewImageThumbnail;
    private LinearLayout mPriceContainer;
    private LinearLayout viewLinearInfosContainer;
    private QuickBuyContainer mQuickBuyContainer;

    //ViewModel
    private WidgetCatalogCellViewModel mViewModel;

    public WCatalogCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_card_cell, mContent, true);
    }

    public WCatalogCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_card_cell, mContent, true);
    }

    public WCatalogCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_card_cell, mContent, true);
    }

    @Override
    protected void findViews() {
        viewImageThumbnail = findViewById(R.id.view_widget_cell_thumbnail);
        viewTextTitle = findViewById(R.id.view_widget_cell_title);
        viewTextSalePrice = findViewById(R.id.widget_cell_salePrice);
        viewTextStrikePrice = findViewById(R.id.widget_cell_strikePrice);
        viewLinearInfosContainer = findViewById(R.id.view_widget_cell_infos_container);
        mPriceContainer = findViewById(R.id.widget_cell_pricecontainer);
        mQuickBuyContainer = findViewById(R.id.widget_cell_quick_buy_container);
    }

    public void initUI(CatalogCellUIparams params) {
        super.initUI(params);
        // ViewModelProviders returns the same instance for the same key within one activity, so
        // all cells of a widget share one view model. The cast throws ClassCastException if the
        // context is not a FragmentActivity.
        mViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(params.mWidgetId, WidgetCatalogCellViewModel.class);

        viewTextTitle.setGBSettingsFont(params.mTitleFont);
        viewTextSalePrice.setGBSettingsFont(params.mSalePrice);
        viewTextStrikePrice.setGBSettingsFont(params.mStrikePrice);

        // The same RTL-aware gravity aligns the title, the info container and the price row. The
        // price row also gets BOTTOM so the prices sit at its lower edge.
        int gravityParam = params.horizontalAlign.getGravityRTL();
        viewTextTitle.setGravity(gravityParam);
        mPriceContainer.setGravity(Gravity.BOTTOM | gravityParam);
        viewLinearInfosContainer.setGravity(gravityParam);

        viewTextTitle.setTextAlignment(params.mTextAlign);
        viewTextSalePrice.setTextAlignment(params.mTextAlign);

        ViewGroup.LayoutParams layoutParams = viewImageThumbnail.getLayoutParams();
        viewImageThumbnail.setPercentageEnabled(true);
        // The thumbnail format picks the vertical ratio: SQUARE 1, WIDE 0.7, PORTRAIT 1.45. Any
        // other value leaves the ratio the view already had.
        switch (params.mThumbFormat) {
            case SQUARE:
                viewImageThumbnail.setVerticalPercentageRatio(1 / 1f);
                break;
            case WIDE:
                viewImageThumbnail.setVerticalPercentageRatio(0.7f);
                break;
            case PORTRAIT:
                viewImageThumbnail.setVerticalPercentageRatio(1.45f);
                break;
        }
        // Setting the unchanged layout params back makes the view request a new layout, so the
        // ratio change takes effect.
        viewImageThumbnail.setLayoutParams(layoutParams);
        mContent.setBackgroundColor(Color.TRANSPARENT);

        // The info area and the thumbnail get the same colour at the same opacity, so the card has
        // one uniform tint.
        viewLinearInfosContainer.setBackgroundColor(UiUtils.addOpacity(params.mCellBackgroundColor, params.mCellBackgroundOpacity));
        viewImageThumbnail.setBackgroundColor(UiUtils.addOpacity(params.mCellBackgroundColor, params.mCellBackgroundOpacity));
        // This waits for the info container to be measured, since before that its height is 0. It
        // reports the height once and then removes itself. It always returns true so drawing is
        // never held back. If an exception occurs before removal, the listener stays attached and
        // retries on the next frame.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (viewLinearInfosContainer.getMeasuredHeight() > 0) {
                    try {
                        mViewModel.setCellHeight(viewLinearInfosContainer.getMeasuredHeight());
                        // The height is read back from the view model rather than taken from the
                        // measurement, so whatever value the view model holds is what gets
                        // applied.
                        updateNewHeight(mViewModel.getCellHeight());
                        //Already get the value, no need to observe again
                        WCatalogCell.this.getViewTreeObserver().removeOnPreDrawListener(this);

                    } catch (Exception ex) {
                        GBLog.e(TAG, ex.getMessage(), ex);
                    }
                }
                return true;
            }
        });
        //When the shared cell height changes we can update the height
        mViewModel.getCellHeightLiveData().observe((LifecycleOwner) getContext(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The Integer is unboxed here, so a null value posted to the live data would throw
                // a NullPointerException.
                WCatalogCell.this.updateNewHeight(integer);
            }
        });
    }


    /**
     * The widget's own quick-buy button settings take priority. When they are JSON null, the
     * section's commerce design settings are used instead, and the result is handed to the
     * quick-buy container with the variant.
     */
    public void setQuickBuy(String widgetId, GBVariant variant) {

        GBSettingsButton quickbuySettings = WidgetsSettings.getGbsettingsWidgetsWidgetQuickBuyButton(widgetId);
        String sectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(widgetId);
        if (quickbuySettings.isJsonNull()) {
            quickbuySettings = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignSettings.DesignType.COMMERCE);
        }
        mQuickBuyContainer.initUI(new UIParams(sectionId, quickbuySettings), variant);
    }

    /**
     * This only ever acts to grow the container: it does nothing unless newHeight is positive and
     * the container is currently measured shorter. For example, with a measured height of 120 a
     * shared height of 150 sets the minimum to 150, while a shared height of 100 changes nothing.
     * Both the cell and the container are then invalidated and re-laid out so the new minimum is
     * measured and drawn.
     */
    private void updateNewHeight(int newHeight) {
        if (newHeight > 0) {
            if (viewLinearInfosContainer.getMeasuredHeight() < newHeight) {
                if (viewLinearInfosContainer.getLayoutParams() != null) {
                    if (shouldUpdateHeight) {
                        viewLinearInfosContainer.setMinimumHeight(newHeight);
                    } else {
                        viewLinearInfosContainer.setMinimumHeight(0);
                    }
                    invalidate();
                    requestLayout();
                    viewLinearInfosContainer.requestLayout();
                    viewLinearInfosContainer.invalidate();
                }
            }
        }
    }

    /**
     * This only affects later updateNewHeight calls; a minimum height that is already applied
     * stays until the next one.
     */
    public void setShouldUpdateHeight(boolean shouldUpdateHeight) {
        this.shouldUpdateHeight = shouldUpdateHeight;
    }

    public GBTextView getViewTextSalePrice() {
        return viewTextSalePrice;
    }

    public GBTextView getViewTextStrikePrice() {
        return viewTextStrikePrice;
    }

    public GBTextView getViewTextTitle() {
        return viewTextTitle;
    }

    public GBImageView getViewImageThumbnail() {
        return viewImageThumbnail;
    }

    /**
     * Fields that initUI reads but that are not declared here, such as the title font, thumbnail
     * format and widget id, are inherited from the base parameters.
     */
    public static class CatalogCellUIparams extends WidgetCommonBaseUIParameters {

        public GBSettingsFont mSalePrice;
        public GBSettingsFont mStrikePrice;
        public SettingsConstants.HorizontalAlign horizontalAlign;
        public int mTextAlign;
        public float mCellBackgroundOpacity;

        @Override
        public CatalogCellUIparams generateWidgetParameters(String sectionId, String widgetId) {
            super.generateWidgetParameters(sectionId, widgetId);

            mSalePrice = WidgetsSettings.getGbsettingsWidgetSalepricefont(widgetId);
            mStrikePrice = WidgetsSettings.getGbsettingsWidgetStrikepricefont(widgetId);
            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId);
            mTextAlign = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START);
            float cellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            float widgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            // This is the opacity initUI combines with the cell background colour through
            // UiUtils.addOpacity.
            mCellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            return this;
        }
    }

    public LinearLayout getmPriceContainer() {
        return mPriceContainer;
    }

    public QuickBuyContainer getmQuickBuyContainer() {
        return mQuickBuyContainer;
    }

    /**
     * The sale price is always shown. The strike price is shown only when it is greater than 0,
     * and its strike-through flag is OR-ed in so existing paint flags are kept. With a strikePrice
     * of 0 the view becomes GONE, and the sale price margin drops to 0.
     */
    public void setPrice(double salePrice,
                         double strikePrice) {
        mPriceContainer.setVisibility(VISIBLE);
        viewTextSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));
        if (strikePrice > 0) {
            viewTextStrikePrice.setVisibility(View.VISIBLE);
            viewTextStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
            viewTextStrikePrice.setPaintFlags(viewTextStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewTextStrikePrice.setVisibility(View.GONE);
        }
        // The margin is first set for the current orientation; onPreDraw corrects it if the
        // orientation then changes.
        putCorrectMarginsOnSalePrice();
        mPriceContainer.getViewTreeObserver().addOnPreDrawListener(this);
        // This one-shot listener asks the strike price's parent to lay out again on the next
        // pre-draw after the text or visibility change, and then removes itself.
        viewTextStrikePrice.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                viewTextStrikePrice.getParent().requestLayout();
                viewTextStrikePrice.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    @Override
    public boolean onPreDraw() {
        // The listener is removed first, so the check runs once per setPrice call.
        mPriceContainer.getViewTreeObserver().removeOnPreDrawListener(this);
        // Vertical when sale width plus strike width plus margin reaches the container width. For
        // example, 90 + 80 + 8 = 178 gives vertical in a 170 px container and horizontal in a 200
        // px one.
        boolean shouldBeVertical = (viewTextSalePrice.getMeasuredWidth() + viewTextStrikePrice.getMeasuredWidth()
                + getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin)) >= mPriceContainer.getMeasuredWidth();
        if (mPriceContainer.getOrientation() != (shouldBeVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL)) {
            if (!shouldBeVertical) {
                putPricesViewsOnTheSameLines();
            } else {
                putPricesViewsOnTwoLines();
            }
            // Returning false cancels this draw pass, so the frame is drawn again after the
            // orientation change is laid out.
            return false;
        } else {
            return true;
        }
    }

    private void putPricesViewsOnTwoLines() {
        mPriceContainer.setOrientation(LinearLayout.VERTICAL);
        putCorrectMarginsOnSalePrice();
    }

    private void putPricesViewsOnTheSameLines() {
        mPriceContainer.setOrientation(LinearLayout.HORIZONTAL);
        putCorrectMarginsOnSalePrice();
    }

    /**
     * The sale price gets the start margin only when the strike price is visible and the row is
     * horizontal; otherwise the margin is 0. The cast throws if the sale price's parent is not a
     * LinearLayout.
     */
    private void putCorrectMarginsOnSalePrice() {
        int marginEnd = getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin);

        if (!((viewTextStrikePrice.getVisibility() == View.VISIBLE) && (mPriceContainer.getOrientation() != LinearLayout.VERTICAL))) {
            marginEnd = 0;
        }

        LinearLayout.LayoutParams priceMarginParams = (LinearLayout.LayoutParams) viewTextSalePrice.getLayoutParams();
        // The layout params are only reassigned when the margin actually changes, which avoids a
        // needless layout request.
        if (marginEnd != priceMarginParams.getMarginStart()) {
            priceMarginParams.setMarginStart(marginEnd);
            viewTextSalePrice.setLayoutParams(priceMarginParams);
        }
    }
}
