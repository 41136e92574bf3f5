package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;

/**
 * Builds the login screens of the commerce user account.
 */
public interface ICommerceUserLoginV2 {

    /**
     * The login fragment of the configured login template.
     *
     * @param iApi              told when the login succeeds
     * @param displayButtonBack whether the fragment shows its own back button
     */
    SimpleNavbarFragment createLoginFragment(String sectionId, UserLoginFragment.GBUserApiLoginListener iApi, boolean displayButtonBack);

    /**
     * The fragment that sets a new password from a reset link.
     */
    SimpleNavbarFragment createForgotPasswordFragment(String forgotPasswordlink, String sectionId);

    /**
     * Opens the forgot-password screen.
     */
    void showForgotPasswordDialog(Context mContext);
}
