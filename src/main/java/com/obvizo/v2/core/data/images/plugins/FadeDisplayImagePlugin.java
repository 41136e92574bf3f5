package com.obvizo.v2.core.data.images.plugins;

import android.widget.ImageView;

/**
 * Fades the image view in when the downloaded image is displayed.
 */
public class FadeDisplayImagePlugin extends AbsSynchronizedImagePlugin {

    private static final long FADE_DURATION_MS = 300;

    @Override
    public boolean runPluginBeforeDisplay() {
        ImageView imageView = mImageLoader.mImageView.get();
        // When the view reference is empty there is nothing to fade, and the loader still goes on.
        if (imageView != null) {
            // The animation starts with the next frame, which already shows the new image.
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(FADE_DURATION_MS);
        }
        // The fade runs by itself, so the loader need not wait for it. Returning false lets the
        // loader display the image at once, and the fade plays over it.
        return false;
    }
}
