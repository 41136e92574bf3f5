/*
 * Collects the order-list design settings of one profile section into public fields that order
 * cells read directly. generateParameters fills the base fields through the superclass, then the
 * fonts, the button styles and the buy-again flag from DesignSettings under the COMMERCE_PROFILE
 * design type. It returns this so the call can follow construction in one expression. Until it
 * runs, every field keeps its Java default of null or false.
 */
package com.obvizo.v2.commerce.core.users.profile;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

public class OrderUIParameters extends CommonListCellBaseUIParameters
{
    public GBSettingsFont mInfosFont;
    public GBSettingsFont mItemSalePriceFont;
    public GBSettingsFont mItemStrikePriceFont;
    public GBSettingsFont mItemSubtitleFont;
    public GBSettingsFont mItemTextFont;
    public GBSettingsFont mItemTitleFont;
    public GBSettingsFont mPriceFont;
    public GBSettingsFont mSubtitleFont;
    public GBSettingsFont mTextFont;
    public GBSettingsFont mTitleFont;

    public GBSettingsButton mInvoiceButtonsettings;
    public GBSettingsButton mTrackingButtonsettings;
    public GBSettingsButton mBuyAgainButtonsettings;
    public GBSettingsButton mInstructionsButtonsettings;

    public boolean mBuyAgainButtonEnabled;

    /**
     * Each call reassigns every field declared here, so calling it again for another section
     * replaces all earlier values.
     */
    @Override
    public OrderUIParameters generateParameters(String sectionId)
    {
        // The superclass runs first so that the values set at the end (divider color, thumb
        // format, default bitmap) replace whatever the base settings put there.
        super.generateParameters(sectionId);

        mInfosFont = DesignSettings.getGbsettingsSectionsDesignOrderInfosfont(sectionId, DesignType.COMMERCE_PROFILE);
        mItemSalePriceFont = DesignSettings.getGbsettingsSectionsDesignOrderItemSalePricefont(sectionId, DesignType.COMMERCE_PROFILE);
        mItemStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignOrderItemStrikePricefont(sectionId, DesignType.COMMERCE_PROFILE);
        mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignOrderItemSubtitlefont(sectionId, DesignType.COMMERCE_PROFILE);
        mItemTextFont = DesignSettings.getGbsettingsSectionsDesignOrderItemTextfont(sectionId, DesignType.COMMERCE_PROFILE);
        mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderItemTitlefont(sectionId, DesignType.COMMERCE_PROFILE);
        DesignSettings.getGbsettingsSectionsDesignOrderNoordertitlefont(sectionId, DesignType.COMMERCE_PROFILE);
        DesignSettings.getGbsettingsSectionsDesignOrderPagetitlefont(sectionId, DesignType.COMMERCE_PROFILE);
        mPriceFont = DesignSettings.getGbsettingsSectionsDesignOrderPricefont(sectionId, DesignType.COMMERCE_PROFILE);
        mSubtitleFont = DesignSettings.getGbsettingsSectionsDesignOrderSubtitlefont(sectionId, DesignType.COMMERCE_PROFILE);
        mTextFont = DesignSettings.getGbsettingsSectionsDesignOrderTextfont(sectionId, DesignType.COMMERCE_PROFILE);
        mTitleFont = DesignSettings.getGbsettingsSectionsDesignOrderTitlefont(sectionId, DesignType.COMMERCE_PROFILE);

        // These four button styles are kept separately so each order action can be styled on its
        // own.
        mInvoiceButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderInvoicebutton(sectionId, DesignType.COMMERCE_PROFILE);
        mTrackingButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderTrackingbutton(sectionId, DesignType.COMMERCE_PROFILE);
        mBuyAgainButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderBuyagainbutton(sectionId, DesignType.COMMERCE_PROFILE);
        mInstructionsButtonsettings = DesignSettings.getGbsettingsSectionsDesignOrderInstructionsbutton(sectionId, DesignType.COMMERCE_PROFILE);

        // Read per section, so buy-again can be turned off in one profile section and on in
        // another.
        mBuyAgainButtonEnabled = DesignSettings.getGbsettingsSectionsDesignOrderBuyagainbuttonenabled(sectionId, DesignType.COMMERCE_PROFILE);
        DesignSettings.getGbsettingsSectionsDesignOrderIconcolor(sectionId, DesignType.COMMERCE_PROFILE);
        DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(sectionId, DesignType.COMMERCE_PROFILE);
        DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(sectionId, DesignType.COMMERCE_PROFILE);
        DesignSettings.getGbsettingsSectionsDesignOrderNoordericoncolor(sectionId, DesignType.COMMERCE_PROFILE);

        // The divider color comes from the order separator setting and overrides the base value.
        mDividerColor = DesignSettings.getGbsettingsSectionsDesignOrderSeparatorcolor(sectionId, DesignType.COMMERCE_PROFILE);

        // The thumbnail format is taken from the bag module's section under the COMMERCE_BAG type,
        // not from sectionId, so order thumbnails follow the bag's design.
        mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG), DesignType.COMMERCE_BAG);
        // Cleared after the base call so no default bitmap set by the base settings is carried
        // over.
        mDefaultBitmap = null;

        return this;
    }

}
