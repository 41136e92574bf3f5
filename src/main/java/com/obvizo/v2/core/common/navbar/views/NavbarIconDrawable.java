/*
 * Draws a back chevron, a close cross or a three-bar menu icon as round-capped strokes with one
 * Paint, so its colour is fixed in the constructor and later alpha or colour filter changes go to
 * that same paint. The intrinsic size is 24dp in pixels, but draw() fits the strokes to whatever
 * bounds the drawable gets, using the shorter side.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * The navbar's icons (back arrow, close cross, menu), drawn as strokes in one colour so that they
 * need no image resource.
 */
public class NavbarIconDrawable extends Drawable {

    public enum Icon {
        BACK,
        CLOSE,
        MENU
    }

    /**
     * Side of the icon, in dp.
     */
    private static final float ICON_SIZE_DP = 24f;

    private final Icon mIcon;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;

    public NavbarIconDrawable(Icon icon, int color) {
        mIcon = icon;
        mSize = UiUtils.convertDpToPixel(ICON_SIZE_DP);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 2dp wide, taken from the intrinsic size, and stays that width whatever the
        // bounds are: at 72 px per side it is 6 px.
        mPaint.setStrokeWidth(mSize / 12f);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Strokes are drawn inside a square centred in the bounds, with a margin of 1/6 of its
        // side.
        float side = Math.min(b.width(), b.height());
        // Bounds 0,0,72,96 give side 72 and centre (36, 48), so left 12, right 60, top 24 and
        // bottom 72.
        float left = b.centerX() - side / 2f + side / 6f;
        float top = b.centerY() - side / 2f + side / 6f;
        float right = b.centerX() + side / 2f - side / 6f;
        float bottom = b.centerY() + side / 2f - side / 6f;
        float centerY = b.centerY();
        switch (mIcon) {
            case BACK:
                // Chevron pointing left.
                float tipX = left + (right - left) / 4f;
                // The tip is a quarter in from the left and the tail a quarter in from the right:
                // with left 12 and right 60, tip 24 and tail 48.
                float tailX = right - (right - left) / 4f;
                canvas.drawLine(tailX, top, tipX, centerY, mPaint);
                canvas.drawLine(tipX, centerY, tailX, bottom, mPaint);
                break;
            case CLOSE:
                canvas.drawLine(left, top, right, bottom, mPaint);
                canvas.drawLine(left, bottom, right, top, mPaint);
                break;
            case MENU:
                // The three bars sit at one sixth, one half and five sixths of the inner height.
                canvas.drawLine(left, top + (bottom - top) / 6f, right, top + (bottom - top) / 6f, mPaint);
                canvas.drawLine(left, centerY, right, centerY, mPaint);
                canvas.drawLine(left, bottom - (bottom - top) / 6f, right, bottom - (bottom - top) / 6f, mPaint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the strokes are painted and the rest of the bounds stays clear, so the drawable is
        // never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
