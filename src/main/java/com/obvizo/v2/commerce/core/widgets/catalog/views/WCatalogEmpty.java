/*
 * Provides a catalog widget cell that contains only a separator frame and draws no background of
 * its own. Each constructor inflates the separator layout into the inherited content container.
 * findViews looks the frame up, getEmpty returns it, and initUI applies the base setup and then
 * clears the content background.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

/**
 * No products
 */
public class WCatalogEmpty extends WidgetCommonCell {

    private FrameLayout separator;

    public WCatalogEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_separator, mContent, true);
    }

    public WCatalogEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_separator, mContent, true);
    }

    public WCatalogEmpty(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_separator, mContent, true);
    }

    /**
     * Returns null until findViews has run.
     */
    public FrameLayout getEmpty() {
        return separator;
    }

    @Override
    protected void findViews() {
        //Initialize Views
        separator = findViewById(R.id.separator);
    }

    /**
     * Takes plain base parameters, since this cell reads no widget-specific settings.
     */
    @Override
    public void initUI(WidgetCommonBaseUIParameters params) {
        super.initUI(params);
        mContent.setBackgroundColor(Color.TRANSPARENT);
    }
}
