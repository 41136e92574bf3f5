/*
 * Shows the result grid of a commerce keyword search and drives its requests. onCreate reads the
 * section id and keyword from the arguments and builds the adapter. onCreateView builds the layout
 * once, then runs the pending keyword through doSearchKeyword, which asks CommerceSearchManagerAPI
 * for results with this fragment as callback. Responses come back through onAPIResponse, which
 * feeds setSearchResult and sets the swipe layout's refresh and load-more state.
 * mLastSearchResponseData keeps the latest response, so load-more can continue from it and
 * hasLoadMore can check it for a next page.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import bpm.sushibox.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.search.CommerceSearchManagerAPI;
import com.obvizo.v2.commerce.core.search.adapters.CommerceSearchResultRecyclerAdapter;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBCommerceSearchResponseData;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.searchv4.UtilsSearch;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.externalStats.ExternalStatsModuleManager;

import java.util.List;

public class CommerceSearchResultFragment extends Fragment implements CommerceSearchManagerAPI.OnSearchAPIResponse, SwipeRefreshLayout.Callbacks, GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener
{
    protected String mSectionId;
    private String mSearchType = "GBModuleTypeCommercesearch";
    /**
     * Keyword of the current search. It is set from the arguments and by each doSearchKeyword
     * call, reused by refresh, and compared against incoming responses.
     */
    private String mPendingKeywordSearch = null;

    private ViewGroup mFragmentLayout;
    private int backgroundColorSearchNotEmpty;
    private int backgroundColorSearchEmpty;
    private ViewGroup mEmptyContainer;
    private ImageView mEmptyImageView;
    private GBTextView mEmptyTextView;
    /**
     * Stays null until a finished empty search sets a no-results message; if the layout is built
     * after that, this text replaces the default prompt.
     */
    private String emptyTextToDisplay = null;

    protected GBCommerceSearchResponseData mLastSearchResponseData;

    private GBRecyclerView mRecyclerView;
    protected CommerceSearchResultRecyclerAdapter mRecyclerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True until the first response that gets past the early return in onAPIResponse is handled;
     * after that, unfinished empty responses are only stored.
     */
    private boolean isFirstRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirstRequest = true;

        Bundle bundle = getArguments();
        mSectionId = bundle.getString("sectionId");
        mPendingKeywordSearch = bundle.getString("keyword");

        // Created in onCreate, before any view exists, so the layout can attach it and responses
        // always find it.
        mRecyclerAdapter = new CommerceSearchResultRecyclerAdapter(getActivity(), mSectionId);
        mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        backgroundColorSearchNotEmpty = NavbarSettings.getGbsettingsNavbarBackgroundcolor();
        backgroundColorSearchNotEmpty = 0; // Transparent

        backgroundColorSearchEmpty = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH), DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));


        // The layout is built once and cached in mFragmentLayout; later calls return the same
        // view, but the pending search below runs on every call.
        if (mFragmentLayout == null) {

            // Get Layout from xml
            mFragmentLayout = (ViewGroup) inflater.inflate(R.layout.search_results_fragment, null, true);

            int finalColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH), DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));
            mFragmentLayout.setBackgroundColor(finalColor);

            // Get GBRecylerView : to display
            mRecyclerView = mFragmentLayout.findViewById(R.id.list_recyclerview);

            int paddingLeft = getResources().getDimensionPixelSize(bpm.sushibox.GBCommerceModule.R.dimen.commerce_search_list_padding);
            int paddingTop = paddingLeft;
            int paddingRight = paddingLeft;
            int paddingBottom = paddingLeft;

            mRecyclerView.setPadding(paddingBottom, paddingLeft, paddingRight, paddingTop);

            // Touching the list hides the keyboard; returning false lets the touch go on to
            // scrolling and item clicks.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    UtilsSearch.hideKeyboard(v);

                    return false;
                }
            });

            mEmptyContainer = mFragmentLayout.findViewById(R.id.empty_container);
            mEmptyContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    UtilsSearch.hideKeyboard(v);

                    return false;
                }
            });
            mEmptyImageView = mFragmentLayout.findViewById(R.id.iv_empty_icon);
            mEmptyTextView = mFragmentLayout.findViewById(R.id.tv_empty_text);

            mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentLayout.findViewById(R.id.swipe_layout);

            mRecyclerView.setGBAdapter(mRecyclerAdapter);

            mEmptyImageView.setColorFilter(DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH), PorterDuff.Mode.MULTIPLY);
            mEmptyTextView.setTextColor(DesignSettings.getGbsettingsSectionsDesignEmptyscreenTextcolor(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));
            if (emptyTextToDisplay == null)
                mEmptyTextView.setText(Languages.getSearchSomething());
            else
                mEmptyTextView.setText(emptyTextToDisplay);
            mEmptyImageView.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.gbicongeneric_search));
            refreshEmptyContainerVisibility();

            // Pull-to-refresh and load-more start off; doSearchKeyword and onAPIResponse switch
            // them on while requests run and while pages remain.
            mSwipeRefreshLayout.setLoadMoreEnabled(false);
            mSwipeRefreshLayout.setRefreshEnabled(false);
            mSwipeRefreshLayout.setCallbacks(this);
        }

        // Launch search result request to API
        if (mPendingKeywordSearch != null)
            doSearchKeyword(mPendingKeywordSearch);

        return mFragmentLayout;
    }

    @Override
    public void onAPIResponse(GBCommerceSearchResponseData GBCommerceSearchResponseData, boolean isLoadMore) {

        // An unfinished empty response after the first request is only stored
        if (GBCommerceSearchResponseData != null
                && !GBCommerceSearchResponseData.isRequestFinished()
                && GBCommerceSearchResponseData.isEmptyResult()
                && !isFirstRequest)
        {
            // Returning here keeps the grid, empty view and spinner as they are. A partial empty
            // answer would otherwise reach setSearchResult and replace the results shown with an
            // empty list.
            mLastSearchResponseData = GBCommerceSearchResponseData;
            return;
        }

        // A null response also ends the refresh.
        mSwipeRefreshLayout.setLoadingMore(false);
        // Load-more is switched off here and turned back on below only when the last response has
        // a next page.
        mSwipeRefreshLayout.setLoadMoreEnabled(false);

        // The refresh spinner stops only when the response is finished or null; unfinished
        // responses keep it running.
        if (GBCommerceSearchResponseData == null || GBCommerceSearchResponseData.isRequestFinished()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setRefreshEnabled(false);
        }

        if (GBCommerceSearchResponseData != null) {
            // A finished empty result for the same keyword, following a non-empty response, is
            // still shown, but load-more stays off; any other response is shown and load-more
            // follows hasLoadMore.
            if (GBCommerceSearchResponseData.isRequestFinished() && GBCommerceSearchResponseData.isEmptyResult() && !isFirstRequest && mPendingKeywordSearch.contentEquals(GBCommerceSearchResponseData.getSearchKeywords()) && !mLastSearchResponseData.isEmptyResult())
            {
                mLastSearchResponseData = GBCommerceSearchResponseData;
                setSearchResult(GBCommerceSearchResponseData, mPendingKeywordSearch, GBCommerceSearchResponseData.getListItems(), isLoadMore);
                return;
            }
            else {
                mLastSearchResponseData = GBCommerceSearchResponseData;

                // isLoadMore becomes append, so a first page replaces the grid and a later page is
                // added to it.
                setSearchResult(GBCommerceSearchResponseData, mPendingKeywordSearch, GBCommerceSearchResponseData.getListItems(), isLoadMore);
                mSwipeRefreshLayout.setLoadMoreEnabled(hasLoadMore());
            }
        }

        isFirstRequest = false;
    }

    /**
     * Before onCreateView the swipe layout is null, so the keyword is only stored and onCreateView
     * launches it. After that, the spinner turns on, the search is reported to the external stats
     * module when it is activated, and the request starts.
     */
    public void doSearchKeyword(String keyword) {
        mPendingKeywordSearch = keyword;

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshEnabled(true);
            mSwipeRefreshLayout.setRefreshing(true);

            if (ExternalStatsModuleManager.INSTANCE.isModuleActivated())
                ExternalStatsModuleManager.INSTANCE.getBridgeImplementation().trackSearch(keyword);

            CommerceSearchManagerAPI.getInstance().executeSearchRequest(mSectionId, mSearchType, keyword, this, false);
        }
    }

    public void setSearchResult(GBCommerceSearchResponseData GBCommerceSearchResponseData,
                                String keyword, List<GBVariant> listItems, boolean append) {
        if (mRecyclerAdapter != null && listItems != null) {
            // A non-append result replaces the adapter's list; a null list leaves the list
            // untouched.
            mRecyclerAdapter.addListData(listItems, !append);

            if (!listItems.isEmpty() && StatsManager.getInstance().getCommerceFirebaseManager() != null)
                StatsManager.getInstance().getCommerceFirebaseManager().trackViewSearchResults(keyword);
        }

        // Update empty content in case of no  result
        if (GBCommerceSearchResponseData.isRequestFinished() && GBCommerceSearchResponseData.isEmptyResult())
        {
            // Only a finished empty response swaps the prompt for the no-results message naming
            // the keyword; unfinished ones keep the current text.
            emptyTextToDisplay = Languages.getSearchNoResults(keyword);
            mEmptyTextView.setText(emptyTextToDisplay);
        }
        refreshEmptyContainerVisibility();
    }

    /**
     * Shows the empty container with the list background color when the adapter has no items;
     * otherwise hides it and uses the non-empty color. Does nothing before the layout exists.
     */
    private void refreshEmptyContainerVisibility() {
        if (mRecyclerAdapter != null && mEmptyContainer != null) {
            if (mRecyclerAdapter.getGBItemsCount() > 0)
            {
                mEmptyContainer.setVisibility(View.GONE);
                mFragmentLayout.setBackgroundColor(backgroundColorSearchNotEmpty);
            } else {
                mEmptyContainer.setVisibility(View.VISIBLE);
                mFragmentLayout.setBackgroundColor(backgroundColorSearchEmpty);
            }
        }
    }

    public static CommerceSearchResultFragment newInstance(String sectionId, String keyword) {
        CommerceSearchResultFragment f = new CommerceSearchResultFragment();
        Bundle b = new Bundle();
        b.putString("sectionId", sectionId);
        b.putString("keyword", keyword);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onRefresh() {
        // Refresh reruns the current keyword as a new, non-load-more request.
        if (Utils.isStringNonNull(mPendingKeywordSearch))
            CommerceSearchManagerAPI.getInstance().executeSearchRequest(mSectionId, mSearchType, mPendingKeywordSearch, this, false);
    }

    @Override
    public void onLoadMore() {
        // Load-more passes the last stored response to the API, which requests the following page
        // from it.
        if (Utils.isStringNonNull(mPendingKeywordSearch))
            CommerceSearchManagerAPI.getInstance().executeLoadMoreRequest(mLastSearchResponseData, this);
    }

    @Override
    public void onItemClick(View view, GBRecyclerViewIndicator indicator, int position) {
        // position indexes the variant list built from the adapter's search cells. The full list
        // goes to the detail screen together with the tapped variant's id, its product id, and the
        // section id derived from the product's first collection.
        List<GBVariant> listVariant = mRecyclerAdapter.getListResultItems();
        CatalogProductDetailActivity.ProductDetailsDataExtra productDetailsDataExtra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) listVariant.get(position)).id, ((AbsCommerceBaseModel) listVariant.get(position).product).id, Settings.getCommerceSectionId(String.valueOf(listVariant.get(position).getProduct().getCollectionIdFromIndex(0)))).setVariants(listVariant);
        CatalogProductDetailActivity.startActivity(view.getContext(), productDetailsDataExtra);

        UtilsSearch.hideKeyboard(mRecyclerView);
    }

    /**
     * True when the last response has a next page that Utils.isStringNonNull accepts; false before
     * any response.
     */
    public boolean hasLoadMore() {
        return mLastSearchResponseData != null && Utils.isStringNonNull(mLastSearchResponseData.getNextPage());
    }

}
