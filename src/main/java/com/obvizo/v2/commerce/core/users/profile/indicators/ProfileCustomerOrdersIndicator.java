/*
 * Renders one row of the customer's order list: total, order number, status, date and the first
 * item's thumbnail. Tapping the row opens the order's detail screen. The section id given to the
 * constructor is stored only so it can be passed, together with the GBOrder, to
 * ProfileOrderDetailActivity.startActivity.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.views.ProfileCustomerOrdersListCell;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBMediaOrder;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.content.DataManager;

public class ProfileCustomerOrdersIndicator extends GBRecyclerViewIndicator<ProfileCustomerOrdersListCell, GBOrder, OrderUIParameters> {

    /**
     * Section id of the list screen, forwarded unchanged to the detail activity on click.
     */
    private String mSectionId;

    public ProfileCustomerOrdersIndicator(GBOrder objectData, String sectionId) {
        super(objectData);
        mSectionId = sectionId;
    }

    @Override
    public ProfileCustomerOrdersListCell getViewCell(Context context, ViewGroup listsCaller) {
        return new ProfileCustomerOrdersListCell(listsCaller.getContext());
    }

    @Override
    public void initCell(GBRecyclerViewHolder<ProfileCustomerOrdersListCell> holder, OrderUIParameters parameters) {
        holder.getView().initUI(parameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<ProfileCustomerOrdersListCell> holder, GBBaseRecyclerAdapter adapter,
                            OrderUIParameters parameters, int position, int viewType) {
        holder.getView().setPrice(getObjectData().getTotal());
        // The number gets a fixed prefix, so order 1042 reads "N°#1042".
        holder.getView().getNumber().setText("N°#"+getObjectData().getOrderNumber());
        GBOrder.GBOrderStatusType status = getObjectData().getStatusType();

        holder.getView().getStatus().setText(CommerceUtils.getStatus(status, getObjectData().getShippingType()));
        // The date is formatted with the pattern from CommerceRepository's commerce info, which
        // must be loaded before binding.
        String date = Utils.getFormattedDate(new CommonConstants.CommonFormater(CommerceRepository.getInstance().getCommerceInfos().getValue().gbCommerceDateTimeFormat.getDateFormat()), getObjectData().getCreatedAt());

        holder.getView().getDate().setText(date);

        // Only the first item's media is used for the thumbnail. The items list must hold at least
        // one entry, because get(0) throws on an empty list.
        GBMediaOrder media = getObjectData().getItems().get(0).media;

        if (media != null) {
            holder.getView().getOrderImage().setVisibility(View.VISIBLE);
            String url = media.getMediaUrl(parameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemImage(url, holder.getView().getOrderImage(), parameters.mDefaultBitmap);
        } else {
            // A missing image hides the view; a recycled row that later gets media shows it again.
            holder.getView().getOrderImage().setVisibility(View.GONE);
        }
        // A new listener is set on every bind and replaces the one from the row's previous order,
        // so a tap opens the order currently bound.
        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileOrderDetailActivity.startActivity(v.getContext(), mSectionId, getObjectData());
            }
        });
        // Every row in this list draws its divider, whatever the order.
        holder.getView().showDivider(true);
    }

    @Override
    public OrderUIParameters getUIParameters(String stylesJSONObjectString) {
        OrderUIParameters returnParameters = new OrderUIParameters();

        returnParameters.generateParameters_2(stylesJSONObjectString);

        return returnParameters;
    }
}
