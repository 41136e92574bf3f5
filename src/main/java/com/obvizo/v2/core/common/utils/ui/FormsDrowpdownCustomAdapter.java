package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter for form dropdowns: every row uses the given text colour, size (sp) and
 * typeface; the closed spinner can show a dropdown arrow (on the left for RTL). When the list
 * starts with an empty placeholder choice (setShowEmptyFirstChoice), that choice shows in the
 * closed spinner but not in the opened list. The item layout's root must be a TextView.
 */
public class FormsDrowpdownCustomAdapter extends ArrayAdapter<String> {

    private final int mTextColor;
    private final int mTextSize;
    private final Typeface mTypeface;
    private final boolean mShowArrow;
    private final boolean mIsRTL;
    private boolean mShowEmptyFirstChoice;

    public FormsDrowpdownCustomAdapter(Context context, int itemLayoutResourceId, List<String> objects, int textColor, int textSize,
                                       Typeface typeface, boolean showArrow, boolean isRTL) {
        super(context, itemLayoutResourceId, objects);
        mTextColor = textColor;
        mTextSize = textSize;
        mTypeface = typeface;
        mShowArrow = showArrow;
        mIsRTL = isRTL;
    }

    /**
     * Tells the adapter that the first item is an empty placeholder choice, hidden in the opened
     * list.
     */
    public void setShowEmptyFirstChoice(boolean showEmptyFirstChoice) {
        // Rows are not refreshed here; only rows built afterwards use the new value.
        mShowEmptyFirstChoice = showEmptyFirstChoice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        styleRow(view);
        if (mShowArrow && view instanceof TextView) {
            int arrow = android.R.drawable.arrow_down_float;
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(mIsRTL ? arrow : 0, 0, mIsRTL ? 0 : arrow, 0);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        styleRow(view);
        // The placeholder row collapses to nothing; other rows get back their wrap height when
        // a recycled placeholder row is reused.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A freshly inflated row may have no layout params yet; AbsListView.LayoutParams is
            // the type a list row expects.
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        boolean hidden = mShowEmptyFirstChoice && position == 0;
        // The placeholder stays in the list with a 1-pixel height, so row positions still match
        // the data positions.
        params.height = hidden ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
        // Visibility is reset for every row, because a recycled placeholder row comes back
        // invisible.
        view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    private void styleRow(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(mTextColor);
            // Given in sp, so the size follows the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            if (mTypeface != null) {
                textView.setTypeface(mTypeface);
            }
            // Direction follows isRTL, not the characters of each row's text.
            textView.setTextDirection(mIsRTL ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        }
    }
}
