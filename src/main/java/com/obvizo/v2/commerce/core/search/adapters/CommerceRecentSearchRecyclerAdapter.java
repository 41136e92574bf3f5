/*
 * Shows recent search terms as a one-column vertical list. Each non-empty string becomes a
 * CommerceRecentSearchRecyclerIndicator built with the shared cell UI params. The base adapter
 * holds the indicators and binds the cells. This subclass only adds a click listener to each
 * cell's delete view on every bind, which passes that cell's term to the OnDeleteClickListener
 * given at construction.
 */
package com.obvizo.v2.commerce.core.search.adapters;

import android.content.Context;
import android.view.View;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.search.indicator.CommerceRecentSearchRecyclerIndicator;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;

import java.util.ArrayList;
import java.util.List;

public class CommerceRecentSearchRecyclerAdapter extends GBBaseRecyclerAdapter<String>
{
    /**
     * May be null; onBindViewHolder then returns early and sets no delete handling on any cell.
     */
    private OnDeleteClickListener onDeleteClickListener;

    /**
     * Passed unchanged to every indicator this adapter creates, so all cells share one look.
     */
    private CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;

    public CommerceRecentSearchRecyclerAdapter(Context context, String sectionId, CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams, OnDeleteClickListener onDeleteClickListener)
    {
        super(context, sectionId);

        this.searchCellUIParams = searchCellUIParams;
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public void addListData(List<String> listData, boolean triggersRefreshUI)
    {
        List<GBRecyclerViewIndicator> indicatorList = new ArrayList<>();

        for (String searchText : listData)
        {
            // Null and empty terms are dropped, so a list of "shoes", "" and null yields a single
            // cell.
            if (searchText != null && !searchText.isEmpty())
                indicatorList.add(new CommerceRecentSearchRecyclerIndicator(searchText, searchCellUIParams));
        }

        addGBListIndicators(indicatorList, triggersRefreshUI);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType()
    {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public void onBindViewHolder(GBRecyclerViewHolder holder, int position)
    {
        super.onBindViewHolder(holder,position);


        if (onDeleteClickListener == null)
            return;
        getGBListIndicatorPosition(position);

        if (position >= 0)
        {
            final GBRecyclerViewIndicator gbRecyclerViewIndicator = getGBRecycleViewIndicator(position);

            // Both checks guard the casts below; other indicator or view types get no delete
            // listener from this method.
            if (gbRecyclerViewIndicator instanceof CommerceRecentSearchRecyclerIndicator
                    && holder.itemView instanceof CommerceRecentSearchCellView)
            {
                // The delete view of the cell gets its own click listener
                ((CommerceRecentSearchCellView)holder.itemView).getDeleteView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The indicator is captured at bind time, so the reported term is that of
                        // the cell as currently bound; a recycled view gets a new listener with
                        // its new indicator on its next bind.
                        onDeleteClickListener.onDeletedClicked(v, ((CommerceRecentSearchRecyclerIndicator) gbRecyclerViewIndicator).getObjectData());
                    }
                });
            }
        }
    }

    // HELPERS FUNCTIONS
    @Override
    public int getGBColumnsCount()
    {
        return 1;
    }

    /* ----------------------------------------------------------
                                INTERFACE
       ---------------------------------------------------------- */

    public interface OnDeleteClickListener
    {
        void onDeletedClicked(View view, String searchText);
    }
}
