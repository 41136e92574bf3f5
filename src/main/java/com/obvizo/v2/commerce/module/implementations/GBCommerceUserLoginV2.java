/*
 * Supplies the commerce login screens. createLoginFragment reads the app-wide login template from
 * Settings and builds the short, social or long login fragment for the section, passing through
 * the API listener and back-button flag. The other two methods delegate to the change-password
 * fragment and the forgot-password activity.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.content.Context;

import com.obvizo.v2.commerce.core.users.login.activities.LoginForgotPasswordV2Activity;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2ChangePasswordFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2LongFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2ShortFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2SocialFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserLoginV2;

public class GBCommerceUserLoginV2 implements ICommerceUserLoginV2 {

    private static final String TAG = GBCommerceUserLoginV2.class.getSimpleName();


    @Override
    public SimpleNavbarFragment createLoginFragment(String sectionId, UserLoginFragment.GBUserApiLoginListener iApi, boolean displayButtonBack) {
        UserLoginFragment fragment = null;
        SettingsConstants.LoginTemplate loginTemplate = Settings.getGbsettingsLoginTemplate();
        // Because toString() is called here, a null template throws before the switch is reached.
        GBLog.i(TAG, "TemplateType "+ loginTemplate.toString()+" sectionId "+sectionId);
        // Case order does not matter: SHORT and SOCIAL match their labels even though default
        // comes first, and every other template value gets the long form.
        switch (loginTemplate) {
            default:
                fragment = UserLoginV2LongFragment.newInstance(sectionId, iApi, displayButtonBack);
                break;
            case SHORT:
                fragment = UserLoginV2ShortFragment.newInstance(sectionId, iApi , displayButtonBack);
                break;
            case SOCIAL:
                fragment =  UserLoginV2SocialFragment.newInstance(sectionId, iApi, displayButtonBack);
                break;
        }
        return fragment;
    }

    @Override
    public SimpleNavbarFragment createForgotPasswordFragment(String forgotPasswordlink, String sectionId) {
        return UserLoginV2ChangePasswordFragment.newInstance(forgotPasswordlink,sectionId);
    }

    @Override
    public void showForgotPasswordDialog(Context mContext) {
        // Starts the forgot-password flow as an activity from the given context and returns
        // nothing to the caller.
        LoginForgotPasswordV2Activity.startActivity(mContext);
    }

}
