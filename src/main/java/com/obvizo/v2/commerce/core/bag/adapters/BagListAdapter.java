/*
 * Turns a bag's line items into recycler indicators for a single-column list. addListData drops
 * items with no positive quantity and orders the rest by creation time. It then adds one item
 * indicator per line and a closing subtotal indicator, and records the matching variants.
 * onBindViewHolder binds each item row's swipe layout to a shared ViewBinderHelper, and locks or
 * unlocks dragging from the modify-mode LiveData that is also handed to each item indicator.
 */
package com.obvizo.v2.commerce.core.bag.adapters;

import android.content.Context;

import androidx.lifecycle.LiveData;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.bag.indicators.BagListItemIndicator;
import com.obvizo.v2.commerce.core.bag.indicators.BagListSubtotalIndicator;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.custom.swipe.ViewBinderHelper;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BagListAdapter extends GBBaseRecyclerAdapter<GBBagVariant> {

    /**
     * Orders by createdAt ascending and places entries without a createdAt before all dated ones.
     * Two undated entries compare equal, and because Collections.sort is stable they keep their
     * input order.
     */
    private static final Comparator<GBBagVariant> BAG_COMPARATOR = new Comparator<GBBagVariant>() {
        @Override
        public int compare(GBBagVariant left, GBBagVariant right) {
            if (left.getCreatedAt() != null && right.getCreatedAt() != null) {
                return left.getCreatedAt().compareTo(right.getCreatedAt());
            } else if (left.getCreatedAt() != null) {
                return 1;
            } else if (right.getCreatedAt() != null) {
                return -1;
            }
            return 0;
        }
    };

    private LiveData<Boolean> isModifyActiveLive;
    private LiveData<GBBag> bagLiveData;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    /**
     * Rebuilt on every addListData call and null until the first one. Its entries line up with the
     * item indicators in sorted order.
     */
    private List<GBVariant> listVariants;

    public BagListAdapter(Context mContext, String adapterId, LiveData<GBBag> bagLiveData, LiveData<Boolean> isModifyActiveLive) {
        super(mContext, adapterId);

        this.bagLiveData = bagLiveData;
        this.isModifyActiveLive = isModifyActiveLive;
    }

    @Override
    public void addListData(List<GBBagVariant> results, boolean notifyChanged) {
        final List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        listVariants = new ArrayList<>();
        List<GBBagVariant> prefilteredResults = new ArrayList<>();

        for (GBBagVariant bagVariant : results) {
            if (bagVariant.getQuantity() > 0) {
                prefilteredResults.add(bagVariant);
            }
        }

        // With no positive-quantity items, no subtotal row is added and an empty indicator list is
        // passed on, leaving listVariants empty.
        if (!prefilteredResults.isEmpty()) {
            Collections.sort(prefilteredResults, BAG_COMPARATOR);

            for (GBBagVariant b : prefilteredResults) {
                indicators.add(new BagListItemIndicator(b, isModifyActiveLive));
                listVariants.add(b.getVariant());
            }

            // The subtotal reads the bag LiveData's current value once, when the list is built,
            // and gets null if no value has been set yet.
            indicators.add(new BagListSubtotalIndicator(bagLiveData.getValue()));
        }

        addGBListIndicators(indicators, notifyChanged);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(GBRecyclerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Only rows whose data is a GBBagVariant and whose view contains the swipe layout are
        // bound, keyed by the variant's id. The subtotal row is skipped.
        if (getGBRecycleViewIndicator(position).getObjectData() instanceof GBBagVariant && holder.getView().findViewById(R.id.swipe_reveal_layout) != null) {
            SwipeRevealLayout swipeRevealLayout = holder.getView().findViewById(R.id.swipe_reveal_layout);
            viewBinderHelper.bind(swipeRevealLayout, ((AbsCommerceBaseModel) ((GBBagVariant) getGBRecycleViewIndicator(position).getObjectData()).getVariant()).id);
            // If modify mode has no value, the drag lock is left alone, so a recycled row keeps
            // the lock its previous binding set.
            if (isModifyActiveLive != null && isModifyActiveLive.getValue() != null) {
                swipeRevealLayout.setLockDrag(isModifyActiveLive.getValue());
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy.
     */
    public List<GBVariant> getListVariants() {
        return listVariants;
    }
}
