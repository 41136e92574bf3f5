/*
 * Builds a full-screen photo viewer entirely in code from a PhotoSlideshowInfos object: a
 * ViewPager of photos, a close button in the top-end corner and a bottom row of dots.
 * startActivity serializes the infos into the intent, and onCreate reads them back through
 * readSlideshowInfos, which subclasses may override to build them from their own extras. The dot
 * views are kept in mDots so that refreshDots can recolour them each time the page changes. Only
 * on a fresh start is the pager animated from the tapped photo's position and height to full
 * screen.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.core.common.navbar.views.NavbarIconDrawable;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen slideshow of photos: swipe between them, dots show the current one, a cross closes
 * the screen. The slideshow grows from the place and height of the photo that was tapped.
 */
public class PhotoSlideshowActivity extends GBBaseActivity {

    /**
     * Intent key under which startActivity stores the serialized infos and readSlideshowInfos
     * reads them back.
     */
    private static final String EXTRA_SLIDESHOW_INFOS = "EXTRA_SLIDESHOW_INFOS";

    /**
     * Duration of the opening animation, in milliseconds.
     */
    private static final long OPENING_DURATION_MS = 250;

    /**
     * What the slideshow shows and how. Setters return this object so calls can be chained.
     */
    public static class PhotoSlideshowInfos implements Serializable {
        private final String mSectionId;
        private final ArrayList<String> mPhotoUrls;
        private final String mSelectedPhotoUrl;
        private int mBackgroundColor = 0xFF000000;
        /**
         * A colour of 0 is fully transparent, so by default the band behind the dots does not
         * show.
         */
        private int mPagerBackgroundColor = 0;
        private float mPagerBackgroundOpacity = 1f;
        private int mPagerOnColor = 0xFFFFFFFF;
        private int mCloseCrossColor = 0xFFFFFFFF;
        /**
         * When this and mImageOriginalHeight both stay 0, animateOpening returns at once and the
         * slideshow opens without animation.
         */
        private int mImageYStarterPos = 0;
        private int mImageOriginalHeight = 0;

        /**
         * @param selectedPhotoUrl the photo shown first; the first photo when it is not in the list
         */
        public PhotoSlideshowInfos(String sectionId, List<String> photoUrls, String selectedPhotoUrl) {
            mSectionId = sectionId;
            // The list is copied into an ArrayList, which is Serializable, so later changes to the
            // caller's list do not reach the slideshow.
            mPhotoUrls = new ArrayList<>(photoUrls);
            mSelectedPhotoUrl = selectedPhotoUrl;
        }

        public PhotoSlideshowInfos setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Colour of the band behind the dots (its opacity is set apart).
         */
        public PhotoSlideshowInfos setPagerBackgroundColor(int pagerBackgroundColor) {
            mPagerBackgroundColor = pagerBackgroundColor;
            return this;
        }

        public PhotoSlideshowInfos setPagerBackgroundOpacity(float pagerBackgroundOpacity) {
            mPagerBackgroundOpacity = pagerBackgroundOpacity;
            return this;
        }

        /**
         * Colour of the dot of the current photo; the other dots are a faded version of it.
         */
        public PhotoSlideshowInfos setPagerOnColor(int pagerOnColor) {
            mPagerOnColor = pagerOnColor;
            return this;
        }

        public PhotoSlideshowInfos setCloseCrossColor(int closeCrossColor) {
            mCloseCrossColor = closeCrossColor;
            return this;
        }

        /**
         * Top of the tapped photo on the screen, in pixels; the slideshow opens from there.
         */
        public PhotoSlideshowInfos setImageYStarterPos(int imageYStarterPos) {
            mImageYStarterPos = imageYStarterPos;
            return this;
        }

        /**
         * Height of the tapped photo on the screen, in pixels; 0 when it is not known.
         */
        public PhotoSlideshowInfos setImageOriginalHeight(int imageOriginalHeight) {
            mImageOriginalHeight = imageOriginalHeight;
            return this;
        }

        public String getSectionId() {
            return mSectionId;
        }
    }

