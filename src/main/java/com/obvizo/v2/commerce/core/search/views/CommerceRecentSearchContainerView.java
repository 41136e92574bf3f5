package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.search.adapters.CommerceRecentSearchRecyclerAdapter;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;

/**
 * List of the recent searches of a section, shown over the section while its search field is
 * used. The list is read again each time the view is shown; tapping a term hands it to the
 * listener, tapping its cross removes it.
 */
public class CommerceRecentSearchContainerView extends LinearLayout implements CommerceRecentSearchRecyclerAdapter.OnDeleteClickListener, GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

    public interface OnRecentSearchSelectedListener {
        void onRecentSearchClick(String term);
    }

    private GBTextView mTitle;
    private View mSeparator;
    private GBRecyclerView mRecyclerView;
    private CommerceRecentSearchRecyclerAdapter mAdapter;
    private OnRecentSearchSelectedListener mOnRecentSearchSelectedListener;
    private String mSectionId;

    public CommerceRecentSearchContainerView(Context context) {
        super(context);
        initLayout(context);
    }

    public CommerceRecentSearchContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public CommerceRecentSearchContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.commerce_recent_search_container, this, true);
        mTitle = findViewById(R.id.tv_recent_search_title);
        mSeparator = findViewById(R.id.view_separator);
        mRecyclerView = findViewById(R.id.list);
    }

    public void initUI(String sectionId, UIParams uiParams) {
        mSectionId = sectionId;

        // A gradient, when set, takes the place of the colour with its opacity.
        setBackground(UiUtils.getGradientOrColorDrawable(uiParams.backgroundGradient,
                UiUtils.addOpacity(uiParams.listBackgroundColor, uiParams.listBackgroundColorOpacity)));
        mTitle.setTextColor(uiParams.titleColor);
        mTitle.setText(Languages.getSearchRecentSearches());
        mSeparator.setBackgroundColor(uiParams.separatorColor);

        mAdapter = new CommerceRecentSearchRecyclerAdapter(getContext(), sectionId, uiParams.searchCellUIParams, this);
        mAdapter.setOnClickRecyclerAdapterViewListener(this);
        mRecyclerView.setGBAdapter(mAdapter);
        // Must follow the section and adapter set-up, since refreshList reads both.
        refreshList();
    }

    public void setOnRecentSearchSelectedListener(OnRecentSearchSelectedListener listener) {
        mOnRecentSearchSelectedListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The terms may have changed since the last display, e.g. after a new search.
        if (visibility == VISIBLE && mAdapter != null) {
            refreshList();
        }
        // Refreshed before the view becomes visible, so the old terms never flash on screen.
        super.setVisibility(visibility);
    }

    private void refreshList() {
        // The stored list is read whole each time, so rows follow removals as well as new
        // searches.
        mAdapter.addListData(RecentSearchManager.getInstance().getSearches(mSectionId), true);
        // The title shows only when there is a term to show under it.
        mTitle.setVisibility(mAdapter.getGBItemsCount() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onDeletedClicked(View view, String searchText) {
        // Removed from the store first, then reread. The row disappears, and the title hides when
        // it was the last term.
        RecentSearchManager.getInstance().removeSearch(mSectionId, searchText);
        refreshList();
    }

    @Override
    public void onItemClick(View view, GBRecyclerViewIndicator indicator, int position) {
        if (mOnRecentSearchSelectedListener != null) {
            // Rows carry the search term itself as their data.
            mOnRecentSearchSelectedListener.onRecentSearchClick((String) indicator.getObjectData());
        }
    }

    /**
     * Colours of the recent search list, filled by the searchable section. A non-null gradient
     * replaces the list background colour.
     */
    public static class UIParams {
        public int titleColor;
        public int listBackgroundColor;
        public float listBackgroundColorOpacity;
        public int separatorColor;
        public GBSettingsGradient backgroundGradient;
        public CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;
    }
}
