/*
 * Inflates a single "show more" row and exposes its title view, so callers set the text and handle
 * taps.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogFilterShowmoreView extends RelativeLayout {

    /**
     * This is public so callers can set the row text directly, and it is assigned during
     * construction.
     */
    public GBTextView mTVTitle;

    public CatalogFilterShowmoreView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogFilterShowmoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogFilterShowmoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        // The layout is attached to this view, so the title is looked up beneath it.
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_filter_showmore_line, this, true);
        mTVTitle = findViewById(R.id.tv_title);
    }
}
