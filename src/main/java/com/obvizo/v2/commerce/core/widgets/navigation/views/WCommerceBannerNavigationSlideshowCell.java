/*
 * Custom view for one slideshow page, laid over the under-navbar cell base. Every constructor
 * inflates the same layout into mContent, and findViews caches its child views by id. initUI
 * applies the content width, fonts, button style, image overlay effect and alignment from a
 * WCommerceBannerNavigationSlideshowUIParameters. That object must come from
 * generateWidgetParameters, or its fields stay at their defaults. initUnderNavbarMode and
 * initStandardMode differ only in the overlay's top padding, and the getters hand the child views
 * to the indicator that fills them.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetUnderNavbarCommonCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class WCommerceBannerNavigationSlideshowCell extends WidgetUnderNavbarCommonCell {

    private GBImageView viewImageBackground;
    private ViewGroup viewContainerOverlay;
    private FrameLayout effectImageContainer;
    private GBTextView viewTextTitle;
    private GBTextView viewTextDescription;
    private GBButtonIcon viewButton;

    public WCommerceBannerNavigationSlideshowCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to mContent (attachToRoot true), not to this view; the other two
        // constructors do the same.
        LayoutInflater.from(context).inflate(R.layout.widget_banner_navigation_commerce_slideshow_layout, mContent, true);
    }

    public WCommerceBannerNavigationSlideshowCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_banner_navigation_commerce_slideshow_layout, mContent, true);
    }

    public WCommerceBannerNavigationSlideshowCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_banner_navigation_commerce_slideshow_layout, mContent, true);
    }

    @Override
    protected void findViews() {
        // Each cast assumes the matching view type in the inflated layout; a mismatch throws
        // ClassCastException.
        viewImageBackground = (GBImageView) findViewById(R.id.ivWListNavigationCellBackgroundImage);
        viewContainerOverlay = (ViewGroup) findViewById(R.id.layoutWListNavigationCellOverlay);
        viewTextTitle = (GBTextView) findViewById(R.id.tvWListNavigationCellTitle);
        viewTextDescription = (GBTextView) findViewById(R.id.tvWListNavigationCellDescription);
        viewButton = (GBButtonIcon) findViewById(R.id.tvWListNavigationCellButton);
        effectImageContainer = (FrameLayout) findViewById(R.id.view_effect_container);
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters uiParameters) {
        super.initUI(uiParameters);
        // The cast requires the parameters built by the nested class below; plain base parameters
        // throw ClassCastException.
        WCommerceBannerNavigationSlideshowUIParameters parameters = (WCommerceBannerNavigationSlideshowUIParameters) uiParameters;

        FrameLayout.LayoutParams contentLayout = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        // The content width is the screen width minus both side margins: a 1080 px screen with 16
        // px margins on each side gives 1048 px.
        contentLayout.width = UiUtils.getScreenWidth(getContext()) - uiParameters.mMarginLeft - uiParameters.mMarginRight;
        mContent.setLayoutParams(contentLayout);
        invalidate();

        viewTextTitle.setGBSettingsFont(parameters.mTitleFont);
        viewTextDescription.setGBSettingsFont(parameters.mSubtitleFont);
        viewButton.styleButtonWithLevel(1, parameters.mActionButtonSettings);
        
        // The gradient overload is used only when the gradient is enabled and the effect image
        // setting equals 1. In every other case the effect value is passed through with the
        // opacity alone.
        if(parameters.mGradient.isEnabled() && parameters.mEffectImage == 1)
        {
            UiUtils.generateEffectImageOverlay(1,
                    effectImageContainer, 
                    viewImageBackground, 
                    parameters.mOverlayOpacity, 
                    parameters.mGradient);
        }
        else
        {
            UiUtils.generateEffectImageOverlay(parameters.mEffectImage, effectImageContainer, false,
                    parameters.mOverlayOpacity);
        }

        // Centering applies to both texts, the button and the overlay container. The overlay must
        // be a LinearLayout for the cast to succeed.
        if(parameters.horizontalAlign.getGravityRTL() == Gravity.CENTER_HORIZONTAL){
            viewTextTitle.setGravity(Gravity.CENTER);
            viewTextDescription.setGravity(Gravity.CENTER);
            viewButton.setGravity(Gravity.CENTER);
            ((LinearLayout)viewContainerOverlay).setGravity(Gravity.CENTER);
        }
        // Text alignment is set on every call, whatever the gravity branch above did.
        viewTextTitle.setTextAlignment(parameters.mTextAlignment);
        viewTextDescription.setTextAlignment(parameters.mTextAlignment);
    }

    @Override
    public void initUnderNavbarMode() {
        // The top padding grows by the collapsed navbar height, so text is not covered by the
        // navbar. For example, a 16 px padding with a 56 px navbar gives 72 px on top and 16 px on
        // the other sides.
        int margin = getResources().getDimensionPixelOffset(bpm.sushibox.R.dimen.widget_common_padding);
        viewContainerOverlay.setPadding(
                margin,
                margin + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                margin,
                margin);
    }

    @Override
    public void initStandardMode() {
        int margin = getResources().getDimensionPixelOffset(bpm.sushibox.R.dimen.widget_common_padding);
        // Uniform padding on all four sides, with no navbar offset.
        viewContainerOverlay.setPadding(margin, margin, margin, margin);
    }

    /**
     * Per-widget display settings read once from WidgetsSettings and Settings and then handed to
     * initUI.
     */
    public static class WCommerceBannerNavigationSlideshowUIParameters extends WidgetCommonBaseUIParameters {
        public GBSettingsButton mActionButtonSettings;
        public int mEffectImage;
        /**
         * The 0.5 default holds only until generateWidgetParameters overwrites it with the
         * widget's setting.
         */
        public float mOverlayOpacity = 0.5f;
        public GBSettingsGradient mGradient;
        public SettingsConstants.HorizontalAlign horizontalAlign;
        public int mTextAlignment;

        @Override
        public WCommerceBannerNavigationSlideshowUIParameters generateWidgetParameters(String sectionId, String widgetId) {
            // The base generator runs first, then this class's fields are filled. Returning this
            // lets callers chain the call, as the indicator does.
            super.generateWidgetParameters(sectionId, widgetId);
            mActionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId);
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId);
            mOverlayOpacity = WidgetsSettings.getGbsettingsWidgetsEffectimageopacity(widgetId);
            mGradient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId);
            // Read from the widget's raw settings under the "horizontalAlign" key, falling back to
            // CENTER when it is not set.
            horizontalAlign = Settings.getHorizontalAlign(WidgetsSettings.getGbsettingsWidgets(widgetId), "horizontalAlign", SettingsConstants.HorizontalAlign.CENTER);
            // Falls back to View.TEXT_ALIGNMENT_CENTER, so the default centers text just like
            // horizontalAlign.
            mTextAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_CENTER);
            return this;
        }
    }

    public GBImageView getViewImageBackground() {
        return viewImageBackground;
    }

    public ViewGroup getViewContainerOverlay() {
        return viewContainerOverlay;
    }

    public GBTextView getViewTextTitle() {
        return viewTextTitle;
    }

    public GBTextView getViewTextDescription() {
        return viewTextDescription;
    }

    public GBButtonIcon getViewButton() {
        return viewButton;
    }

    /**
     * Exposes the base container the layout was inflated into, whose width initUI sets.
     */
    public ViewGroup getViewContent() {
        return mContent;
    }

}
