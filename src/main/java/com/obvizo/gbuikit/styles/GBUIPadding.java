package com.obvizo.gbuikit.styles;

/**
 * Padding of a component's content, in pixels.
 */
public class GBUIPadding {

    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    public GBUIPadding(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }
}
