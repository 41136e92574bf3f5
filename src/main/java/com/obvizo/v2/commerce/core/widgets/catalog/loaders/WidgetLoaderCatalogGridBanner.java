/*
 * Shows a catalog widget's variants as one banner. At most mNbItems variants become clickable
 * variant items collected in their own list, and that list is wrapped in a single banner item with
 * wrap-content height. A header-type item may come before the banner. A closing item chosen by the
 * more-button setting always comes after it, and then listeners are notified.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCatalogGridBanner extends WidgetLoaderContentCommerce {

	public WidgetLoaderCatalogGridBanner(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
		super(context, widgetId, listener);
	}

	@Override
	protected boolean applyTopBorderToHeader() {
		return true;
	}

	@Override
	public void createGBWidgetItemsFromDataList(List<GBVariant> dataList) {

		// Copying the sublist keeps the list captured by the click listeners apart from dataList.
		final List<GBVariant> newDataList = new ArrayList<GBVariant>(dataList.subList(0, Math.min(dataList.size(), mNbItems))); // keep only mNbItems from data.
		mWidgetItems.clear();
		mHeaderOnlyVerticalMargins = true;

		boolean ishidedHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
		boolean morebuttonDisplay = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);

		// Variant items go into this local list rather than mWidgetItems, because they are handed
		// to the banner item as its children.
		final List<GBWidgetItem> widgetItems = new ArrayList<GBWidgetItem>();
		for (int i = 0, max = newDataList.size(); i < max; i++) {
			if(newDataList.get(i) instanceof  GBVariant) {
				final GBVariant variant = newDataList.get(i);
				widgetItems.add(
						new GBWidgetVariant.Builder(mWidgetId, 84)
								.setVariant(variant)
								.setId(variant.id)
								.setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
								.setIsLastItem(i == newDataList.size() - 1)
								.setIsFirstItem(i == 0)
								.setClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) variant).id, ((AbsCommerceBaseModel) variant.product).id, mParentSectionWidgetId)
												.setVariants(newDataList);
										CatalogProductDetailActivity.startActivity(v.getContext(), extra);
									}
								}).build()
				);
			}
		}

		// The type 82 item with a top margin is added only when the header-enabled setting is
		// false.
		if (!ishidedHeader) {
			mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 82)
					.setShoulApplyMarginTop(true).build());
		}

		// With no variants, no banner is added, which leaves only the optional leading item and
		// the closing item.
		if(!widgetItems.isEmpty()){
			// The banner's id is derived from the widget id with a fixed suffix.
			mWidgetItems.add(new GBWidgetBannerItem.Builder(mWidgetId, 20)
					.setWidgetItemsList(widgetItems)
					.setWidgetHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
					.setId(mWidgetId + "_BANNER")
					.setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
					.build()
			);
		}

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
}
