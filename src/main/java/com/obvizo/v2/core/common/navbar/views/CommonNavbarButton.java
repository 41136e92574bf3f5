package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * A button of the navbar: an icon (back, close, menu) or a text, in the colours of the section's
 * navbar.
 */
public class CommonNavbarButton extends LinearLayout {

    /**
     * Side of the touch area of an icon button, and minimum width of a text button, in dp.
     */
    private static final float BUTTON_SIZE_DP = 48f;

    private final ImageView mIconView;
    private final TextView mTitleTextView;

    public CommonNavbarButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Keeps a text button with a short label at least 48 dp wide, so it stays easy to tap.
        setMinimumWidth(UiUtils.convertDpToPixel(BUTTON_SIZE_DP));
        // The whole button takes the tap, not only its icon or text.
        setClickable(true);

        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.CENTER);
        // Both the icon and the text start hidden; each factory shows exactly one, so the bare
        // constructor gives an empty button.
        mIconView.setVisibility(View.GONE);
        // The icon view is 48 dp wide while the drawable is 24 dp. ScaleType.CENTER does not scale
        // it, so the icon sits centred in a larger touch area.
        addView(mIconView, new LayoutParams(UiUtils.convertDpToPixel(BUTTON_SIZE_DP), LayoutParams.MATCH_PARENT));

        mTitleTextView = new TextView(context);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setSingleLine(true);
        mTitleTextView.setVisibility(View.GONE);
        int padding = UiUtils.convertDpToPixel(8f);
        mTitleTextView.setPadding(padding, 0, padding, 0);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Arrow button that goes back, in the icon colour of the section's navbar.
     */
    public static CommonNavbarButton createBackButton(Context context, String sectionId) {
        return createIconButton(context, NavbarIconDrawable.Icon.BACK, sectionId);
    }

    /**
     * Cross button that closes the screen, in the icon colour of the section's navbar.
     */
    public static CommonNavbarButton createCloseButton(Context context, String sectionId) {
        return createIconButton(context, NavbarIconDrawable.Icon.CLOSE, sectionId);
    }

    /**
     * Button that opens the menu, in the icon colour of the section's navbar.
     */
    public static CommonNavbarButton createMenuButton(Context context, String sectionId) {
        return createIconButton(context, NavbarIconDrawable.Icon.MENU, sectionId);
    }

    /**
     * Text button. A null font gives the default text style in the icon colour of the section's
     * navbar.
     */
    public static CommonNavbarButton createTextButton(Context context, String sectionId, String text, GBSettingsFont font) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        TextView title = button.mTitleTextView;
        title.setVisibility(View.VISIBLE);
        title.setText(text);
        if (font != null) {
            // A size of 0 or less keeps the TextView's default size.
            if (font.getSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
            }
            title.setTextColor(font.getColor());
            title.setTypeface(font.getTypeFace());
        } else {
            // Without a font, only the colour is set; size and typeface stay at the TextView
            // defaults.
            title.setTextColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId));
        }
        // Screen readers announce the label. The icon buttons get no content description here, so
        // callers need to set one.
        button.setContentDescription(text);
        return button;
    }

    private static CommonNavbarButton createIconButton(Context context, NavbarIconDrawable.Icon icon, String sectionId) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.mIconView.setVisibility(View.VISIBLE);
        // The colour is fixed when the drawable is created; changing the section's colour later
        // does not recolour an existing button.
        button.mIconView.setImageDrawable(new NavbarIconDrawable(icon, NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId)));
        return button;
    }

    /**
     * The text of a text button (hidden on icon buttons).
     */
    public TextView getTitleTextView() {
        return mTitleTextView;
    }
}
