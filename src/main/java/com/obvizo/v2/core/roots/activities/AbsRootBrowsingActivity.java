/*
 * Builds a screen with a section container that takes the spare height above a horizontally
 * scrolling bar of tappable titles, one for each root section in Settings order. openSection asks
 * the subclass for a fragment, swaps it into the container and restyles the bar. mCurrentSectionId
 * is the state shared by the bar styling, the saved instance state and the getters.
 * openInitialSection uses mNavigationBar, so it must run after onCreate has built the bar.
 */
package com.obvizo.v2.core.roots.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.activities.GBBaseActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

import bpm.sushibox.R;

/**
 * Root of the app's browsing: shows one section at a time above a bar that lists the sections of the
 * root (its navigation elements). Choosing a title in the bar shows that section; an intent with a
 * "sectionId" extra shows the section it names, on the root or not.
 */
public abstract class AbsRootBrowsingActivity extends GBBaseActivity {

    private static final String TAG = "AbsRootBrowsingActivity";
    private static final String STATE_CURRENT_SECTION = "currentSectionId";

    private static final int COLOR_BAR_BACKGROUND = Color.parseColor("#F2F2F2");
    private static final int COLOR_TAB_TEXT = Color.parseColor("#555555");
    private static final int COLOR_TAB_SELECTED_TEXT = Color.parseColor("#111111");
    private static final int COLOR_TAB_SELECTED_BACKGROUND = Color.parseColor("#D6D6D6");

    /**
     * Root section ids in Settings order, so index i matches bar child i; openFirstSection takes
     * element 0.
     */
    private final List<String> mRootSectionIds = new ArrayList<>();
    private LinearLayout mNavigationBar;
    /**
     * Stays null until a section opens; a section with no fragment leaves the previous value.
     */
    private String mCurrentSectionId;

    /**
     * Builds the screen of a section, or returns null when the app has nothing to show for it.
     */
    protected abstract Fragment createSectionFragment(String sectionId);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.root_section_container);
        // A height of 0 with weight 1 lets the container fill whatever height the bar leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        HorizontalScrollView barScroll = new HorizontalScrollView(this);
        barScroll.setBackgroundColor(COLOR_BAR_BACKGROUND);
        mNavigationBar = new LinearLayout(this);
        mNavigationBar.setId(R.id.root_navigation_bar);
        mNavigationBar.setOrientation(LinearLayout.HORIZONTAL);
        barScroll.addView(mNavigationBar);
        root.addView(barScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        for (String sectionId : Settings.getSectionIds()) {
            // Sections not on the root get no title, but openSection still shows them; then no
            // title is highlighted.
            if (Settings.isSectionOnRoot(sectionId)) {
                mRootSectionIds.add(sectionId);
                mNavigationBar.addView(createNavigationElement(sectionId));
            }
        }
    }

    /**
     * Opens the section asked for, once the subclass has set up what the sections need.
     */
    protected void openInitialSection(Bundle savedInstanceState) {
        // The saved id is null when no section ever opened, for example when every
        // createSectionFragment returned null; the intent or first-section branches then run
        // instead.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CURRENT_SECTION) != null) {
            // The fragment manager restores the section's fragment itself.
            mCurrentSectionId = savedInstanceState.getString(STATE_CURRENT_SECTION);
            // Only the bar is restyled, because openSection would build a new fragment and drop
            // the state of the restored one.
            refreshNavigationBar();
        } else if (mSectionId != null) {
            openSection(mSectionId);
        } else {
            openFirstSection();
        }
    }

    private View createNavigationElement(final String sectionId) {
        TextView element = new TextView(this);
        element.setText(Settings.getGbsettingsSectionsTitle(sectionId));
        element.setTag(sectionId);
        element.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels; a density of 2.0 gives 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        element.setPadding(padding, padding, padding, padding);
        element.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSection(sectionId);
            }
        });
        return element;
    }

    private void refreshNavigationBar() {
        for (int i = 0; i < mNavigationBar.getChildCount(); i++) {
            TextView element = (TextView) mNavigationBar.getChildAt(i);
            // The tag holds the section id, and comparing the tag rather than the current id means
            // a null current id selects nothing.
            boolean selected = element.getTag().equals(mCurrentSectionId);
            element.setSelected(selected);
            element.setTextColor(selected ? COLOR_TAB_SELECTED_TEXT : COLOR_TAB_TEXT);
            element.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            element.setBackgroundColor(selected ? COLOR_TAB_SELECTED_BACKGROUND : Color.TRANSPARENT);
        }
    }

    public String getCurrentSectionId() {
        return mCurrentSectionId;
    }

    public List<String> getRootSectionIds() {
        return mRootSectionIds;
    }

    public void openFirstSection() {
        if (!mRootSectionIds.isEmpty()) {
            openSection(mRootSectionIds.get(0));
        }
    }

    /**
     * Shows the given section in place of the current one.
     */
    public void openSection(String sectionId) {
        Fragment fragment = createSectionFragment(sectionId);
        if (fragment == null) {
            GBLog.w(TAG, "No screen for section " + sectionId);
            // The current id and the bar keep their old values, so a section without a screen
            // never shows as selected.
            return;
        }
        mCurrentSectionId = sectionId;
        // The tag lets findFragmentByTag find the section's fragment. commitAllowingStateLoss lets
        // clicks or onNewIntent after the state was saved go through without an exception, though
        // such a change can be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_section_container, fragment, sectionId)
                .commitAllowingStateLoss();
        refreshNavigationBar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that first started the
        // activity.
        setIntent(intent);
        String sectionId = intent.getStringExtra(EXTRA_SECTION_ID);
        if (sectionId != null) {
            openSection(sectionId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when no section has opened yet.
        outState.putString(STATE_CURRENT_SECTION, mCurrentSectionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the decrement in onStop, so the counter rises by one for each started
        // activity.
        GBApplication.incrementCounter();
    }

    @Override
    protected void onStop() {
        GBApplication.decrementCounter();
        super.onStop();
    }
}
