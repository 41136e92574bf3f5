package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUserLoginV2;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

/**
 * Home of the profile section. A logged-out user gets the login screen of the configured login
 * template; a logged-in user gets his name and the links to his orders, infos, addresses, cards
 * and notifications, and a logout link. The screen switches between the two each time the user
 * logs in or out.
 */
public class ProfileListCustomerFragment extends SimpleNavbarFragment implements UserLoginFragment.GBUserApiLoginListener {

    /**
     * Lets refreshUI find the login child again, including one the child fragment manager restored
     * after recreation, so it is never added twice.
     */
    private static final String LOGIN_FRAGMENT_TAG = "profileLogin";

    private View mFragmentLayout;
    private ViewGroup mLoginContainer;
    private ObservableScrollView mScrollView;
    private GBTextView mNameTextView;
    private ViewGroup mButtonsContainer;

    public static ProfileListCustomerFragment newInstance(String sectionId) {
        ProfileListCustomerFragment fragment = new ProfileListCustomerFragment();
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and kept, so the observer below is registered once.
        if (mFragmentLayout == null) {
            mFragmentLayout = super.onCreateView(inflater, container, savedInstanceState);
            inflater.inflate(R.layout.shop_profile_list_fragment, getContentView(), true);

            mLoginContainer = mFragmentLayout.findViewById(R.id.profile_login_container);
            mScrollView = mFragmentLayout.findViewById(R.id.profile_scroll_view);
            mNameTextView = mFragmentLayout.findViewById(R.id.profile_name);
            mButtonsContainer = mFragmentLayout.findViewById(R.id.profile_buttons_container);

            // Both screens start below the navbar, which is drawn over the content.
            mLoginContainer.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
            mScrollView.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
            // Rows can scroll up under the navbar instead of being clipped at the top padding.
            mScrollView.setClipToPadding(false);
            attachNavbarToScroll(mScrollView);
            mScrollView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
            mNameTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

            // Runs only while the layout is first built, so the rows are never added twice.
            buildLinks();

            // Bound to the fragment's lifecycle rather than the view's, because the layout
            // outlives view recreation. LiveData also sends its current value once active, which
            // refreshes the screen again.
            GBApiUserManager.instance().getUserStateLiveData().observe(this, new Observer<GBApiUserManager.UserState>() {
                @Override
                public void onChanged(GBApiUserManager.UserState userState) {
                    refreshUI();
                }
            });
        }
        // Also runs when the kept layout is returned again, so the screen matches the current
        // login state.
        refreshUI();
        return mFragmentLayout;
    }

    /**
     * The customer may have changed his name on a profile screen opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    private void buildLinks() {
        addLink(Languages.getProfileMyOrders(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCustomerActivity.startActivity(v.getContext(), ProfileCustomerActivity.ProfileScreenType.ORDERS, mSectionId);
            }
        });
        addLink(Languages.getProfileMyInfo(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCustomerActivity.startActivity(v.getContext(), ProfileCustomerActivity.ProfileScreenType.INFOS, mSectionId);
            }
        });
        addLink(Languages.getProfileMyAddresses(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCustomerActivity.startActivity(v.getContext(), ProfileCustomerActivity.ProfileScreenType.ADDRESSES, mSectionId);
            }
        });
        addLink(Languages.getProfileMyCards(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCustomerActivity.startActivity(v.getContext(), ProfileCustomerActivity.ProfileScreenType.MYCARDS, mSectionId);
            }
        });
        // The notification list has its own activity, like the other MYPUSHS links.
        addLink(Languages.getProfileMyPushs(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileCustomerPushActivity.startActivity(v.getContext(), mSectionId, false);
            }
        });
        addLink(Languages.getProfileLogout(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Adds a row to the links, in call order.
     */
    private void addLink(String title, View.OnClickListener onClickListener) {
        // Inflated with the container as parent so the row gets its layout params, but not
        // attached: addView attaches it below.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.shop_profile_list_item, mButtonsContainer, false);
        GBTextView titleView = row.findViewById(R.id.tv_title);
        GBSettingsFont font = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        titleView.setGBSettingsFont(font);
        titleView.setText(title);
        row.findViewById(R.id.divider_bottom).setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        row.setOnClickListener(onClickListener);
        mButtonsContainer.addView(row);
    }

