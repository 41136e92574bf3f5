/*
 * Decides for each gesture whether a vertical drag belongs to the list or to this layout, and
 * turns that drag into wheel feedback and, on release, into a callback. The two touch methods
 * share the down position and the drag mode. The mode is chosen once the finger passes the touch
 * slop, and is cleared on release or cancel. mRefreshing and mLoadingMore block a second pull of
 * the same kind until they are cleared.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Pull-to-refresh and pull-to-load-more around one scrolling child (a list): pulling down while the
 * list is at its top asks for a refresh, pulling up while it is at its end asks for more items.
 * A progress wheel shows at the top while refreshing and at the bottom while loading more; the
 * screen ends both with setRefreshing(false) / setLoadingMore(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

    /**
     * Called only from finishDrag, once per released pull that reached the trigger distance.
     */
    public interface Callbacks {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Pull length needed to fire a callback; it also caps how far the wheel moves and sets the
     * point where it becomes fully opaque.
     */
    private static final float TRIGGER_DISTANCE_DP = 64f;
    private static final float INDICATOR_SIZE_DP = 36f;
    private static final float INDICATOR_MARGIN_DP = 12f;

    /**
     * Which wheel the current gesture drives; once it is not DRAG_NONE it stays fixed for the rest
     * of the gesture.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_REFRESH = 1;
    private static final int DRAG_LOAD_MORE = 2;

    private ProgressBar mRefreshIndicator;
    private ProgressBar mLoadMoreIndicator;
    private Callbacks mCallbacks;

    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    private int mTouchSlop;
    private float mTriggerDistance;
    private float mInitialDownY;
    private int mDragMode = DRAG_NONE;

    public SwipeRefreshLayout(Context context) {
        super(context);
        initView();
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mTriggerDistance = UiUtils.convertDpToPixel(TRIGGER_DISTANCE_DP, getContext());

        mRefreshIndicator = createIndicator();
        mLoadMoreIndicator = createIndicator();
    }

    private ProgressBar createIndicator() {
        ProgressBar indicator = new ProgressBar(getContext());
        indicator.setIndeterminate(true);
        indicator.setVisibility(GONE);
        return indicator;
    }

    /**
     * Runs once the XML children exist, so the wheels land after the list; onAttachedToWindow
     * covers layouts built in code.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addIndicators();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addIndicators();
    }

    /**
     * The wheels are added after the layout's own child, so they are drawn over the list.
     */
    private void addIndicators() {
        // Both call paths reach here; the parent check keeps the wheels from being added twice,
        // which addView would reject with an exception.
        if (mRefreshIndicator.getParent() != null) {
            return;
        }
        int size = UiUtils.convertDpToPixel(INDICATOR_SIZE_DP, getContext());
        int margin = UiUtils.convertDpToPixel(INDICATOR_MARGIN_DP, getContext());

        LayoutParams topParams = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        topParams.topMargin = margin;
        addView(mRefreshIndicator, topParams);

        LayoutParams bottomParams = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottomParams.bottomMargin = margin;
        addView(mLoadMoreIndicator, bottomParams);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        mRefreshEnabled = refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        mLoadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Shows or hides the top wheel; the Callbacks are not called.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        resetIndicator(mRefreshIndicator, refreshing);
    }

    /**
     * Shows or hides the bottom wheel; the Callbacks are not called.
     */
    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        resetIndicator(mLoadMoreIndicator, loadingMore);
    }

    /**
     * Clears what a drag left behind (offset and partial fade), so a wheel shown by the screen
     * sits at its margin, fully opaque.
     */
    private void resetIndicator(ProgressBar indicator, boolean visible) {
        indicator.setTranslationY(0);
        indicator.setAlpha(1f);
        indicator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The scrolling child: the first child that is not one of the wheels.
     */
    private View getTarget() {
        // Skips the wheels because they are children too; with no list, null makes canTargetScroll
        // report no scrolling.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshIndicator && child != mLoadMoreIndicator) {
                return child;
            }
        }
        return null;
    }

    private boolean canTargetScroll(int direction) {
        View target = getTarget();
        return target != null && target.canScrollVertically(direction);
    }

    /**
     * Returning true steals the gesture from the list, after which the remaining events go to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mDragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // The mode is picked once; later moves in the same gesture do not re-evaluate it.
                if (mDragMode == DRAG_NONE) {
                    mDragMode = findDragMode(ev.getY() - mInitialDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragMode = DRAG_NONE;
                break;
            default:
                break;
        }
        return mDragMode != DRAG_NONE;
    }

    private int findDragMode(float dy) {
        // A positive dy is a downward pull, and canScrollVertically(-1) false means the list is at
        // its top. With a 16 px slop, dy 20 at the top gives DRAG_REFRESH; dy 10, or a list
        // scrolled down, gives DRAG_NONE.
        if (dy > mTouchSlop && mRefreshEnabled && !mRefreshing && !canTargetScroll(-1)) {
            return DRAG_REFRESH;
        }
        if (dy < -mTouchSlop && mLoadMoreEnabled && !mLoadingMore && !canTargetScroll(1)) {
            return DRAG_LOAD_MORE;
        }
        return DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - mInitialDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragMode == DRAG_NONE) {
                    mDragMode = findDragMode(dy);
                }
                showDragProgress(dy);
                return true;
            case MotionEvent.ACTION_UP:
                finishDrag(dy);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture counts as a zero pull, so it never fires a callback and it
                // hides the wheel being dragged.
                finishDrag(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The wheel follows the finger (half its distance) and fades in until the pull reaches the
     * trigger distance.
     */
    private void showDragProgress(float dy) {
        // With a trigger distance of 128 px, dy 64 gives alpha 0.5 and a 32 px offset; dy 200 caps
        // at alpha 1 and 64 px.
        float progress = Math.min(1f, Math.abs(dy) / mTriggerDistance);
        if (mDragMode == DRAG_REFRESH) {
            mRefreshIndicator.setVisibility(VISIBLE);
            mRefreshIndicator.setAlpha(progress);
            mRefreshIndicator.setTranslationY(Math.min(dy, mTriggerDistance) / 2f);
        } else if (mDragMode == DRAG_LOAD_MORE) {
            mLoadMoreIndicator.setVisibility(VISIBLE);
            mLoadMoreIndicator.setAlpha(progress);
            // dy is negative here, so max caps the upward offset at half the trigger distance.
            mLoadMoreIndicator.setTranslationY(Math.max(dy, -mTriggerDistance) / 2f);
        }
    }

    private void finishDrag(float dy) {
        // The mode is copied and cleared before anything else, so the next gesture starts from
        // DRAG_NONE.
        int dragMode = mDragMode;
        mDragMode = DRAG_NONE;
        // Measured at release, not at the farthest point reached: pulling past the trigger and
        // back below it fires nothing.
        boolean triggered = Math.abs(dy) >= mTriggerDistance;

        if (dragMode == DRAG_REFRESH) {
            // A triggered pull keeps its wheel visible at its resting place, while a short pull
            // hides it; the flag is set before the callback runs.
            setRefreshing(triggered);
            if (triggered && mCallbacks != null) {
                mCallbacks.onRefresh();
            }
        } else if (dragMode == DRAG_LOAD_MORE) {
            setLoadingMore(triggered);
            if (triggered && mCallbacks != null) {
                mCallbacks.onLoadMore();
            }
        }
    }
}
