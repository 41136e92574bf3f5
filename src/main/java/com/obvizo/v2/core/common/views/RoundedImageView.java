package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image view with rounded corners. The radius is a fraction of half the view's smaller side:
 * 1 draws the picture in a circle, 0 keeps square corners. The background is not clipped, so a
 * round or square background shape shows behind the picture.
 */
public class RoundedImageView extends GBImageView {

    private final Path mClipPath = new Path();
    private float mImageRadius = 1f;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param imageRadius 0 (square) to 1 (circle)
     */
    public void setImageRadius(float imageRadius) {
        // Clamped to 0..1 so the corner radius never exceeds half the smaller side.
        mImageRadius = Math.max(0f, Math.min(1f, imageRadius));
        // Before the first layout, width and height are 0 and the path is empty; onSizeChanged
        // rebuilds it with the real size.
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    private void updateClipPath(int width, int height) {
        mClipPath.reset();
        // Example: a 200x100 view with radius 1 gets 50px corners, so its short ends are
        // semicircles; only a square view becomes a full circle.
        float radius = mImageRadius * Math.min(width, height) / 2f;
        mClipPath.addRoundRect(new RectF(0, 0, width, height), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The clip is set in onDraw, after the background has already been drawn, so only the
        // picture is clipped; save and restore keep the clip from reaching later drawing.
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
