package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows widget items, each drawn by the indicator {@link WidgetUtils#getWidgetIndicator} gives;
 * items nobody draws are left out.
 */
public class WidgetItemsAdapter extends GBBaseRecyclerAdapter<GBWidgetItem> {

    private final GBRecyclerLayoutManagerType mLayoutManagerType;
    private final int mColumnsCount;

    /**
     * @param columnsCount columns of a grid layout; widget items take their span width of a row
     */
    public WidgetItemsAdapter(Context context, GBBaseAdapterConfigs configs, String sectionId, GBRecyclerLayoutManagerType layoutManagerType, int columnsCount) {
        super(context, configs, sectionId);
        mLayoutManagerType = layoutManagerType;
        mColumnsCount = columnsCount;
    }

    @Override
    public void addListData(List<GBWidgetItem> listData, boolean clear) {
        // The list is built fresh on each call.
        List<GBRecyclerViewIndicator> indicators = new ArrayList<>();
        for (GBWidgetItem item : listData) {
            WidgetBaseIndicator indicator = WidgetUtils.getWidgetIndicator(item);
            // Items with no indicator are dropped, so adapter positions can be lower than the
            // indexes in listData.
            if (indicator != null) {
                indicators.add(indicator);
            }
        }
        // The clear flag is passed on as given.
        addGBListIndicators(indicators, clear);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return mLayoutManagerType;
    }

    @Override
    public int getGBColumnsCount() {
        // Indicators receive this as nbColumns to turn an item's span width into columns.
        return mColumnsCount;
    }
}
