/*
 * Renders a blank WCatalogEmpty cell that a widget list uses either as a plain empty cell or as a
 * separator strip, and the TypeView given at construction decides which. getViewCell only creates
 * the view. initCell then styles it: margins depend on the widget's template setting, separators
 * get one border and a height from the between-cells spacing dimension, and EMPTY only hides
 * borders. getUIParameters builds its parameters from the feed key and this item's widget id.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogEmpty;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetEmptyIndicator extends WidgetBaseIndicator {

	public static enum TypeView
	{
		SEPARATOR_BOTTOM, EMPTY, SEPARATOR_TOP
	}
	/**
	 * Fixed for the life of the indicator, and initCell branches on it every time a cell is bound.
	 */
	private TypeView typeView;
	
	public GBWidgetEmptyIndicator(GBWidgetItem gbWidgetItem, TypeView typeView) {
		super(gbWidgetItem);
		this.typeView = typeView;
	}
	
	@Override
	public View getViewCell(Context pContext, ViewGroup root) {
		return new WCatalogEmpty(pContext);
	}
	
	@Override
	public void initCell(GBRecyclerViewHolder<View> customViewHolder, CommonListCellBaseUIParameters pUiParameters) {
		// The cast holds because getViewCell always creates a WCatalogEmpty for this indicator.
		WCatalogEmpty mCatalogView  = (WCatalogEmpty) customViewHolder.itemView;
		mCatalogView.initUI((WidgetCommonBaseUIParameters) pUiParameters);
		
		int separatorHeight = customViewHolder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
				
		// Templates 11 and 4 pass false as the last manageMargins argument, and every other
		// template passes true.
		if (WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getWidgetId()) == 11
				|| WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getWidgetId()) == 4) {
			manageMargins(mCatalogView, pUiParameters, 0, 1, false);
		} else {
			manageMargins(mCatalogView, pUiParameters, 0, 1, true);
		}
		
		if (typeView == TypeView.SEPARATOR_BOTTOM) {
			manageBorders(mCatalogView, pUiParameters, 0, 1);
			// Of the four border flags, only the last one is turned on for a bottom separator.
			mCatalogView.showBorders(false, false, false, true);

			// The empty child must sit in a RelativeLayout for this cast to work. Its height is
			// set to the separator spacing, and the params are set back on the view so the change
			// takes effect.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCatalogView.getEmpty().getLayoutParams();
			layoutParams.height = separatorHeight;
			mCatalogView.getEmpty().setLayoutParams(layoutParams);
		
		} else if (typeView == TypeView.SEPARATOR_TOP) {
			manageBorders(mCatalogView, pUiParameters, 0, 1);
			// A top separator turns on only the second of the four border flags, and otherwise
			// gets the same height as the bottom separator.
			mCatalogView.showBorders(false, true, false, false);
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCatalogView.getEmpty().getLayoutParams();
			layoutParams.height = separatorHeight;
			mCatalogView.getEmpty().setLayoutParams(layoutParams);
			
		} else if (typeView == TypeView.EMPTY){
			mCatalogView.showBorders(false, false, false, false);
		}
	}

	@Override
	public WidgetCommonBaseUIParameters getUIParameters(String iParamJsonFeedKey) {
		WidgetCommonBaseUIParameters mUiParam = new WidgetCommonBaseUIParameters();
				
		return mUiParam.generateWidgetParameters(iParamJsonFeedKey, widgetItem.getWidgetId());
	}

}
