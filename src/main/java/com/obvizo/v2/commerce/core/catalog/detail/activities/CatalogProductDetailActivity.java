/*
 * Shows a swipeable pager of product detail pages, with one page for each variant and product id
 * pair carried in a serializable intent extra. startActivity packs that extra, the section id and
 * the flags into an intent. onCreate reads them back, builds the navbar, fills the adapter and
 * jumps to the page whose variant id matches the selected one. A page listener keeps the selected
 * flag of CatalogDetailBaseFragment pages in step with the current page. finish either reopens the
 * root activity on the bag section or plays a lateral back animation.
 */
package com.obvizo.v2.commerce.core.catalog.detail.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailBaseFragment;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailClassicFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.toolbar.GBNavbarElement;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogProductDetailActivity extends GBNavbarActivity {

    private String mSectionId;
    /**
     * When true, finish routes back to the bag section and onBackPressed skips its own animation.
     */
    private boolean mFromBagReminder;

    private ViewPager mViewPager;
    private CatalogProductDetailsPagerAdapter mPageAdapter;
    private BannerMessageView mBannerMessageView;
    private ViewGroup mViewContainer;

    /**
     * The adapter reads the selected product and variant ids from here while building pages, so
     * this must be set before any page is created.
     */
    private ProductDetailsDataExtra productDetailsExtra;

    /**
     * Serializable so it can travel as an intent extra. Each builder appends to listVariantsIds,
     * so the order of calls sets the page order.
     */
    public static class ProductDetailsDataExtra implements Serializable {
        private List<VariantIds> listVariantsIds = new ArrayList<>();
        private String selectedVariantId;
        private String selectedProductId;
        private String sectionId;

        public ProductDetailsDataExtra(String selectedVariantId, String selectedProductId, String sectionId) {
            this.selectedVariantId = selectedVariantId;
            this.selectedProductId = selectedProductId;
            this.sectionId = sectionId;
        }

        /**
         * A null list adds nothing. Each variant's id is paired with the id of its product, read
         * through a cast to AbsCommerceBaseModel.
         */
        public ProductDetailsDataExtra setVariants(List<GBVariant> listVariants) {
            if (listVariants != null) {
                for (GBVariant gbVari : listVariants) {
                    listVariantsIds.add(new VariantIds(gbVari.id, ((AbsCommerceBaseModel) gbVari.product).id));
                }
            }
            return this;
        }
        public void addVariantId(String productId, final String variantId){
            String currentVariantId = variantId;
            // An invalid variant id is stored as an empty string, which keeps getVariantId
            // non-null for the equalsIgnoreCase match in onCreate.
            if (!Utils.isStringValid(variantId)){
                currentVariantId = "";
            }
            listVariantsIds.add(new VariantIds(currentVariantId,productId));
        }
        public ProductDetailsDataExtra setSimilarVariants(List<GBVariantSimilar> listSimVariants) {
            // Each similar variant's variantId is turned into text with String.valueOf, and its id
            // is stored as the product id.
            for (GBVariantSimilar vari : listSimVariants) {
                listVariantsIds.add(new VariantIds(String.valueOf(vari.variantId), vari.id));
            }
            return this;
        }

        public List<VariantIds> getListVariantsIds() {
            return listVariantsIds;
        }

        public String getSelectedVariantId() {
            return selectedVariantId;
        }

        public String getSelectedProductId() {
            return selectedProductId;
        }
    }

    /**
     * The variantId field is not final because the adapter's getItem overwrites it for entries of
     * the selected product.
     */
    private static class VariantIds implements Serializable {
        private String variantId;
        private String productId;

        public VariantIds(String variantId, String productId) {
            this.variantId = variantId;
            this.productId = productId;
        }

        public String getVariantId() {
            return variantId;
        }

        public String getProductId() {
            return productId;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        showNavigationToolBar = true;
        super.onCreate(savedInstanceState);

        // Inflates into the base class's mContent container, so the lookups below can find the
        // pager and the banner.
        getLayoutInflater().inflate(R.layout.catalog_product_detail_activity, mContent, true);
        // The extra is required, because its sectionId is read on the next line.
        productDetailsExtra = (ProductDetailsDataExtra) getIntent().getSerializableExtra(EXTRA_PRODUCT_DETAILS_DATA_KEY);
        mSectionId = productDetailsExtra.sectionId;
        mFromBagReminder = getIntent().getBooleanExtra(EXTRA_FROM_BAG_REMINDER, false);

        mViewContainer = ((ViewGroup) findViewById(R.id.container));
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mBannerMessageView = (BannerMessageView) findViewById(R.id.view_top_banner);

        // Runs after mSectionId and mBannerMessageView are set, because setupUI and
        // getBagToolbarElementId both use them.
        setupUI();

        mPageAdapter = new CatalogProductDetailsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        List<VariantIds> listIds = productDetailsExtra.getListVariantsIds();
        // The list is loaded before the selection loop so that setCurrentItem targets a page that
        // exists.
        mPageAdapter.refreshContent(listIds);

        // The first case-insensitive match wins. For ids [a, b, c] and a selected "B", the pager
        // moves to page 1. If nothing matches, it stays on page 0.
        for (int i = 0; i < listIds.size(); i++) {
            if (listIds.get(i).getVariantId().equalsIgnoreCase(productDetailsExtra.getSelectedVariantId())) {
                mViewPager.setCurrentItem(i, true);
                break;
            }
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the new position as selected. Because getItem fills the cache, this
                // loop also creates a fragment for every position that has none yet.
                if (mPageAdapter != null) {
                    for (int i = 0; i < mPageAdapter.getCount(); ++i) {
                        Fragment fragment = mPageAdapter.getItem(i);
                        if (fragment instanceof CatalogDetailBaseFragment) {
                            ((CatalogDetailBaseFragment) fragment).setSelectedFragment(i == position);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener fires only on later page changes, so the page shown at start is flagged
        // here by hand.
        Fragment fragment = mPageAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment instanceof CatalogDetailBaseFragment) {
            ((CatalogDetailBaseFragment) fragment).setSelectedFragment(true);
        }
    }

    /**
     * Uses an empty title. If the section has a bag element, the toolbar keeps only that element;
     * otherwise every toolbar view is removed.
     */
    private void setupUI() {
        mNavBar.setTitle("", true);
        addBackButtonToNavbar();
        String id = getBagToolbarElementId();
        if (Utils.isStringValid(id)) {
            mNavBar.getNavigationToolbar().addWhitelistElement(id);
            mNavBar.getNavigationToolbar().createActionButtons();
        } else {
            mNavBar.getNavigationToolbar().removeAllViews();
        }
        mBannerMessageView.attachNavbar(mNavBar);
    }
    /**
     * The back button calls finish, so the bag-reminder routing in the finish override applies to
     * it too.
     */
    protected void addBackButtonToNavbar() {
        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public CommonNavbar getNavbar() {
        return mNavBar;
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }

    /**
     * Walks the section's navbar element ids in their configured order and returns the id of the
     * first bag element. It returns null when there is no order or no bag element.
     */
    public String getBagToolbarElementId() {
        String[] array = NavbarSettings.getGbsettingsSectionsNavbarElementsOrder(mSectionId);
        if (array != null) {
            for (String elementId : array) {
                GBNavbarElement element = new GBNavbarElement(NavbarSettings.getGbsettingsSectionNavbarElements(mSectionId, elementId), mSectionId, GBNavbarElement.ElementType.ACTION_SHEET);
                if (element.getType() == GBNavbarElement.NavbarElementType.NAVBAR_ELEMENT_BAG) {
                    return element.getId();
                }
            }
        }
        return null;
    }

    /**
     * mMapFragments caches one fragment per position, so repeated getItem calls return the same
     * instance.
     */
    private class CatalogProductDetailsPagerAdapter extends FragmentStatePagerAdapter {

        private Map<Integer, Fragment> mMapFragments;
        private List<VariantIds> mListItemsData;

        public CatalogProductDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
            mMapFragments = new HashMap<>();
            mListItemsData = new ArrayList<>();
        }

        /**
         * Keeps a reference to the caller's list, not a copy, so the variantId edits made in
         * getItem also show in productDetailsExtra.
         */
        public void refreshContent(List<VariantIds> listItemsData) {
            mListItemsData = listItemsData;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions past the end of the list yield null.
            if (mListItemsData.size() > pos) {
                Fragment fragment = mMapFragments.get(pos);
                if (fragment == null) {
                    VariantIds objIds = mListItemsData.get(pos);
                    //editing only the selected one product id
                    if (objIds.getProductId().equalsIgnoreCase(productDetailsExtra.getSelectedProductId())
                            && Utils.isStringValid(productDetailsExtra.getSelectedVariantId())) {
                        // For example, with entries (v1, p1) and (v2, p1) and a selection of p1
                        // with v9, both pages open on v9.
                        objIds.variantId = productDetailsExtra.getSelectedVariantId();
                    }
                    fragment = CatalogDetailClassicFragment.newInstance(mSectionId, objIds.getVariantId(), objIds.getProductId());
                    mMapFragments.put(pos, fragment);
                }
                return fragment;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may hand back a fragment it restored itself, so the cache and the
            // selected state follow the instance that is actually shown.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                mMapFragments.put(position, (Fragment) item);
            }
            // Without this step, a fragment restored by the pager would keep the stale selected
            // flag it was saved with.
            if (item instanceof CatalogDetailBaseFragment) {
                ((CatalogDetailBaseFragment) item).setSelectedFragment(position == mViewPager.getCurrentItem());
            }
            return item;
        }

        @Override
        public int getCount() {
            return mListItemsData.size();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed normally ends in finish, which in the bag-reminder case has already
        // set a vertical animation, so the lateral one is skipped.
        if (mFromBagReminder) return;
        overridePendingTransition(bpm.sushibox.R.anim.activity_back_enter_lateral_animation, bpm.sushibox.R.anim.activity_back_exit_lateral_animation);
    }

    @Override
    public void finish() {
        super.finish();
        // When opened from the bag reminder, go back to the bag section instead
        if (mFromBagReminder) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeRootActivity forward and clears the
            // activities above it. The sectionId extra points it at the commerce bag module's
            // section.
            Intent intent = new Intent(this, HomeRootActivity.class);
            intent.putExtra("sectionId", Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
            return;
        }
        // This is the regular exit path, which plays the lateral back animation.
        overridePendingTransition(bpm.sushibox.R.anim.activity_back_enter_lateral_animation, bpm.sushibox.R.anim.activity_back_exit_lateral_animation);
    }

    /**
     * These are the intent keys shared by startActivity and onCreate.
     */
    private final static String EXTRA_PRODUCT_DETAILS_DATA_KEY = "EXTRA_PRODUCT_DETAILS_DATA_KEY";
    private final static String EXTRA_FROM_BAG_REMINDER = "EXTRA_FROM_BAG_REMINDER";

    /**
     * Both short overloads default the omitted flags to false.
     */
    public static void startActivity(Context context, ProductDetailsDataExtra data) {
        startActivity(context, data, false, false);
    }

    public static void startActivity(Context context, ProductDetailsDataExtra data, boolean isExternalDeepLink) {
        startActivity(context, data, isExternalDeepLink, false);

    }

    /**
     * The section id is also stored under the plain "sectionId" key. A product selection is
     * tracked only when a commerce Firebase manager exists.
     */
    public static void startActivity(Context context, ProductDetailsDataExtra data, boolean isExternalDeepLink, boolean fromBagReminder) {
        Intent intent = new Intent(context, CatalogProductDetailActivity.class);
        intent.putExtra("sectionId", data.sectionId);
        intent.putExtra(EXTRA_PRODUCT_DETAILS_DATA_KEY, data);
        intent.putExtra("isExternalDeepLink", isExternalDeepLink);
        intent.putExtra(EXTRA_FROM_BAG_REMINDER, fromBagReminder);
        if (StatsManager.getInstance().getCommerceFirebaseManager() != null) {
            StatsManager.getInstance().getCommerceFirebaseManager()
                    .trackSelectContent(StatsManager.ContentType.PRODUCT.name()
                            , data.selectedProductId);
        }
        context.startActivity(intent);

        // overridePendingTransition exists only on Activity, so a non-Activity context opens the
        // screen without the forward animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(bpm.sushibox.R.anim.activity_forward_enter_lateral_animation, bpm.sushibox.R.anim.activity_forward_exit_lateral_animation);
        }
    }
}
