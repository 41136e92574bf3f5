/*
 * Binds an order's totals into an OrderDetailTotalCell row. The cell is built and styled like the
 * other order rows, and refreshCell hands the whole GBOrder to the cell's setPrice, which lays out
 * the amounts.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailTotalCell;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

public class OrderDetailsTotalIndicator extends GBRecyclerViewIndicator<OrderDetailTotalCell, GBOrder, OrderUIParameters> {


    public OrderDetailsTotalIndicator(GBOrder objectData) {
        super(objectData);
    }

    @Override
    public OrderDetailTotalCell getViewCell(Context context, ViewGroup listsCaller) {
        return new OrderDetailTotalCell(listsCaller.getContext());
    }

    @Override
    public void initCell(GBRecyclerViewHolder<OrderDetailTotalCell> holder, OrderUIParameters parameters) {
        holder.getView().initUI(parameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<OrderDetailTotalCell> holder, GBBaseRecyclerAdapter adapter,
                            OrderUIParameters parameters, int position, int viewType) {
        final OrderDetailTotalCell cell = holder.getView();

        // Only the order is passed, with no style parameters. Unlike the other order rows, this
        // one makes no divider call.
        cell.setPrice(getObjectData());
    }

    @Override
    public OrderUIParameters getUIParameters(String stylesJSONObjectString) {
        OrderUIParameters returnParameters = new OrderUIParameters();

        // Parses the styles JSON into a fresh OrderUIParameters on each call.
        returnParameters.generateParameters_2(stylesJSONObjectString);

        return returnParameters;
    }
}
