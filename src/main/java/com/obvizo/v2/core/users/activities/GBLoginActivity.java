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

/**
 * Full-screen login of the profile section, built by the commerce module's login factory. It
 * finishes with RESULT_OK once the user is logged in (or skipped the login), with RESULT_CANCELED
 * when the user goes back.
 */
public class GBLoginActivity extends GBBaseActivity implements UserLoginFragment.GBUserApiLoginListener {

    /**
     * Opens the login; from an activity it is started for a result with this request code.
     */
    public static void startActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, GBLoginActivity.class);
        intent.putExtra(EXTRA_SECTION_ID, Settings.getProfileSectionId());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its login fragment back from the fragment manager.
        if (savedInstanceState == null) {
            SimpleNavbarFragment loginFragment = GBCommerceModuleManager.getInstance().getBridgeImplementation()
                    .getCommerceUserLoginV2().createLoginFragment(mSectionId, this, true);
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
        setResult(RESULT_OK);
        finish();
    }
}
