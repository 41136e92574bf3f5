package com.obvizo.v2.core.common.activities;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.data.DesignSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen gallery of the photos of a product description, opened on the photo the user
 * tapped in the description's web view. It looks like the product's photo slideshow.
 *
 * Extras: "itemList" (ArrayList of photo URLs), "clickedIndex" (int, the photo shown first),
 * "sectionID" (String), "offsetTop" (double, where on the screen the gallery opens from).
 */
public class OpenPhotoGalleryActivity extends PhotoSlideshowActivity {

    @Override
    protected PhotoSlideshowInfos readSlideshowInfos() {
        String sectionId = getIntent().getStringExtra("sectionID");
        List<String> photos = getIntent().getStringArrayListExtra("itemList");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        int clickedIndex = getIntent().getIntExtra("clickedIndex", 0);
        String selected = clickedIndex >= 0 && clickedIndex < photos.size() ? photos.get(clickedIndex) : null;

        DesignSettings.DesignType type = DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS;
        return new PhotoSlideshowInfos(sectionId, photos, selected)
                .setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, type))
                .setPagerBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(sectionId, type))
                .setPagerBackgroundOpacity(DesignSettings.getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(sectionId, type))
                .setPagerOnColor(DesignSettings.getGbsettingsSectionsDesignSlideshowPagerOncolor(sectionId, type))
                .setCloseCrossColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId))
                .setImageYStarterPos((int) getIntent().getDoubleExtra("offsetTop", 0d));
    }
}
