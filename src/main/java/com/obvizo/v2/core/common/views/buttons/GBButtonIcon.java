package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;

/**
 * Button made of an optional icon and a text, styled from a GBSettingsButton (see
 * GBButtonGlobalStyleHelper). In the LOADING state it shows a progress wheel in place of its
 * content and ignores taps.
 */
public class GBButtonIcon extends LinearLayout {

    /**
     * LOADING hides the icon and text and shows the progress wheel; performClick refuses taps in
     * this state.
     */
    public enum ButtonState {
        NORMAL,
        LOADING
    }

    private ImageView mIconView;
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private ButtonState mButtonState = ButtonState.NORMAL;
    private boolean mHasIcon;

    public GBButtonIcon(Context context) {
        super(context);
        initView();
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GBButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The layout itself takes the taps; the child views only display content.
        setClickable(true);
        setFocusable(true);

        mIconView = new ImageView(getContext());
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon stays hidden until setButtonIcon gives it a drawable.
        mIconView.setVisibility(GONE);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The progress wheel is a fixed 20dp square, whatever the text size.
        int progressSize = UiUtils.convertDpToPixel(20f, getContext());
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(progressSize, progressSize));
    }

    public TextView getTextView() {
        return mTextView;
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void styleButtonWithLevel(int level, GBSettingsButton settings) {
        GBButtonGlobalStyleHelper.startHelperButton(this).styleButtonWithLevel(level, settings);
    }

    /**
     * Shows an icon next to the text.
     *
     * @param iconResId   drawable of the icon
     * @param iconColor   colour the icon is tinted with when tintIcon
     * @param tintIcon    false keeps the icon's own colours
     * @param iconOnStart true puts the icon before the text, false after it
     */
    public void setButtonIcon(int iconResId, int iconColor, boolean tintIcon, boolean iconOnStart) {
        Drawable icon = ContextCompat.getDrawable(getContext(), iconResId);
        // mutate() gives this button its own drawable state, so the tint does not spread to other
        // users of the same resource.
        if (icon != null && tintIcon) {
            icon = icon.mutate();
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        mIconView.setImageDrawable(icon);
        // mHasIcon alone decides whether the icon shows; a null drawable keeps it hidden.
        mHasIcon = icon != null;

        // The icon is removed and re-added to move it. The text's index is read after the removal:
        // from [icon, text, wheel], "after" gives [text, wheel], then index 1 → [text, icon,
        // wheel].
        removeView(mIconView);
        addView(mIconView, iconOnStart ? 0 : indexOfChild(mTextView) + 1, mIconView.getLayoutParams());
        LayoutParams params = (LayoutParams) mIconView.getLayoutParams();
        int spacing = UiUtils.convertDpToPixel(8f, getContext());
        // The 8dp gap is put only on the side that faces the text.
        params.setMarginStart(iconOnStart ? 0 : spacing);
        params.setMarginEnd(iconOnStart ? spacing : 0);
        mIconView.setLayoutParams(params);
        refreshContentVisibility();
    }

    /**
     * Size of the icon, in pixels.
     */
    public void setIconSize(int width, int height) {
        // This cast holds because the icon is a child of this LinearLayout.
        LayoutParams params = (LayoutParams) mIconView.getLayoutParams();
        params.width = width;
        params.height = height;
        mIconView.setLayoutParams(params);
    }

    public void setButtonState(ButtonState buttonState) {
        mButtonState = buttonState;
        refreshContentVisibility();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children follow the enabled state, so their state-dependent colours match the button's.
        mTextView.setEnabled(enabled);
        mIconView.setEnabled(enabled);
    }

    @Override
    public boolean performClick() {
        // A loading button does not start its action a second time.
        if (mButtonState == ButtonState.LOADING) {
            return false;
        }
        return super.performClick();
    }

    private void refreshContentVisibility() {
        boolean loading = mButtonState == ButtonState.LOADING;
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        // The text becomes INVISIBLE rather than GONE, so it keeps its width and the button does
        // not shrink around the wheel.
        mTextView.setVisibility(loading ? INVISIBLE : VISIBLE);
        mIconView.setVisibility(!loading && mHasIcon ? VISIBLE : GONE);
    }
}
