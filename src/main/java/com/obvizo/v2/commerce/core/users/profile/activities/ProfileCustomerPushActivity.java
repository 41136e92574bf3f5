/*
 * Hosts the customer push list, or the push settings screen when EXTRA_OPEN_PUSH_SETTINGS is true,
 * as a plain FragmentActivity without the navbar base. startActivity checks the login state and
 * passes the section id, the settings flag and a deep-link flag as extras. onCreate adds the
 * chosen fragment only on first creation. When the intent marks a notification or an external deep
 * link, finish first starts the section's navigation intent, so leaving opens the section instead
 * of only closing this screen.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushSettingsFragment;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

/**
 * 
 * ProfileCustomerPushActivity
 * Activity to host the list of Customer Push
 */

public class ProfileCustomerPushActivity extends FragmentActivity {

	/**
	 * Prefixed with the class name so the key is unlikely to clash with plain keys such as
	 * "sectionId".
	 */
	public static final String EXTRA_OPEN_PUSH_SETTINGS = ProfileCustomerPushActivity.class.getName() + ".EXTRA_OPEN_PUSH_SETTINGS";
	
	private String mSectionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_profile_pushs_list_activity);

		mSectionId = getIntent().getStringExtra("sectionId");

		FragmentManager fManager = getSupportFragmentManager();
		Fragment cFragment = fManager.findFragmentById(R.id.container);

		// The container is empty only on first creation; after recreation the restored fragment
		// stays and nothing new is added.
		if (cFragment == null) {
			if (getIntent().getBooleanExtra(EXTRA_OPEN_PUSH_SETTINGS, false)) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// On an empty container, replace has the same effect as the add used in the other
				// branch.
				ft.replace(R.id.container, ProfileCustomerPushSettingsFragment.newInstance(mSectionId));
				ft.commit();
			} else {
				
				FragmentTransaction ft = fManager.beginTransaction();
				ft.add(R.id.container, ProfileCustomerPushFragment.newInstance(mSectionId));
				ft.commit();
			}
		}
	}	

	@Override
	public void finish() {
		// The starters below never set "isNotification"; it is true only when the launching intent
		// carries it.
		if (true == getIntent().getBooleanExtra("isNotification", false) 
				|| true == getIntent().getBooleanExtra("isExternalDeepLink", false) ) {

			String sectionId = getIntent().getStringExtra("sectionId");

			Intent intent = null;
			// A null section id, or a null intent from the factory, means the activity just
			// closes.
			if (null != sectionId) {
				intent = NavigationAndDetailsFactory.getNavigationIntent(this, sectionId);
			}

			if (null != intent) {
				startActivity(intent);            	
			}
		}

		super.finish();
		NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
        overridePendingTransition(bpm.sushibox.R.anim.activity_back_enter_lateral_animation, bpm.sushibox.R.anim.activity_back_exit_lateral_animation);
	}

	public static void startActivity(Context context, String sectionId, boolean openSettings) {
		// Sets isExternalDeepLink to false, so finish does not start the section's navigation
		// intent unless "isNotification" is set.
		startActivity(context, sectionId, openSettings, false);
	}

	public static void startActivity(Context context, String sectionId, boolean openSettings, boolean isExternalDeepLink) {
		// A signed-out user gets the login screen instead, and this activity is not started.
		if (GBApiUserManager.instance().isLoggedIn()) {
			Intent intent = new Intent(context, ProfileCustomerPushActivity.class);
			intent.putExtra("sectionId", sectionId);
			intent.putExtra(EXTRA_OPEN_PUSH_SETTINGS, openSettings);
			intent.putExtra("isExternalDeepLink", isExternalDeepLink);
			context.startActivity(intent);
			if (context instanceof Activity) {
			    ((Activity) context).overridePendingTransition(bpm.sushibox.R.anim.activity_forward_enter_lateral_animation, bpm.sushibox.R.anim.activity_forward_exit_lateral_animation);
			}
		}
		else{
			GBLoginActivity.startActivity(context, 1000);
		}
	}

	@Override 
	public void onStart() {
		super.onStart();
		// Paired with the decrement in onStop; tracking starts only if it is not already running.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
	}
	@Override 
	public void onStop() {
		// The decrement comes before the check so this activity's own count is already removed
		// when the counter is compared with 0.
		GBApplication.decrementCounter();
		if ( GBApplication.getCounterStateForBackground()==0) {
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);

		super.onStop();
	}
}
