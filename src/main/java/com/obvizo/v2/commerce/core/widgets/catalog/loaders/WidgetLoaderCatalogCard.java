/*
 * Turns a list of product variants into card rows for one catalog widget. At most mNbItems
 * variants each become a full-width variant item, and clicking one opens the product detail
 * screen. One closing item follows, and its type depends on the more-button setting. Items are
 * rebuilt from scratch on each call, and listeners are told through notifyDataRefreshed.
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

public class WidgetLoaderCatalogCard extends WidgetLoaderContentCommerce {

	public WidgetLoaderCatalogCard(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
		super(context, widgetId, listener);
	}

	@Override
	protected boolean applyTopBorderToHeader() {
		return true;
	}

	@Override
	public void createGBWidgetItemsFromDataList(List<GBVariant> dataList) {

		// Copying the sublist means the list captured by the click listeners no longer depends on
		// dataList. With 10 variants and an mNbItems of 4, only the first 4 are kept.
		final List<GBVariant> newDataList = new ArrayList<GBVariant>(dataList.subList(0, Math.min(dataList.size(), mNbItems))); // keep only mNbItems from data.

		// Clearing first stops repeated calls from piling up items from earlier data.
		mWidgetItems.clear();

		boolean ishidedHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
		boolean morebuttonDisplay = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);

		for (int i = 0, max = newDataList.size(); i < max; i++) {
			final GBVariant variant = newDataList.get(i);
			
			// Only the first card gets a top border and top margin, and only when the
			// header-enabled setting is false. No card gets a bottom border or bottom margin.
			mWidgetItems.add(new GBWidgetVariant.Builder(mWidgetId, 78)
					.setVariant(variant)
					.setSpanWidth(1.0f)
					.setId(variant.getId())
					.setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
					.setShowBorderTop((i == 0) && !ishidedHeader)
					.setShowBorderBottom(false)
					.setShoulApplyMarginTop((i == 0) && !ishidedHeader)
					.setShoulApplyMarginBottom(false)
					.setShouldBeginUnderNavbar(isUnderNavbarEnabled(i))
					.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The detail screen receives the clicked variant id, its product id,
							// the parent section widget id and the whole truncated list.
							CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) variant).id, ((AbsCommerceBaseModel) variant.product).id, mParentSectionWidgetId)
									.setVariants(newDataList);
							CatalogProductDetailActivity.startActivity(v.getContext(), extra);
						}
					}).build());
		}

		// The closing item is type 79 when the more button is displayed and type 81 otherwise.
		// Both apply a bottom margin.
		if(morebuttonDisplay){
			mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 79)
					.setShoulApplyMarginBottom(true).build());
		}
		else{
			mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81)
					.setShoulApplyMarginTop(false)
					.setShoulApplyMarginBottom(true).build());
		}
		notifyDataRefreshed();
	}
}
