package com.obvizo.v2.core.common.views.material.edittext;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Material-style text field: a label above a bordered box holding the edit text between a left
 * and a right indicator. While the field is empty and not focused the hint shows inside the box;
 * otherwise it moves up into the label. The border takes the normal colour, the selected colour
 * while focused, and red during an error animation.
 * The field carries its input validators (checked by the screen with
 * getInputValidators().hasError(text)) and a queue of text watchers told of every edit.
 */
public class GBMatEditText extends LinearLayout {

    private static final int ERROR_COLOR = Color.RED;
    /**
     * A new error restarts this period, as showErrorState shows.
     */
    private static final long ERROR_DURATION_MS = 2500L;
    private static final int DEFAULT_TEXT_SIZE_SP = 16;
    private static final int LABEL_TEXT_SIZE_SP = 12;

    private TextView mLabelView;
    private LinearLayout mBackgroundView;
    private GBMatEditTextIndicator mLeftIndicator;
    private GBMatEditTextIndicator mRightIndicator;
    private EditText mEditText;

    private final GBInputValidators mInputValidators = new GBInputValidators();
    private final List<TextWatcher> mTextWatcherQueue = new ArrayList<>();

    private String mHint;
    private boolean mIsRequired;
    private boolean mIsInError;
    private int mNormalColor = 0xFF9E9E9E;
    private int mLabelColor = 0xFF757575;
    private int mSelectedColor = 0xFF212121;

    /**
     * Kept in a field so removeCallbacks can cancel the pending end of an earlier error.
     */
    private final Runnable mEndErrorRunnable = new Runnable() {
        @Override
        public void run() {
            mIsInError = false;
            refreshColors();
        }
    };

    public GBMatEditText(Context context) {
        super(context);
        initView();
    }

    public GBMatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GBMatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        Context context = getContext();

