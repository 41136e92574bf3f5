/*
 * Binds one order's shipping and billing addresses and its invoice or receipt button into an
 * OrderDetailAddressCell row of a recycler list. The recycler framework calls getViewCell to build
 * the cell and initCell to style it with the OrderUIParameters produced by getUIParameters. It
 * then calls refreshCell each time the row is bound, and that method reads everything from the
 * GBOrder given to the constructor. The order's hasReceipt flag decides whether both address
 * blocks are shown. A usable invoice URL decides whether the button appears and what it opens.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailAddressCell;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.AddressFormatter;

import java.lang.ref.WeakReference;

public class OrderDetailsAddressIndicator extends GBRecyclerViewIndicator<OrderDetailAddressCell, GBOrder, OrderUIParameters> {

    public OrderDetailsAddressIndicator(GBOrder objectData) {
        super(objectData);
    }

    @Override
    public OrderDetailAddressCell getViewCell(Context context, ViewGroup listsCaller) {
        return new OrderDetailAddressCell(listsCaller.getContext());
    }

    @Override
    public void initCell(GBRecyclerViewHolder<OrderDetailAddressCell> holder, OrderUIParameters parameters) {
        holder.getView().initUI(parameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<OrderDetailAddressCell> holder, GBBaseRecyclerAdapter adapter,
                            OrderUIParameters parameters, int position, int viewType) {
        final OrderDetailAddressCell cell = holder.getView();

        // Orders without a receipt show both formatted addresses. Both branches set the container
        // visibilities explicitly, so a recycled cell does not keep the previous order's layout.
        if (!getObjectData().hasReceipt) {
            cell.getDeliveryAddressContainer().setVisibility(View.VISIBLE);
            cell.getDeliveryAdressLabelView().setText(Languages.getCommerceOrderShippinggAdress());
            cell.getDeliveryAdressValueView().setText(AddressFormatter.getFormattedAddress(getObjectData().getShippingAddress()));

            cell.getBillAddressContainer().setVisibility(View.VISIBLE);
            cell.getBillAdressLabelView().setText(Languages.getCommerceOrderBillingAdress());
            cell.getBillAdressValueView().setText(AddressFormatter.getFormattedAddress(getObjectData().getBillingAddress()));
        } else {
            // With a receipt, both address blocks are hidden. The button's top margin is set to 0
            // so the hidden blocks leave no spacing above it.
            cell.getDeliveryAddressContainer().setVisibility(View.GONE);
            cell.getBillAddressContainer().setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) cell.getSeeBillButton().getLayoutParams()).topMargin = 0;
        }


        // The button is shown only when the invoice URL passes Utils.isStringNonNull. Its label
        // reads as a receipt or a bill depending on hasReceipt, so the same button serves both
        // kinds of order.
        if (Utils.isStringNonNull(getObjectData().getInvoiceUrl())) {
            cell.getSeeBillButton().setText(getObjectData().hasReceipt ? Languages.getCommerceOrdersReceipt() : Languages.getCommerceOrdersBill());
            cell.getSeeBillButton().setVisibility(View.VISIBLE);
            cell.getSeeBillButton().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The invoice URL is appended as the url query parameter of an online document
                    // viewer, so the file opens as a web page in the in-app browser.
                    String url = "https://docs.google.com/viewer?url=" + getObjectData().getInvoiceUrl();
                    // The in-app browser needs an Activity, held through a WeakReference. Any
                    // other context falls back to IntentUtils.doActionView with the raw invoice
                    // URL rather than the viewer URL.
                    if (v.getContext() instanceof Activity) {
                        IntentUtils.openInternalBrowser(null, url, new WeakReference<>((Activity)v.getContext()));
                    } else {
                        IntentUtils.doActionView(v.getContext(), getObjectData().getInvoiceUrl());
                    }
                }


            });
        } else {
            cell.getSeeBillButton().setVisibility(View.GONE);
        }

        holder.getView().showDivider(true);
    }

    @Override
    public OrderUIParameters getUIParameters(String stylesJSONObjectString) {
        OrderUIParameters returnParameters = new OrderUIParameters();

        // Each call parses the styles JSON into a fresh OrderUIParameters through
        // generateParameters_2.
        returnParameters.generateParameters_2(stylesJSONObjectString);

        return returnParameters;
    }
}
