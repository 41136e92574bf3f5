/*
 * Shows the product-details add-to-cart button with a loading spinner and keeps its enabled state
 * in step with three live sources: the view model's adding-to-cart flag, the shared bag, and the
 * selected variant. A constructor inflates the layout, and then initUI registers the observers,
 * styles the button from the section's design settings and routes clicks to the view model. The
 * observers, the click guard and isLoading all share the hasMoreStock field, so the last stock
 * result survives a loading cycle.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.data.DesignSettings;

public class CatalogProductDetailsAddtocartButton extends RelativeLayout {

    private GBButtonIcon btnAddToCart;
    private ProgressBar progressBarLoading;
    /**
     * Starts true so the button is usable before any bag or variant value arrives; every bag or
     * variant change overwrites it.
     */
    private boolean hasMoreStock = true;
    private ProductDetailsViewModel mViewModel;

    public CatalogProductDetailsAddtocartButton(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductDetailsAddtocartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductDetailsAddtocartButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * All three constructors call this. Inflating with attachToRoot true makes the layout's
     * children children of this view, which the two findViewById lookups rely on.
     */
    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_details_addtocart_button, this, true);
        btnAddToCart = findViewById(R.id.btn_addtocart);
        progressBarLoading = findViewById(R.id.loading);
    }

    /**
     * getContext() must be a LifecycleOwner or the casts throw ClassCastException; every call
     * registers a further set of observers.
     */
    public void initUI(String sectionId, final ProductDetailsViewModel viewModel) {
        setVisibility(VISIBLE);
        mViewModel = viewModel;
        viewModel.getIsAddingToCart().observe((LifecycleOwner) getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean addingToCart) {
                isLoading(addingToCart);
            }
        });

        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe((LifecycleOwner) getContext(), new Observer<GBBag>() {
            @Override
            public void onChanged(GBBag gbBag) {
                // More stock needs both the bag allowing more of the current variant and the
                // variant itself having stock; a null variant value counts as no stock. A null bag
                // leaves the previous state untouched.
                if (gbBag != null) {
                    hasMoreStock = (gbBag.hasVariantMoreStock(mViewModel.getVariantId()))
                            && viewModel.getVariantDetailsLiveData().getValue() != null
                            && viewModel.getVariantDetailsLiveData().getValue().hasStock();
                    setEnabled(hasMoreStock);
                }
            }
        });
        viewModel.getVariantDetailsLiveData().observe((LifecycleOwner) getContext(), new Observer<GBVariant>() {
            @Override
            public void onChanged(GBVariant gbVariant) {
                GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
                // Unlike the bag observer, a missing bag or variant here disables the button.
                if (bag != null && gbVariant != null) {
                    hasMoreStock = bag.hasVariantMoreStock(gbVariant.id) && gbVariant.hasStock();
                    setEnabled(hasMoreStock);
                } else {
                    setEnabled(false);
                }
            }
        });


        GBSettingsButton addToCartSetting = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        btnAddToCart.styleButtonWithLevel(1, addToCartSetting);
        btnAddToCart.setText(Languages.getCommerceDetailsAddToCart());
        btnAddToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is ignored unless both the button's enabled state and the last stock
                // result allow it.
                if (btnAddToCart.isEnabled() && hasMoreStock) {
                    mViewModel.addToCartVariant();
                }
            }
        });
        // Clears the spinner and restores the label, and also applies the current hasMoreStock to
        // the enabled state.
        isLoading(false);
    }

    public void setBtnVisibility(int visibility){
        btnAddToCart.setVisibility(visibility);
    }

    /**
     * Enabled only when not loading and stock allows; loading false with hasMoreStock false still
     * leaves it disabled. The label is emptied while loading so the spinner sits in its place, and
     * the spinner appears only while the button itself is VISIBLE.
     */
    private void isLoading(final boolean isLoading) {
        setEnabled(!isLoading && hasMoreStock);
        btnAddToCart.setText(isLoading ? "" : Languages.getCommerceDetailsAddToCart());
        progressBarLoading.setVisibility((isLoading && (btnAddToCart.getVisibility() == VISIBLE)) ? VISIBLE : GONE);
    }


    /**
     * Every enable change in this class goes through here, so the inner button follows and is
     * dimmed to 0.4 alpha when disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btnAddToCart.setEnabled(enabled);
        btnAddToCart.setAlpha(enabled ? 1.0f : 0.4f);
    }
}
