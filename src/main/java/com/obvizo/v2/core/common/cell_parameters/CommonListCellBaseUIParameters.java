package com.obvizo.v2.core.common.cell_parameters;

import android.graphics.Bitmap;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Design values shared by list cells: section, cell background, borders, separator, thumbnail
 * format, title font, placeholder bitmap and layout direction. generateParameters fills them from
 * the section's catalog (COMMERCE) design settings; subclasses call it first and then override
 * what their screen reads from another design type.
 */
public class CommonListCellBaseUIParameters extends BaseUIParameters {

    public String mSectionId;
    public int mCellBackgroundColor;
    public int mBorderColor;
    public int mDividerColor;
    public SettingsConstants.SeparatorType mDividerType;
    public SettingsConstants.ThumbFormat mThumbFormat;
    public GBSettingsFont mTitleFont;
    /**
     * Placeholder shown while a cell image loads; null shows none.
     */
    public Bitmap mDefaultBitmap;
    public boolean mIsRtl;

    public CommonListCellBaseUIParameters generateParameters(String sectionId) {
        mSectionId = sectionId;
        mIsRtl = Settings.getGbsettingsIsrtl();

        mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionId, DesignSettings.DesignType.COMMERCE);
        mBorderColor = DesignSettings.getGbsettingsSectionsDesignBordercolor(sectionId, DesignSettings.DesignType.COMMERCE);
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE);
        mDividerType = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, DesignSettings.DesignType.COMMERCE);
        mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE);
        mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, DesignSettings.DesignType.COMMERCE);
        mDefaultBitmap = null;
        return this;
    }

    /**
     * Same as generateParameters, for callers that build their parameters through this name.
     */
    public CommonListCellBaseUIParameters generateParameters_2(String sectionId) {
        return generateParameters(sectionId);
    }
}
