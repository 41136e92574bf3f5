/*
 * Connects the classic search cell to the widget recycler. getViewCell builds the cell,
 * getUIParameters builds its settings for this widget's id, and initCell applies them. refreshCell
 * sets margins and borders and attaches handlers for button clicks and the Enter key. Both
 * handlers call openSearchSection, which starts CommerceSearchActivity with the typed keyword and
 * the cell's section id, using a lateral slide transition.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;

public class GBWidgetCommerceSearchClassicIndicator extends WidgetBaseIndicator {

    /**
     * Extra keys that CommerceSearchActivity reads from the launching intent.
     */
    private String KEYWORD = "keyword";
    private String SECTION_ID = "sectionId";
    private String SUBSECTION_ID = "sectionId";

    public GBWidgetCommerceSearchClassicIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {

        GBWidgetCommerceSearchClassicCell cell = new GBWidgetCommerceSearchClassicCell(context);

        // In order to override the "margins" of a widget, regarding the heights for example, we should initialize the height of the content_frame
        ViewGroup.LayoutParams layoutParams = cell.getContent().getLayoutParams();
        // The content container is rebuilt with a WRAP_CONTENT height, so the cell is as tall as
        // the search field.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.getContent().setLayoutParams(layoutParams);

        return cell;
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters iparams) {
        // Both casts assume the holder's view came from getViewCell and the parameters from
        // getUIParameters of this same indicator; anything else throws ClassCastException.
        GBWidgetCommerceSearchClassicCell cell = (GBWidgetCommerceSearchClassicCell) holder.itemView;
        cell.initUI((GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams) iparams);
    }

    @Override
    public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
        GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams params = new GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams();
        return params.generateWidgetParameters(sectionId, widgetItem.getWidgetId());
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters iparams, int position, int type) {
        super.refreshCell(holder, adapter, iparams, position, type);
        CommonListCellBaseUIParameters cellParams = (CommonListCellBaseUIParameters) iparams;
        final GBWidgetCommerceSearchClassicCell cell = (GBWidgetCommerceSearchClassicCell) holder.itemView;

        // Manage margins
        manageMargins(cell, cellParams, 0, 1, true);

        // Manage borders
        manageBorders(cell, cellParams);

        // The listeners are set again on each refresh; a view keeps one click listener and one key
        // listener, so earlier ones are replaced rather than stacked.
        cell.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchSection(cell);
            }
        });

        cell.getKeywordEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Enter starts a search, so one key press opens the activity
                // once. Returning true consumes that event, and other keys stay with the field.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    openSearchSection(cell);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The keyword is read at launch time, so an empty field sends an empty string rather than
     * null.
     */
    public void openSearchSection(GBWidgetCommerceSearchClassicCell iparams) {
        // Clear the focus from the edit text
        iparams.getKeywordEditText().clearFocus();

        // Open the search activity
        Intent intent = new Intent(iparams.getContext(), CommerceSearchActivity.class);
        intent.putExtra(KEYWORD, iparams.getKeywordEditText().getText().toString());

        //Send the section ID
        intent.putExtra(SECTION_ID, iparams.getSectionId());
        intent.putExtra(SUBSECTION_ID, iparams.getSectionId());

        startActivityWithAnim(iparams.getContext(), intent, R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
    }

    private static void startActivityWithAnim(Context context, Intent intent, int animIn, int animOut) {

        // A null context is ignored. The transition override is applied only when the context is
        // an Activity and only after startActivity, because it affects the transition that has
        // just been requested.
        if (context == null) return;
        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(animIn, animOut);
        }
    }

}
