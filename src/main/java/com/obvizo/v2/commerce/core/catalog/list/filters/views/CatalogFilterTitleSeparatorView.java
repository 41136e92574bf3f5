/*
 * Inflates a section header row for the filter list and exposes its title view, so callers can set
 * the section name.
 */
package com.obvizo.v2.commerce.core.catalog.list.filters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogFilterTitleSeparatorView extends RelativeLayout {

    /**
     * This is public and assigned during construction, so the header text can be set as soon as
     * the view exists.
     */
    public GBTextView mTVTitle;

    public CatalogFilterTitleSeparatorView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public CatalogFilterTitleSeparatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogFilterTitleSeparatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(final Context context) {
        // Because the layout is inflated into this view, the title found by its id is a descendant
        // of this header.
        LayoutInflater.from(context).inflate(R.layout.catalog_filter_title_separator, this, true);
        mTVTitle = findViewById(R.id.cell_title);
    }
}