        mLabelView = new TextView(context);
        mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP);
        // INVISIBLE rather than GONE keeps the label's height reserved, so the box does not jump
        // when the hint rises.
        mLabelView.setVisibility(INVISIBLE);
        LayoutParams labelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        labelParams.bottomMargin = UiUtils.convertDpToPixel(2f, context);
        addView(mLabelView, labelParams);

        mBackgroundView = new LinearLayout(context);
        mBackgroundView.setOrientation(HORIZONTAL);
        mBackgroundView.setGravity(Gravity.CENTER_VERTICAL);
        int horizontalPadding = UiUtils.convertDpToPixel(12f, context);
        int verticalPadding = UiUtils.convertDpToPixel(8f, context);
        mBackgroundView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        addView(mBackgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mLeftIndicator = new GBMatEditTextIndicator(context);
        mBackgroundView.addView(mLeftIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mEditText = new AppCompatEditText(context);
        // A unique generated id lets the edit text save and restore its state without clashing
        // with other fields on the same screen.
        mEditText.setId(View.generateViewId());
        // The edit text's own underline is removed; the box's border is the only frame.
        mEditText.setBackground(null);
        mEditText.setPadding(0, 0, 0, 0);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        // Width 0 with weight 1 makes the edit text take the space the two indicators leave.
        LayoutParams editParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        int editMargin = UiUtils.convertDpToPixel(4f, context);
        editParams.leftMargin = editMargin;
        editParams.rightMargin = editMargin;
        mBackgroundView.addView(mEditText, editParams);

        mRightIndicator = new GBMatEditTextIndicator(context);
        mBackgroundView.addView(mRightIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Watchers are called on a copy of the queue, so one of them can add or remove
                // watchers during the callback without a ConcurrentModificationException.
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label is refreshed before the watchers run, so it already matches the new
                // text when they are called.
                refreshLabel();
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) {
                    watcher.afterTextChanged(s);
                }
            }
        });

        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshLabel();
                refreshColors();
            }
        });

        // A tap anywhere in the box gives the edit text focus, as a tap on the text itself does.
        mBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.requestFocus();
            }
        });

        // Initial state: the field is empty and unfocused, so the hint shows inside the box and
        // the normal colours apply.
        refreshLabel();
        refreshColors();
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * The bordered box around the edit text and indicators.
     */
    public View getBackgroundView() {
        return mBackgroundView;
    }

    public GBMatEditTextIndicator getLeftIndicator() {
        return mLeftIndicator;
    }

    public GBMatEditTextIndicator getRightIndicator() {
        return mRightIndicator;
    }

    public GBInputValidators getInputValidators() {
        return mInputValidators;
    }

    /**
     * Watchers told of every edit of the text, in the order they were added.
     */
    public List<TextWatcher> getTextWatcherQueue() {
        // This returns the live list; adding to or removing from it is how watchers are registered
        // and dropped.
        return mTextWatcherQueue;
    }

    /**
     * The text, never null.
     */
    public String getText() {
        return mEditText.getText() != null ? mEditText.getText().toString() : "";
    }

    public void setText(String text) {
        mEditText.setText(text);
        refreshLabel();
    }

    public void clearText() {
        setText("");
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        mHint = hint;
        refreshLabel();
    }

    /**
     * A required field shows " *" after its hint.
     */
    public void setIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
        refreshLabel();
    }

    /**
     * Border colour of the idle field and colour of its label.
     */
    public void setColors(GBUIColor normalColor, GBUIColor labelColor) {
        // While an error is showing, these colours wait until the error ends.
        mNormalColor = normalColor.toInt();
        mLabelColor = labelColor.toInt();
        refreshColors();
    }

    /**
     * Border and label colour while the field has focus.
     */
    public void setSelectedColor(GBUIColor selectedColor) {
        mSelectedColor = selectedColor.toInt();
        refreshColors();
    }

    /**
     * Text size (sp), colour and typeface of the typed text.
     */
    public void setSettingsFont(GBSettingsFont font) {
        // A null font keeps the current look.
        if (font == null) {
            return;
        }
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        mEditText.setTextColor(font.getColor());
        mEditText.setTypeface(font.getTypeFace());
        // The label takes the typeface only, not the font's size or colour.
        mLabelView.setTypeface(font.getTypeFace());
    }

    /**
     * The default look of form fields: 16sp text in the default typeface.
     */
    public void initDefaultMaterialTextFont() {
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        mEditText.setTypeface(android.graphics.Typeface.DEFAULT);
        mLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_TEXT_SIZE_SP);
        mLabelView.setTypeface(android.graphics.Typeface.DEFAULT);
    }

    /**
     * Lays the field out right to left (indicators swapped, text aligned right) or left to right.
     */
    public void setRTL(boolean isRtl) {
        int direction = isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR;
        setLayoutDirection(direction);
        mEditText.setTextDirection(isRtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        // START follows the layout direction set above, so one gravity serves both directions.
        mEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mLabelView.setGravity(Gravity.START);
    }

    public void setMaxLength(int maxLength) {
        // This replaces every input filter already on the edit text.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Space between the edit text and the left side of the box, in pixels.
     */
    public void setLeftMargin(int margin) {
        LayoutParams params = (LayoutParams) mEditText.getLayoutParams();
        params.leftMargin = margin;
        mEditText.setLayoutParams(params);
    }

    /**
     * Space between the edit text and the right side of the box, in pixels.
     */
    public void setRightMargin(int margin) {
        LayoutParams params = (LayoutParams) mEditText.getLayoutParams();
        params.rightMargin = margin;
        mEditText.setLayoutParams(params);
    }

    /**
     * Lets a multi-line field scroll its own text inside a scrolling list: while the finger is on
     * the field, the parents do not take the gesture.
     */
    public void enableNestedScroll() {
        mEditText.setVerticalScrollBarEnabled(true);
        mEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a field whose text can scroll keeps the gesture; a field whose text fits
                // leaves scrolling to its parents.
                boolean canScroll = v.canScrollVertically(1) || v.canScrollVertically(-1);
                if (canScroll && v.getParent() != null) {
                    boolean released = event.getActionMasked() == MotionEvent.ACTION_UP
                            || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    // Parents are blocked on down and move events and released on up or cancel, so
                    // the next gesture reaches them again.
                    v.getParent().requestDisallowInterceptTouchEvent(!released);
                }
                // Returning false lets the edit text still handle the touch itself (cursor, text
                // scrolling).
                return false;
            }
        });
    }

    /**
     * Gives the field focus, with the cursor at the end of the text and the keyboard open.
     */
    public void askFocus() {
        mEditText.requestFocus();
        mEditText.setSelection(mEditText.length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request that the system may decline, for instance when a hardware
            // keyboard is present.
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shakes the field and shows it in red for 2.5 seconds.
     */
    public void animateFieldError() {
        int shake = UiUtils.convertDpToPixel(8f, getContext());
        // The field moves 0 → +8dp → −8dp → +8dp → −8dp → 0 over 400ms, which is five legs of
        // about 80ms each.
        ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0, shake, -shake, shake, -shake, 0).setDuration(400).start();
        showErrorState();
    }

    /**
     * Checks the text with the field's validators and, when one fails, shows the field in red for
     * 2.5 seconds (without shaking it).
     */
    public void processFieldError() {
        // With no validators, hasError is false and nothing happens.
        if (mInputValidators.hasError(getText())) {
            showErrorState();
        }
    }

    private void showErrorState() {
        mIsInError = true;
        refreshColors();
        // The pending end is cancelled so every error lasts the full 2.5s from the latest call.
        // Example: errors at 0s and 2s keep the field red until 4.5s.
        removeCallbacks(mEndErrorRunnable);
        postDelayed(mEndErrorRunnable, ERROR_DURATION_MS);
    }

    private String getDisplayedHint() {
        if (mHint == null) {
            return null;
        }
        // Example: the hint "Email" on a required field shows as "Email *".
        return mIsRequired ? mHint + " *" : mHint;
    }

    private void refreshLabel() {
        String hint = getDisplayedHint();
        // The hint rises into the label when the field is focused or holds any text.
        boolean raised = mEditText.hasFocus() || mEditText.length() > 0;
        mLabelView.setText(hint);
        mLabelView.setVisibility(raised && hint != null ? VISIBLE : INVISIBLE);
        // The in-box hint is cleared while the label shows it, so the hint never appears twice.
        mEditText.setHint(raised ? null : hint);
    }

    private void refreshColors() {
        int borderColor;
        int labelColor;
        // The error state takes precedence over focus, so a focused field still turns red.
        if (mIsInError) {
            borderColor = ERROR_COLOR;
            labelColor = ERROR_COLOR;
        } else if (mEditText.hasFocus()) {
            borderColor = mSelectedColor;
            labelColor = mSelectedColor;
        } else {
            borderColor = mNormalColor;
            labelColor = mLabelColor;
        }

        // A new drawable is built on each refresh, with 4dp corners and a 1dp stroke in the chosen
        // colour and a transparent fill.
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(Color.TRANSPARENT);
        border.setCornerRadius(UiUtils.convertDpToPixel(4f, getContext()));
        border.setStroke(UiUtils.convertDpToPixel(1f, getContext()), borderColor);
        mBackgroundView.setBackground(border);

        // Idle, the label uses mLabelColor while the border uses mNormalColor; when focused or in
        // error, both share one colour.
        mLabelView.setTextColor(labelColor);
    }
}
