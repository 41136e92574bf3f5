package com.obvizo.v2.core.widgets;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

import bpm.sushibox.R;

/**
 * Design values of the cells of one widget, read from the widget's settings. Cell types add their
 * own values in subclasses, which call {@link #generateWidgetParameters} first.
 */
public class WidgetCommonBaseUIParameters extends CommonListCellBaseUIParameters {

    public String mWidgetId;
    public GBSettingsFont mSubtitleFont;
    /**
     * Background of the whole widget row, opacity applied.
     */
    public int mWidgetBackgroundColor;
    /**
     * Background of a cell's content, opacity applied.
     */
    public int mContentBackgroundColor;
    /**
     * Space kept around the widget's cells, in pixels.
     */
    public int mMarginLeft;
    public int mMarginTop;
    public int mMarginRight;
    public int mMarginBottom;

    public WidgetCommonBaseUIParameters() {
    }

    /**
     * Reads the values of the widget widgetId shown in the section sectionId.
     */
    public WidgetCommonBaseUIParameters generateWidgetParameters(String sectionId, String widgetId) {
        // The section and widget ids are kept so that cells can find their settings again later.
        mSectionId = sectionId;
        mWidgetId = widgetId;
        mIsRtl = Settings.getGbsettingsIsrtl();

        mTitleFont = WidgetsSettings.getGbsettingsWidgetsTitlefont(widgetId);
        mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(widgetId);
        mThumbFormat = WidgetsSettings.getGbsettingsWidgetsThumbformat(widgetId);
        // Widget cells get no default bitmap.
        mDefaultBitmap = null;

        // mCellBackgroundColor keeps the plain colour; the opacity is only applied to
        // mContentBackgroundColor.
        mCellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(widgetId);
        mContentBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId));
        mWidgetBackgroundColor = UiUtils.addOpacity(WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId),
                WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId));
        // The border colour is the app's separator colour, not a per-widget setting.
        mBorderColor = Settings.getGbsettingsSeparatorcolor();

        // One dimension resource gives all four margins, in whole pixels, whatever the widget.
        int margin = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.widget_common_padding);
        mMarginLeft = margin;
        mMarginTop = margin;
        mMarginRight = margin;
        mMarginBottom = margin;
        // Returns this, so that subclasses can chain their own values after it.
        return this;
    }

    /**
     * Same as {@link #generateWidgetParameters}, for cell types that fill more values under this
     * name.
     */
    public WidgetCommonBaseUIParameters generateWidgetParameters_2(String sectionId, String widgetId) {
        return generateWidgetParameters(sectionId, widgetId);
    }
}
