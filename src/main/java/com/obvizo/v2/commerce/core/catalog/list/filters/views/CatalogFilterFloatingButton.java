/*
 * The inner button of the floating filter control, switching between two looks. In the maximized
 * state the title is visible and the content is aligned left. In the minimized state the title is
 * hidden and the content is centered. The surrounding container drives the state, and the title
 * text is built from the localized filter label and the count of active filters.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterFloatingButton extends FrameLayout {

    /**
     * This starts as null, so the first call to setCurrentState always applies its layout changes.
     */
    private CatalogFilterFloatingButtonContainer.ButtonState mCurrentState;

    private LinearLayout mButtonContainer;
    private ImageView mIVIcon;
    private GBTextView mTVTitle;

    public CatalogFilterFloatingButton(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_floating_button, this, true);
        mButtonContainer = findViewById(R.id.button_container);
        mIVIcon = findViewById(R.id.iv_icon);
        mTVTitle = findViewById(R.id.tv_title);
    }

    public CatalogFilterFloatingButtonContainer.ButtonState getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(CatalogFilterFloatingButtonContainer.ButtonState currentState) {
        // A repeated state returns early, so visibility and gravity are only touched on a real
        // change.
        if(mCurrentState!=currentState) {
            mCurrentState = currentState;
            if (currentState == CatalogFilterFloatingButtonContainer.ButtonState.MAXIMIZED) {
                mTVTitle.setVisibility(VISIBLE);
                mButtonContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                mTVTitle.setVisibility(GONE);
                mButtonContainer.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * The count is appended in parentheses only when it is positive. For example, 3 gives the
     * label followed by " (3)", while 0 or less leaves the label alone.
     */
    public void setFiltersCounter(int filtersCounter) {
        String title = Languages.getCommerceFilter();
        if (filtersCounter > 0) {
            title = title + " (" + filtersCounter + ")";
        }
        mTVTitle.setText(title);

    }
}
