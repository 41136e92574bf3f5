package com.obvizo.gbuikit.styles;

/**
 * Look of a dropdown: border shape, padding and alignment of the shown value, and the widest the
 * value may get. The dropdown owning the style is told of every change and redraws itself.
 */
public class GBUISpinnerStyle {

    public enum BorderType {
        /**
         * Sharp corners.
         */
        SQUARE,
        /**
         * Fully rounded ends.
         */
        ROUNDED,
        /**
         * Slightly rounded corners.
         */
        SQUAREROUNDED
    }

    /**
     * Told when a value of the style changes.
     */
    public interface OnStyleChangeListener {
        void onStyleChanged(GBUISpinnerStyle style);
    }

    private BorderType mBorderType = BorderType.SQUAREROUNDED;
    private GBUIPadding mContentPadding;
    private boolean mCenterContent = false;
    /**
     * Widest the value may be, in ems; 0 for no limit.
     */
    private int mValueMaxEms = 0;
    private OnStyleChangeListener mOnStyleChangeListener;

    public GBUISpinnerStyle(GBUIPadding contentPadding) {
        mContentPadding = contentPadding;
    }

    public void setOnStyleChangeListener(OnStyleChangeListener listener) {
        mOnStyleChangeListener = listener;
    }

    public BorderType getBorderType() {
        return mBorderType;
    }

    public void setBorderType(BorderType borderType) {
        mBorderType = borderType;
        notifyChanged();
    }

    public GBUIPadding getContentPadding() {
        return mContentPadding;
    }

    public void setContentPadding(GBUIPadding contentPadding) {
        mContentPadding = contentPadding;
        notifyChanged();
    }

    public boolean getCenterContent() {
        return mCenterContent;
    }

    public void setCenterContent(boolean centerContent) {
        mCenterContent = centerContent;
        notifyChanged();
    }

    public int getValueMaxEms() {
        return mValueMaxEms;
    }

    public void setValueMaxEms(int valueMaxEms) {
        mValueMaxEms = valueMaxEms;
        notifyChanged();
    }

    private void notifyChanged() {
        if (mOnStyleChangeListener != null) {
            mOnStyleChangeListener.onStyleChanged(this);
        }
    }
}
