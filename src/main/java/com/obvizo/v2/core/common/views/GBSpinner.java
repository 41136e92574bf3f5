/*
 * The constructors install one internal dispatcher through super.setOnItemSelectedListener, and
 * this class's own setOnItemSelectedListener only stores the caller's listener. The dispatcher
 * therefore stays in place for the spinner's life and passes each event on to whichever listeners
 * are currently stored.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports each selected position to an OnSpinnerEventsListener, besides the usual
 * OnItemSelectedListener (both are told, the item selected listener first).
 */
public class GBSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerItemSelected(int position);
    }

    private OnSpinnerEventsListener mSpinnerEventsListener;
    private OnItemSelectedListener mItemSelectedListener;

    public GBSpinner(Context context) {
        super(context);
        initListener();
    }

    public GBSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    public GBSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListener();
    }

    /**
     * Must go through super: calling the overridden setter here would only fill
     * mItemSelectedListener and leave the base spinner with no listener.
     */
    private void initListener() {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onItemSelected(parent, view, position, id);
                }
                if (mSpinnerEventsListener != null) {
                    mSpinnerEventsListener.onSpinnerItemSelected(position);
                }
            }

            // OnSpinnerEventsListener has no callback for this case, so only the item selected
            // listener hears it.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (mItemSelectedListener != null) {
                    mItemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener spinnerEventsListener) {
        mSpinnerEventsListener = spinnerEventsListener;
    }

    /**
     * Deliberately does not call super, so replacing or nulling the listener never removes the
     * dispatcher; null just silences this listener while mSpinnerEventsListener keeps receiving
     * positions.
     */
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }
}
