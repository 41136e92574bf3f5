/*
 * Inflates the recent search row layout and keeps references to its term text, its cross icon and
 * its bottom divider. initUI then styles the row from a SearchCellUIParams, setting the
 * background, the term font, the tint of the cross and the colour of the divider. The term view
 * and the cross are exposed through getters, so the code that binds the row sets the term text and
 * listens for taps on the cross.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * Row of the recent search list: the searched term and a cross that removes it from the list.
 */
public class CommerceRecentSearchCellView extends RelativeLayout {

    private GBTextView mSearchTextView;
    private ImageView mDeleteView;
    private View mDivider;

    public CommerceRecentSearchCellView(Context context) {
        super(context);
        initLayout(context);
    }

    public CommerceRecentSearchCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public CommerceRecentSearchCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_recent_search_cell, this, true);
        mSearchTextView = findViewById(R.id.tv_cell_text);
        mDeleteView = findViewById(R.id.iv_cross);
        mDivider = findViewById(R.id.divider_bottom);
    }

    /**
     * uiParams must be non-null because its fields are read directly; with a null title font the
     * cross keeps the icon's own colours.
     */
    public void initUI(SearchCellUIParams uiParams) {
        setBackgroundColor(uiParams.mBackgroundColor);
        mSearchTextView.setGBSettingsFont(uiParams.mTitlefont);
        // The cross is the framework's clear icon, tinted like the term.
        mDeleteView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        if (uiParams.mTitlefont != null) {
            mDeleteView.setColorFilter(uiParams.mTitlefont.getColor());
        }
        mDivider.setBackgroundColor(uiParams.mDividerColor);
    }

    public GBTextView getSearchTextview() {
        return mSearchTextView;
    }

    public View getDeleteView() {
        return mDeleteView;
    }

    /**
     * Style of the recent search rows, filled by the searchable section.
     */
    public static class SearchCellUIParams extends BaseUIParameters {
        public GBSettingsFont mTitlefont;
        /**
         * Colour ints passed to setBackgroundColor; left unset they stay 0, which draws as fully
         * transparent.
         */
        public int mDividerColor;
        public int mBackgroundColor;
    }
}
