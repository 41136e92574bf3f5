/*
 * Styles a button from its settings and a level, returning the same button so the call can be
 * chained after startHelperButton. It builds a new rectangular GradientDrawable with a fill, a 1dp
 * border and a corner radius chosen from the style. It then sets the title colour, text size,
 * typeface and padding. Each call replaces the background and padding outright, so styling a
 * button twice does not stack the effects.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Applies the app's button style to a GBButtonIcon. A button's colours (fill, border, title) and
 * corner style come from its GBSettingsButton; the level gives its weight:
 * 1 = main action (16sp bold, large padding), 2 = secondary action (14sp), 3 = small inline
 * action (14sp, small padding).
 */
public class GBButtonGlobalStyleHelper {

    /**
     * Radius in dp used for the ROUNDED style and also for a null or unlisted style; it is
     * converted to pixels before use.
     */
    private static final float ROUNDED_RADIUS_DP = 24f;
    /**
     * Radius in dp for SQUARE_ROUNDED, while SQUARE uses 0.
     */
    private static final float SQUARE_ROUNDED_RADIUS_DP = 6f;

    private final GBButtonIcon mButton;

    private GBButtonGlobalStyleHelper(GBButtonIcon button) {
        mButton = button;
    }

    public static GBButtonGlobalStyleHelper startHelperButton(GBButtonIcon button) {
        return new GBButtonGlobalStyleHelper(button);
    }

    /**
     * Styles the button; a null settings object keeps the default (red filled, white title,
     * rounded) button of GBSettingsButton.
     */
    public GBButtonIcon styleButtonWithLevel(int level, GBSettingsButton settings) {
        GBSettingsButton buttonSettings = settings != null ? settings : new GBSettingsButton();

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(buttonSettings.getBackgroundColor());
        // The border is always 1dp wide; only its colour comes from the settings.
        background.setStroke(UiUtils.convertDpToPixel(1f), buttonSettings.getBorderColor());
        background.setCornerRadius(UiUtils.convertDpToPixel(getCornerRadiusDp(buttonSettings.getStyle())));
        mButton.setBackground(background);

        mButton.getTextView().setTextColor(buttonSettings.getTitleColor());

        int horizontalPadding;
        int verticalPadding;
        // Any level other than 1 or 2, including 0 or a negative value, falls through to the small
        // inline style.
        switch (level) {
            case 1:
                mButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mButton.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
                horizontalPadding = UiUtils.convertDpToPixel(24f);
                verticalPadding = UiUtils.convertDpToPixel(12f);
                break;
            case 2:
                mButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mButton.getTextView().setTypeface(Typeface.DEFAULT);
                horizontalPadding = UiUtils.convertDpToPixel(16f);
                verticalPadding = UiUtils.convertDpToPixel(8f);
                break;
            default:
                mButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                mButton.getTextView().setTypeface(Typeface.DEFAULT);
                horizontalPadding = UiUtils.convertDpToPixel(8f);
                verticalPadding = UiUtils.convertDpToPixel(4f);
                break;
        }
        // Sides share one value and top and bottom share another, so level 2 gives 16dp left and
        // right and 8dp top and bottom, each converted to pixels.
        mButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        return mButton;
    }

    private static float getCornerRadiusDp(SettingsConstants.ButtonStyleV2 style) {
        // A missing style draws the same corners as ROUNDED.
        if (style == null) {
            return ROUNDED_RADIUS_DP;
        }
        switch (style) {
            case SQUARE:
                return 0f;
            case SQUARE_ROUNDED:
                return SQUARE_ROUNDED_RADIUS_DP;
            case ROUNDED:
            default:
                return ROUNDED_RADIUS_DP;
        }
    }
}
