/*
 * Catalog list shown as cards: newInstance logs a select-content event for the section's
 * collection and stores the section id under "sectionId", generateAdapter supplies a
 * CatalogListCardAdapter, and onCreateView pads the top of the list by the navbar height so the
 * first card starts below the navbar. The next page is requested once the last visible card is
 * within two items of the end.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListCardAdapter;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

public class CatalogListCardFragment extends CatalogBaseListFragment {

  /**
   * The analytics event is sent when the fragment is created here, not when it is shown.
   */
  public static CatalogBaseListFragment newInstance(String aSectionId) {

    if (StatsManager.getInstance().getCommerceFirebaseManager() != null)
      StatsManager.getInstance()
          .getCommerceFirebaseManager()
          .trackSelectContent(
              StatsManager.ContentType.COLLECTION.name(),
              Settings.getGbsettingsSectionsCommercesource(aSectionId).getCollectionId());
    CatalogListCardFragment fragment = new CatalogListCardFragment();

    Bundle args = new Bundle();
    args.putString("sectionId", aSectionId);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View view = super.onCreateView(inflater, container, savedInstanceState);

    // Read after super.onCreateView, which builds the list view that receives the padding.
    int navBarHeight = mNavbar.getNavBarHeight();
    mRecyclerView.setPadding(0, navBarHeight, 0, 0);

    return view;
  }

  @Override
  protected CatalogListCardAdapter generateAdapter() {

    return new CatalogListCardAdapter(getContext(), mSectionId);
  }

  @Override
  int getNumberItemsUntilLoad() {
    // With 10 cards loaded, the next page is requested once position 8 is visible.
    return 2;
  }
}
