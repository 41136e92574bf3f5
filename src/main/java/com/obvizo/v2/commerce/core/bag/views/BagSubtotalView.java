/*
 * Lays out the subtotal row: a constructor inflates the layout and keeps the three text views,
 * initUI applies padding and fonts from a UIParams, and setSubtotalValue writes the subtotal text.
 * The label and info line are public so the binding code sets their texts itself, while the value
 * is reached only through setSubtotalValue. UIParams collects the three fonts for a section: the
 * label takes the header title font, the value the subtotal price font and the info line the item
 * subtitle font.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

/**
 * Last row of the bag list: the subtotal label and value, and an info line below them.
 * BagListSubtotalIndicator sets the texts.
 */
public class BagSubtotalView extends RelativeLayout {

    public GBTextView mTVSubtotalLabel;
    public GBTextView mTVSubtotalBottomInfos;
    private GBTextView mTVSubtotalValue;

    public BagSubtotalView(Context context) {
        super(context);
        initLayout(context);
    }

    public BagSubtotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BagSubtotalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_bag_subtotal_cell, this, true);
        mTVSubtotalLabel = findViewById(R.id.tv_subtotal_label);
        mTVSubtotalValue = findViewById(R.id.tv_subtotal_value);
        mTVSubtotalBottomInfos = findViewById(R.id.subtotal_info_label);
    }

    public void initUI(UIParams uiParams) {
        int padding = getResources().getDimensionPixelSize(R.dimen.commerce_bag_item_padding);
        // The padding goes on the row itself and uses the same dimension as the bag item rows, so
        // both line up.
        setPadding(padding, padding, padding, padding);

        mTVSubtotalLabel.setGBSettingsFont(uiParams.labelFont);
        mTVSubtotalValue.setGBSettingsFont(uiParams.valueFont);
        mTVSubtotalBottomInfos.setGBSettingsFont(uiParams.infosFont);
    }

    /**
     * The text is shown as given, so the caller must pass an already formatted subtotal.
     */
    public void setSubtotalValue(String subtotal) {
        mTVSubtotalValue.setText(subtotal);
    }

    /**
     * Fonts of the subtotal row, read from the bag section's design settings.
     */
    public static class UIParams extends CommonListCellBaseUIParameters {
        public GBSettingsFont labelFont;
        public GBSettingsFont valueFont;
        public GBSettingsFont infosFont;

        @Override
        public CommonListCellBaseUIParameters generateParameters(String sectionId) {
            // The call is virtual, so a subclass override of generateParameters_2 runs; this is
            // returned as the base type.
            generateParameters_2(sectionId);
            return this;
        }

        public UIParams generateParameters_2(String sectionId) {
            // The base fields are filled before the three fonts are read.
            super.generateParameters(sectionId);
            labelFont = DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            valueFont = DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            infosFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG);
            return this;
        }
    }
}
