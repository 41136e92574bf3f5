/*
 * Shows one product's detail page as a fragment that shares an activity-scoped
 * ProductDetailsViewModel, keyed by product id, and redraws its child views from that ViewModel's
 * LiveData. Ids are resolved and observers registered in onCreate, and the view tree is inflated
 * in onCreateView. Observers bound to the fragment lifecycle only deliver once it is started,
 * which is after the views exist. The first non-null variant runs the one-time view setup; later
 * variant, availability, commerce-info and bag changes only refresh content. On every scroll or
 * layout change, the window positions of two add-to-cart containers decide which of them is shown.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductAddtoCartContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDescriptionView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSlideshowView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.activities.NotFoundActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.AccessibilityUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.List;

public class CatalogDetailClassicFragment extends CatalogDetailBaseFragment {

    private ViewGroup viewMainContainer;
    private ViewGroup viewDetailsContainer;
    private CatalogProductSlideshowView viewSlideshow;
    private CatalogProductHeaderDescriptionView viewHeaderDescription;
    private CatalogProductSimilarContainerView viewSimilarProducts;
    private CatalogProductAddtoCartContainerView viewAddToCartContainerBottom;
    private CatalogProductAddtoCartContainerView viewAddToCartContainerList;
    private SwipeRefreshLayout viewSwipeRefresh;
    private CatalogProductDescriptionView viewProductDescription;
    private NestedScrollView viewScrollViewContainer;

    /**
     * Section id passed to every DesignSettings lookup and to each child view's initUI, so styling
     * follows the section the product was opened from.
     */
    private String mSectionId;
    private ProductDetailsViewModel mViewModel;
    /**
     * Also used as the key of the activity-scoped ViewModel, so it must be known before
     * initializeViewModel runs.
     */
    private String productId;
    private String variantId;
    private CommonNavbar mNavbar;
    /**
     * Set once the child views have been initialised; until then the observers that only refresh
     * content do nothing.
     */
    private boolean mUIInitialized;

    public CatalogDetailClassicFragment() { super(); }

    /**
     * Fields set here take priority, because onCreate reads the arguments only when productId is
     * still null.
     */
    public CatalogDetailClassicFragment(String sectionId, String variantId, String productId) {
        this.mSectionId = sectionId;
        this.variantId = variantId;
        this.productId = productId;

    }


    /**
     * The arguments bundle carries the section, variant and product ids, so they can be read back
     * when the system recreates the fragment.
     */
    public static CatalogDetailClassicFragment newInstance(String sectionId, String variantId, String productId) {
        CatalogDetailClassicFragment f = new CatalogDetailClassicFragment(sectionId, variantId, productId);
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putString("EXTRA_SECTIOND_ID", sectionId);
        args.putString("EXTRA_VARIANTID_KEY", variantId);
        args.putString("EXTRA_PRODUCTID_KEY", productId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null productId means the no-argument constructor was used, so the ids are restored
        // from the arguments. This must happen before initializeViewModel, which needs productId
        // as the ViewModel key.
        if (productId == null && getArguments() != null) {
            mSectionId = getArguments().getString("EXTRA_SECTIOND_ID");
            variantId = getArguments().getString("EXTRA_VARIANTID_KEY");
            productId = getArguments().getString("EXTRA_PRODUCTID_KEY");
        }
        initializeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in a field and returned again on later calls, so the views and
        // their listeners are set up once per fragment instance.
        if ( viewMainContainer == null ) {
            viewMainContainer = (ViewGroup)inflater.inflate(R.layout.catalog_product_detail, null, false);
            viewDetailsContainer = (ViewGroup)viewMainContainer.findViewById(R.id.container);
            viewSlideshow = (CatalogProductSlideshowView)viewMainContainer.findViewById(R.id.slideshow_image);
            viewHeaderDescription = (CatalogProductHeaderDescriptionView)viewMainContainer.findViewById(R.id.header_container);
            viewProductDescription = (CatalogProductDescriptionView)viewMainContainer.findViewById(R.id.product_description);
            viewSimilarProducts = (CatalogProductSimilarContainerView)viewMainContainer.findViewById(R.id.similar_container);
            viewAddToCartContainerBottom = (CatalogProductAddtoCartContainerView)viewMainContainer.findViewById(R.id.addtocart_container_bottom);
            viewAddToCartContainerList = (CatalogProductAddtoCartContainerView)viewMainContainer.findViewById(R.id.addtocart_container_inside);
            viewScrollViewContainer = (NestedScrollView) viewMainContainer.findViewById(R.id.scrollview_container);
            viewSwipeRefresh = (SwipeRefreshLayout)viewMainContainer.findViewById(R.id.swipe_layout);
            // Only pull-to-refresh is used; it asks the ViewModel to reload the variant for the
            // options currently selected.
            viewSwipeRefresh.setLoadMoreEnabled(false);
            viewSwipeRefresh.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onRefresh() {
                    mViewModel.updateVariantDetailsByOptionSelection();
                }

                @Override
                public void onLoadMore() {

                }
            });
            // The host activity must be a CatalogProductDetailActivity. The top padding equals the
            // navbar height, so the details start below it.
            mNavbar = ((CatalogProductDetailActivity) getActivity()).getNavbar();
            int navbarWindowHeight = mNavbar.getNavBarHeight();
            viewDetailsContainer.setPadding(0, navbarWindowHeight, 0, 0);
            // Refresh addtocart views
            refreshFloatingAddtoCartContainerVisibility();
            // add listener to the scrollView
            viewScrollViewContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    refreshFloatingAddtoCartContainerVisibility();
                    // The navbar gets the new and old vertical offsets so it can react to scroll
                    // direction.
                    mNavbar.notifyScrollChanged(scrollY, oldScrollY, 0);
                }
            });
            // Add on layout change listener to the viewDetailsContainer, this will allow to have
            // the right visibility of the static addtocart
            viewDetailsContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    refreshFloatingAddtoCartContainerVisibility();
                }
            });
        }
        return viewMainContainer;
    }

    private static final String TAG = CatalogDetailClassicFragment.class.getSimpleName();

    /**
     * With floating buy enabled, compares the vertical window positions of the inline and bottom
     * containers. Example: inline at y=1800 and bottom at y=1600 gives 1800 >= 1600, so the bottom
     * bar shows and the inline buttons become INVISIBLE. After scrolling the inline container up
     * to y=1200, 1200 < 1600, so the bottom bar is GONE and the inline buttons show. INVISIBLE
     * keeps the inline container's layout space, so its measured position does not change when it
     * is toggled.
     */
    private void refreshFloatingAddtoCartContainerVisibility() {
		if (DesignSettings.getGbsettingsSectionsDesignBuyButtonFloatingEnabled(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)) {
			int addToCartBottomLocation[] = new int[2];
			int addToCartInsideLocation[] = new int[2];
			viewAddToCartContainerList.getLocationInWindow(addToCartInsideLocation);
			viewAddToCartContainerBottom.getLocationInWindow(addToCartBottomLocation);
			viewAddToCartContainerBottom.setVisibility(addToCartInsideLocation[1] >= addToCartBottomLocation[1] ? View.VISIBLE : View.GONE);
			viewAddToCartContainerList.mViewAddProductContainer.setVisibility(addToCartInsideLocation[1] < addToCartBottomLocation[1] ? View.VISIBLE : View.INVISIBLE);
			viewAddToCartContainerList.mViewAddProductContainer.bringToFront();
			
			GBLog.d(TAG, "refreshFloatingAddtoCartContainerVisibility: addToCartBottomLocation=" + addToCartBottomLocation[0] + "," + addToCartBottomLocation[1] + " addToCartInsideLocation=" + addToCartInsideLocation[0] + "," + addToCartInsideLocation[1]);
		} else {
			viewAddToCartContainerBottom.setVisibility(View.GONE);
			viewAddToCartContainerList.mViewAddProductContainer.setVisibility(View.INVISIBLE);
		}
    }

    private void initializeViewModel() {
        // Scoped to the activity with productId as the key, so each product gets its own instance,
        // and the quantity dialog for the same id reaches this same one.
        mViewModel = ViewModelProviders.of(getActivity()).get(productId, ProductDetailsViewModel.class);
        mViewModel.initializeViewModel(productId, variantId);

        mViewModel.getVariantDetailsLiveData().observe(this, new Observer<GBVariant>() {
            @Override
            public void onChanged(@Nullable GBVariant gbVariant) {
                // A non-null variant builds the UI the first time and refreshes it on later calls.
                // Quantity is reset to 1 and stock is re-queried on every variant change. If this
                // fragment is already selected, the view tracking in setSelectedFragment is
                // repeated now that a variant is available.
                if (gbVariant != null) {
                    initUIComponents();
                    if (isSelectedFragment()) {
                        setSelectedFragment(true);
                    }
                    mViewModel.setProductQuantity(1);
                    mViewModel.getAvailableStock();
                }
            }
        });

        mViewModel.getIsLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                viewSwipeRefresh.setRefreshing(isLoading);
            }
        });

        mViewModel.getDisplayedOptions().observe(this, new Observer<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>>() {
            @Override
            public void onChanged(@Nullable List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> dropdownOptionDisplays) {
                // The option list is not read from the argument; the header view reads what it
                // needs from the ViewModel.
                viewHeaderDescription.refreshVariantOptions(mSectionId, mViewModel);
            }
        });

        mViewModel.getCommerceBaseInfosLiveData().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(@Nullable GBCommerceBaseInfos gbCommerceBaseInfos) {
                // Changes before the first variant are ignored, which loses nothing, since
                // initUIComponents ends with a full refreshContent.
                if ( mUIInitialized ) {
                    refreshContent();
                }
            }
        });

        mViewModel.getFailedLoadingProduct().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String productTitle) {
                // Redirects only when a title is reported and no variant was ever loaded; a
                // failure after a variant is displayed is ignored. The title fills the
                // "[PRODUCT_TITLE]" placeholder of the localized message.
                if (Utils.isStringValid(productTitle) && mViewModel.getVariantDetailsLiveData().getValue() == null) {
                    if (getActivity().isFinishing()) {
                        return;
                    }

                    String error = Languages.getShopErrorProductNotFound();
                    error = error.replace("[PRODUCT_TITLE]", productTitle);
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();

                    NotFoundActivity.startActivity(getActivity(), mSectionId);
                    getActivity().finish();
                }
            }
        });

        mViewModel.getIsAvailable().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (mUIInitialized) {
                    refreshContent();
                }
            }
        });

        // The bag comes from the shared repository singleton, not the ViewModel. Each bag change
        // refreshes the page and re-queries stock, once the UI is initialised.
        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe(this, new Observer<GBBag>() {
            @Override
            public void onChanged(@Nullable GBBag gbBag) {
                if (mUIInitialized) {
                    refreshContent();
                    mViewModel.getAvailableStock();
                }
            }
        });
    }

    /**
     * One-time setup is guarded by a flag kept in this fragment, so it runs once per fragment
     * instance. Content is refreshed on every call.
     */
    private void initUIComponents() {
        if ( !mUIInitialized ) {
            viewSlideshow.initUI(mSectionId);
            viewHeaderDescription.initUI(mSectionId, mViewModel);
            // The description view gets the product details value read at this moment;
            // refreshContent does not update it afterwards.
            viewProductDescription.initUI(getActivity(), mSectionId, mViewModel.getProductDetailsLiveData().getValue());
            viewSimilarProducts.initUI(mSectionId);
            viewDetailsContainer.setVisibility(View.VISIBLE);
            viewAddToCartContainerList.initUI(mSectionId, mViewModel);
            viewAddToCartContainerBottom.initUI(mSectionId, mViewModel);
            // The ViewModel is also told that the UI is initialised.
            mViewModel.setIsUIInitialized(true);
            mUIInitialized = true;
        }
        refreshContent();
    }

    /**
     * Reads current ViewModel values instead of observer arguments, so any observer can call it.
     * The add-to-cart design step runs last because it depends on the similar-products visibility
     * set just before.
     */
    private void refreshContent() {
        viewSlideshow.refreshSlideShowContent(mViewModel);
        viewHeaderDescription.refreshView(mSectionId, mViewModel);
        viewSimilarProducts.setCommerceInfos(mViewModel.getCommerceBaseInfosLiveData().getValue());
        viewSimilarProducts.refreshContent(mViewModel.getProductDetailsLiveData().getValue());
        refreshFloatingAddtoCartContainerVisibility();
        refreshAddtoCartContainerDesign();
    }

    private void refreshAddtoCartContainerDesign() {
        int padding = (int)GBApplication.getAppResources().getDimensionPixelSize(R.dimen.commerce_details_padding);
        // With a description or similar products visible, the inline container gets padding on all
        // sides and a transparent background. Otherwise it gets no top padding and the section's
        // banner background colour.
        if ( viewProductDescription.getVisibility() == View.VISIBLE || viewSimilarProducts.getVisibility() == View.VISIBLE) {
            viewAddToCartContainerList.setPadding(padding, padding, padding, padding);
            viewAddToCartContainerList.setBackgroundColor(Color.TRANSPARENT);
        } else {
            viewAddToCartContainerList.setPadding(padding, 0, padding, padding);
            viewAddToCartContainerList.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
        }
    }

    @Override
    public void setSelectedFragment(boolean isSelected) {
        super.setSelectedFragment(isSelected);
        if (mViewModel != null && isSelected) {
            GBVariant variant = mViewModel.getVariantDetailsLiveData().getValue();
            if ( variant != null ) {
                // The catalog title comes from the product's first collection, index 0. Its
                // numeric id is turned into a string to find the commerce section, and an unknown
                // title is sent as an empty string.
                int collectionId = variant.product.getCollectionIdFromIndex(0);
                String collectionSectionId = Settings.getCommerceSectionId("" + collectionId);
                String catalogTitle = Settings.getGbsettingsSectionsTitle(collectionSectionId);
                if (StatsManager.getInstance().getCommerceFirebaseManager() != null) {
                    StatsManager.getInstance().getCommerceFirebaseManager().trackViewItem(variant.product.id, variant.product.title,
                            catalogTitle != null ? catalogTitle : "", variant.getOptionsTextStats());
                }
                AccessibilityUtils.Companion.announceAccessibilityEvent(getContext(), variant.product.title);
            }
        }
    }
}
