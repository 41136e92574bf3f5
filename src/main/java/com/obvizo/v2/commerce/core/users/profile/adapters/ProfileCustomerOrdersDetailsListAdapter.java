/*
 * Builds the rows of one order's detail screen as a single-column linear list. The caller stores
 * the order with setOrder, and addListData then turns it and the given variant lines into
 * indicators in a fixed order: summary, address, an optional customer note, one row per item, and
 * the total. The order is read without a null check, so setOrder must be called before any list
 * data is added.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsAddressIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsCustomerNoteIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsItemIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsSummaryIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsTotalIndicator;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder;

import java.util.ArrayList;
import java.util.List;

public class ProfileCustomerOrdersDetailsListAdapter extends GBBaseRecyclerAdapter<GBVariantOrder> {

    /**
     * Order that supplies the summary, address, note and total rows; the list of variants passed
     * to addListData supplies only the item rows in between.
     */
    private GBOrder order ;

    public ProfileCustomerOrdersDetailsListAdapter(Context context, String sectionId) {
        super(context, sectionId);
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
    public void addListData(List<GBVariantOrder> vos, boolean keepPreviousData) {
        List<GBRecyclerViewIndicator> watchesList = new ArrayList<>();

        watchesList.add(new OrderDetailsSummaryIndicator(order));
        watchesList.add(new OrderDetailsAddressIndicator(order));

        // The note row is added only when Utils.isStringValid accepts the note; otherwise the
        // address row is followed directly by the first item row.
        if (Utils.isStringValid(order.customerNote)) {
            watchesList.add(new OrderDetailsCustomerNoteIndicator(order));
        }

        for (GBVariantOrder vo : vos) {
            watchesList.add(new OrderDetailsItemIndicator(vo));
        }

        watchesList.add(new OrderDetailsTotalIndicator(order));

        addGBListIndicators(watchesList, keepPreviousData);
    }

    public void setOrder(GBOrder order) {
        this.order = order;
    }
}
