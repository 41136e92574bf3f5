/*
 * Hosts the commerce search screen. It reads a keyword and a section id from the launching intent.
 * On a fresh start it builds a search section fragment from them, marks it as opened with a
 * keyword, and places it in the layout container.
 */
package com.obvizo.v2.commerce.core.search;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchSectionFragment;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchableSectionFragment;
import com.obvizo.v2.core.common.activities.GBBaseActivity;

public class CommerceSearchActivity extends GBBaseActivity {

	private String KEYWORD = "keyword";
	private String SECTION_ID = "sectionId";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commerce_search_activity);
		
		// Either extra may be missing from the intent, in which case getStringExtra returns null
		// and that null is passed on to the fragment.
		String searchKeyword = getIntent().getStringExtra(KEYWORD);
		String sectionId = getIntent().getStringExtra(SECTION_ID);
		if (savedInstanceState != null) return;
		CommerceSearchableSectionFragment controllerFragment = CommerceSearchSectionFragment.newInstance(sectionId, -1, searchKeyword);
		// The flag is set before the transaction commits, so it is already in place when the
		// fragment's lifecycle starts.
		controllerFragment.isOpenWithKeyword = true;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment is added only on the first create; a recreated activity keeps the restored
		// instance in R.id.layout.
		ft.add(R.id.layout, controllerFragment);
		ft.commit();
	}
}
