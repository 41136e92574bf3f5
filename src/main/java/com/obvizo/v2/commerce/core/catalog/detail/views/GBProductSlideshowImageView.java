/*
 * ImageView that picks its scale type from the image and view sizes after each bitmap is set.
 * setImageBitmap registers the view as a pre-draw listener. On the first pre-draw where a drawable
 * is present and the view has a height, onPreDraw compares the two sizes under the display mode.
 * It may then switch the scale type and cancel that frame so it is redrawn. setDisplayMode has to
 * come before the bitmap, since the choice is made once per bitmap.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.data.SettingsConstants;

public class GBProductSlideshowImageView extends GBImageView implements ViewTreeObserver.OnPreDrawListener  {

    /**
     * COVER by default; modes other than COVER and CONTAIN keep the current scale type.
     */
    private SettingsConstants.DisplayMode displayMode = SettingsConstants.DisplayMode.COVER;

    public GBProductSlideshowImageView(Context context) {
        super(context);
    }

    public GBProductSlideshowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBProductSlideshowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        // Removing before adding keeps a single registration when bitmaps are set repeatedly
        // before a draw.
        getViewTreeObserver().removeOnPreDrawListener(this);
        getViewTreeObserver().addOnPreDrawListener(this);

        super.setImageBitmap(bm);
    }


    @Override
    public boolean onPreDraw() {
        //catching the best display mode for the current scale
        if (getDrawable() != null && getHeight() > 0) {
            getViewTreeObserver().removeOnPreDrawListener(this);

            // The intrinsic size is converted from dp to pixels before it is compared with the
            // measured view size.
            Rect imageRect = new android.graphics.Rect(0, 0, UiUtils.convertDpToPixel(getDrawable().getIntrinsicWidth()), UiUtils.convertDpToPixel(getDrawable().getIntrinsicHeight()));
            Rect viewRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
            ImageView.ScaleType scaleType = null;
            switch (displayMode) {
                case COVER:
                    scaleType = retrieveScaleTypeForCoverMode(imageRect, viewRect);
                    break;

                case CONTAIN:
                    scaleType = retrieveScaleTypeForContainMode(imageRect, viewRect);
                    break;

                default:
                break;
            }

            // Returning false cancels the current frame, so the image is not drawn once with the
            // old scale type, and invalidate schedules the redraw. When the scale type is
            // unchanged, the frame proceeds.
            if (scaleType != null && scaleType != getScaleType()) {
                setScaleType(scaleType);
                invalidate();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public void setDisplayMode(SettingsConstants.DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * With a 1080x1500 view: an 800x1000 image gives CENTER, with no upscaling. A 2000x3000 image
     * gives CENTER_CROP, which fills the view. A 2000x1000 image, smaller than the view only in
     * height, gives FIT_CENTER.
     */
    public ImageView.ScaleType retrieveScaleTypeForCoverMode(Rect imageSize, Rect viewSize) {
        ImageView.ScaleType scaleType;
        if (viewSize.height() > imageSize.height() && viewSize.width() > imageSize.width()) {
            scaleType = ImageView.ScaleType.CENTER;
        } else if (viewSize.height() <= imageSize.height() && viewSize.width() <= imageSize.width()) {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        } else {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }
        return scaleType;
    }

    /**
     * Gives CENTER when the image is smaller than the view both ways and FIT_CENTER otherwise, so
     * the whole image stays visible.
     */
    public ImageView.ScaleType retrieveScaleTypeForContainMode(Rect imageSize, Rect viewSize) {
        ImageView.ScaleType scaleType;
        if (viewSize.height() > imageSize.height() && viewSize.width() > imageSize.width()) {
            scaleType = ImageView.ScaleType.CENTER;
        } else if (viewSize.height() <= imageSize.height() && viewSize.width() <= imageSize.width()) {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        } else {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }
        return scaleType;
    }
}
