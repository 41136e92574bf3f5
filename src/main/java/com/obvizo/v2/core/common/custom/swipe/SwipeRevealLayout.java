/*
 * Lets a row be dragged sideways with ViewDragHelper, so that the main (second) child slides left
 * by up to the width of the secondary (first) child. mMainLeft holds the main view's current
 * offset and is reapplied on every layout, so a relayout does not snap the row back; mIsOpen holds
 * the intended end state. Touches go to the drag helper unless the row is locked. A release
 * settles the row fully open or closed, and the listener learns the final state when the helper
 * goes idle, or at once for a move without animation.
 */
package com.obvizo.v2.core.common.custom.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Row that reveals a secondary view (e.g. a delete button) when its main view is swiped to the
 * left. The layout holds two children: the first is the secondary view, kept against the right
 * edge, the second is the main view drawn on top of it.
 */
public class SwipeRevealLayout extends FrameLayout {

    /**
     * Told when the row ends up open or closed; used by ViewBinderHelper to keep the state of
     * recycled rows.
     */
    interface OnStateChangeListener {
        void onStateChanged(boolean isOpen);
    }

    private View mSecondaryView;
    private View mMainView;
    private ViewDragHelper mDragHelper;
    private boolean mLockDrag;
    private boolean mIsOpen;
    /**
     * Offset of the main view from its laid-out left edge: 0 when closed, minus the reveal width
     * when open, and in between while dragging.
     */
    private int mMainLeft;
    private OnStateChangeListener mStateChangeListener;

    public SwipeRevealLayout(Context context) {
        super(context);
        initView();
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // A sensitivity of 1.0 keeps the helper's standard touch slop.
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildViews();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findChildViews();
    }

    private void findChildViews() {
        // Children can arrive through inflation or through later addView calls. With fewer than
        // two, both roles stay null, and layout and moveTo skip positioning.
        if (getChildCount() >= 2) {
            mSecondaryView = getChildAt(0);
            mMainView = getChildAt(1);
        }
    }

    /**
     * A locked row cannot be swiped; its current state is kept.
     */
    public void setLockDrag(boolean lockDrag) {
        mLockDrag = lockDrag;
    }

    public void open(boolean animated) {
        moveTo(true, animated);
    }

    public void close(boolean animated) {
        moveTo(false, animated);
    }

    void setOnStateChangeListener(OnStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    private void moveTo(boolean open, boolean animated) {
        // Without children only the state is stored; onLayout later places the main view from
        // mIsOpen.
        if (mMainView == null) {
            setOpenState(open);
            return;
        }
        int target = open ? -getRevealWidth() : 0;
        // Before layout the widths are 0, so the jump branch uses target 0, but onLayout
        // recomputes the offset from mIsOpen once sizes exist.
        if (animated && isLaidOut()) {
            if (mDragHelper.smoothSlideViewTo(mMainView, target, mMainView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
            // The state is reported when the slide settles, in onViewDragStateChanged.
            mIsOpen = open;
        } else {
            // Stops any running settle so that it cannot move the view after the jump.
            mDragHelper.abort();
            // offsetLeftAndRight takes a delta, so the current left is subtracted: from -120 to a
            // target of 0 moves the view by +120.
            mMainView.offsetLeftAndRight(target - mMainView.getLeft());
            mMainLeft = target;
            setOpenState(open);
        }
    }

    private int getRevealWidth() {
        return mSecondaryView != null ? mSecondaryView.getWidth() : 0;
    }

    private void setOpenState(boolean open) {
        mIsOpen = open;
        if (mStateChangeListener != null) {
            mStateChangeListener.onStateChanged(open);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mSecondaryView == null || mMainView == null) {
            return;
        }
        int width = right - left;
        int secondaryWidth = mSecondaryView.getMeasuredWidth();
        // Pins the secondary view to the right edge whatever its FrameLayout gravity.
        mSecondaryView.layout(width - secondaryWidth, mSecondaryView.getTop(), width, mSecondaryView.getBottom());

        // While dragging or settling, the offset from the drag callback is kept. When idle, it is
        // recomputed from mIsOpen, so a new secondary width gives the right open offset.
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            mMainLeft = mIsOpen ? -secondaryWidth : 0;
        }
        // super.onLayout has put the main view back at its plain position, so the saved offset is
        // applied again.
        mMainView.offsetLeftAndRight(mMainLeft - mMainView.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLockDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockDrag) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the drag helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the slide one step and schedules the next until settling ends.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !mLockDrag && child == mMainView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A started swipe keeps the gesture, so a scrolling parent list does not take it over.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper claim horizontal drags; with no secondary view it is
            // 0.
            return getRevealWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the main view between fully open and closed: with a reveal width of 200, a
            // left of -250 becomes -200 and a left of 30 becomes 0.
            return Math.max(-getRevealWidth(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top forbids any vertical movement.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mMainLeft = left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int revealWidth = getRevealWidth();
            // A fling decides by its direction; a slow release by whether half is revealed.
            boolean open;
            if (Math.abs(xvel) > mDragHelper.getMinVelocity()) {
                open = xvel < 0;
            } else {
                // With a reveal width of 200, a slow release at -120 is past -100 and opens, while
                // one at -80 closes. A leftward fling, with negative velocity, opens.
                open = releasedChild.getLeft() < -revealWidth / 2;
            }
            mIsOpen = open;
            mDragHelper.settleCapturedViewAt(open ? -revealWidth : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // The reported state comes from the settled offset, which is then either 0 or
                // minus the reveal width, after a drag as well as after an animated moveTo.
                setOpenState(mMainLeft != 0);
            }
        }
    }
}
