package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.toolbar.GBNavbarToolbar;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper;
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

/**
 * The bar at the top of the screens: buttons on the left, the title (or the logo image), the
 * toolbar with the section's action buttons and buttons on the right. It is drawn over the top of
 * the screen's content, which starts {@link #getNavBarHeight()} lower.
 *
 * A translucent navbar (see {@link #setTranslucent(boolean)}) lets the content show through while
 * the content is scrolled to its top, and becomes opaque as the content scrolls under it.
 */
public class CommonNavbar extends LinearLayout {

    /**
     * Elevation of the navbar once content has scrolled under it, in dp.
     */
    private static final float SCROLLED_ELEVATION_DP = 4f;

    /**
     * Kept only to look up the navbar height, which getNavBarHeight needs before layout.
     */
    private final String mSectionId;

    private final LinearLayout mLeftContainer;
    private final FrameLayout mTitleContainer;
    private final TextView mTitle;
    private final ImageView mTitleImage;
    private final GBNavbarToolbar mNavigationToolbar;
    private final LinearLayout mRightContainer;

    /**
     * Layer order matters: the overlay is drawn above the background. Scrolling changes only the
     * background's alpha, and setBackgroundOverlayColor changes only the overlay, so neither
     * undoes the other.
     */
    private final ColorDrawable mBackgroundDrawable;
    private final ColorDrawable mOverlayDrawable;

    /**
     * Defaults: opaque, and the navbar reacts from the first scrolled pixel.
     */
    private boolean mTranslucent = false;
    private int mAnimThreshold = 0;

