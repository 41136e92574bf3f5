package com.obvizo.v2.commerce.core.checkout.indicator;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.data.DesignSettings;

/**
 * Last cell of the checkout order list: the order's price lines, the terms of service and the
 * proceed button, drawn by CommerceCheckoutOrderItemsTotalView from the order LiveData.
 */
public class CommerceCheckoutOrderItemsTotalIndicator extends GBRecyclerViewIndicator<CommerceCheckoutOrderItemsTotalView, LiveData<GBOrder>, CommerceCheckoutOrderItemsTotalView.UIParams> {

    /**
     * The LiveData itself is kept rather than its current value, so each refresh reads the latest
     * order.
     */
    public CommerceCheckoutOrderItemsTotalIndicator(LiveData<GBOrder> order) {
        super(order);
    }

    @Override
    public CommerceCheckoutOrderItemsTotalView getViewCell(Context context, ViewGroup parent) {
        // The parent is not used; each cell gets a new view that the holder keeps.
        return new CommerceCheckoutOrderItemsTotalView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView> holder, CommerceCheckoutOrderItemsTotalView.UIParams uiParams) {
        // The view observes the checkout view model from here on, so it is set up once per cell.
        holder.getView().iniUI(uiParams);
        // Same background as the order item rows above it.
        holder.getView().setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(uiParams.getSectionId(), DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(uiParams.getSectionId(), DesignSettings.DesignType.COMMERCE_BAG)));
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CommerceCheckoutOrderItemsTotalView> holder, GBBaseRecyclerAdapter adapter, CommerceCheckoutOrderItemsTotalView.UIParams uiParams, int position, int viewType) {
        // The order is read from the LiveData on each refresh, so the totals follow the latest
        // order; before the order is loaded the cell keeps its previous content.
        GBOrder order = getObjectData().getValue();
        if (order != null) {
            holder.getView().updateContent(order, uiParams.getSectionId());
        }
    }

    /**
     * The values are set through setters instead of generateParameters. The section id is stored
     * in the params because initCell and refreshCell have no other access to it.
     */
    @Override
    public CommerceCheckoutOrderItemsTotalView.UIParams getUIParameters(String sectionId) {
        // UIParams is abstract and only holds values, so a plain anonymous subclass carries them.
        CommerceCheckoutOrderItemsTotalView.UIParams uiParams = new CommerceCheckoutOrderItemsTotalView.UIParams() {};
        uiParams.setSectionId(sectionId);
        uiParams.setSubtitleFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG));
        uiParams.setTextFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG));
        uiParams.setSeparatorColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG));
        // The proceed button uses the buy button settings of the bag design.
        uiParams.setCheckoutButtonSettings(DesignSettings.getGbsettingsSectionsDesignBuybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG));
        return uiParams;
    }
}
