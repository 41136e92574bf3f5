/*
 * Builds a catalog widget cell that holds a single icon button labelled with the localized "see
 * all products" text. Each constructor inflates the button layout into the inherited content
 * container. findViews then looks the button up, and initUI styles it from the widget's
 * more-button settings. The nested parameter class reads those settings for one widget id and must
 * be filled before it is passed to initUI.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

/**
 * Seeall Button
 */
public class WCatalogButton extends WidgetCommonCell {

    private GBButtonIcon button;

    public WCatalogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_button, mContent, true);
    }

    public WCatalogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_button, mContent, true);
    }

    public WCatalogButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_catalog_button, mContent, true);
    }

    @Override
    protected void findViews() {
        //Initialize Views
        button = findViewById(R.id.catalog_button);
    }

    /**
     * Needs findViews to have run first, otherwise button is still null. The rounded-border
     * drawable is set first, then the level-2 styling is applied with the settings from the
     * parameters.
     */
    public void initUI(CatalogButtonUIparams param) {
        super.initUI(param);
        button.setText(Languages.getCommerceWidgetSeeAllProducts());
        button.setBackgroundResource(bpm.sushibox.R.drawable.edit_text_rounded_border);
        button.styleButtonWithLevel(2, param.moreButtonSettings);
        // Clearing the content background leaves only the button drawn over whatever lies beneath
        // the cell.
        mContent.setBackgroundColor(Color.TRANSPARENT);
    }

    public GBButtonIcon getButton() {
        return button;
    }

    public static class CatalogButtonUIparams extends WidgetCommonBaseUIParameters {

        public GBSettingsButton moreButtonSettings;

        @Override
        public CatalogButtonUIparams generateWidgetParameters(String sectionId, String widgetId) {
            super.generateWidgetParameters(sectionId, widgetId);

            // The settings are looked up per widget id, so two widgets in one section can style
            // their buttons differently.
            moreButtonSettings = WidgetsSettings.getGbsettingsWidgetsMorebutton(widgetId);
            float widgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            // Returning this allows construction and filling in one expression, e.g. new
            // CatalogButtonUIparams().generateWidgetParameters(sectionId, widgetId).
            return this;
        }
    }


}
