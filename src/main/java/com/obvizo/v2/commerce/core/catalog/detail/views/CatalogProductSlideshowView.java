/*
 * Shows a product's media as a horizontal carousel with indicator dots, sized from the first image
 * before any page is shown. initUI must run first, because it sets the height cap and creates the
 * adapter. Without it, refreshSlideShowContent adds no pages and the cap stays at zero.
 * refreshSlideShowContent reads the product and the selected media from the view model and asks
 * calculateSlideshowHeight for a height. It then fills the adapter once, scrolls to the selected
 * media and posts each later page change back to the view model. Each page loads its image with
 * the shared thumbFormat, and a tap opens a full-screen photo slideshow of the product's media.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.activities.PhotoSlideshowActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.PagerBaseIndicatorDots;
import com.obvizo.v2.core.common.views.RecyclerPagerIndicatorDots;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductSlideshowView extends RelativeLayout {
    private ProductSlideshowAdapter mPagerAdapter;
    /**
     * The inflated layout must contain cell_recyclerview and layoutPagerIndicatorDotsContainer,
     * which initializeLayout finds by id.
     */
    private static int LAYOUT_ID = R.layout.photo_slideshow_layout;
    /**
     * isInitialized makes updateSlideshowItems fill the adapter at most once.
     * isSlideshowHeightDefined is set only after a size request returns a size, so a failed or
     * empty request is retried on the next refresh.
     */
    private boolean isInitialized, isSlideshowHeightDefined;
    public GBRecyclerView mRecyclerView;
    public RecyclerPagerIndicatorDots mPagerIndicatorDots;
    /**
     * Media read from the view model at the last refresh, used to pick the starting page by id.
     */
    private GBMedia selectedMedia;
    /**
     * Upper bound in pixels for the slideshow height, set by initUI; it stays 0 until then.
     */
    private int maxHeight;
    /**
     * Format passed to getMediaUrl for every page and for the full-screen list. It starts as
     * portrait and becomes ORIGINAL_RATIO once an image size arrives, so pages bound before that
     * use portrait URLs.
     */
    private SettingsConstants.ThumbFormat thumbFormat = THUMBNAIL_FORMAT;
    private static final SettingsConstants.ThumbFormat THUMBNAIL_FORMAT = SettingsConstants.ThumbFormat.PORTRAIT;

    public CatalogProductSlideshowView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductSlideshowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductSlideshowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * Init default layout
     */
    private void initializeLayout() {
        // Both flags start false, so a new view fetches its height and fills its adapter on its
        // first refresh.
        isInitialized = false;
        isSlideshowHeightDefined = false;
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID,this,true);
        mRecyclerView = (GBRecyclerView) findViewById(R.id.cell_recyclerview);
        mPagerIndicatorDots = (RecyclerPagerIndicatorDots) findViewById(R.id.layoutPagerIndicatorDotsContainer);
    }

    /**
     * init the view with UI design
     */
    public void initUI(String sectionId) {
        // The height cap is the smaller of twice the screen width and three quarters of the screen
        // height without the status bar. For example, a width of 1080 gives 2160 and a usable
        // height of 2200 gives 1650, so maxHeight is 1650.
        maxHeight = UiUtils.getScreenWidth(getContext()) * 2;
        int maxScreenHeight = (int) (UiUtils.getScreenDimensionsMinusStatusBarHeight(getContext(), true, false, sectionId) * 0.75f);

        if (maxHeight > maxScreenHeight) {
            maxHeight = maxScreenHeight;
        }

        // Colors come from the section's product-details design settings, and the adapter gets the
        // same section id, so its cells read the same section.
        SlideshowUIParams uiParameters = new SlideshowUIParams().generateParameters(sectionId);
        mPagerAdapter = new ProductSlideshowAdapter(getContext(), uiParameters.mSectionId);
        mRecyclerView.setGBAdapter(mPagerAdapter);
        // Cells are as wide as the screen (see getViewCell), so each page of the horizontal list
        // holds one media.
        mRecyclerView.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT);

        // The dots are bound to this recycler view before any data arrives, so the page-change
        // listener set later in refreshSlideShowContent has a source.
        mPagerIndicatorDots.setRecyclerView(mRecyclerView, uiParameters.pagerOnColor);
        mPagerIndicatorDots.setBackgroundColor(uiParameters.pagerBackgroundColor, uiParameters.pagerBackgroundOpacity);
        mRecyclerView.setBackgroundColor(uiParameters.backgroundColor);
    }


    // Slideshow Indicator Adapters
    private class ProductSlideshowItemIndicator extends GBRecyclerViewIndicator<RelativeLayout, GBMedia, CommonListCellBaseUIParameters> {
        /**
         * The list shared by all indicators from one addListData call. By click time it holds
         * every media, and it feeds the full-screen slideshow.
         */
        private List<GBMedia> listMedias;

        public ProductSlideshowItemIndicator(GBMedia data, List<GBMedia> listMedias) {
            super(data);
            this.listMedias = listMedias;
        }


        @Override
        public RelativeLayout getViewCell(Context context, ViewGroup parent) {
            // The cell is inflated with no parent, so the recycler view gives its root no layout
            // params. The image width is forced to the screen width so one media spans the whole
            // page.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.catalog_slideshow_item, null, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.cell_thumbnail);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = UiUtils.getScreenWidth(context);
            imageView.setLayoutParams(layoutParams);
            return view;
        }

        @Override
        public void initCell(GBRecyclerViewHolder<RelativeLayout> gbRecyclerViewHolder, CommonListCellBaseUIParameters commonListCellBaseUIParameters) {
            // The cast relies on catalog_slideshow_item declaring cell_thumbnail as a
            // GBProductSlideshowImageView. The display mode set here drives the scale type that
            // view picks at draw time.
            GBProductSlideshowImageView imageView = (GBProductSlideshowImageView) gbRecyclerViewHolder.getView().findViewById(R.id.cell_thumbnail);
            gbRecyclerViewHolder.getView().setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSlideshowBackgroundcolor(commonListCellBaseUIParameters.mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
            imageView.setDisplayMode(DesignSettings.getGbsettingsSectionsDesignSlideshowDisplaymode(commonListCellBaseUIParameters.mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
        }

        @Override
        public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
            return new CommonListCellBaseUIParameters().generateParameters(sectionId);
        }

        @Override
        public void refreshCell(final GBRecyclerViewHolder<RelativeLayout> gbRecyclerViewHolder, GBBaseRecyclerAdapter gbBaseRecyclerAdapter, final CommonListCellBaseUIParameters commonListCellBaseUIParameters, int itemPosition, int stage) {
            GBImageView slideImageView = (GBImageView) gbRecyclerViewHolder.getView().findViewById(R.id.cell_thumbnail);

            // The URL uses the current thumbFormat at original size and is loaded through the
            // cache each time the cell is refreshed.
            GBImageLoader builder = GBImageLoader.Companion.init();
            builder.url(getObjectData().getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL));
            builder.displayInto(slideImageView);
            builder.useCache();
            builder.loadImage();
            // The design colors are read from settings at click time rather than taken from
            // SlideshowUIParams.
            gbRecyclerViewHolder.getView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sectionID = commonListCellBaseUIParameters.mSectionId;

                    int backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
                    int pagerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
                    float pagerBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
                    int pagerOnColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerOncolor(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

                    // The cell's on-screen y position and measured height are passed to the
                    // full-screen slideshow as the image's starting y position and original
                    // height.
                    int[] location = new int[2];
                    ((RelativeLayout) gbRecyclerViewHolder.getView()).getLocationOnScreen(location);

                    List<String> listStringMedias = new ArrayList<>();

                    // The URLs are built with the same thumbFormat as the pages, so the current
                    // URL passed below is one entry of this list.
                    for( GBMedia cellData : listMedias){
                        listStringMedias.add(cellData.getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL));
                    }

                    PhotoSlideshowActivity.PhotoSlideshowInfos slideshowInfos =
                            new PhotoSlideshowActivity.PhotoSlideshowInfos(
                                    sectionID,
                                    listStringMedias,
                                    getObjectData().getMediaUrl(thumbFormat, CommonConstants.ImageSize.ORIGINAL)
                            );
                    slideshowInfos.setBackgroundColor(backgroundColor)
                                    .setPagerBackgroundColor(pagerBackgroundColor)
                                    .setPagerBackgroundOpacity(pagerBackgroundOpacity)
                                    .setPagerOnColor(pagerOnColor)
                                    .setCloseCrossColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionID))
                                    .setImageYStarterPos(location[1])
                                    .setImageOriginalHeight(((RelativeLayout) gbRecyclerViewHolder.getView()).getMeasuredHeight());

                    // Started from the slideshow view's own context, not the cell's.
                    PhotoSlideshowActivity.startActivity(CatalogProductSlideshowView.this.getContext(), slideshowInfos);
                }
            });
        }


    }

    /**
     * Builds the adapter configuration; the only thing it sets is the layout manager orientation.
     */
    private static GBBaseAdapterConfigs createConfigs() {
        GBBaseAdapterConfigs.Builder builder = new GBBaseAdapterConfigs.Builder();
        // horizontal orientation
        builder.setLayoutManagerOrientation(0);
        return builder.build();
    }

    /**
     * Adapter holding one ProductSlideshowItemIndicator per media in a single-column linear list.
     */
    private class ProductSlideshowAdapter extends GBBaseRecyclerAdapter<GBMedia> {

        public ProductSlideshowAdapter(Context context, String sectionId) {
            super(context, createConfigs(), sectionId);
        }

        @Override
        public void addListData(List<GBMedia> listData, boolean refreshList) {
            // Each indicator receives the same objects list, which is appended to after that
            // indicator is created. Once the loop ends, every indicator sees all medias in input
            // order. An empty listData adds no indicators.
            List<GBRecyclerViewIndicator> listIndicators = new ArrayList<>();

            List<GBMedia> objects = new ArrayList<>();

            for(GBMedia cellData : listData){
                listIndicators.add(new ProductSlideshowItemIndicator(cellData, objects));
                objects.add(cellData);
            }

            // refreshList is passed through unchanged; updateSlideshowItems passes true.
            addGBListIndicators(listIndicators, refreshList);
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType() {
            return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
        }

        @Override
        public int getGBColumnsCount() {
            return 1;
        }
    }

    /**
     * UI Parameters
     */
    public static class SlideshowUIParams extends CommonListCellBaseUIParameters {
        /**
         * Values that initUI reads for the dots and the recycler background, all from the
         * section's COMMERCE_PRODUCTDETAILS design.
         */
        public int backgroundColor;
        public int pagerBackgroundColor;
        public float pagerBackgroundOpacity;
        public int pagerOnColor;

        @Override
        public SlideshowUIParams generateParameters(String sectionID) {
            // The super call fills the base fields, including mSectionId, which initUI passes to
            // the adapter.
            super.generateParameters(sectionID);
            this.backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            this.pagerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            this.pagerBackgroundOpacity = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            this.pagerOnColor = DesignSettings.getGbsettingsSectionsDesignSlideshowPagerOncolor(sectionID, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            return this;
        }
    }

    /**
     * call viewmodel information to refresh slideshow
     */
    public void refreshSlideShowContent(final ProductDetailsViewModel productDetailsViewModel) {
        // selectedMedia and the product are snapshots of the current LiveData values. A null
        // product leaves the view unchanged.
        selectedMedia = productDetailsViewModel.getSelectedMedia().getValue();
        final GBProduct gbProduct = productDetailsViewModel.getProductDetailsLiveData().getValue();
        if (gbProduct != null) {
            // Non-empty slides go through the height step. No slides hides this whole view with
            // GONE, not just the list.
            if (gbProduct.slides != null && !gbProduct.slides.isEmpty()) {

                /// get picture dimension
                final List<GBMedia> listMedia = gbProduct.slides;

                // Everything that needs the height runs in the callback. It runs later when a size
                // request is made, or at once when the height is already defined.
                calculateSlideshowHeight(listMedia, new OnSlideshowHeightDefined() {
                    @Override
                    public void onSlideshowHeightDefined() {
                        updateSlideshowItems(gbProduct.slides);

                        // The start page is the first slide whose id matches the selected media,
                        // ignoring case. For example, a selected id "A7" matches a slide "a7" at
                        // index 2, so the list scrolls to page 2. With no match the list keeps its
                        // current page.
                        if(selectedMedia != null){
                            for(int i = 0; i < listMedia.size(); i++){
                                if(selectedMedia.id.equalsIgnoreCase(listMedia.get(i).id)){
                                    selectedSlideshowIndex(i);
                                    break;
                                }
                            }
                        }

                        // Each page change posts that slide to the view model's selected media
                        // after checking the index against listMedia's size. postValue delivers
                        // the value asynchronously on the main thread.
                        mPagerIndicatorDots.setOnPageChanged(new PagerBaseIndicatorDots.OnPageChanged() {
                            @Override
                            public void onPageChanged(int selectedIndex) {
                                if(productDetailsViewModel.getSelectedMedia() != null && listMedia != null && listMedia.size() > selectedIndex){
                                    productDetailsViewModel.getSelectedMedia().postValue(listMedia.get(selectedIndex));
                                }
                            }
                        });
                    }
                });

            } else {
                setVisibility(GONE);
            }
        }
    }

    /**
     * compute slideshow dimensions
     */
    private void calculateSlideshowHeight(final List<GBMedia> listMedia, final OnSlideshowHeightDefined onSlideshowHeightDefined) {
        // Skips the request when a height is already set or there is nothing to measure, and runs
        // the callback at once.
        if (isSlideshowHeightDefined || listMedia == null || listMedia.isEmpty()) {
            onSlideshowHeightDefined.onSlideshowHeightDefined();
        } else {
            GBMedia firstMedia = listMedia.get(0);
            // The size is fetched for the first media only, in ORIGINAL_RATIO format, and applied
            // to the whole slideshow.
            String imageUrl = firstMedia.getMediaUrl(SettingsConstants.ThumbFormat.ORIGINAL_RATIO, CommonConstants.ImageSize.ORIGINAL);
            /// hide layout
            mRecyclerView.setVisibility(INVISIBLE);

            CatalogAPIManager.getProductImageSize(imageUrl, new CatalogAPIManager.OnProductImageSizeListener() {
                @Override
                public void onImageSizeResquestSuccess(String imageUrl, Rect imageSize) {
                    // A null size keeps the default height, like a failed request, and still shows
                    // the list and runs the callback.
                    if (imageSize != null) {
                        // thumbFormat becomes ORIGINAL_RATIO here, so pages bound after this use
                        // original-ratio URLs.
                        thumbFormat = getThumbnailFormatFromImageSize(imageSize.height(), imageSize.width());
                        int imageWidth = UiUtils.convertDpToPixel(imageSize.width());
                        int imageHeight = UiUtils.convertDpToPixel(imageSize.height());
                        // The height is the smaller of the converted image height and the height
                        // that keeps the image ratio at screen width, then capped at maxHeight.
                        // For example, a converted 1600 by 2400 px image on a 1080 px screen gives
                        // ratioHeight 1620, so the minimum is 1620. With maxHeight at 1650, the
                        // final height stays 1620.
                        int ratioHeight = (int) (UiUtils.getScreenWidth(getContext()) * ((float) imageHeight / (float) imageWidth));
                        int finalHeight = Math.min(imageHeight, ratioHeight);

                        if (finalHeight > maxHeight) {
                            finalHeight = maxHeight;
                        }

                        // getLayoutParams must be non-null, so the view needs layout params from
                        // its parent by the time the size arrives.
                        ViewGroup.LayoutParams layoutParams = getLayoutParams();
                        layoutParams.height = finalHeight;
                        setMinimumHeight(finalHeight);
                        setLayoutParams(layoutParams);
                        mRecyclerView.setVisibility(VISIBLE);
                        // The flag is set only on this path, so later refreshes skip the request.
                        // The null-size and failure paths leave it false and retry next time.
                        isSlideshowHeightDefined = true;
                        onSlideshowHeightDefined.onSlideshowHeightDefined();
                    } else {
                        mRecyclerView.setVisibility(VISIBLE);
                        onSlideshowHeightDefined.onSlideshowHeightDefined();
                    }
                }

                @Override
                public void onImageSizeResquestFailed(String imageUrl) {
                    // On failure the current height is kept, but the list is still shown and
                    // filled.
                    mRecyclerView.setVisibility(VISIBLE);
                    onSlideshowHeightDefined.onSlideshowHeightDefined();
                }
            });
        }
    }

    /**
     * Returns ORIGINAL_RATIO for any size; height and width are not read.
     */
    private SettingsConstants.ThumbFormat getThumbnailFormatFromImageSize(int height, int width) {
        return SettingsConstants.ThumbFormat.ORIGINAL_RATIO;
    }

    /**
     * Callback run once the slideshow height is settled or the size lookup has ended.
     */
    public interface OnSlideshowHeightDefined {
        void onSlideshowHeightDefined();
    }

    /**
     * update the slideshow with medias
     */
    public void updateSlideshowItems(List<GBMedia> medias) {
        // Only the first call made after the adapter exists fills it, so a product whose slides
        // change later keeps its first pages. Before initUI the adapter is null, nothing is added
        // and isInitialized stays false.
        if (!isInitialized && mPagerAdapter != null) {
            mPagerAdapter.addListData(medias, true);
            isInitialized = true;
        }
    }

    /**
     * select the item
     */
    public void selectedSlideshowIndex(int selectedMediaIndex) {
        // Scrolls and moves the dot only when the index differs from the dot's current position,
        // so selecting the same page again does nothing.
        if (selectedMediaIndex != mPagerIndicatorDots.getCurrentDotSelectionPosition()) {
            mRecyclerView.scrollToPosition(selectedMediaIndex);
            mPagerIndicatorDots.selectOnDotPageSelected(selectedMediaIndex);
        }
    }
}
