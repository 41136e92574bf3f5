/*
 * Builds a two-column product grid where a highlighted product spans a whole row (1.0) and any
 * other product spans half (0.5). Variants are reordered so a full-width item never splits a
 * half-filled row. Only as many as fit in the configured number of lines become clickable items. A
 * half-width filler closes an unfinished last row, and a closing item chosen by the more-button
 * setting ends the list.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCatalogGrid extends WidgetLoaderContentCommerce {

	public WidgetLoaderCatalogGrid(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
		super(context, widgetId, listener);
	}

	@Override
	protected boolean applyTopBorderToHeader() {
		return true;
	}

	@Override
	public void createGBWidgetItemsFromDataList(List<GBVariant> dataList) {
		mWidgetItems.clear();
		mHeaderOnlyVerticalMargins = true;

		boolean ishidedHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
		boolean morebuttonDisplay = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);

		final List<GBVariant> newDataList = reorderIndicators(dataList);

		final int nblines = WidgetsSettings.getGbsettingsWidgetsNblines(mWidgetId);
		float nbRestLines = 0;
		int maxI =0;
		// count how many items fit in nblines lines
		for (int i = 0, max = newDataList.size(); i < max; i++) {
			float spanWidth = newDataList.get(i).product.highlight ? 1.0f : 0.5f;
			if (nbRestLines + spanWidth > nblines){
				break;
			}
			nbRestLines += spanWidth;
			maxI++;
		}
		// create GBWidgetItem for the first maxI items
		for (int i = 0; i < maxI; i++) {
			if(newDataList.get(i) instanceof  GBVariant) {
				final GBVariant variant = newDataList.get(i);

				// Top border and top margin go to each item on the first row, meaning index 0, or
				// index 1 when index 0 is half width. They apply only when the header-enabled
				// setting is false.
				mWidgetItems.add(new GBWidgetVariant.Builder(mWidgetId, 80)
						.setVariant(variant)
						.setSpanWidth(variant.product.highlight ? 1.0f : 0.5f)
						.setId(variant.getId())
						.setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
						.setShowBorderTop((i == 0 || (i == 1 && !newDataList.get(0).product.highlight)) && !ishidedHeader)
						.setShowBorderBottom(false)
						.setShoulApplyMarginTop((i == 0 || (i == 1 && !newDataList.get(0).product.highlight)) && !ishidedHeader)
						.setShoulApplyMarginBottom(false)
						.setShouldBeginUnderNavbar(isUnderNavbarEnabled(i))
						.setClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) variant).id, ((AbsCommerceBaseModel) variant.product).id, mParentSectionWidgetId)
										.setVariants(newDataList);
								CatalogProductDetailActivity.startActivity(v.getContext(), extra);
							}
						})
						.setIsLastItem((i == maxI - 1))
						.build());
			}
		}

		// A fractional total such as 2.5 leaves an empty half cell in the last row, so a
		// half-width filler of type 83 takes it.
		if (nbRestLines != (int)nbRestLines) {
			mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 83)
					.setSpanWidth(0.5f).setShoulApplyMarginTop(!ishidedHeader).build());
		}
		// Type 81 closes the grid when the more button is hidden, and type 79 when it is shown.
		if (!morebuttonDisplay) {
			mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81)
					.setShoulApplyMarginBottom(true).build());
		}
		else {
			mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 79)
					.setShoulApplyMarginBottom(true).build());
		}

		notifyDataRefreshed();
	}

	/**
	 * currentWidth tracks how full the current row is. When a highlighted item would overflow a
	 * row holding one half item, it is inserted just before that half item. For spans 0.5, 1.0,
	 * 0.5, the output is 1.0, 0.5, 0.5, so the two halves share a row. Insertion at i-1 never
	 * happens at i = 0.
	 */
	private List<GBVariant> reorderIndicators(List<GBVariant> dataList)
	{
		final List<GBVariant> newDataList = new ArrayList<GBVariant>();
		float currentWidth = 0;
		int i;
		for (i = 0; i < dataList.size(); i++) {
			if (currentWidth >= 1 ) {
				currentWidth-=1;
			}
			float spawnWidth = dataList.get(i).product.highlight ? 1.0f : 0.5f;
			currentWidth += spawnWidth;
			if (currentWidth > 1)
			{
				newDataList.add(i-1, dataList.get(i));
			} else {
				newDataList.add(dataList.get(i));
			}
		}
		return newDataList;
	}
}
