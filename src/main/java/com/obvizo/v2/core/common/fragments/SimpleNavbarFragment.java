package com.obvizo.v2.core.common.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the section screens: a navbar drawn over the top of a content container that subclasses
 * inflate into (their content starts a navbar height lower, see
 * {@link CommonNavbar#getNavBarHeight()}). The navbar shows the section title, the section's
 * action buttons and, on the left, a back button (shown by default for the sections that are not
 * in the root menu) and a menu button (hidden by default) that opens the hosting activity's
 * options menu.
 *
 * Arguments: "sectionId" (String), "itemId" (int, optional); see {@link #createBundle(String, int)}.
 */
public class SimpleNavbarFragment extends Fragment {

    public static final String EXTRA_SECTION_ID = "sectionId";
    public static final String EXTRA_ITEM_ID = "itemId";

    protected String mSectionId;

    /**
     * The fragment's root view: the content container with the navbar over it.
     */
    protected View mRootView;

    protected CommonNavbar mNavbar;

    /**
     * Whether the section shows local categories. The catalog lists turn it off before building
     * their view; this base screen shows no categories, so nothing here reads it.
     */
    protected boolean mLocalCategoryEnabled = false;

    private ViewGroup mContentView;

    private Boolean mShowBackButton;
    private Boolean mShowMenuButton;
    private CommonNavbarButton mBackButton;
    private CommonNavbarButton mMenuButton;

    /**
     * Puts the section id and the item id in a new arguments bundle, sets it as this fragment's
     * arguments and returns it, so callers can add their own values.
     */
    public Bundle createBundle(String sectionId, int itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SECTION_ID, sectionId);
        bundle.putInt(EXTRA_ITEM_ID, itemId);
        // Fragment arguments cannot be replaced once the fragment's state is saved, so call this
        // before the fragment is added.
        setArguments(bundle);
        return bundle;
    }

    /**
     * Reads the fragment's values from its arguments (called from onCreate). Subclasses that add
     * arguments override this and call super.
     */
    protected void recoverBundle(Bundle bundle) {
        if (bundle != null) {
            // Only the section id is read here; subclasses that use the item id read it in their
            // override.
            mSectionId = bundle.getString(EXTRA_SECTION_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mSectionId is known when the navbar is built.
        recoverBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());

        mContentView = new FrameLayout(inflater.getContext());
        // Added before the navbar, so the navbar is drawn over the content. The content fills the
        // whole root, so subclasses must leave the navbar height free at the top.
        root.addView(mContentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mNavbar = new CommonNavbar(inflater.getContext(), mSectionId);
        // Only an expanded navbar of a section with the translucent effect (1) lets the content
        // show through.
        mNavbar.setTranslucent(!isNavbarCollapsed() && NavbarSettings.getGbsettingsSectionsNavbarEffect(mSectionId) == 1);
        mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId),
                NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == SettingsConstants.HorizontalAlign.CENTER);
        // The navbar height is read once here; the slot keeps that height.
        root.addView(mNavbar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mNavbar.getNavBarHeight(), Gravity.TOP));

        // Both buttons go on the left, back first and menu second.
        mBackButton = CommonNavbarButton.createBackButton(inflater.getContext(), mSectionId);
        mNavbar.addLeftButton(mBackButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });
        mMenuButton = CommonNavbarButton.createMenuButton(inflater.getContext(), mSectionId);
        // The menu of the sections is the hosting activity's options menu.
        mNavbar.addLeftButton(mMenuButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().openOptionsMenu();
            }
        });
        // Applies any showBackButton or showMenuButton choice made before the view existed.
        refreshNavigationButtons();

        // Clears the toolbar first, so a rebuild does not duplicate buttons.
        mNavbar.getNavigationToolbar().createActionButtons();

        mRootView = root;
        return root;
    }

    /**
     * The container the subclasses inflate their content into.
     */
    public ViewGroup getContentView() {
        return mContentView;
    }

    /**
     * Shows or hides the back button, now or once the navbar is built. By default it is shown for
     * sections that are not in the root menu.
     */
    public void showBackButton(boolean show) {
        mShowBackButton = show;
        refreshNavigationButtons();
    }

    /**
     * Shows or hides the menu button, now or once the navbar is built. It is hidden by default, as
     * the root screen lists its sections itself.
     */
    public void showMenuButton(boolean show) {
        mShowMenuButton = show;
        refreshNavigationButtons();
    }

    private void refreshNavigationButtons() {
        // Before onCreateView there are no buttons; the stored choice is applied when the view is
        // built.
        if (mNavbar == null) {
            return;
        }
        boolean onRoot = Settings.isSectionOnRoot(mSectionId);
        // A null choice means no explicit call was made, so the per-section default applies.
        boolean showBack = mShowBackButton != null ? mShowBackButton : !onRoot;
        boolean showMenu = mShowMenuButton != null && mShowMenuButton;
        mBackButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
        mMenuButton.setVisibility(showMenu ? View.VISIBLE : View.GONE);
    }

    /**
     * Makes the navbar follow the scroll of a list.
     */
    protected void attachNavbarToScroll(RecyclerView recyclerView) {
        // Call only after onCreateView, while mNavbar is set. The helper is not kept; the scroll
        // listener it registers holds the navbar.
        new NavbarScrollHelper.Builder(mNavbar)
                .setRecycler(recyclerView)
                .setAnimThreshold(getTemplateNavbarAnimationThreshold())
                .build();
    }

    /**
     * Makes the navbar follow the scroll of a scroll view.
     */
    protected void attachNavbarToScroll(ObservableScrollView scrollView) {
        new NavbarScrollHelper.Builder(mNavbar)
                .setScrollView(scrollView)
                .setAnimThreshold(getTemplateNavbarAnimationThreshold())
                .build();
    }

    /**
     * Distance in pixels the content of the section scrolls before its navbar reacts: one
     * collapsed navbar height.
     */
    protected int getTemplateNavbarAnimationThreshold() {
        // For example, with a collapsed navbar 56 pixels high, the content scrolls 56 pixels
        // before the navbar reacts.
        return NavbarUtils.getCollapsedNavbarHeight(mSectionId);
    }

    /**
     * True when the navbar stays collapsed and opaque; false (the default) lets a section with the
     * translucent navbar effect show its content through the navbar until it is scrolled.
     */
    protected boolean isNavbarCollapsed() {
        // Subclasses override this to keep the navbar opaque. It is read once, when the view is
        // built.
        return false;
    }
}
