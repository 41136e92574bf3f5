/*
 * A results button in the filter sheet that shows how many results the current filters give, or a
 * no-results message, and can switch to a loading state. Clicks are forwarded to the inner icon
 * button from the inflated layout.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterBottomResultsButton extends RelativeLayout {

    private GBButtonIcon mResultsButton;

    public CatalogFilterBottomResultsButton(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterBottomResultsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_bottom_results_button, this, true);
        mResultsButton = findViewById(R.id.btnResultsButton);
    }

    /**
     * When the count is positive, the "[X]" placeholder in the localized text is replaced with the
     * number, so 12 yields the text with "12" in that spot. Zero or a negative count shows the
     * no-results text instead.
     */
    public void setTotalResults(int totalResults) {
        if (totalResults > 0) {
            mResultsButton.setText(Languages.getCommerceFilterSeeResults().replace("[X]", String.valueOf(totalResults)));
        } else {
            mResultsButton.setText(Languages.getCommerceFilterNoResults());
        }
    }

    public void setIsLoading(boolean isLoading) {
        // Any value other than true returns the button to its normal state.
        mResultsButton.setButtonState(isLoading ? GBButtonIcon.ButtonState.LOADING : GBButtonIcon.ButtonState.NORMAL);
    }

    /**
     * The listener goes to the inner button rather than to this layout, so only taps on the button
     * fire it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mResultsButton.setOnClickListener(l);
    }
}
