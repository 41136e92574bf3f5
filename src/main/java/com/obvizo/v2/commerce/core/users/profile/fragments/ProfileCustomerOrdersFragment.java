package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.data.viewmodels.OrderViewModel;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerOrdersListAdapter;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.data.DesignSettings;

import java.util.List;

/**
 * Profile screen listing the customer's orders, newest pages first as the server sends them. The
 * list loads page by page while it is scrolled, and pulling it down reloads it from the first
 * page. Tapping an order opens its detail.
 */
public class ProfileCustomerOrdersFragment extends ProfileCustomerDetailBaseFragment {

    // Orders asked for per page.
    private static final int ORDERS_PER_PAGE = 10;
    // A next page is asked for when the last visible row is this close to the end of the list.
    private static final int ROWS_BEFORE_LOAD_MORE = 3;

    private OrderViewModel mViewModel;
    private ProfileCustomerOrdersListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GBRecyclerView mRecyclerView;

    public static ProfileCustomerOrdersFragment newInstance(String sectionId) {
        ProfileCustomerOrdersFragment fragment = new ProfileCustomerOrdersFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity and keyed by section, like the other section view models.
        mViewModel = ViewModelProviders.of(requireActivity()).get(mSectionId, OrderViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_profile_orders_list_fragment, container, false);
        view.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mRecyclerView = view.findViewById(R.id.list);

        mAdapter = new ProfileCustomerOrdersListAdapter(inflater.getContext(), mSectionId);
        mRecyclerView.setGBAdapter(mAdapter);
        // The first order starts below the collapsed navbar of the hosting activity.
        mRecyclerView.setClipToPadding(false);
        // Adds to the padding already set in the layout instead of replacing it.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls load more. loadMore skips repeats while a page is loading.
                if (dy > 0 && isNearListEnd(recyclerView)) {
                    loadMore();
                }
            }
        });

        if (getActivity() instanceof GBNavbarActivity) {
            NavbarScrollHelper.Builder helperBuilder = new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView());
            helperBuilder.setAnimThreshold(0);
            helperBuilder.setRecycler(mRecyclerView);
            helperBuilder.build();
        }

        mSwipeRefreshLayout.setRefreshEnabled(true);
        mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
            @Override
            public void onRefresh() {
                // Starts again from the first page with the same page size.
                mViewModel.reloadList(ORDERS_PER_PAGE);
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        // Loads the first page (from the cache first when there is one).
        mViewModel.initialize(mSectionId, ORDERS_PER_PAGE);
        // Observers are tied to the view lifecycle, so a recreated view does not add a second set.
        initObservers();

        return view;
    }

    private void initObservers() {
        mViewModel.getOrdersList().observe(getViewLifecycleOwner(), new Observer<List<GBOrder>>() {
            @Override
            public void onChanged(List<GBOrder> orders) {
                // The list holds every page loaded so far, so it replaces the rows.
                if (orders != null) {
                    mAdapter.addListData(orders, true);
                }
                // Load-more is turned off once the last page is in.
                mSwipeRefreshLayout.setLoadMoreEnabled(mViewModel.hasMorePages());
            }
        });

        mViewModel.getCatalogListRepository().getIsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                // The full-screen wheel only shows while the list is still empty; later pages use
                // the load-more wheel.
                if (!isLoading) {
                    // Both wheels stop at the end of any load, since either one may be showing.
                    mSwipeRefreshLayout.setLoadingMore(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                } else if (mAdapter.getGBItemsCount() == 0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        mViewModel.getCommerceBaseInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos commerceBaseInfos) {
                // The rows format their dates and prices with the shop infos.
                mAdapter.setCommerceBaseInfos(commerceBaseInfos);
            }
        });
    }

    private boolean isNearListEnd(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With another layout manager, scrolling never loads more. The load-more gesture of the
        // swipe layout still can.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return false;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // For example, with 10 rows the next page is asked for once the row at index 7 or later is
        // visible.
        return lastVisible >= mAdapter.getItemCount() - ROWS_BEFORE_LOAD_MORE;
    }

    /**
     * Asks for the next page unless a page is loading or the last one is loaded.
     */
    private void loadMore() {
        Boolean isLoading = mViewModel.getCatalogListRepository().getIsLoading().getValue();
        // A null loading state is taken as not loading.
        if ((isLoading == null || !isLoading) && mViewModel.hasMorePages()) {
            mViewModel.loadMore(ORDERS_PER_PAGE);
        }
    }
}
