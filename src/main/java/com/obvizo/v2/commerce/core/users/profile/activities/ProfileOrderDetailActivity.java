/*
 * Shows the detail of one order, either from a whole GBOrder passed in the intent or by loading it
 * from CommerceRepository when only an order id is given. onCreate reads the extras, builds the
 * back button and then takes one of three paths: show the fragment now, load and then show it, or
 * show an error toast and finish. loadOrder uses a one-shot LiveData observer that sets mOrder and
 * calls initFragment on success. The two static starters supply the extras for the first two
 * paths.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import bpm.sushibox.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerOrderDetailFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * ProfileOrderDetailActivity: for Each order detail screen
 */

public class ProfileOrderDetailActivity extends GBNavbarActivity{

	private static final String TAG = ProfileOrderDetailActivity.class.getSimpleName();
	/**
	 * Set from the intent or by loadOrder; initFragment reads it and needs it non-null.
	 */
	private GBOrder mOrder;
	/**
	 * Used only when no order object came in the intent.
	 */
	private String mOrderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both starters put extras, so getExtras is non-null when the activity is launched through
		// them.
		final Bundle extras = getIntent().getExtras();

		mSectionId = extras.getString("sectionId");
		mOrder = extras.getParcelable("order");
		mOrderId = extras.getString("orderid");

		// The navbar is built on every path, so the back button is there while the order loads.
		initNavbar();
		if (mOrder != null) {
			initFragment();
		}
		else if (Utils.isStringValid(mOrderId)) {
			loadOrder(mSectionId, mOrderId);
		}
		else {
			Toast.makeText(getBaseContext(), Languages.getShopErrorRetry(), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initNavbar() {
		CommonNavbarButton btn = CommonNavbarButton.createBackButton(this, mSectionId);
		mNavBar.addLeftButton(btn, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		mNavBar.removeClickOnNavbarLogo();
	}

	private void initFragment(){

		ProfileCustomerOrderDetailFragment f = ProfileCustomerOrderDetailFragment.newInstance(mSectionId, mOrder);
		// The order number is appended to a fixed prefix: order number 1234 gives the title
		// "N°#1234".
		mNavBar.setTitle("N°#" + mOrder.getOrderNumber(), false);

		FragmentManager fm = getSupportFragmentManager();
		// On recreation the restored fragment stays and the new one is dropped; the title above is
		// still updated.
		if (fm.findFragmentById(mContent.getId()) != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();

		ft.add(mContent.getId(), f);

		ft.commit();


	}


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);

	}

	public static void startActivity(Context context, String sectionId, GBOrder order) {
		Intent intent = new Intent(context, ProfileOrderDetailActivity.class);
		intent.putExtra("sectionId", sectionId);
		// The cast selects the Parcelable overload of putExtra, which matches the getParcelable
		// read in onCreate.
		intent.putExtra("order", (Parcelable) order);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
		}
	}

	private void loadOrder(String sectionId, String orderId) {
				final MutableLiveData<GBOrder> loadedOrderLiveData = new MutableLiveData<>();
				// With the activity as lifecycle owner, LiveData delivers the result on the main
				// thread and only while the activity is started.
				loadedOrderLiveData.observe(this, new Observer<GBOrder>() {
					@Override
					public void onChanged(GBOrder result) {
						// A null result is how a failed load reaches this observer; that branch
						// toasts and closes the activity.
						if (result != null) {
							mOrder = result;
							initFragment();
						} else {
							GBLog.e(TAG, "Couldn't open the Order Details due to an error getting the Order Details from API");
							// Posts the toast and finish to the main looper, so they run after
							// onChanged has returned.
							new Handler(ProfileOrderDetailActivity.this.getBaseContext().getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getBaseContext(), Languages.getShopErrorRetry(), Toast.LENGTH_SHORT).show();
									finish();
								}
							});
						}
						// Removing the observer after the first value makes this a one-shot load;
						// later values set on the same LiveData are ignored.
						loadedOrderLiveData.removeObserver(this);
					}
				});
				// The observer is already attached when the load starts, so it receives whichever
				// value the repository sets.
				CommerceRepository.getInstance().loadOrderDetails(loadedOrderLiveData, sectionId, orderId);
	}

	/**
	 * Carries only the order id, so onCreate takes the loading path.
	 */
	public static void startActivity(Context context, String sectionId, String orderId, boolean isExternalDeepLink) {
		Intent intent = new Intent(context, ProfileOrderDetailActivity.class);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("orderid", orderId);
		intent.putExtra("isExternalDeepLink", isExternalDeepLink);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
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

	@Override
	public boolean isNavbarCollapsed() {
		return true;
	}
}
