/*
 * Provides the recycler cell for a catalog widget's more button. It creates a WCatalogButton and
 * styles it with CatalogButtonUIparams built for the section and widget. The button opens
 * HomeRootActivity on the section configured for that widget. The cast in initCell relies on its
 * parameters coming from getUIParameters in this class. Whether the cell is shown follows the
 * more-button display setting.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import bpm.sushibox.R;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogButton;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetCatalogButtonIndicator extends WidgetBaseIndicator {

    public GBWidgetCatalogButtonIndicator(GBWidgetItem inputItem) {
        super(inputItem);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCatalogButton(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> holder, CommonListCellBaseUIParameters parameters) {
        WCatalogButton cell = (WCatalogButton) holder.itemView;
        // This cast succeeds only when the parameters were created by getUIParameters below.
        WCatalogButton.CatalogButtonUIparams params = (WCatalogButton.CatalogButtonUIparams) parameters;
        cell.initUI(params);
        cell.showBorders(false, false, false, true);

        cell.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), HomeRootActivity.class);
                // The section id is looked up from the widget id when the button is clicked, not
                // when the cell is bound, so it reflects the settings at click time.
                intent.putExtra("sectionId", WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.getWidgetId()));
                startActivityWithAnim(v.getContext(), intent, R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
            }
        });

        // Templates 11 and 4 pass false as the last manageMargins flag, and every other template
        // passes true; the template is read twice from the same widget id.
        if(WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getWidgetId()) != 11 && WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getWidgetId()) != 4){
            manageMargins(cell, parameters, 0, 1, true);
        }else{
            manageMargins(cell, parameters, 0, 1, false);
        }

        // GONE rather than INVISIBLE, so a disabled more button takes no space in the list.
        cell.setVisibility(params.moreButtonSettings.isDisplay() ? View.VISIBLE : View.GONE);
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        WCatalogButton.CatalogButtonUIparams params = new WCatalogButton.CatalogButtonUIparams();
        params.generateWidgetParameters_2(sectionId, widgetItem.getWidgetId());
        return params;
    }

    /**
     * Does nothing when the context is null. The transition is overridden only when the context is
     * an Activity, because overridePendingTransition exists only on Activity.
     */
    private static void startActivityWithAnim(Context ctx, Intent intent, int enterAnim, int exitAnim) {
        if (ctx != null) {
            ctx.startActivity(intent);

            if (ctx instanceof Activity) {
                ((Activity) ctx).overridePendingTransition(enterAnim, exitAnim);
            }
        }
    }
}
