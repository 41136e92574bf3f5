/*
 * Draws a horizontal track with two round thumbs and a darker segment between them, and keeps the
 * selection as two fractions of the absolute range. A touch's x position becomes a fraction
 * through screenToNormalized. ACTION_DOWN picks the nearer thumb, later moves shift only that
 * thumb, and moveDraggedThumb keeps the two thumbs from crossing. Release or cancel ends the drag
 * and reports both values, which normalizedToValue converts back into the range's number type. The
 * track ends are inset by the thumb radius, so a thumb at 0 or 1 stays fully inside the padding.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Slider with two thumbs that selects a range between an absolute minimum and maximum (0 to 100
 * until setRangeValues is called). The listener is told of the selected range each time a thumb
 * is released.
 *
 * @param <T> number type of the values, e.g. Float for prices
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The runtime class of the minimum decides the type that the getters return; the default
     * Integer bounds give Integer results.
     */
    private Number mAbsoluteMinValue = 0;
    private Number mAbsoluteMaxValue = 100;
    // Selected positions from 0 (absolute minimum) to 1 (absolute maximum).
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;
    // The thumb being dragged: true for the minimum one, false for the maximum one, null for none.
    private Boolean mDraggedMinThumb = null;

    /**
     * Sets the thumb size, the inset of the track ends and the measured height.
     */
    private float mThumbRadius;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        super(context);
        initView();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mThumbRadius = UiUtils.convertDpToPixel(10f);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(UiUtils.convertDpToPixel(2f));
        mSelectedPaint.setColor(Color.DKGRAY);
        mSelectedPaint.setStrokeWidth(UiUtils.convertDpToPixel(3f));
        mThumbPaint.setColor(Color.DKGRAY);
    }

    /**
     * Sets the absolute range and selects all of it.
     */
    public void setRangeValues(T minValue, T maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        // The old selection is dropped even if the new range still contains it.
        mNormalizedMinValue = 0d;
        mNormalizedMaxValue = 1d;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled bar is drawn faded and ignores touches.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is one thumb diameter plus the vertical padding, and resolveSize lets
        // the parent's height spec override it; with the default 10 radius this asks for 20 plus
        // padding.
        int height = (int) (mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Thumbs and track are centred vertically in whatever height the view was given.
        float centerY = getHeight() / 2f;
        canvas.drawLine(getLineStart(), centerY, getLineEnd(), centerY, mLinePaint);

        float minX = normalizedToScreen(mNormalizedMinValue);
        float maxX = normalizedToScreen(mNormalizedMaxValue);
        canvas.drawLine(minX, centerY, maxX, centerY, mSelectedPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius, mThumbPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed, so the parent can handle it.
            return false;
        }

        double position = screenToNormalized(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest thumb follows the finger.
                double minDistance = Math.abs(position - mNormalizedMinValue);
                double maxDistance = Math.abs(position - mNormalizedMaxValue);
                // Breaks ties when both thumbs sit at the same fraction: with both at 1 and a
                // touch at 1, the min thumb is taken so it can move left; with both at 0 and a
                // touch at 0, the max thumb is taken so it can move right; with both at 0.5 and a
                // touch at 0.7, the max thumb is taken.
                mDraggedMinThumb = minDistance < maxDistance || (minDistance == maxDistance
                        && (position < mNormalizedMaxValue || (position == mNormalizedMaxValue && mNormalizedMaxValue > 0d)));
                // Stops a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps straight to the touch point.
                moveDraggedThumb(position);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no drag started is ignored; the check matters because
                // moveDraggedThumb unboxes mDraggedMinThumb.
                if (mDraggedMinThumb != null) {
                    moveDraggedThumb(position);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both release and cancel place the thumb at the last x and then notify, so the
                // listener hears once per gesture.
                if (mDraggedMinThumb != null) {
                    moveDraggedThumb(position);
                    mDraggedMinThumb = null;
                    if (mListener != null) {
                        mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A thumb cannot pass the other one.
     */
    private void moveDraggedThumb(double position) {
        // Clamps the min thumb to 0 through the max fraction, and the max thumb to the min
        // fraction through 1; with min 0.3 and max 0.6, dragging min to 0.8 leaves it at 0.6.
        if (mDraggedMinThumb) {
            mNormalizedMinValue = Math.max(0d, Math.min(position, mNormalizedMaxValue));
        } else {
            mNormalizedMaxValue = Math.min(1d, Math.max(position, mNormalizedMinValue));
        }
        invalidate();
    }

    public T getSelectedMinValue() {
        return normalizedToValue(mNormalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMaxValue);
    }

    /**
     * The value at a position, in the number type of the absolute range; e.g. with a range of
     * 0 to 50 (Float), position 0.5 gives 25.0f.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        double value = min + normalized * (mAbsoluteMaxValue.doubleValue() - min);
        // Float, Double and Long keep their type, and Long is rounded; every other type yields a
        // rounded Integer, e.g. 0 to 100 at 0.333 gives 33.
        if (mAbsoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (mAbsoluteMinValue instanceof Double) {
            return (T) Double.valueOf(value);
        } else if (mAbsoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        return (T) Integer.valueOf((int) Math.round(value));
    }

    private float getLineStart() {
        // Insetting by the radius keeps a thumb at fraction 0 inside the left padding.
        return getPaddingLeft() + mThumbRadius;
    }

    private float getLineEnd() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float normalizedToScreen(double normalized) {
        // Maps linearly: with the line from 30 to 330, fraction 0.5 gives 180.
        return (float) (getLineStart() + normalized * (getLineEnd() - getLineStart()));
    }

    private double screenToNormalized(float screenX) {
        float width = getLineEnd() - getLineStart();
        // When the view is narrower than the padding plus two radii, every touch reads as 0 and no
        // division by zero or a negative width takes place.
        if (width <= 0) {
            return 0d;
        }
        // Touches beyond either end pin to 0 or 1; with the line from 30 to 330, x 180 gives 0.5
        // and x 400 gives 1.
        return Math.max(0d, Math.min(1d, (screenX - getLineStart()) / width));
    }
}
