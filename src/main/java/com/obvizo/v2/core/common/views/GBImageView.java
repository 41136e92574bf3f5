package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;

/**
 * ImageView that GBImageLoader can display into, and that shows a picture from the settings.
 */
public class GBImageView extends AppCompatImageView {

    public GBImageView(Context context) {
        super(context);
    }

    public GBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the settings picture into this view, through the image cache when useCache. Without a
     * valid picture the view is cleared, so a recycled view never keeps an old picture.
     */
    public void setGBSettingsImage(GBSettingsImage image, boolean useCache) {
        if (image == null || !image.isValid()) {
            // Setting a null bitmap removes whatever this view showed before.
            setImageBitmap(null);
            return;
        }
        // A new loader for each call. Every setting is made before loadImage(), the call that
        // starts the load.
        GBImageLoader loader = GBImageLoader.Companion.init();
        loader.url(image.getUrl());
        loader.displayInto(this);
        if (useCache) {
            loader.useCache();
        }
        loader.loadImage();
    }
}
