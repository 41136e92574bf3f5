/*
 * Provides the classic commerce search widget cell: a text field for a keyword, a tinted action
 * button and a background zone. Each constructor inflates the search layout into the base cell's
 * content container, and findViews binds the three child views from it. CommerceSearchCellUIparams
 * reads the cell colours, opacity, placeholder, button colour and section id from WidgetsSettings
 * for one widget id. initUI then applies those values to the bound views and keeps the section id
 * for later lookup through getSectionId.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

/*
 *
 * Classic Cell for search widget
 *
 */
public class GBWidgetCommerceSearchClassicCell extends WidgetCommonCell {

    private EditText keywordEditText;
    private FrameLayout contentZone;
    private AppCompatImageButton actionButton;

    private String sectionId;

    /**
     * Every constructor inflates the same layout with attach set to true, so the layout's views
     * become children of mContent whichever constructor is used.
     */
    public GBWidgetCommerceSearchClassicCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_commerce_search_classic, mContent, true);
    }

    public GBWidgetCommerceSearchClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_commerce_search_classic, mContent, true);
    }

    public GBWidgetCommerceSearchClassicCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_commerce_search_classic, mContent, true);
    }

    @Override
    protected void findViews() {
        keywordEditText = findViewById(R.id.keyword);
        contentZone = findViewById(R.id.content_zone);
        actionButton = findViewById(R.id.action_button);
    }

    public FrameLayout getContentZone() {
        return contentZone;
    }

    public EditText getKeywordEditText() {
        return keywordEditText;
    }

    public AppCompatImageButton getActionButton() {
        return actionButton;
    }

    public String getSectionId() {
        return sectionId;
    }

    /**
     * The view fields are null until findViews has bound them, so this must run on a cell whose
     * views are already bound.
     */
    public void initUI(CommerceSearchCellUIparams searchClassicParams) {
        super.initUI(searchClassicParams);

        keywordEditText.setHintTextColor(Color.parseColor("#e6e6e6"));
        keywordEditText.setTextColor(Color.BLACK);
        keywordEditText.setHint(searchClassicParams.textHolder);
        // setFilters replaces the field's whole filter array, so the 35-character cap is the only
        // input filter left on the field.
        keywordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(35)});

        // The configured cell colour is combined with the configured cell opacity before it is
        // used as the zone's background.
        contentZone.setBackgroundColor(UiUtils.addOpacity(searchClassicParams.cellBackgroundColor, searchClassicParams.cellBackgroundOpacity));
        actionButton.setColorFilter(searchClassicParams.actionButtonColor);

        actionButton.setContentDescription(Languages.getAccessibilityWidgetSearchButton());

        //Clear the focus from the edit text
        keywordEditText.clearFocus();
        // Disabling focus drops any focus the field still holds. setFocusableInTouchMode(true)
        // then makes it focusable again, so it only takes focus when the user touches it.
        keywordEditText.setFocusable(false);
        keywordEditText.setFocusableInTouchMode(true);

        // Kept here so that the click and Enter-key handlers can send it with the search request.
        sectionId = searchClassicParams.id;
    }

    /**
     * Filled once by generateWidgetParameters and then read field by field in initUI.
     */
    public static class CommerceSearchCellUIparams extends WidgetCommonBaseUIParameters {
        public int cellBackgroundColor;
        public float cellBackgroundOpacity;
        public String textHolder;
        public int actionButtonColor;
        public String id;

        @Override
        public CommerceSearchCellUIparams generateWidgetParameters(String sectionId, String widgetId) {
            super.generateWidgetParameters(sectionId, widgetId);

            WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId);
            WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            cellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(widgetId);
            cellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            // Passes the localized search placeholder as the second argument along with the widget
            // id.
            textHolder = WidgetsSettings.getGbsettingsWidgetsPlaceholder(widgetId, Languages.getSearchPlaceholder());
            actionButtonColor = WidgetsSettings.getGbsettingsWidgetsActionButtonColor(widgetId);
            // This id comes from the widget's own settings, not from the sectionId argument of
            // this method.
            id = WidgetsSettings.getGbsettingsWidgetsSectionid(widgetId);

            return this;
        }
    }

}
