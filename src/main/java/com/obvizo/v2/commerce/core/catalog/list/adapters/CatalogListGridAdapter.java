/*
 * Builds grid item indicators from variants, reorders them so an item that would overflow the
 * current row is placed before the previous item, and then passes them to the base adapter's
 * indicator list. The adapter asks for a grid layout manager with two columns, and each
 * indicator's view width is measured against a full row of 1.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListGridItemIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public class CatalogListGridAdapter extends CatalogListBaseAdapter {

    public CatalogListGridAdapter(final Context context, final String actionScreenId) {
        super(context, actionScreenId);
    }

    @Override
    public void addListData(List<GBVariant> variants, boolean clear) {
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        if (variants != null) {
            for (GBVariant variant : variants) {
                CatalogListGridItemIndicator indicator = new CatalogListGridItemIndicator(variant);
                indicators.add(indicator);
            }
        }

        // move items that overflow the current row before the previous item
        indicators = reorderIndicators(indicators);

        addGBListIndicators(indicators, clear);
    }

    /**
     * Returns a new list in which every input indicator appears exactly once. Because one item is
     * added per pass, the output size equals i at each step, so inserting at i - 1 places the
     * current item just before the one added last. For example, widths 0.5, 0.6 and 0.5 give
     * totals of 0.5, 1.1 and 0.6, so the output order is second, first, third.
     */
    private List<GBRecyclerViewIndicator> reorderIndicators(List<GBRecyclerViewIndicator> indicators) {
        List<GBRecyclerViewIndicator> gbListIndicators = new ArrayList<>();
        float totalWidth = 0;
        for (int i = 0; i < indicators.size(); i++) {
            // Once a row has reached or passed 1, only the part beyond 1 carries into the next
            // row. For example, a total of 1.1 becomes 0.1.
            if (totalWidth >= 1)
                totalWidth = totalWidth - 1;
            totalWidth += indicators.get(i).getViewWidth();
            // A total of exactly 1 fills the row and still appends in order, while anything above
            // 1 triggers the swap.
            if (totalWidth > 1)
                gbListIndicators.add(i - 1, indicators.get(i));
            else
                gbListIndicators.add(indicators.get(i));
        }
        return gbListIndicators;
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        // With a grid layout, two columns are what the widths are summed against as one row.
        return 2;
    }

}
