/*
 * Shows the commerce refund policy by observing the shared commerce info data and rendering its
 * refund title and text in the base class web view each time a value arrives.
 */
package com.obvizo.v2.commerce.core.policy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;

public class RefundPolicyFragment extends CommercePolicyBaseFragment
{
	public static RefundPolicyFragment newInstance(String sectionId)
	{
		RefundPolicyFragment fragment = new RefundPolicyFragment();
		fragment.createBundle(sectionId, -1);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set here because the base onCreateView inflates this layout, so it must be known before
		// the view is created.
		setLayout(R.layout.refund_policy_fragment);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The base fragment managing the navigation bar
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Observed with the view lifecycle owner, so the observer is removed when this view is destroyed.
		CommerceRepository.getInstance().getCommerceInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
			@Override
			public void onChanged(GBCommerceBaseInfos gbCommerceBaseInfos) {
				// A null value leaves the page as it was; any other value replaces the title and
				// text and rebuilds the page.
				if (gbCommerceBaseInfos != null) {
					RefundPolicyFragment.this.setTitle(gbCommerceBaseInfos.refund_policy_title);
					RefundPolicyFragment.this.setTextContent(gbCommerceBaseInfos.refund_policy);
					// Called after both setters, since the page is built from the title and text
					// stored just before.
					RefundPolicyFragment.this.refreshData();
				}
			}
		});

		return view;
	}
}