    /**
     * Told when the logout request ends. The user is logged out on the device whatever the server
     * answers, so both outcomes end the session. Kept here: the request holds it weakly.
     */
    private final GBApiUserManager.GBApiUserListener mLogoutListener = new GBApiUserManager.GBApiUserListener() {
        @Override
        public void onRequestSuccess() {
            onLoggedOut();
        }

        @Override
        public void onRequestFailed(String error) {
            // The request can end after the fragment has left its activity. The toast is skipped
            // then, but the session still ends.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
            onLoggedOut();
        }
    };

    /**
     * Logs out on the server; the user state change then brings the login screen back.
     */
    private void logout() {
        GBApiUserManager.instance().doLogout(getContext(), mLogoutListener);
    }

    /**
     * The commerce module drops what it held for the user (its repository and forms are rebuilt)
     * and the app starts again from its root, so that no open screen keeps the user's data or
     * the module's former repository.
     */
    private void onLoggedOut() {
        // refreshUI returns at once when the fragment is no longer added. The module is reset even
        // without an activity; only the navigation to the root needs one.
        refreshUI();
        GBCommerceModuleManager.getInstance().getBridgeImplementation().resetCommerceModule();
        if (getActivity() != null) {
            GBLinksManager.instance().navigateToRoot(getActivity());
        }
    }

    /**
     * Shows the links for a logged-in user and the login screen otherwise.
     */
    private void refreshUI() {
        // Runs from the user state observer, loginSuccessful, onResume and the logout listener, so
        // it must be repeatable. It adds the login child only when the tag is absent and removes
        // it only when present. It stops when the layout is not built or the fragment is detached,
        // because the child fragment manager is unusable then.
        if (mFragmentLayout == null || !isAdded()) {
            return;
        }
        Fragment loginFragment = getChildFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG);

        if (GBApiUserManager.instance().isLoggedIn()) {
            mLoginContainer.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            if (loginFragment != null) {
                // commitAllowingStateLoss because the state change can arrive after the state was
                // saved, for example when the logout request ends in the background. A plain
                // commit would throw then. A lost transaction is redone by the next refreshUI.
                getChildFragmentManager().beginTransaction().remove(loginFragment).commitAllowingStateLoss();
            }
            mNameTextView.setText(getCustomerName());
        } else {
            mScrollView.setVisibility(View.GONE);
            mLoginContainer.setVisibility(View.VISIBLE);
            if (loginFragment == null) {
                // The login screen has no navbar of its own here: this section's navbar stays.
                SimpleNavbarFragment fragment = new GBCommerceUserLoginV2().createLoginFragment(mSectionId, this, false);
                getChildFragmentManager().beginTransaction().replace(R.id.profile_login_container, fragment, LOGIN_FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The customer's first and last name, or his e-mail when he has no name.
     */
    private String getCustomerName() {
        GBCustomer customer = GBAppUser.instance().getCustomer();
        if (customer != null) {
            // A missing part becomes "". With only the first name set, the trim drops the trailing
            // space. With neither set, " " trims to "", which falls back to the e-mail.
            String name = ((customer.getFirstName() != null ? customer.getFirstName() : "") + " "
                    + (customer.getLastName() != null ? customer.getLastName() : "")).trim();
            if (Utils.isStringValid(name)) {
                return name;
            }
        }
        return GBAppUser.instance().getEmail();
    }

    @Override
    public void loginSuccessful() {
        // The user state observer may refresh as well; refreshUI is built to run twice.
        refreshUI();
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // The navbar stays opaque, since both the login screen and the list are padded below it.
        return true;
    }
}
