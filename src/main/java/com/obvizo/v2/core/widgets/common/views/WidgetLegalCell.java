/*
 * Legal widget cell: a vertical LinearLayout inside the inherited content container holds one
 * padded text line per title. initUI only records the subtitle font and the RTL-based gravity, and
 * setLinks reads those fields when it builds the lines, so initUI must run before setLinks for the
 * lines to be styled.
 */
package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

import java.util.List;

import bpm.sushibox.R;

/**
 * Cell of the legal widget: one line per legal page, each opening its page when tapped.
 */
public class WidgetLegalCell extends WidgetCommonCell {

    /**
     * Told when a line is tapped.
     */
    public interface OnLegalLinkClickListener {
        /**
         * index is the line's position in the titles list given to setLinks.
         */
        void onLegalLinkClick(View view, int index);
    }

    private LinearLayout mLinksContainer;
    private GBSettingsFont mLinkFont;
    /**
     * START until initUI sets it from the RTL flag.
     */
    private int mGravity = Gravity.START;

    public WidgetLegalCell(Context context) {
        super(context);
        addLinksContainer();
    }

    public WidgetLegalCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLinksContainer();
    }

    public WidgetLegalCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addLinksContainer();
    }

    private void addLinksContainer() {
        mLinksContainer = new LinearLayout(getContext());
        mLinksContainer.setOrientation(LinearLayout.VERTICAL);
        // Added to mContent, so the cell background set by initUI shows behind the lines.
        mContent.addView(mLinksContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void findViews() {
        // The lines are made in code by setLinks.
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters params) {
        super.initUI(params);
        // Stored, not applied: lines already built keep their old font and gravity until setLinks
        // runs again.
        mLinkFont = params.mSubtitleFont;
        mGravity = params.mIsRtl ? Gravity.END : Gravity.START;
    }

    /**
     * Replaces the lines by one line per title.
     */
    public void setLinks(List<String> titles, final OnLegalLinkClickListener listener) {
        // Each call replaces the lines; an empty list leaves the cell with no lines.
        mLinksContainer.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.widget_common_padding);
        for (int i = 0; i < titles.size(); i++) {
            // Copied to a final local so each click listener reports its own line; the third line,
            // for example, reports 2.
            final int index = i;
            GBTextView linkView = new GBTextView(getContext());
            linkView.setText(titles.get(i));
            linkView.setGBSettingsFont(mLinkFont);
            linkView.setGravity(mGravity);
            linkView.setPadding(padding, padding, padding, padding);
            linkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLegalLinkClick(v, index);
                }
            });
            // Lines are appended in list order, so the order on screen matches the index.
            mLinksContainer.addView(linkView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
