/*
 * Turns commerce search results (GBVariant items) into a two-column grid of
 * CommerceSearchIndicator cells, and reads the variants back for callers. Each addListData call
 * runs the whole list through reorderIndicators, which moves an item that would overflow a row in
 * front of the item before it. It then hands the full list to the base adapter with a UI refresh.
 */
package com.obvizo.v2.commerce.core.search.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.search.indicator.CommerceSearchIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public class CommerceSearchResultRecyclerAdapter extends CatalogListBaseAdapter
{

    public CommerceSearchResultRecyclerAdapter(Context context, String sectionId)
    {
        super(context, sectionId);
    }

    @Override
    public void addListData(List<GBVariant> listData, boolean triggersRefreshUI)
    {
        List<GBRecyclerViewIndicator> indicatorList;

        // true starts a new list; false appends to the indicators the adapter already holds, so
        // later pages extend the current results.
        if (triggersRefreshUI)
            indicatorList = new ArrayList<>();
        else
            indicatorList = getGBListRecycleViewIndicatores();

        if (listData != null)
        {
            for (GBVariant product : listData)
            {
                indicatorList.add(new CommerceSearchIndicator(product));
            }
        }

        // Old and new items alike are reordered, and the base adapter is always asked to refresh,
        // whatever triggersRefreshUI was.
        List<GBRecyclerViewIndicator> ordonnedIndicatorList = reorderIndicators(indicatorList);

        addGBListIndicators(ordonnedIndicatorList, true);
    }

    private List<GBRecyclerViewIndicator> reorderIndicators(List<GBRecyclerViewIndicator> indicatorList) {
        List<GBRecyclerViewIndicator> finalIndicatorList = new ArrayList<>();

        // Running sum of item widths measured against a row of 1; once it reaches 1 it drops by 1
        // before the next item, carrying any overflow into the new row. With widths 0.5, 1.0, 0.5:
        // A makes 0.5 and is appended; B makes 1.5, so it is inserted at index 0, before A; the
        // sum drops to 0.5, and C makes 1.0 and is appended, giving B, A, C.
        float widthAmountList = 0;

        for (int i = 0; i<indicatorList.size(); i++)
        {
            if (widthAmountList >= 1f)
                widthAmountList -= 1f;

            widthAmountList += indicatorList.get(i).getViewWidth();

            if (widthAmountList > 1f)
            {
                finalIndicatorList.add(i - 1, indicatorList.get(i)); //to cut the line horizontally in the case that a large item is to be placed at the end of the line
            }
            else
                finalIndicatorList.add(indicatorList.get(i));
        }

        return finalIndicatorList;
    }

    /**
     * Returns only the variants of search cells, in their displayed, reordered order.
     */
    public List<GBVariant> getListResultItems()
    {
        List<GBRecyclerViewIndicator> indicatorList = getGBListRecycleViewIndicatores();
        List<GBVariant> finalList = new ArrayList<>();

        for (GBRecyclerViewIndicator indicator : indicatorList)
        {
            if (indicator instanceof CommerceSearchIndicator)
                finalList.add(((CommerceSearchIndicator) indicator).getObjectData());
        }

        return finalList;
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType()
    {
        return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    // HELPERS FUNCTIONS
    @Override
    public int getGBColumnsCount()
    {
        return 2;
    }
}
