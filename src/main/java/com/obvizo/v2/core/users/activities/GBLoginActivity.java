package com.obvizo.v2.core.users.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.core.common.activities.GBBaseActivity;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserLoginV2;

/**
 * Full-screen login of the profile section, built by the commerce module's login factory. It
 * finishes with RESULT_OK once the user is logged in (or skipped the login), with RESULT_CANCELED
 * when the user goes back. Started by {@link #startResetPassword} it shows the factory's screen
 * that sets a new password instead, which closes it once the password is set.
 */
public class GBLoginActivity extends GBBaseActivity implements UserLoginFragment.GBUserApiLoginListener {

    private static final String EXTRA_RESET_USER_ID = "reset_user_id";
    private static final String EXTRA_RESET_TOKEN = "reset_token";

    /**
     * Opens the login; from an activity it is started for a result with this request code.
     */
    public static void startActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, GBLoginActivity.class);
        // Both entry points open the login under the profile section.
        intent.putExtra(EXTRA_SECTION_ID, Settings.getProfileSectionId());
        // A result only comes back to an activity. Other contexts need FLAG_ACTIVITY_NEW_TASK to
        // start an activity at all.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the screen that sets a new password for the user of a password reset mail, the token
     * of the mail letting the reset through.
     */
    public static void startResetPassword(Context context, String userId, String token) {
        Intent intent = new Intent(context, GBLoginActivity.class);
        intent.putExtra(EXTRA_SECTION_ID, Settings.getProfileSectionId());
        intent.putExtra(EXTRA_RESET_USER_ID, userId);
        intent.putExtra(EXTRA_RESET_TOKEN, token);
        // A reset is started without asking for a result, so no caller is told how it ended.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its login fragment back from the fragment manager.
        if (savedInstanceState == null) {
            ICommerceUserLoginV2 loginFactory = GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserLoginV2();
            // The presence of the user id alone picks the reset screen.
            String resetUserId = getIntent().getStringExtra(EXTRA_RESET_USER_ID);
            // The factory's forgot-password screen takes the user id, then the token
            SimpleNavbarFragment loginFragment = resetUserId != null
                    ? loginFactory.createForgotPasswordFragment(resetUserId, getIntent().getStringExtra(EXTRA_RESET_TOKEN))
                    : loginFactory.createLoginFragment(mSectionId, this, true);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, loginFragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login screens may log the user in through another screen (login or sign-up form);
        // coming back logged in ends this one.
        if (GBApiUserManager.instance().isLoggedIn()) {
            loginSuccessful();
        }
    }

    @Override
    public void loginSuccessful() {
        // The result reaches the caller only when startActivity(context, requestCode) was given an
        // activity.
        setResult(RESULT_OK);
        finish();
    }
}
