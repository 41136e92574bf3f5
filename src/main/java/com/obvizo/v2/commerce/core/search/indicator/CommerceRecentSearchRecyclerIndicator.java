/*
 * Binds one recent search term to a CommerceRecentSearchCellView, creating the cell, applying the
 * shared styling once and then writing the term into its text view. Every cell uses the styling
 * passed to the constructor.
 */
package com.obvizo.v2.commerce.core.search.indicator;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;

public class CommerceRecentSearchRecyclerIndicator extends GBRecyclerViewIndicator<CommerceRecentSearchCellView, String, CommerceRecentSearchCellView.SearchCellUIParams> {

    private CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;

    /**
     * The term is stored as the indicator's data, and params is returned for every category.
     */
    public CommerceRecentSearchRecyclerIndicator(String data, CommerceRecentSearchCellView.SearchCellUIParams params) {
        super(data);
        searchCellUIParams = params;
    }

    @Override
    public CommerceRecentSearchCellView getViewCell(Context inContext, ViewGroup inParent) {
        return new CommerceRecentSearchCellView(inContext);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<CommerceRecentSearchCellView> inHolder, CommerceRecentSearchCellView.SearchCellUIParams inParameters) {
        inHolder.getView().initUI(inParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CommerceRecentSearchCellView> inHolder, GBBaseRecyclerAdapter inAdapter, CommerceRecentSearchCellView.SearchCellUIParams inParameters, int inPosition, int inNbRows) {
        // Only the text changes per refresh; position and row count are not used.
        inHolder.getView().getSearchTextview().setText((String) getObjectData());
    }

    @Override
    public CommerceRecentSearchCellView.SearchCellUIParams getUIParameters(String inCategory) {
        return searchCellUIParams;
    }

}
