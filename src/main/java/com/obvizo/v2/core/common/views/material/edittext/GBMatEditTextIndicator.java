package com.obvizo.v2.core.common.views.material.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Small icon or text shown at one end of a GBMatEditText (a currency, a calendar icon, a card
 * brand...). It stays hidden until an icon or a text is given.
 */
public class GBMatEditTextIndicator extends FrameLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public GBMatEditTextIndicator(Context context) {
        super(context);
        initView();
    }

    public GBMatEditTextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Fixed 24dp square box; FIT_CENTER scales any drawable into it and keeps its ratio.
        int iconSize = UiUtils.convertDpToPixel(24f, getContext());
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setVisibility(GONE);
        addView(mImageView, new LayoutParams(iconSize, iconSize, Gravity.CENTER));

        mTextView = new TextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setVisibility(GONE);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Hidden until content arrives, so an empty indicator takes no room beside the field.
        setVisibility(GONE);
    }

    /**
     * Shows the icon (and the indicator); a null icon hides the icon.
     */
    public void setIcon(Drawable icon) {
        mImageView.setImageDrawable(icon);
        mImageView.setVisibility(icon != null ? VISIBLE : GONE);
        // Only ever shows the indicator. Clearing the icon never hides it, so a text set earlier
        // stays visible, and so does the empty frame once both are cleared.
        if (icon != null) {
            setVisibility(VISIBLE);
        }
    }

    public Drawable getIcon() {
        return mImageView.getDrawable();
    }

    /**
     * Shows the text (and the indicator); a null or empty text hides the text.
     */
    public void setText(String text) {
        mTextView.setText(text);
        boolean hasText = text != null && !text.isEmpty();
        mTextView.setVisibility(hasText ? VISIBLE : GONE);
        if (hasText) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * The inner views are exposed for styling; visibility set on them directly bypasses the rules
     * of setIcon and setText.
     */
    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }
}
