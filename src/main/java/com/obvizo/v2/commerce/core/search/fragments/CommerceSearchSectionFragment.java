/*
 * Hosts commerce search inside a section screen and adds a child CommerceSearchResultFragment to
 * show the results. The navbar search view and recent-search container come from inherited fields.
 * An optional keyword from the arguments is searched at once, written into the search box and
 * saved as a recent search. Later queries from onSearchPressed go to the same child fragment.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.FragmentTransaction;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;

public class CommerceSearchSectionFragment extends CommerceSearchableSectionFragment
{
    private static final String TAG = CommerceSearchSectionFragment.class.getSimpleName();

    private String keyword;

    private View mFragmentLayout;

    private CommerceSearchResultFragment searchResultFragment;

    public static CommerceSearchSectionFragment newInstance(String sectionId, int index) {
        CommerceSearchSectionFragment f = new CommerceSearchSectionFragment();

        f.createBundle(sectionId, index);
        return f;
    }

    /**
     * Same as the two-argument form, plus a keyword in the bundle that recoverBundle reads back.
     */
    public static CommerceSearchSectionFragment newInstance(String sectionId, int index, String keyword) {
        CommerceSearchSectionFragment f = new CommerceSearchSectionFragment();

        Bundle args = f.createBundle(sectionId, index);
        args.putString("keyword", keyword);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void recoverBundle(Bundle args) {
        super.recoverBundle(args);

        if (args != null) {
            try {
                // Stays null when the arguments hold no keyword; a failed read is only logged.
                keyword = args.getString("keyword");
            } catch (Exception e) {
                GBLog.d(TAG, "Failed to recover bundle");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the view once, and only when a section id is known; otherwise returns the cached
        // layout, which may be null.
        if (mFragmentLayout == null && mSectionId != null) {
            mFragmentLayout = super.onCreateView(inflater, container, savedInstanceState);

            // Custom Layout with Theme
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), bpm.sushibox.R.style.Theme_AppCompat_NoActionBar);
            LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);
            // Inflates the section layout into the base class's content container, themed with
            // AppCompat without an action bar.
            themedInflater.inflate(R.layout.commerce_search_section_layout, getLayoutContent(), true);

            // Reuses a result fragment the child FragmentManager already holds in that container,
            // so no second one is added. Otherwise it creates one with the keyword, which starts
            // its search once its view is created.
            if (getChildFragmentManager().findFragmentById(R.id.linear_layout) instanceof CommerceSearchResultFragment) {
                searchResultFragment = (CommerceSearchResultFragment) getChildFragmentManager().findFragmentById(R.id.linear_layout);
            } else {
                searchResultFragment = CommerceSearchResultFragment.newInstance(mSectionId, keyword);

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(R.id.linear_layout, searchResultFragment);
                ft.commit();
            }

            if (keyword != null)
            {
                mNavbarSearchView.setSearchKeyword(keyword);
                RecentSearchManager.getInstance().putSearch(mSectionId,keyword);
            }
        }

        return mFragmentLayout;
    }

    @Override
    public void onSearchPressed(String query) {
        // Relies on onCreateView having set searchResultFragment; the query replaces the child's
        // current keyword.
        searchResultFragment.doSearchKeyword(query);

        // Hide recentsearch / suggestions
        mRecentSearchContainerView.setVisibility(View.GONE);
    }
}
