/*
 * Wires a product page's add-to-cart button and quantity spinner to a ProductDetailsViewModel and
 * to the shared bag LiveData. Every constructor inflates the layout. initUI then configures both
 * children, attaches the spinner listener when the section's design enables quantity, and
 * registers LiveData observers against the hosting context. Spinner picks flow into the view model
 * as a quantity. View-model quantities and stock errors flow back into the spinner's shown value,
 * and bag or variant changes toggle whether the selector is enabled.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.DesignSettings;

public class CatalogProductAddtoCartContainerView extends RelativeLayout implements AdapterView.OnItemSelectedListener {

	public ViewGroup mViewAddProductContainer;
	public CatalogProductDetailsAddtocartButton mViewAddToCart;
	public CatalogProductQuantitySelectorView mViewQuantitySelector;
	
	
	/**
	 * Set in initUI. The quantity and error observers and onItemSelected read it, so they rely on
	 * initUI having run.
	 */
	private ProductDetailsViewModel mProductDetailsViewModel;
	
    public CatalogProductAddtoCartContainerView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductAddtoCartContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductAddtoCartContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

	/**
	 * Inflates with attachToRoot true, so the layout's views become children of this
	 * RelativeLayout and findViewById can resolve them right away.
	 */
	private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_add_to_cart_container_view, this, true);
        mViewAddProductContainer = (ViewGroup) findViewById(R.id.add_product_container);
        mViewAddToCart = (CatalogProductDetailsAddtocartButton) findViewById(R.id.addtocart_btn);
        mViewQuantitySelector = (CatalogProductQuantitySelectorView) findViewById(R.id.product_quantity_selector);
    }
    
	/**
	 * The view's context must be a LifecycleOwner, because every observer below casts getContext()
	 * to one, and the observers live as long as that owner's lifecycle.
	 */
	public void initUI(String sectionId, ProductDetailsViewModel viewModel) {
		mProductDetailsViewModel = viewModel;
		
		mViewAddToCart.initUI(sectionId, viewModel);
		
		CatalogProductQuantitySelectorView.CatalogQuantityUIParams params = new CatalogProductQuantitySelectorView.CatalogQuantityUIParams(); 
		params.generateParameters(sectionId);
		mViewQuantitySelector.initUI(params, viewModel);
		
		// The spinner listener is attached only when quantity is enabled, so a hidden selector
		// never pushes quantities into the view model.
		if (DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS)) {
			mViewQuantitySelector.setVisibility(View.VISIBLE);
			mViewQuantitySelector.getQuantitySpinner().setOnItemSelectedEventListener(this);
		} else {
			mViewQuantitySelector.setVisibility(View.GONE);
		}
		 mProductDetailsViewModel
			 .getProductQuantity()
			 .observe((LifecycleOwner)getContext(), productQuantityObserver);
		 
		 mProductDetailsViewModel
			 .getQuantityErrorType()
			 .observe((LifecycleOwner)getContext(), quantityErrorTypeObserver);
		
		 CommerceRepository
		 .getInstance()
		 .getBagRepository()
		 .getGbBagLive()
		 .observe((LifecycleOwner)getContext(), new Observer<GBBag>() {

			@Override
			public void onChanged(GBBag newGbBag) {
				if (newGbBag != null) {
					// The selector is enabled only when the bag reports more stock for the variant
					// and the current variant details exist and have stock. A null bag leaves the
					// enabled state unchanged.
					boolean hasVariantEnoughStock = newGbBag.hasVariantMoreStock(viewModel.getVariantId()) && viewModel.getVariantDetailsLiveData().getValue() != null && viewModel.getVariantDetailsLiveData().getValue().hasStock();
					mViewQuantitySelector.setEnabled(hasVariantEnoughStock);
				}			
			}
		 });
		 
		 // Mirrors the bag observer from the variant side, reading the bag's current value. Unlike
		 // the bag observer, a missing bag or variant disables the selector.
		 viewModel.getVariantDetailsLiveData().observe((LifecycleOwner)getContext(), new Observer<GBVariant>() {

			@Override
			public void onChanged(GBVariant gbVariant) {
				GBBag gbBag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
				boolean hasVariantEnoughStock = false;
				if (gbBag != null && gbVariant != null) {
					hasVariantEnoughStock = gbBag.hasVariantMoreStock(gbVariant.id) && gbVariant.hasStock();
					mViewQuantitySelector.setEnabled(hasVariantEnoughStock);
				}
				else {
					mViewQuantitySelector.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Keeps the spinner's shown value in line with the view model, so a quantity of 3 shows "3".
	 * Null is ignored.
	 */
	private Observer<Integer> productQuantityObserver = new Observer<Integer>() {

		@Override
		public void onChanged(Integer productQuantity) {
			if (productQuantity != null) {
				mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(productQuantity.toString());
			}
		}
	};
	
	/**
	 * Only NO_AVAILABLE_STOCK is handled: the spinner is reset to the variant's stock count and an
	 * error banner is shown. Other error types and a null stock do nothing.
	 */
	private Observer<ProductDetailsViewModel.QuantityErrorType> quantityErrorTypeObserver = new Observer<ProductDetailsViewModel.QuantityErrorType>() {

		@Override
		public void onChanged(ProductDetailsViewModel.QuantityErrorType quantityErrorType) {
			if (quantityErrorType != null) {
				switch (quantityErrorType) {
					case NO_AVAILABLE_STOCK:
						if (mProductDetailsViewModel.getVariantStock().getValue() != null) {
							mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(mProductDetailsViewModel.getVariantStock().getValue().toString());

							BannerMessageManager.BannerMessageData data = new BannerMessageManager.BannerMessageData
									(
											Languages.getCommerceDetailsNoStock(),
											BannerMessageManager.InfoBannerType.ERROR
							);
							BannerMessageManager.getInstance().displayMessage(data);
						}
						break;
				}
			}
		}
	};
	
	
	/**
	 * Entries other than "10+" map by index, so position 0 sets quantity 1 and position 4 sets
	 * quantity 5, and the item's text is shown as the selection.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (mViewQuantitySelector.getSpinnerAdapter().getItem(position) != null) {

			if (!mViewQuantitySelector.getSpinnerAdapter().getItem(position).equals("10+")) {
				mViewQuantitySelector.getSpinnerAdapter().setSelectionValue(mViewQuantitySelector.getSpinnerAdapter().getItem(position));
				mProductDetailsViewModel.setProductQuantity(position+1);

			}
			// "10+" lets the user type a larger quantity
			else if (mViewQuantitySelector.getSpinnerAdapter().getItem(position).equals("10+")) {
				mViewQuantitySelector.displayQuantityDialog();
			}
		}
	}
	
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
