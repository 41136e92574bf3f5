/*
 * Opens one of the commerce policy screens in a bare activity. A static starter puts the policy
 * type name and a navigation flag into the intent. onCreate reads them back, builds the matching
 * policy fragment for the current profile section and places it in the layout's fragment
 * container. When the flag is false, the fragment's navigation bar is trimmed so it shows a back
 * button and no menu or right buttons.
 */
package com.obvizo.v2.commerce.core.policy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.policy.fragments.CommercePolicyBaseFragment;
import com.obvizo.v2.commerce.core.policy.fragments.PrivacyPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.RefundPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;

public class RootingPrivacyActivity extends FragmentActivity
{
	private static final String TAG = RootingPrivacyActivity.class.getSimpleName();

	/**
	 * Policy kinds travel through the intent by name; NORMAL has no case in onCreate, so starting
	 * with it leaves the container empty.
	 */
	public enum PolicyFragmentType {
		TOS,
		PRIVACY,
		REFUND,
		NORMAL
	}

	private CommercePolicyBaseFragment mPolicyFragment;

	public static void startActivity(Context ctx, PolicyFragmentType fragmentType) {
		startActivity(ctx, fragmentType, false);
	}

	public static void startActivity(Context ctx, PolicyFragmentType fragmentType, boolean showNavigationContext) {
		// A null type returns before an intent is built, so no activity starts.
		if (fragmentType == null) return;

		Intent intent = new Intent(ctx, RootingPrivacyActivity.class);
		intent.putExtra("FRAGMENT_TYPE", fragmentType.name());
		intent.putExtra("NAVIGATION_CONTEXT", showNavigationContext);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commerce_privacy_rooting_activity);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			boolean needNavigationContext = bundle.getBoolean("NAVIGATION_CONTEXT");
			// valueOf needs the exact name written by startActivity; a missing extra makes it
			// throw NullPointerException and an unknown name IllegalArgumentException.
			PolicyFragmentType fragmentType = PolicyFragmentType.valueOf(bundle.getString("FRAGMENT_TYPE"));

			switch (fragmentType) {
				case PRIVACY:
					mPolicyFragment = PrivacyPolicyFragment.newInstance(Settings.getProfileSectionId());
					break;

				case TOS:
					mPolicyFragment = TermsOfServiceFragment.newInstance(Settings.getProfileSectionId());
					break;

				case REFUND:
					mPolicyFragment = RefundPolicyFragment.newInstance(Settings.getProfileSectionId());
					break;
			}

			if (mPolicyFragment != null) {
				GBLog.v(TAG, "Rooting to: " + fragmentType.name());
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.view_fragment_container, mPolicyFragment);
				ft.commit();

				// commit only schedules the transaction, so these calls reach the fragment before
				// its view exists; removeRightButtons records a flag that the base fragment
				// applies once its navigation bar is built.
				if(!needNavigationContext)
				{
					mPolicyFragment.showMenuButton(false);
					mPolicyFragment.showBackButton(true);
					mPolicyFragment.removeRightButtons();
				}
			}
		}
	}
}
