package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the catalog list adapters; it keeps a parallel list of the variants behind the
 * indicators currently handed to the recycler.
 */
public abstract class CatalogListBaseAdapter extends GBBaseRecyclerAdapter<GBVariant> {

    private List<GBVariant> listVariants;

    public CatalogListBaseAdapter(Context context, String actionScreenId) {
        super(context, actionScreenId);
    }

    /**
     * The infos are not stored; the call only forces a full redraw.
     */
    public void setCommerceBaseInfos(GBCommerceBaseInfos commerceBaseInfos) {
        notifyDataSetChanged();
    }

    @Override
    public synchronized void addGBListIndicators(List<GBRecyclerViewIndicator> gbListIndicators, boolean clear) {
        super.addGBListIndicators(gbListIndicators, clear);
        // The list is rebuilt from only the indicators passed in, so after an add without clearing
        // it holds just the last batch, not every item shown.
        listVariants = new ArrayList<>();
        for (GBRecyclerViewIndicator indicator: gbListIndicators){
            // Every indicator given here must carry a GBVariant as its object data, or this cast
            // throws.
            listVariants.add((GBVariant) indicator.getObjectData());
        }
    }

    public List<GBVariant> getListVariants() {
        return listVariants;
    }
}
