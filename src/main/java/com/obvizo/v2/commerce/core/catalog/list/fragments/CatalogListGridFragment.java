/*
 * Catalog list shown as a grid: newInstance logs a select-content event for the section's
 * collection and passes the section id as the "sectionId" argument, and generateAdapter supplies a
 * CatalogListGridAdapter. onCreateView adds the same padding dimension on all four sides of the
 * list, plus the navbar height on top, after the base class has built the views. The next page is
 * requested once the last visible cell is within three items of the end.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListGridAdapter;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

public class CatalogListGridFragment extends CatalogBaseListFragment {

  public static CatalogBaseListFragment newInstance(String aSectionId) {

    if (StatsManager.getInstance().getCommerceFirebaseManager() != null)
      StatsManager.getInstance()
          .getCommerceFirebaseManager()
          .trackSelectContent(
              StatsManager.ContentType.COLLECTION.name(),
              Settings.getGbsettingsSectionsCommercesource(aSectionId).getCollectionId());

    CatalogListGridFragment fragment = new CatalogListGridFragment();
    Bundle args = new Bundle();
    args.putString("sectionId", aSectionId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // All four sides use the same dimension; only the top also gets the navbar height, so with 16
    // px padding and a 56 px navbar the top padding is 72 px.
    int top = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
    int bottom = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
    int left = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
    int right = getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
    top += mNavbar.getNavBarHeight();

    mRecyclerView.setPadding(left, top, right, bottom);
    return view;
  }

  @Override
  protected CatalogListGridAdapter generateAdapter() {
    return new CatalogListGridAdapter(getContext(), mSectionId);
  }

  @Override
  int getNumberItemsUntilLoad() {
    // With 30 cells loaded, the next page is requested once position 27 is visible.
    return 3;
  }
}
