/*
 * Builds the promo banner view from a layout inflated into the base cell's content container.
 * After inflation, a one-time pre-draw hook makes the background image as tall as the content.
 * initUI then applies a PromoCellUIparams, setting title text, font and alignment, button
 * visibility, style and position, and an image effect overlay. PromoCellUIparams fills its fields
 * from the widget settings for a given widget id, so callers generate the parameters first and
 * then pass them to initUI.
 */
package com.obvizo.v2.commerce.core.widgets.promo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.data.SettingsConstants;

public class WPromoCell extends WidgetCommonCell {

    /**
     * Overlay container used when the gradient effect path is not taken.
     */
    private ViewGroup viewContainerOverlay;
    /**
     * Container that receives the gradient effect drawn over the background image.
     */
    private FrameLayout effectImageContainer;
    private GBImageView mViewBackgroundImage;
    private GBTextView title;

    private GBButtonIcon mViewButton;

    //==============================================================================================================
    // Constructors
    //==============================================================================================================

    public WPromoCell(final Context context, final AttributeSet attrs, final int defStyle) {
        // Each constructor inflates after super returns, because inflation targets mContent, a
        // container from the base cell.
        super(context, attrs, defStyle);
        inflateLayout();
    }

    public WPromoCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public WPromoCell(final Context context) {
        super(context);
        inflateLayout();
    }

    //==============================================================================================================
    // Private methods
    //==============================================================================================================

    /**
     * Inflate XMl layout file
     */
    private void inflateLayout() {
        // Passing true attaches the inflated views to mContent directly, with no extra wrapper
        // view.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_promo_banner, mContent, true);

        // Runs before each draw until the cell has been measured, because heights are zero before
        // the first layout.
        mContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Use the height of the container to resize the height of the ImageView
                final int height = mContent.getMeasuredHeight();
                // This checks the cell's own measured height. Until the cell is measured, the
                // listener stays registered and is tried again on the next pre-draw.
                if(getMeasuredHeight() > 0) {
                    // Get the layout params and set the measured height
                    final ViewGroup.LayoutParams params = mViewBackgroundImage.getLayoutParams();
                    // Copies mContent's measured height onto the image, so the background covers
                    // the whole content area whatever the text and button add.
                    params.height = height;
                    mViewBackgroundImage.setLayoutParams(params);
                    // Remove the listener to prevent additional and unnecessary calls
                    getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning false cancels the current draw pass, including the one where the new
                // height is set, so the next pass draws with the updated layout.
                return false;
            }
        });
    }

    //==============================================================================================================
    // Public methods
    //==============================================================================================================

    @Override
    protected void findViews() {
        title = findViewById(R.id.title);
        mViewBackgroundImage = findViewById(R.id.view_background_image);
        mViewButton = findViewById(R.id.promo_button);
        effectImageContainer = findViewById(R.id.view_effect_container);
        viewContainerOverlay = (ViewGroup) findViewById(R.id.layoutWPromoCellOverlay);
    }

    public void initUI(PromoCellUIparams params) {
        super.initUI(params);
        title.setText(params.mTitle);
        title.setGBSettingsFont(params.mTitleFont);
        // The same RTL-aware gravity aligns the title and, below, positions the button.
        final int gravityRTL = params.horizontalAlign.getGravityRTL();
        title.setGravity(gravityRTL);
        title.setTextAlignment(params.mTextAlignment);

        // Makes the content transparent so the background image and overlays show through.
        mContent.setBackgroundColor(Color.TRANSPARENT);

        if (params.actionButtonDisplay) {
            mViewButton.setVisibility(VISIBLE);
            mViewButton.setText(params.actionButtonTitle);
            mViewButton.styleButtonWithLevel(2, params.actionButton);
            // The cast requires the button's parent in the layout to be a RelativeLayout.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewButton.getLayoutParams();
            // Only START, CENTER_HORIZONTAL and END add a rule. Any other gravity leaves the
            // layout params unchanged.
            if (gravityRTL == Gravity.START) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else if (gravityRTL == Gravity.CENTER_HORIZONTAL) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (gravityRTL == Gravity.END) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            mViewButton.setLayoutParams(layoutParams);
        } else {
            mViewButton.setVisibility(GONE);
        }

        // The gradient path is taken only when the gradient is enabled and the effect value is 1.
        // It draws into effectImageContainer over the background image. Every other case uses the
        // plain overlay container. For example, an invalid background image gives an effect value
        // of 0, so the else branch runs with effect 0.
        if (params.mGradient.isEnabled() && params.mEffectImage == 1) {
            UiUtils.generateEffectImageOverlay(params.mEffectImage, effectImageContainer, mViewBackgroundImage, params.mOverlayOpacity, params.mGradient);
        } else {
            UiUtils.generateEffectImageOverlay(params.mEffectImage, viewContainerOverlay, false, params.mOverlayOpacity);
        }
    }

    public GBImageView getViewBackgroundImage() {
        return mViewBackgroundImage;
    }

    public GBButtonIcon getViewButton() {
        return mViewButton;
    }

    /*************************************
     * UIparams
     *************************************/

    public static class PromoCellUIparams extends WidgetCommonBaseUIParameters {
        public SettingsConstants.HorizontalAlign horizontalAlign;
        public String mTitle;
        public int mTextAlignment;
        public GBSettingsImage backgroundImage;
        public GBSettingsButton actionButton;
        public String actionButtonTitle;
        public boolean actionButtonDisplay;
        public int mEffectImage;
        /**
         * The default of 0.5 holds only until generateWidgetParameters_2 overwrites it from the
         * settings.
         */
        public float mOverlayOpacity = 0.5f;
        public GBSettingsGradient mGradient;

        public PromoCellUIparams() { }

        @Override
        public WidgetCommonBaseUIParameters generateWidgetParameters(String numWidget, String widgetId) {
            // Delegates so both entry points fill the same fields and return this same object.
            return generateWidgetParameters_2(numWidget, widgetId);
        }

        public PromoCellUIparams generateWidgetParameters_2(String numWidget, String widgetId) {
            // The base fields are filled first, then the promo-specific fields are read from the
            // settings for widgetId.
            super.generateWidgetParameters(numWidget, widgetId);
            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId);
            // View.TEXT_ALIGNMENT_VIEW_START is the fallback passed for when no text alignment is
            // configured.
            mTextAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START);
            mTitle = WidgetsSettings.getGbsettingsWidgetsPromobannertitle(widgetId);
            backgroundImage = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundimage(widgetId);
            actionButton = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId);
            actionButtonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId);
            actionButtonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId);

            // Requires a non-null backgroundImage. When the image is invalid, the effect is forced
            // to 0 whatever the settings say, so no image effect is chosen for a missing image.
            mEffectImage = backgroundImage.isValid() ? WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId) : 0;
            mOverlayOpacity = WidgetsSettings.getGbsettingsWidgetsEffectimageopacity(widgetId);
            mGradient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId);

            return this;
        }
    }


}
