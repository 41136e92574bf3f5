/*
 * Builds the base screen for a searchable commerce section by wrapping the superclass navbar
 * layout, inflating the search base layout into its content view and replacing the navbar title
 * with a search field. The recent-search list is styled from the section's design settings, shown
 * while the search field is focused or the keyboard is open, and hidden otherwise, with the navbar
 * overlay tint switching to match. Keyboard visibility is inferred from a global layout listener
 * on the activity content view, which is registered during view creation and removed in onDestroy.
 * Touching any view other than an EditText hides the keyboard and takes focus off the search
 * field. The layout is built only once and the same view is returned on later onCreateView calls.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import bpm.sushibox.R;

import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.commerce.core.search.views.CommerceNavbarSearchView;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchContainerView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

public abstract class CommerceSearchableSectionFragment extends SimpleNavbarFragment implements CommerceNavbarSearchView.OnSearchListener, CommerceRecentSearchContainerView.OnRecentSearchSelectedListener {
        
    /**
     * Cached root view; keeping it across onCreateView calls keeps the listeners, navbar changes
     * and search view from being added a second time.
     */
    private View mFragmentLayout;
    private ViewGroup mLayoutContent;
        
    private int mNavbarBackgroundColorOnFocus;
    private int mNavbarBackgroundColorOffFocus;
    
    /**
     * Last keyboard state seen by the layout listener, so onKeyboardVisibilityChanged runs only
     * when the state flips.
     */
    private boolean isKeyboardOpen = false;
    private View mActivityRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardLayoutListener;
    protected CommerceNavbarSearchView mNavbarSearchView;
    protected CommerceRecentSearchContainerView mRecentSearchContainerView;
    
    /**
     * When true, the next keyboard opening does not show the recent-search list; any keyboard
     * close or touch outside resets it to false.
     */
    public boolean isOpenWithKeyword = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mFragmentLayout == null) {
			// Inflates with an AppCompat no-action-bar theme so the search layout gets AppCompat
			// styling whatever the activity theme is.
			LayoutInflater new_inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_NoActionBar));
			mFragmentLayout = super.onCreateView(new_inflater, container, savedInstanceState);
			new_inflater.inflate(bpm.sushibox.GBCommerceModule.R.layout.commerce_searchable_section_base_layout, getContentView(), true);
			// Top padding equal to the navbar height keeps the content from starting underneath
			// the navbar.
			getContentView().setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
			
			mLayoutContent = (ViewGroup) mFragmentLayout.findViewById(bpm.sushibox.GBCommerceModule.R.id.layout_content);
			mRecentSearchContainerView = (CommerceRecentSearchContainerView) mFragmentLayout.findViewById(bpm.sushibox.GBCommerceModule.R.id.recent_search_container);
			
            CommerceRecentSearchContainerView.UIParams recentSearchUIParams = new CommerceRecentSearchContainerView.UIParams();
            recentSearchUIParams.titleColor = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH).getColor();
            recentSearchUIParams.listBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            recentSearchUIParams.listBackgroundColorOpacity = DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            recentSearchUIParams.separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            // Check if we need to display a gradient behind the content
            if(recentSearchUIParams.listBackgroundColor == 0){
                // With no list colour set, the list falls back to the section gradient over the
                // global background colour at full opacity.
                recentSearchUIParams.backgroundGradient = Settings.getGbsettingsSectionsBackgroundcolorgradient(mSectionId);
                recentSearchUIParams.listBackgroundColor = Settings.getGbsettingsBackgroundcolor();
                recentSearchUIParams.listBackgroundColorOpacity = 1F;
            }
            recentSearchUIParams.searchCellUIParams = new CommerceRecentSearchCellView.SearchCellUIParams();
            recentSearchUIParams.searchCellUIParams.mTitlefont = DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            recentSearchUIParams.searchCellUIParams.mTitlefont.setSize(0);
            recentSearchUIParams.searchCellUIParams.mDividerColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            recentSearchUIParams.searchCellUIParams.mBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            
            mRecentSearchContainerView.initUI(mSectionId, recentSearchUIParams);
            
            mRecentSearchContainerView.setOnRecentSearchSelectedListener(this);
            
            //kill common navbar elements
            mNavbar.removeRightButtons();
            mNavbar.getTitle().setVisibility(View.GONE);
            mNavbar.getTitleImage().setVisibility(View.GONE);
            
            // The back button replaces the menu button only when the fragment is hosted by
            // CommerceSearchActivity.
            if(getActivity() != null && getActivity() instanceof CommerceSearchActivity){
                showBackButton(true);
                showMenuButton(false);
            }
            
            // setup search fields
            int searchBGColor = 0;
            // Picks black when the navbar colour's int value is below that of #666666 and white
            // otherwise; that colour is then applied at 18% opacity while searching and 10%
            // otherwise.
            if (NavbarSettings.getGbsettingsNavbarBackgroundcolor() < Color.parseColor("#666666")) {
                searchBGColor = Color.BLACK;
            }
            else {
                searchBGColor = Color.WHITE;
            }
            mNavbarBackgroundColorOnFocus = UiUtils.addOpacity(searchBGColor, 0.18f);
            mNavbarBackgroundColorOffFocus = UiUtils.addOpacity(searchBGColor, 0.1f);
            
            // Needs getActivity() to be non-null here, because the listener looks up the activity
            // window.
            setListenerKeyboardVisibility();
            setupUITouches(mFragmentLayout);

            mNavbarSearchView = new CommerceNavbarSearchView(getContext());
            mNavbarSearchView.initUI(mSectionId, this);
            mNavbar.addLeftView(mNavbarSearchView);
            // The cast requires addLeftView to give the search view LinearLayout parameters, or a
            // ClassCastException is thrown.
            LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams) mNavbarSearchView.getLayoutParams();
            layout_params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            mNavbarSearchView.setLayoutParams(layout_params);
		} 
		
		return mFragmentLayout;	
	}
	
	/**
	 * Walks the view tree recursively and gives every non-EditText view a touch handler that
	 * dismisses the keyboard; EditTexts are skipped so tapping them still opens typing. The
	 * handler returns false, so each view's own touch handling still runs afterwards.
	 */
	public void setupUITouches(View view) {
	    if(!(view instanceof EditText)) {
	        view.setFocusable(true);
	        view.setFocusableInTouchMode(true);
	        view.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                UiUtils.hideSoftKeyboard(getActivity());
	                // Called directly because hiding the keyboard here should close the list at
	                // once, without waiting for the layout listener.
	                onKeyboardVisibilityChanged(false);
	                v.requestFocus();
	                return false;
	            }
	        });
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUITouches(innerView);
	        }
	    }
	}
	
	@Override
	public void onSearchFocusChanged(boolean focused) {
        if (focused) {
            mRecentSearchContainerView.setVisibility(View.VISIBLE);
            mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOnFocus);
        } else {
            mRecentSearchContainerView.setVisibility(View.GONE);
            mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOffFocus);
        }
	}
	
    private void onKeyboardVisibilityChanged(boolean opened) {
        // An opening keyboard shows the list unless a keyword opened the screen; every other case
        // hides it, clears search focus and consumes the keyword flag.
        if (opened && !isOpenWithKeyword) {
            mRecentSearchContainerView.setVisibility(View.VISIBLE);
            mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOnFocus);
        } else {
            mRecentSearchContainerView.setVisibility(View.GONE);
            mNavbar.setBackgroundOverlayColor(mNavbarBackgroundColorOffFocus);
            mNavbarSearchView.getEditText().clearFocus();
            mNavbarSearchView.clearFocus();
            isOpenWithKeyword = false;
        }
    }
	
    @Override
    public void onRecentSearchClick(String term){
    	mNavbarSearchView.setSearchKeyword(term);
    	mRecentSearchContainerView.setVisibility(View.GONE);
    	mNavbarSearchView.executeSearch();
    }
	
	private void setListenerKeyboardVisibility() {
        // ContentView is the root view of the layout of this activity/fragment
        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        mActivityRootView = activityRootView;
        mKeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Root view height minus content height grows when the window shrinks, for example
                // 2000 minus 1200 gives 800, which passes the 100 pixel test and counts as
                // keyboard open.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    if(!isKeyboardOpen) {
                        onKeyboardVisibilityChanged(true);
                    }
                    isKeyboardOpen = true;
                } else {
                    if(isKeyboardOpen) {
                        onKeyboardVisibilityChanged(false);
                    }
                    isKeyboardOpen = false;
                }

            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardLayoutListener);
    }
	
	@Override
	public void onDestroy() {
		// Removing the listener keeps the activity's view tree from holding this fragment after it
		// is destroyed.
		if (mKeyboardLayoutListener != null && mActivityRootView != null) {
			mActivityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardLayoutListener);
			mKeyboardLayoutListener = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Container for subclass content below the navbar; it is null until onCreateView has run.
	 */
	public ViewGroup getLayoutContent(){
		return mLayoutContent;
	}
    
    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }
}
