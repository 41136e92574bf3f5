/*
 * Hosts one of three profile editing forms (new address, new card or password change), chosen by
 * an enum in the launching intent. The static starters pack the screen type, the section id and
 * optional UI parameters as extras. onCreate inflates the layout, reads the section id and then
 * builds the back button, the title and the form from those extras. A missing or unmatched type
 * closes the activity at once. onStart and onStop keep a shared application counter and statistics
 * tracking in step.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import bpm.sushibox.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddCardFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerChangePasswordFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * ProfileActionScreenActivity: launch Card creation, Address creation, change password
 */

public class ProfileActionScreenActivity extends GBNavbarActivity {

	private static final String TAG = ProfileActionScreenActivity.class.getSimpleName();
	private String mSectionId;

	/**
	 * Each value selects one form and one navbar title in initFragment; a value with no case there
	 * would leave the fragment null and close the activity.
	 */
	public enum ProfileActionScreenType {
		ADD_ADDRESS, ADD_CARD, CHANGE_PASSWORD
	}
	/**
	 * Static method for starting the activity
	 * @param activity
	 * @param type
	 */
	public static void startActivity( Activity activity, ProfileActionScreenType type, String sectionId, ProfileCustomerAddCardFragment.UIParams params ) {
		// The "ui_params" extra reaches the form because initFragment copies every intent extra
		// into the fragment's arguments.
		Intent intent = new Intent(activity, ProfileActionScreenActivity.class);
		intent.putExtra("screen_extra", type);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("ui_params", params);
		activity.startActivity(intent);
		NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
	}
	/**
	 * Same as the startActivity above, but the type is fixed to ADD_ADDRESS and the address form's
	 * UI parameters go under the same "ui_params" key.
	 */
	public static void startActivityAddAddress( Activity activity, String sectionId, ProfileCustomerAddAddressFragment.UIParams params ) {
		Intent intent = new Intent(activity, ProfileActionScreenActivity.class);
		intent.putExtra("screen_extra", ProfileActionScreenType.ADD_ADDRESS);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("ui_params", params);
		activity.startActivity(intent);
		NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
	}

	/**
	 * Static method for starting the activity
	 * @param activity
	 * @param type
	 */
	public static void startActivity( Activity activity, ProfileActionScreenType type, String sectionId ) {
		// Leaves out "ui_params", so the hosted form finds no such key in its arguments.
		Intent intent = new Intent(activity, ProfileActionScreenActivity.class);
		intent.putExtra("screen_extra", type);
		intent.putExtra("sectionId", sectionId);
		activity.startActivity(intent);
		NavigationAnimationUtils.overrideForwardAnimation(activity, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Init content view
		LayoutInflater.from(getBaseContext()).inflate(R.layout.profile_action_screen_activity, mContent, true);

		// Read before initFragment because the back button and each form are built with this
		// section id; the layout inflated above must also exist by then, since initFragment looks
		// up R.id.fragment_container in it.
		mSectionId = getIntent().getStringExtra("sectionId");

		//Init the Navigation bar with back button and the fragment
		initFragment();

	}

	@Override
	public void finish() {
		super.finish();
		// Hides a soft keyboard the form may have left open.
		UiUtils.hideSoftKeyboard(this);
		NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
	}

	/**
	 * Init the fragment
	 */
	private void initFragment(){

		// The button calls finish directly, so leaving through it also hides the keyboard and
		// plays the back animation.
		CommonNavbarButton btn = CommonNavbarButton.createBackButton(this, mSectionId);
		mNavBar.addLeftButton(btn, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Fragment f = null;
		try {
			// If the extra is absent the cast yields null and the switch throws a
			// NullPointerException; the catch logs it, shows a toast, and f stays null so the
			// activity finishes below.
			ProfileActionScreenType type = (ProfileActionScreenType)getIntent().getSerializableExtra("screen_extra");
			switch (type) {
				case ADD_ADDRESS:
					f = ProfileCustomerAddAddressFragment.newInstance(mSectionId);
					mNavBar.setTitle(Languages.getProfileNewAddress(), true);
					break;
				case ADD_CARD:
					f = ProfileCustomerAddCardFragment.newInstance(mSectionId);
					mNavBar.setTitle(Languages.getProfileNewCard(), true);
					break;
				case CHANGE_PASSWORD:
					f = ProfileCustomerChangePasswordFragment.newInstance(mSectionId);
					mNavBar.setTitle(Languages.getModify(), true);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			GBLog.e(TAG, "impossible to get ProfileActionScreenType", e);
			Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
		}

		// f is null after the caught exception or when no case matched; finishing here avoids
		// showing an empty container.
		if( f == null ) {
			finish();
			return;
		}

		// Copies all intent extras ("screen_extra", "sectionId" and "ui_params" when present) into
		// the form; Fragment.setArguments replaces any bundle newInstance may have set.
		f.setArguments(getIntent().getExtras());

		// The title and back button are already set here, so a recreated activity still gets them
		// even though it returns before adding the newly built fragment.
		FragmentManager fm = getSupportFragmentManager();
		// A recreated activity keeps its restored fragment, so no second copy is added.
		if (fm.findFragmentById(R.id.fragment_container) != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();

		// findViewById(...).getId() gives back R.id.fragment_container itself, so the form goes
		// into the inflated container rather than straight into mContent.
		ft.add(findViewById(R.id.fragment_container).getId(), f);

		ft.commit();

	}

	@Override 
	public void onStart() {
		super.onStart();
		// Each increment here is matched by a decrement in onStop; tracking starts only if it is
		// not already running.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logged on every resume, so coming back to the form from another screen counts as a new
		// page view.
		StatsManager.getInstance().trackPageView("UserProfileEdition");

		FacebookManager.getInstance().activateInstallTracker(this);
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

	@Override
	public boolean isNavbarCollapsed() {
		return true;
	}
}
