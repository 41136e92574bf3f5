/*
 * Host activity for the login or signup flow. startActivity passes an isSignup extra and slides
 * the screen up from the bottom when the caller is an Activity. onCreate tints the close cross,
 * sets the background, reads the flag and adds LoginOrSignupV2Fragment unless the container
 * already holds a fragment. onStart and onStop keep the application-wide visible-activity counter
 * in step and start or stop stats tracking. As a GBApiUserListener, a successful request finishes
 * the activity.
 */
package com.obvizo.v2.commerce.core.users.login.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import bpm.sushibox.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.login.fragment.LoginOrSignupV2Fragment;
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class LoginOrSignupV2Activity extends FragmentActivity implements GBApiUserManager.GBApiUserListener, IAccessibilityInterface {
    private boolean mIsSignup = false;

    /**
     * The transition override applies only when context is an Activity; any other context just
     * starts the screen.
     */
    public static void startActivity(Context context, boolean isSignup) {
        Intent i = new Intent(context, LoginOrSignupV2Activity.class);
        i.putExtra("isSignup", isSignup);
        context.startActivity(i);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
        }
    }

    /**
     * Overriding after super.finish replaces the default exit with a slide back down.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bpm.sushibox.GBCommerceModule.R.layout.login_or_signup_v2_activity);

        String id = Settings.getProfileSectionId();
        ImageView cross = (ImageView) findViewById(bpm.sushibox.GBCommerceModule.R.id.login_cross);
        // MULTIPLY tints the cross icon with the login title font color.
        cross.setColorFilter(Settings.getGbsettingsLoginTitlefontColor(), PorterDuff.Mode.MULTIPLY);
        cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });


        ImageView background = (ImageView) findViewById(bpm.sushibox.GBCommerceModule.R.id.login_background);
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();

        // A background setting of 0 is treated as unset and replaced by white.
        if (backgroundColor == 0)
            backgroundColor = Color.WHITE;

        background.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        background.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor));

        //##Read the intent extra
        mIsSignup = getIntent().getBooleanExtra("isSignup", false);

        //##Open loginFragment
        openLoginOrSignupFragment(mIsSignup);

        //##Define description
        cross.setContentDescription(mIsSignup ? Languages.getAccessibilitySignupCloseButton() : Languages.getAccessibilityLoginBoxCloseButton());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The increment is paired with the decrement in onStop. A count of 0 there means no
        // counted activity is visible.
        GBApplication.incrementCounter();

        // Tracking starts only if it is not already running, so returning from another counted
        // screen does not restart it.
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();

        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is recorded on every resume, including returns from other screens.
        StatsManager.getInstance().trackPageView("LoginDetail");
        FacebookManager.getInstance().activateInstallTracker(this);
    }

    @Override
    public void onStop() {

        // The counter is decremented before the check, so tracking stops only when this was the
        // last counted activity on screen.
        GBApplication.decrementCounter();

        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();

        StatsManager.getInstance().stopTrackingExternStats(this);

        super.onStop();
    }

    /**
     * Closes the screen once a login or signup request succeeds. A failure, below, leaves it open.
     */
    public void onRequestSuccess() {
        finish();
    }

    public void onRequestFailed(String message) {
    }

    private void openLoginOrSignupFragment(boolean isSignup) {
        // A fragment restored from saved state is kept, so no second one is stacked on it.
        if (getSupportFragmentManager().findFragmentById(bpm.sushibox.GBCommerceModule.R.id.login_or_register_fragment_container) != null)
            return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment receives the mode in its constructor rather than through an arguments
        // bundle.
        ft.add(bpm.sushibox.GBCommerceModule.R.id.login_or_register_fragment_container, new LoginOrSignupV2Fragment(isSignup));
        ft.commit();
    }

    /**
     * Returns the signup title or the login title, following the mode read from the intent.
     */
    @Override
    public String getScreenTitleForAccessibility() {
        return mIsSignup ? Languages.getShopLoginSignup() : Languages.getShopLogin();
    }
}
