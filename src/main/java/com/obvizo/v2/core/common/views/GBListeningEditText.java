/*
 * Each constructor adds one TextWatcher to the parent's watcher queue, and that watcher reads
 * mAfterTextChangedListener at every edit, so the listener can be set, replaced or cleared at any
 * time after construction.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;

/**
 * Material text field that reports its whole text after every edit to an
 * AfterTextChangedListener.
 */
public class GBListeningEditText extends GBMatEditText {

    public interface AfterTextChangedListener {
        void onTextChanged(String newText);
    }

    private AfterTextChangedListener mAfterTextChangedListener;

    public GBListeningEditText(Context context) {
        super(context);
        initListening();
    }

    public GBListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListening();
    }

    public GBListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListening();
    }

    /**
     * Called after super in each constructor, so each instance registers exactly one watcher.
     */
    private void initListening() {
        getTextWatcherQueue().add(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, edits are simply not reported.
                if (mAfterTextChangedListener != null) {
                    // toString copies the full current text, not only the changed range.
                    mAfterTextChangedListener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setAfterTextChangedListener(AfterTextChangedListener afterTextChangedListener) {
        mAfterTextChangedListener = afterTextChangedListener;
    }
}
