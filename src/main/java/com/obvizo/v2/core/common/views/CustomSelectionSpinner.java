package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports every choice made in its list to the OnItemSelectedEventListener, also
 * when the chosen item is the one already selected (a plain spinner stays silent then). This lets
 * an entry such as "10+" open its dialog each time it is picked.
 */
public class CustomSelectionSpinner extends AppCompatSpinner {

    /**
     * Kept apart from the normal OnItemSelectedListener, which still fires only when the selection
     * changes.
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedEventListener;

    /**
     * @param mode MODE_DIALOG (0) or MODE_DROPDOWN (1)
     */
    public CustomSelectionSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEventListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedEventListener = listener;
    }

    /**
     * Called by the spinner's list when an item is chosen.
     */
    @Override
    public void setSelection(int position) {
        // super runs first so the spinner already holds the new position. The listener hears every
        // setSelection call, including calls made from code, not only choices made in the list.
        super.setSelection(position);
        if (mOnItemSelectedEventListener != null) {
            mOnItemSelectedEventListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
