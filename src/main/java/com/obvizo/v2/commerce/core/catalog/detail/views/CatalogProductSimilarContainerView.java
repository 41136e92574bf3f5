/*
 * Shows a horizontal list of similar products on the product detail screen under a localized
 * title. initUI reads the design settings into UIParams and, when the section is enabled, creates
 * a CatalogProductSimilarAdapter and styles the title; when disabled it hides the view and
 * returns, leaving the adapter null. refreshContent then shows the list only if the section is
 * enabled and the product has at least one similar item, and the adapter wraps each
 * GBVariantSimilar in a CatalogProductSimilarItemIndicator for the recycler.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.detail.indicators.CatalogProductSimilarItemIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductSimilarContainerView extends RelativeLayout
{
    public GBRecyclerView mList;
    public GBTextView mTVTitle;
    public CatalogProductSimilarAdapter mAdapter;

    /**
     * Null until initUI runs; refreshContent checks it, so calling it earlier just hides the view.
     */
    public CatalogProductSimilarContainerView.UIParams uiParams;
    
    public CatalogProductSimilarContainerView(Context context)
    {
        super(context);
        initializeLayout();
    }

    public CatalogProductSimilarContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductSimilarContainerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.catalog_details_similar_container, this, true);
        mList = findViewById(R.id.list);
        mTVTitle = findViewById(R.id.tv_title);
    }
    
    public void initUI(final String catalogSettings)
    {
        uiParams = new UIParams();
        uiParams.generateParameters_2(catalogSettings);
        
        // Returning early keeps mAdapter null when the section is off; refreshContent checks
        // display and setCommerceInfos checks for null before touching it.
        setVisibility(uiParams.display ? View.VISIBLE : View.GONE);
        if(!uiParams.display)
            return;
        
        mList.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.NONE);
        // The adapter gets the section id held in uiParams.
        mAdapter = new CatalogProductSimilarAdapter(getContext(), uiParams.mSectionId);
        mList.setAdapter(mAdapter);
        
        mTVTitle.setGBSettingsFont(uiParams.titleFont);
        mTVTitle.setText(Languages.getCommerceSimilarProducts());
    }

    public void refreshContent(GBProduct product)
    {
        // Every condition must hold to show the list; e.g. show_similar_products true with an
        // empty list still hides the section. product itself must be non-null.
        if(uiParams != null && uiParams.display && product.show_similar_products && product.similar_products != null && product.similar_products.size() > 0)
        {
            setVisibility(View.VISIBLE);
            // endReached is passed as true, so the full list is handed over in this one call.
            mAdapter.addListData(product.similar_products, true);
        }
        else
        {
            setVisibility(View.GONE);
        }
    }
    
    public void setCommerceInfos(GBCommerceBaseInfos commerceBaseInfos)
    {
        if(mAdapter != null)
            mAdapter.setCommerceBaseInfos(commerceBaseInfos);
    }
    
    public static class UIParams extends CommonListCellBaseUIParameters
    {
        public boolean display;
        public GBSettingsFont titleFont;
        
        @Override
        public CommonListCellBaseUIParameters generateParameters(final String catalogSettings)
        {
            generateParameters_2(catalogSettings);
            return this;
        }

        /**
         * super.generateParameters is named explicitly; calling this.generateParameters here would
         * re-enter the override above and recurse.
         */
        public UIParams generateParameters_2(final String catalogSettings)
        {
            super.generateParameters(catalogSettings);
            this.titleFont = DesignSettings.getGbsettingsSectionsDesignSimilarTitlefont(catalogSettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            this.display = DesignSettings.getGbsettingsSectionsDesignSimilarDisplay(catalogSettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            return this;
        }
    }

    /**
     * Horizontal, single-column recycler adapter built from a HORIZONTAL layout config; it keeps
     * the last list passed in, readable through getListVariants.
     */
    public static class CatalogProductSimilarAdapter extends GBBaseRecyclerAdapter<GBVariantSimilar>
    {
        private List<GBVariantSimilar> listVariants;

        public CatalogProductSimilarAdapter(final Context context, final String id)
        {
            super(context, buildConfigs(), id);
        }

        private static GBBaseAdapterConfigs buildConfigs()
        {
            GBBaseAdapterConfigs.Builder builder = new GBBaseAdapterConfigs.Builder();
            builder.setLayoutManagerOrientation(LinearLayoutManager.HORIZONTAL);
            return builder.build();
        }
        
        @Override
        public void addListData(List<GBVariantSimilar> list, boolean endReached)
        {
            // listVariants is replaced by the new list, then each variant is wrapped in an
            // indicator in list order.
            listVariants = list;
            List<GBRecyclerViewIndicator> listIndicators = new ArrayList<>();
            for(final GBVariantSimilar variantSimilar : list)
            {
                listIndicators.add(new CatalogProductSimilarItemIndicator(variantSimilar));
            }
            addGBListIndicators(listIndicators, endReached);
        }

        @Override
        public GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType getLayoutManagerType()
        {
            return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
        }

        @Override
        public int getGBColumnsCount()
        {
            return 1;
        }
        
        public void setCommerceBaseInfos(final GBCommerceBaseInfos infos)
        {
            
        }
        
        public List<GBVariantSimilar> getListVariants()
        {
            return listVariants;
        }
        
    }
}
