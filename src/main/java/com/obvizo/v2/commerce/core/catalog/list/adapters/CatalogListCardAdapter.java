/*
 * Wraps each variant in a card item indicator and passes the batch to the base adapter's indicator
 * list, which records the variants. Items are laid out in a single column through a linear layout
 * manager.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListCardItemIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public class CatalogListCardAdapter extends CatalogListBaseAdapter {

    public CatalogListCardAdapter(final Context context, final String actionScreenId) {
        super(context, actionScreenId);
    }

    @Override
    public void addListData(List<GBVariant> variants, boolean clear) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        // A null list is treated as empty, so addGBListIndicators still runs and with clear true
        // empties the list.
        if (variants != null) {
            for (GBVariant variant : variants) {
                // Each variant gets its own indicator, so the batch keeps the input order and
                // size.
                CatalogListCardItemIndicator indicator = new CatalogListCardItemIndicator(variant);
                indicators.add(indicator);
            }
        }
        addGBListIndicators(indicators, clear);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        // Paired with a column count of 1, so each card spans the full width.
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

}
