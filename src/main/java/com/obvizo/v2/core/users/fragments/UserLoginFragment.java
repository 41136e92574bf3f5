package com.obvizo.v2.core.users.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import bpm.sushibox.R;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the login screens. It puts a full-screen background image (id main_background, filled by
 * the subclasses) under the navbar screen, logs the user in with an email and a password and tells
 * {@link #mGBUserApiLoginListener} when the user is logged in (or skipped the login).
 */
public abstract class UserLoginFragment extends SimpleNavbarFragment {

    /**
     * Told when the login screen is done: the user logged in, or skipped the login.
     */
    public interface GBUserApiLoginListener {
        void loginSuccessful();
    }

    /**
     * Set by the creator of the fragment; it is not kept when the system recreates the fragment.
     */
    protected GBUserApiLoginListener mGBUserApiLoginListener;

    /**
     * Whether the navbar (with the section title and a back button) is shown over the login
     * screen.
     */
    protected boolean mShowFragmentNavbar = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to ViewGroup and the background gets FrameLayout params, so the
        // parent's root view must accept them.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Index 0 puts the background under every view already in the root.
        ImageView background = new ImageView(inflater.getContext());
        // The subclasses find the background by this id to fill it.
        background.setId(R.id.main_background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup) root).addView(background, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Read only here, so subclasses must set it before the view is created.
        if (mShowFragmentNavbar) {
            showMenuButton(false);
            showBackButton(true);
        }
        return root;
    }

    /**
     * Whether the user may skip the login guarding a section of this type: the profile section
     * has nothing to show without a logged-in user, any other section can be used without one.
     */
    protected boolean showSkipButton(SettingsConstants.ModuleType sectionType) {
        return sectionType != SettingsConstants.ModuleType.PROFILE_COMMERCE;
    }

    /**
     * Told when the login request ends; kept here, as the request holds it weakly.
     */
    private final GBApiUserManager.GBApiUserListener mLoginRequestListener = new GBApiUserManager.GBApiUserListener() {
        @Override
        public void onRequestSuccess() {
            // Null when the fragment was recreated by the system: the success then reaches no one.
            if (mGBUserApiLoginListener != null) {
                mGBUserApiLoginListener.loginSuccessful();
            }
        }

        @Override
        public void onRequestFailed(String message) {
            // The request may end after the fragment is detached; the toast is skipped then.
            if (getContext() != null) {
                Toast.makeText(getContext(), Utils.isStringValid(message) ? message : Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Logs the user in; on success the listener is told, on failure the error is shown.
     */
    protected void doLogin(String login, String password) {
        GBApiUserManager.instance().doInternLogin(getContext(), login, password, mLoginRequestListener);
    }
}
