/*
 * Builds one product-option dropdown cell for the product details list. Each refresh reads the
 * option's current selection from the view model, or from the indicator's own data if the model
 * has none. It then refills the spinner with its listener detached, pads the cell by side and row,
 * and reattaches a listener that sends a changed choice back to the view model. Cells start at
 * half width. After setFullLine(true), a center-aligned section makes the next refresh widen the
 * cell to full width and center a half-screen spinner.
 */
package com.obvizo.v2.commerce.core.catalog.detail.indicators;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogProductOptionSelectorIndicator extends GBRecyclerViewIndicator<CatalogProductOptionsSelectorView, CatalogProductDetailsRepositoryData.DropdownOptionDisplay, CatalogProductOptionsSelectorView.CatalogOptionsUIParams> {

	/**
	 * Source of the live dropdown values, and the receiver of selection changes.
	 */
	private ProductDetailsViewModel mViewModel;
	/**
	 * Only read in refreshCell, so setFullLine must be called before a refresh for it to take
	 * effect.
	 */
	private boolean isFullLine;

	public CatalogProductOptionSelectorIndicator(CatalogProductDetailsRepositoryData.DropdownOptionDisplay pOptionDisplay, ProductDetailsViewModel pVModel) {
		super(pOptionDisplay);
		mViewModel = pVModel;
		// Half width is the default; refreshCell may raise it to 1.
		setViewWidth(0.5f);
		isFullLine = false;
	}

	@Override
	public CatalogProductOptionsSelectorView getViewCell(Context context, ViewGroup parent) {
		return new CatalogProductOptionsSelectorView(context);
	}

	@Override
	public void initCell(GBRecyclerViewHolder<CatalogProductOptionsSelectorView> holder, CatalogProductOptionsSelectorView.CatalogOptionsUIParams uiParams) {
		holder.getView().initUI(uiParams);
	}

	@Override
	public void refreshCell(final GBRecyclerViewHolder<CatalogProductOptionsSelectorView> holder, final GBBaseRecyclerAdapter gbBaseRecyclerAdapter,
							CatalogProductOptionsSelectorView.CatalogOptionsUIParams catalogOptionsUIParams, final int position, final int sideStatus) {

		// get the option display params
		CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionValue = mViewModel.getDropdownOptionValue(getObjectData().getId());
		if(dropdownOptionValue == null) {
			dropdownOptionValue = getObjectData();
		}

		// Captured before the listener is attached and compared inside it. If it is null, no
		// selection is ever forwarded.
		final String currentSelection = dropdownOptionValue.getSelectedValue();

		// temporarily disable listener (so onItemSelected is not fired if populating new adapter)
		holder.getView().getOptionSpinner().setOnItemSelectedListener(null);
		holder.getView().refreshAdapter(dropdownOptionValue);

		Resources res = holder.getView().getContext().getResources();
		int padding = res.getDimensionPixelSize(R.dimen.commerce_details_big_padding);

		// handle spacing
		holder.getView().setPadding(
				sideStatus == 1 ? padding / 2 : 0,
				position > 1 ? padding : 0,
				sideStatus == 0 ? padding / 2 : 0,
				0);


		holder.getView().getOptionSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				String variantOptionId = getObjectData().getId();
				// The spinner position indexes getObjectData().getValues(), so the adapter must
				// list values in that same order.
				String selectedValue = getObjectData().getValues().get(position);

				if (selectedValue != null && currentSelection != null) {
					// Repopulating or reattaching can report the current item again, and this
					// check drops it. With "Red" selected, picking "Blue" calls
					// changeOptionSelection(id, "Blue"), while "red" is ignored because the
					// comparison ignores case.
					if (!selectedValue.equalsIgnoreCase(currentSelection)) {
						mViewModel.changeOptionSelection(variantOptionId, selectedValue);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// last line & center horizontal alignment

		if (catalogOptionsUIParams.horizontalAlign == SettingsConstants.HorizontalAlign.CENTER && isFullLine && getViewWidth() != 1) {
			// The getViewWidth() != 1 guard keeps this block to one run per indicator.
			setViewWidth(1f);

			int padding2 = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_details_padding);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getView().getOptionSpinner().getLayoutParams();
			// The spinner is half the screen minus side padding: a 1080 px screen with padding2 20
			// gives (1080 - 40) * 0.5 = 520.
			params.width = (int) ((UiUtils.getScreenWidth(holder.getView().getContext()) - padding2 * 2) * 0.5);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			holder.getView().getOptionSpinner().setLayoutParams(params);
		}
	}

	@Override
	public CatalogProductOptionsSelectorView.CatalogOptionsUIParams getUIParameters(String sectionId) {

		CatalogProductOptionsSelectorView.CatalogOptionsUIParams params = new CatalogProductOptionsSelectorView.CatalogOptionsUIParams();

		params.generateParameters_2(sectionId);

		return params;
	}

	/**
	 * Marks this cell as alone on the last row, which enables the centered full-width layout.
	 */
	public void setFullLine(boolean pFullLine) {
		isFullLine = pFullLine;
	}
}