    public static void startActivity(Context context, PhotoSlideshowInfos infos) {
        Intent intent = new Intent(context, PhotoSlideshowActivity.class);
        intent.putExtra(EXTRA_SECTION_ID, infos.getSectionId());
        intent.putExtra(EXTRA_SLIDESHOW_INFOS, infos);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Holds one dot per photo, in photo order; refreshDots indexes it by pager position.
     */
    private final List<View> mDots = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PhotoSlideshowInfos infos = readSlideshowInfos();

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(infos.mBackgroundColor);

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PhotosAdapter(infos.mPhotoUrls));
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The close button is a 48dp square, and its top margin keeps it below the status bar.
        int buttonSize = UiUtils.convertDpToPixel(48f);
        ImageView close = new ImageView(this);
        close.setScaleType(ImageView.ScaleType.CENTER);
        close.setImageDrawable(new NavbarIconDrawable(NavbarIconDrawable.Icon.CLOSE, infos.mCloseCrossColor));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.END);
        closeParams.topMargin = UiUtils.getStatusBarHeight(this);
        root.addView(close, closeParams);

        LinearLayout dots = new LinearLayout(this);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        dots.setGravity(Gravity.CENTER);
        int dotsPadding = UiUtils.convertDpToPixel(8f);
        dots.setPadding(dotsPadding, dotsPadding, dotsPadding, dotsPadding);
        dots.setBackgroundColor(UiUtils.addOpacity(infos.mPagerBackgroundColor, infos.mPagerBackgroundOpacity));
        int dotSize = UiUtils.convertDpToPixel(8f);
        for (int i = 0; i < infos.mPhotoUrls.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            // Half a dot of margin on each side puts one dot width between neighbours: with 8dp
            // dots, 4dp plus 4dp gives an 8dp gap.
            dotParams.leftMargin = dotSize / 2;
            dotParams.rightMargin = dotSize / 2;
            dots.addView(dot, dotParams);
            mDots.add(dot);
        }
        // A single photo needs no dots.
        dots.setVisibility(infos.mPhotoUrls.size() > 1 ? View.VISIBLE : View.GONE);
        root.addView(dots, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshDots(position, infos.mPagerOnColor);
            }
        });
        // indexOf returns -1 when the selected URL is null or not in the list, and max turns that
        // into the first photo.
        int selected = Math.max(0, infos.mPhotoUrls.indexOf(infos.mSelectedPhotoUrl));
        pager.setCurrentItem(selected, false);
        // This direct call covers the first page; selecting page 0 while it is already current
        // reports no page change, so the listener would not colour the dots.
        refreshDots(selected, infos.mPagerOnColor);

        setContentView(root);

        // A recreated activity, for example after rotation, does not replay the opening animation.
        if (savedInstanceState == null) {
            animateOpening(pager, infos);
        }
    }

    /**
     * The slideshow's content, from the intent.
     */
    protected PhotoSlideshowInfos readSlideshowInfos() {
        return (PhotoSlideshowInfos) getIntent().getSerializableExtra(EXTRA_SLIDESHOW_INFOS);
    }

    private void refreshDots(int selected, int onColor) {
        for (int i = 0; i < mDots.size(); i++) {
            // The current dot gets the full colour, and every other dot gets the same colour at
            // 0.4 opacity.
            mDots.get(i).setBackground(UiUtils.createOvalBackground(i == selected ? onColor : UiUtils.addOpacity(onColor, 0.4f)));
        }
    }

    /**
     * Grows the photos from the place (and height, when known) of the tapped photo to the full
     * screen.
     */
    private void animateOpening(View pager, PhotoSlideshowInfos infos) {
        int screenHeight = UiUtils.getScreenHeight(this);
        if (screenHeight <= 0 || (infos.mImageYStarterPos == 0 && infos.mImageOriginalHeight <= 0)) {
            return;
        }
        // With the pivot on the top edge, scaling keeps the pager's top at the translated
        // position, where the tapped photo began.
        pager.setPivotY(0f);
        pager.setTranslationY(infos.mImageYStarterPos);
        if (infos.mImageOriginalHeight > 0) {
            // The starting scale is the photo height over the screen height, capped at 1. For
            // example, a 600px photo on a 2000px screen starts at 0.3.
            pager.setScaleY(Math.min(1f, infos.mImageOriginalHeight / (float) screenHeight));
        }
        // Translation and scale animate together, so the pager slides to the top while it grows to
        // full height.
        pager.animate().translationY(0f).scaleY(1f).setDuration(OPENING_DURATION_MS).start();
    }

    /**
     * Creates one ImageView per page on demand and removes it when ViewPager destroys that page.
     */
    private static class PhotosAdapter extends PagerAdapter {
        private final List<String> mUrls;

        PhotosAdapter(List<String> urls) {
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView photo = new ImageView(container.getContext());
            photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(photo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            DataManager.instance().loadItemImage(mUrls.get(position), photo, null);
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
