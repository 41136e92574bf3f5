package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bpm.sushibox.R;

import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * Base of the activities that show a navbar: the navbar is drawn over the top of {@link #mContent},
 * the container subclasses inflate their screen into (their content starts a navbar height lower,
 * see {@link CommonNavbar#getNavBarHeight()}).
 */
public abstract class GBNavbarActivity extends GBBaseActivity implements IAccessibilityInterface {

    /**
     * The container of the screen's content; it has a fixed id, so fragments added to it are
     * restored into it.
     */
    protected ViewGroup mContent;

    protected CommonNavbar mNavBar;

    /**
     * Whether the navbar shows its toolbar of action buttons. Read while the navbar is built in
     * onCreate, so subclasses set it before calling super.onCreate.
     */
    protected boolean showNavigationToolBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);

        mContent = new FrameLayout(this);
        mContent.setId(R.id.navbar_activity_content);
        // Added before the navbar: a FrameLayout draws its children in order, so the navbar is
        // drawn over the content.
        root.addView(mContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // mSectionId is set by GBBaseActivity.onCreate, so this must come after super.onCreate.
        mNavBar = new CommonNavbar(this, mSectionId);
        // Only an expanded navbar of a section with the translucent effect (1) lets the content
        // show through.
        mNavBar.setTranslucent(!isNavbarCollapsed() && NavbarSettings.getGbsettingsSectionsNavbarEffect(mSectionId) == 1);
        mNavBar.getNavigationToolbar().setVisibility(showNavigationToolBar ? View.VISIBLE : View.GONE);
        // The navbar's height is fixed to getNavBarHeight(), the same value the content is padded
        // by.
        root.addView(mNavBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mNavBar.getNavBarHeight(), Gravity.TOP));

        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The window title is what accessibility services announce for the screen.
        setTitle(getScreenTitleForAccessibility());
    }

    /**
     * True when the navbar stays collapsed and opaque; false lets a section with the translucent
     * navbar effect show its content through the navbar until it is scrolled.
     */
    protected abstract boolean isNavbarCollapsed();

    public CommonNavbar getNavbarView() {
        return mNavBar;
    }

    /**
     * The navbar's title; subclasses with a more telling title override this.
     */
    @Override
    public String getScreenTitleForAccessibility() {
        // The title must be set by the time onResume runs; subclasses set it in their onCreate.
        return mNavBar.getTitle().getText().toString();
    }
}
