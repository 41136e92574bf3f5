/*
 * Shows a paged list of product variants for one catalog section, driven by a CatalogViewModel
 * that is shared at activity scope and keyed by the section id. onCreate registers the LiveData
 * observers and builds the adapter through the subclass hook; onCreateView inflates the list
 * layout once into the navbar fragment's content view and returns the same hierarchy on later
 * calls. Variant lists flow from the view model into the adapter, while scrolling near the end or
 * the swipe layout's load-more callback asks the view model for the next page. A filters change
 * scrolls back to the top and reloads the list. Subclasses supply the adapter and how close to the
 * end a scroll must get before the next page is requested.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.catalog.list.filters.views.CatalogFilterFloatingButtonContainer;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogFilterCircleBandContainer;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.views.cells.GoneFishingCell;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.roots.BrowsingUtils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.List;

public abstract class CatalogBaseListFragment extends SimpleNavbarFragment
    implements GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

  protected GBRecyclerView mRecyclerView;
  protected CatalogListBaseAdapter mRecyclerAdapter;
  /**
   * Obtained in initializeData from the activity's ViewModelProvider under the section id, so
   * fragments of the same activity showing the same section share one instance.
   */
  protected CatalogViewModel mViewModel;

  /**
   * Root returned by onCreateView; viewMainContainer being non-null marks that the views were
   * already built.
   */
  private ViewGroup viewParentView;
  private ViewGroup viewMainContainer;
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private GoneFishingCell mGoneFishingCell;
  private CatalogFilterFloatingButtonContainer mFilterButton;
  private ViewGroup mListContainer;
  private CatalogFilterCircleBandContainer mFilterCircleBandContainer;
  private BannerMessageView mBannerMessageView;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Observers are registered before the adapter exists, but LiveData only delivers to a
    // lifecycle owner once it is started, so mRecyclerAdapter and the views are set by the time
    // any callback runs.
    initializeData();
    mRecyclerAdapter = generateAdapter();
  }

  private final RecyclerView.OnScrollListener mRecyclerListener =
      new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          // Only downward scrolls (positive dy) can trigger paging, so scrolling back up never
          // loads more.
          if (dy <= 0) return;
          final LinearLayoutManager linearLayoutManager =
              recyclerView.getLayoutManager() == null
                  ? null
                  : (LinearLayoutManager.class.cast(recyclerView.getLayoutManager()));
          if (linearLayoutManager == null) return;
          final int count = linearLayoutManager.getItemCount();
          final int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
          // Skips while a load is in progress or when no further page exists, so a burst of scroll
          // events does not queue duplicate loadMore calls.
          if (mViewModel.getIsLoading().getValue()) return;
          if (!mViewModel.hasMorePages()) return;
          if (count <= 0) return;
          // Fires once the last visible position is within getNumberItemsUntilLoad() of the end.
          // With 20 items and a distance of 3, it fires when position 17 or a later one is visible.
          if (lastVisibleItem + getNumberItemsUntilLoad() >= count) {

            mViewModel.loadMore();
          }
        }
      };

  /**
   * Distance from the end of the list, in items, at which the next page is requested; the card
   * list uses 2 and the grid 3.
   */
  abstract int getNumberItemsUntilLoad();

  @Override
  public View onCreateView(
      final LayoutInflater inflater,
      final ViewGroup container,
      @Nullable final Bundle savedInstanceState) {

    // Views are built only on the first call; later calls reuse the existing hierarchy and skip
    // all lookups and setup below.
    if (this.viewMainContainer == null) {

      mLocalCategoryEnabled = false;
      // The navbar frame comes from the parent; inflating with attachToRoot true returns the
      // content view itself, so the lookups below search within it.
      this.viewParentView =
          (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

      this.viewMainContainer =
          (ViewGroup) inflater.inflate(R.layout.catalog_list_products, getContentView(), true);

      mSwipeRefreshLayout =
          (SwipeRefreshLayout) this.viewMainContainer.findViewById(R.id.swipe_layout);

      mRecyclerView = (GBRecyclerView) this.viewMainContainer.findViewById(R.id.list);

      mGoneFishingCell =
          (GoneFishingCell) this.viewMainContainer.findViewById(R.id.viewGoneFishingCell);
      mFilterButton =
          (CatalogFilterFloatingButtonContainer)
              this.viewMainContainer.findViewById(R.id.filter_button_container);
      mListContainer = (ViewGroup) this.viewMainContainer.findViewById(R.id.list_container);

      mFilterCircleBandContainer =
          (CatalogFilterCircleBandContainer)
              this.viewMainContainer.findViewById(R.id.filter_circle_band_container);
      mBannerMessageView =
          (BannerMessageView) this.viewMainContainer.findViewById(R.id.view_top_banner);

      mBannerMessageView.attachNavbar(mNavbar);

      // Both filter templates start hidden here; setFiltersCounter later only updates their
      // counters.
      initFilterLayout();

      // The adapter is normally created in onCreate; this rebuilds it if it is missing when the
      // views are built.
      if (mRecyclerAdapter == null) {
        mRecyclerAdapter = generateAdapter();
      }
      mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
      mRecyclerView.setGBAdapter(mRecyclerAdapter);
      attachNavbarToScroll(mRecyclerView);

      mSwipeRefreshLayout.setCallbacks(
          new SwipeRefreshLayout.Callbacks() {
            @Override
            public void onRefresh() {
              // Pull-to-refresh reloads with false, while a filters change reloads with true.
              mViewModel.reloadList(false);
            }

            @Override
            public void onLoadMore() {
              mViewModel.loadMore();
            }
          });

      // The navbar title comes from section settings only when the section is not on the
      // navigation elements, and is centred when the section's alignment is CENTER.
      if (!BrowsingUtils.hasSectionOnNavigationElements(mSectionId)) {
        mNavbar.setTitle(
            Settings.getGbsettingsSectionsTitle(mSectionId),
            NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId)
                == SettingsConstants.HorizontalAlign.CENTER);
      }
    }

    // Runs on every onCreateView, including when the cached views are reused, so the list view is
    // tracked each time the fragment is shown.
    if (StatsManager.getInstance().getCommerceFirebaseManager() != null)
      StatsManager.getInstance()
          .getCommerceFirebaseManager()
          .trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId));

    // Registered outside the first-build block, so it runs on every onCreateView call.
    mRecyclerView.addOnScrollListener(mRecyclerListener);
    return this.viewParentView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebinds the banner to its LiveData on every resume.
    mBannerMessageView.setBannerLiveData(
        BannerMessageManager.getInstance().attachBannerView(""));
  }

  @Override
  public void onItemClick(final View aView, final GBRecyclerViewIndicator anIndicator, final int aPosition) {

    // Each list item carries a GBVariant, and its product is read as an AbsCommerceBaseModel to
    // get the product id.
    GBVariant variant = (GBVariant) anIndicator.getObjectData();
    displayProductDetailsScreen(variant.id, ((AbsCommerceBaseModel) variant.product).id);
  }

  @SuppressWarnings("ConstantConditions")
  private void initializeData() {

    mViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, CatalogViewModel.class);
    // Called on every onCreate, even when the activity-scoped view model already exists.
    mViewModel.initialize(mSectionId);

    mViewModel
        .getCommerceBaseInfos()
        .observe(
            this,
            new Observer<GBCommerceBaseInfos>() {
              @Override
              public void onChanged(GBCommerceBaseInfos baseInfos) {
                mRecyclerAdapter.setCommerceBaseInfos(baseInfos);
              }
            });

    mViewModel
        .getVariantsList()
        .observe(
            this,
            new Observer<List<GBVariant>>() {
              @Override
              public void onChanged(List<GBVariant> gbVariants) {

                onVariantsLoaded(gbVariants);

                // Load-more in the swipe layout stays enabled only while the view model reports
                // further pages.
                mSwipeRefreshLayout.setLoadMoreEnabled(mViewModel.hasMorePages());
              }
            });

    mViewModel
        .getCatalogListRepository()
        .getIsLoading()
        .observe(
            this,
            new Observer<Boolean>() {
              @Override
              public void onChanged(Boolean isLoading) {

                // When loading ends both spinners stop; when loading starts on an empty list the
                // top refresh spinner shows, so loading a further page on a non-empty list does
                // not show it.
                if (!isLoading) {
                  mSwipeRefreshLayout.setLoadingMore(false);
                  mSwipeRefreshLayout.setRefreshing(false);
                } else if (mRecyclerAdapter.getGBItemsCount() == 0)
                  mSwipeRefreshLayout.setRefreshing(true);
              }
            });

    mViewModel
        .getCatalogFilters()
        .observe(
            this,
            new Observer<CommerceFilters>() {
              @Override
              public void onChanged(CommerceFilters catalogFilters) {

                // While filters are disabled, filter emissions are ignored and no reload happens.
                if (mViewModel.getmIsFiltersDisabled().getValue()) return;

                setFiltersCounter(catalogFilters.getFiltersCount());
                // Returns to the first item before reloading, so the refreshed results are shown
                // from the top.
                mRecyclerView.scrollToPosition(0);
                mViewModel.reloadList(true);
              }
            });

    GBNetworkManager.instance()
        .mHasNetworkConnectionLiveData
        .observe(
            this,
            new Observer<Boolean>() {
              @Override
              public void onChanged(Boolean hasNetwork) {

                // When the connection comes back, every visible cell is rebound so content that
                // failed offline can be redrawn.
                if (hasNetwork) {
                  if (mRecyclerAdapter != null) {
                    mRecyclerAdapter.notifyDataSetChanged();
                  }
                }
              }
            });

    mViewModel.cleanFilters();
  }

  /**
   * Routes the active filter count to whichever filter template the section uses; nothing is
   * updated when filters are disabled or another template is set.
   */
  private void setFiltersCounter(int count) {
    boolean isEnable = Settings.getGbsettingsSectionsFiltersEnabled(mSectionId);

    if (isEnable) {
      switch (Settings.getGbsettingsSectionsFiltersTemplate(mSectionId)) {
        case FLOATING:
          mFilterButton.setFiltersCounter(count);
          break;
        case CIRCLEBAND:
          mFilterCircleBandContainer.setFilterCounter(count);
          break;
      }
    }
  }
  private void initFilterLayout() {

    Settings.getGbsettingsSectionsFiltersEnabled(mSectionId);
    mFilterCircleBandContainer.setVisibility(View.GONE);
    mFilterButton.setVisibility(View.GONE);
  }

  protected abstract CatalogListBaseAdapter generateAdapter();

  /**
   * Passes the full list emitted by the view model to the adapter; subclasses may override to
   * change how loaded variants are shown.
   */
  protected void onVariantsLoaded(List<GBVariant> variants) {
    if (mRecyclerAdapter != null) {
      mRecyclerAdapter.addListData(variants, true);
    }
  }

  /**
   * Sends the adapter's current variants to the detail screen along with the selected ids and the
   * section.
   */
  public void displayProductDetailsScreen(String aVariantId, String aProductId) {
    CatalogProductDetailActivity.ProductDetailsDataExtra productDetailsDataExtra =
        new CatalogProductDetailActivity.ProductDetailsDataExtra(aVariantId, aProductId, mSectionId)
            .setVariants(mRecyclerAdapter.getListVariants());

    CatalogProductDetailActivity.startActivity(getContext(), productDetailsDataExtra);
  }
}
