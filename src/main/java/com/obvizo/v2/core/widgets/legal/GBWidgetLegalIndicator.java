/*
 * Binds the legal widget item to a WidgetLegalCell. On each refresh it walks the app's section
 * ids, keeps those whose type is COMMERCE_TOS, shows their titles as lines and maps a tapped line
 * back to its section by index. Opening a section starts HomeRootActivity with that section id.
 * Margins and borders come from the base indicator helpers after the links are set.
 */
package com.obvizo.v2.core.widgets.legal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetLegalCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

import bpm.sushibox.R;

/**
 * Draws the legal widget: the app's legal pages (its terms of service sections: terms, privacy,
 * refund), each line opening its section.
 */
public class GBWidgetLegalIndicator extends WidgetBaseIndicator {

    public GBWidgetLegalIndicator(GBWidgetItem item) {
        super(item);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        // A new cell on each call; its styling waits for initCell.
        return new WidgetLegalCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters uiParameters) {
        ((WidgetLegalCell) holder.itemView).initUI((WidgetCommonBaseUIParameters) uiParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters uiParameters, int position, int column) {
        super.refreshCell(holder, adapter, uiParameters, position, column);
        WidgetLegalCell cell = (WidgetLegalCell) holder.itemView;

        // Both lists are filled in one pass, so index i of titles names the section at index i of
        // legalSectionIds.
        final List<String> legalSectionIds = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Follows the order of Settings.getSectionIds(); with no COMMERCE_TOS section both lists
        // stay empty and the cell shows no lines.
        for (String sectionId : Settings.getSectionIds()) {
            if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.COMMERCE_TOS) {
                legalSectionIds.add(sectionId);
                titles.add(Settings.getGbsettingsSectionsTitle(sectionId));
            }
        }
        cell.setLinks(titles, new WidgetLegalCell.OnLegalLinkClickListener() {
            @Override
            public void onLegalLinkClick(View view, int index) {
                // The listener holds the list built in this refresh, so it matches the titles now
                // shown.
                openSection(view.getContext(), legalSectionIds.get(index));
            }
        });
        // The last flag is false for items marked as vertical-margin only.
        manageMargins(cell, uiParameters, 0, 1, !widgetItem.isOnlyVerticalMargin());
        manageBorders(cell, uiParameters);
    }

    @Override
    public CommonListCellBaseUIParameters getUIParameters(String sectionId) {
        // The parameters are generated for the section and this item's widget id.
        return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
    }

    private static void openSection(Context context, String sectionId) {
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        context.startActivity(intent);
        // The lateral transition is applied only when the context is an Activity; any other
        // context just starts the activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }
}
