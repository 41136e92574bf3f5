/*
 * Renders the subtotal row of the bag list. initCell sets the localized subtotal label and the
 * shipping-cost note. refreshCell takes the current bag from the bag repository's LiveData,
 * recomputes its subtotal and shows the formatted value. On the first refresh it also registers an
 * observer so that later bag changes update the text without a rebind.
 */
package com.obvizo.v2.commerce.core.bag.indicators;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.bag.views.BagSubtotalView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.languages.Languages;

public class BagListSubtotalIndicator extends GBRecyclerViewIndicator<BagSubtotalView, GBBag, BagSubtotalView.UIParams> {
    /**
     * Kept so that the observer is registered only once per indicator; it stays tied to the holder
     * it was first created with.
     */
    private Observer<GBBag> obsLiveBag;


    public BagListSubtotalIndicator(GBBag objData) {
        super(objData);
    }

    @Override
    public BagSubtotalView getViewCell(Context context, ViewGroup parent) {
        return new BagSubtotalView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<BagSubtotalView> gbRecyclerViewHolder, BagSubtotalView.UIParams bagSubtotalUI) {
        gbRecyclerViewHolder.getView().initUI(bagSubtotalUI);

        gbRecyclerViewHolder.getView().mTVSubtotalLabel.setText(Languages.getCommerceBagSubtotal());
        gbRecyclerViewHolder.getView().mTVSubtotalBottomInfos.setText(Languages.getCommerceBagShippingCost());
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder<BagSubtotalView> gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, BagSubtotalView.UIParams bagSubtotalUI, int position, int viewType) {
        GBBag gbBag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        if (gbBag != null) {
            // The subtotal is recomputed before subtotalValue is read, so the text matches the
            // bag's current lines.
            gbBag.refreshSubtotal();

            gbRecyclerViewHolder.getView().setSubtotalValue(CommerceUtils.getFormattedPrice(gbBag.subtotalValue));
        }
        if (obsLiveBag == null) {
            obsLiveBag = new Observer<GBBag>() {
                @Override
                public void onChanged(GBBag gbBag) {
                    gbRecyclerViewHolder.getView().setSubtotalValue(CommerceUtils.getFormattedPrice(gbBag.subtotalValue));
                }
            };
            // The cast requires the holder's context to be a LifecycleOwner; LiveData removes the
            // observer when that owner is destroyed.
            CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe((LifecycleOwner) gbRecyclerViewHolder.itemView.getContext(), obsLiveBag);
        }
    }

    @Override
    public BagSubtotalView.UIParams getUIParameters(String uiParameters) {
        BagSubtotalView.UIParams uiParams = new BagSubtotalView.UIParams();
        // Parses the UI parameter string into the subtotal view's parameters.
        uiParams.generateParameters_2(uiParameters);
        return uiParams;
    }
}