    /**
     * @param sectionId the section the navbar belongs to (colours of its buttons, its toolbar's
     *                  elements)
     */
    public CommonNavbar(Context context, String sectionId) {
        super(context);
        mSectionId = sectionId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mBackgroundDrawable = new ColorDrawable(NavbarSettings.getGbsettingsNavbarBackgroundcolor());
        mOverlayDrawable = new ColorDrawable(Color.TRANSPARENT);
        // LayerDrawable draws its layers in array order, so swapping these two would hide the
        // overlay under the background.
        setBackground(new LayerDrawable(new Drawable[]{mBackgroundDrawable, mOverlayDrawable}));

        mLeftContainer = new LinearLayout(context);
        mLeftContainer.setOrientation(HORIZONTAL);
        mLeftContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Children appear in the order they are added: left buttons, title, toolbar, right
        // buttons.
        addView(mLeftContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mTitleContainer = new FrameLayout(context);
        int padding = UiUtils.convertDpToPixel(8f);
        mTitleContainer.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1: the title gets whatever width the left buttons, toolbar and right
        // buttons leave, so a long title ellipsizes instead of pushing them off.
        addView(mTitleContainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        mTitleImage = new ImageView(context);
        mTitleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Hidden until a caller shows it through getTitleImage. Both views fill the container, and
        // the title, added later, is drawn above the image.
        mTitleImage.setVisibility(View.GONE);
        mTitleContainer.addView(mTitleImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mTitle = new TextView(context);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        GBSettingsFont titleFont = Settings.getGbsettingsNavbarTitlefont();
        if (titleFont != null) {
            // A size of 0 or less keeps the TextView's default text size.
            if (titleFont.getSize() > 0) {
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFont.getSize());
            }
            mTitle.setTextColor(titleFont.getColor());
            mTitle.setTypeface(titleFont.getTypeFace());
        }
        mTitleContainer.addView(mTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Gives the title its default gravity (start, vertically centred) before any caller sets a
        // title.
        setTitle("", false);

        // A tap on the title or the logo brings the user back to the first section of the root
        // screen.
        mTitleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside the root browsing screen, an action makes that screen switch to its first
                // section instead of opening a new one. Everywhere else the links manager
                // navigates to the root.
                if (v.getContext() instanceof AbsRootBrowsingActivity) {
                    BrowsingMenuControllerHelper.sendOpenFirstSectionAction(v.getContext());
                } else {
                    GBLinksManager.instance().navigateToRoot(v.getContext());
                }
            }
        });

        mNavigationToolbar = new GBNavbarToolbar(context, sectionId);
        addView(mNavigationToolbar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mRightContainer = new LinearLayout(context);
        mRightContainer.setOrientation(HORIZONTAL);
        mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mRightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Height of the navbar in pixels, known before the navbar is laid out.
     */
    public int getNavBarHeight() {
        return NavbarUtils.getCollapsedNavbarHeight(mSectionId);
    }

    /**
     * Sets the title text, centred or aligned to the start of the bar.
     */
    public void setTitle(String title, boolean centered) {
        mTitle.setText(title);
        mTitle.setGravity((centered ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getTitleImage() {
        return mTitleImage;
    }

    /**
     * Tapping the title or the logo no longer brings the user back to the root screen's first
     * section.
     */
    public void removeClickOnNavbarLogo() {
        mTitleContainer.setOnClickListener(null);
        // setOnClickListener(null) leaves the view clickable, so the container would still take
        // taps and show a pressed state without this.
        mTitleContainer.setClickable(false);
    }

    /**
     * The toolbar holding the action buttons of the section's navbar elements.
     */
    public GBNavbarToolbar getNavigationToolbar() {
        return mNavigationToolbar;
    }

    /**
     * Adds a button after the left buttons already there.
     */
    public void addLeftButton(CommonNavbarButton button, OnClickListener listener) {
        button.setOnClickListener(listener);
        // LayoutParams here is LinearLayout.LayoutParams, the type the left and right containers
        // expect.
        mLeftContainer.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds any view on the left side; it takes the room it asks for.
     */
    public void addLeftView(View view) {
        mLeftContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds a button after the right buttons already there.
     */
    public void addRightButton(CommonNavbarButton button, OnClickListener listener) {
        button.setOnClickListener(listener);
        mRightContainer.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes everything on the right side: the right buttons and the toolbar's action buttons.
     */
    public void removeRightButtons() {
        mRightContainer.removeAllViews();
        // The toolbar is emptied too, so a caller that re-adds right buttons must also re-add the
        // toolbar's actions.
        mNavigationToolbar.removeAllViews();
    }

    /**
     * Colour drawn over the navbar's background (for example to tint it while a search field has
     * focus); transparent removes it.
     */
    public void setBackgroundOverlayColor(int color) {
        mOverlayDrawable.setColor(color);
    }

    /**
     * A translucent navbar is transparent while the content is at its top and turns opaque as the
     * content scrolls under it; an opaque one always shows its background.
     */
    public void setTranslucent(boolean translucent) {
        mTranslucent = translucent;
        // Resets to the unscrolled look (transparent if translucent, no elevation) until the next
        // notifyScrollChanged, whatever the content's real position.
        applyScrollProgress(0f);
    }

    /**
     * Distance in pixels the content scrolls before the navbar starts to react.
     */
    public void setAnimThreshold(int animThreshold) {
        mAnimThreshold = animThreshold;
    }

    /**
     * Tells the navbar where the content under it is scrolled to. The navbar follows the vertical
     * position only; scrollX is not used.
     */
    public void notifyScrollChanged(int scrollY, int oldScrollY, int scrollX) {
        // The float cast avoids integer division, which would give only 0 or 1. Example: threshold
        // 100, height 168 px, scrollY 184 → (184 − 100) / 168 = 0.5 → alpha 128. Any scrollY below
        // the threshold gives a negative value, clamped to 0. oldScrollY is not used either.
        float progress = (scrollY - mAnimThreshold) / (float) getNavBarHeight();
        applyScrollProgress(Math.max(0f, Math.min(1f, progress)));
    }

    /**
     * @param progress 0 with the content at its top, 1 once it has scrolled a navbar height past
     *                 the threshold
     */
    private void applyScrollProgress(float progress) {
        // An opaque navbar stays at full alpha whatever the progress; only a translucent one fades
        // in.
        mBackgroundDrawable.setAlpha(mTranslucent ? Math.round(progress * 255) : 255);
        // The elevation is all or nothing: any progress above 0 gives the full 4 dp shadow at
        // once.
        setElevation(progress > 0f ? UiUtils.convertDpToPixel(SCROLLED_ELEVATION_DP) : 0f);
    }
}
