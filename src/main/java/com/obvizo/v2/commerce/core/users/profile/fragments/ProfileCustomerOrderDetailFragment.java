/*
 * Shows the items of one order in a list styled for the profile section. newInstance puts the
 * section id and the order, as a parcelable, into the arguments. The overridden recoverBundle
 * reads the order back alongside the base class's section id, so both are restored in onCreate
 * before onCreateView hands the order and its items to the list adapter. The list gets top padding
 * for the collapsed navbar and, inside a navbar activity, drives the navbar as it scrolls.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerOrdersDetailsListAdapter;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.data.DesignSettings;

public class ProfileCustomerOrderDetailFragment extends ProfileCustomerDetailBaseFragment {

    private static final String TAG = ProfileCustomerOrderDetailFragment.class.getSimpleName();

    /**
     * Order shown by this screen; it comes from the arguments in onCreate, and onCreateView reads
     * its items, so it has to be set by then.
     */
    GBOrder mOrder;


    public static ProfileCustomerOrderDetailFragment newInstance(String sectionId, GBOrder order) {
        ProfileCustomerOrderDetailFragment fragment = new ProfileCustomerOrderDetailFragment();

        Bundle bundle = fragment.createOrGetBundle();
        bundle.putString("sectionId", sectionId);
        bundle.putParcelable("order", order);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void recoverBundle(Bundle savedInstance){
        // This override also runs from the base constructor, where the arguments are still null,
        // so the null check leaves mOrder unset there. An exception from getParcelable is logged
        // and leaves mOrder as it was.
        super.recoverBundle(savedInstance);
        if (savedInstance!=null){
            try {
                mOrder = savedInstance.getParcelable("order");
            }
            catch (Exception e){
                GBLog.d(TAG, "Failed to retrieve bundle");
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_profile_order_details, container, false);

        GBRecyclerView recyclerView = view.findViewById(R.id.orders_recycler);

        ProfileCustomerOrdersDetailsListAdapter ordersListAdapter = new ProfileCustomerOrdersDetailsListAdapter(container.getContext(), mSectionId);
        // The adapter receives the order itself and, separately, the order's items as its rows.
        ordersListAdapter.setOrder(mOrder);
        ordersListAdapter.addListData(mOrder.getItems(), true);


        // Apply styles changes
        UiUtils.reinitRecyclerView(recyclerView);
        recyclerView.setAdapter(ordersListAdapter);
        // Add padding to Recycler for navbar to be displayed correctly
        recyclerView.setPadding(recyclerView.getPaddingLeft(),recyclerView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());

        // Adapt navbar behavior
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            // Create the NavbarScrollHelper to handle scroll
            NavbarScrollHelper.Builder helperBuilder = new NavbarScrollHelper.Builder(((GBNavbarActivity)getActivity()).getNavbarView());
            helperBuilder.setAnimThreshold(0);
            helperBuilder.setRecycler(recyclerView);
            helperBuilder.build();
        }

        // Set background color and opacity
        view.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

        return view;
    }
}
