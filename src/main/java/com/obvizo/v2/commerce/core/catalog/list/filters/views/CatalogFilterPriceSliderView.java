/*
 * A price range filter that inflates a two-thumb Float range seek bar with labels for the minimum
 * and maximum price. Listener registration and the enabled state are passed straight to the
 * slider.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.common.views.RangeSeekBar;
import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogFilterPriceSliderView extends RelativeLayout {

    private RangeSeekBar<Float> mPriceSliderView;
    private GBTextView mTVMinPrice;
    private GBTextView mTVMaxPrixe;

    public CatalogFilterPriceSliderView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterPriceSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_price_slider, this, true);
        mPriceSliderView = findViewById(R.id.price_slider);
        mTVMinPrice = findViewById(R.id.tv_min_price);
        mTVMaxPrixe = findViewById(R.id.tv_max_price);
    }

    /**
     * Changes made by the user are reported only through this listener, which is stored on the
     * slider itself.
     */
    public void setOnRangeSeekBarChangeListener(RangeSeekBar.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener) {
        mPriceSliderView.setOnRangeSeekBarChangeListener(onRangeSeekBarChangeListener);
    }

    /**
     * This returns the slider as a raw type, so callers lose the Float type argument when setting
     * or reading values.
     */
    public RangeSeekBar getPriceSliderView() {
        return mPriceSliderView;
    }

    /**
     * A ViewGroup does not pass its enabled state on to its children, so the slider needs its own
     * call to actually block input.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPriceSliderView.setEnabled(enabled);
    }
}
