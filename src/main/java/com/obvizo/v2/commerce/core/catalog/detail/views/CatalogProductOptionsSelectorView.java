/*
 * Shows a product option as a themed dropdown on the product detail screen. The constructors
 * inflate the layout and find the spinner; initUI must then run once to build the
 * SpinnerArrayAdapter from CatalogOptionsUIParams and tint the banner, before refreshAdapter can
 * push a DropdownOptionDisplay into it. The adapter copies the full value list, the available
 * subset and the selected value out of that display object. The collapsed view shows the uppercase
 * title and the selected value, while the expanded list highlights the selected entry and fades
 * and disables values missing from the available list.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductOptionsSelectorView extends RelativeLayout
{
    private AppCompatSpinner mOptionSpinner;
    /**
     * Null until initUI runs; refreshAdapter dereferences it, so initUI has to be called first.
     */
    private SpinnerArrayAdapter mSpinnerAdapter;
    
    public CatalogProductOptionsSelectorView(final Context context)
    {
        super(context);
        initializeLayout(context);
    }

    public CatalogProductOptionsSelectorView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogProductOptionsSelectorView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(final Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.catalog_product_option_dropdown , this, true);
        mOptionSpinner = findViewById(R.id.option_spinner);
    }
    
    public void initUI(final CatalogOptionsUIParams params)
    {
        mSpinnerAdapter = new SpinnerArrayAdapter(this.getContext(), params);
        mOptionSpinner.setAdapter(mSpinnerAdapter);
        setBackgroundColor(params.bannerBackgroundColor);
    }
    
    /**
     * Updates the list of available options
     * Selects the option at the index given by the display object
     * @param dropdownOptionDisplay the updated object contaning all the options details
     */
    public void refreshAdapter(final CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay)
    {
        // The adapter gets the new lists before the selection is applied, so the index refers to a
        // position in the new values list rather than the old one.
        mSpinnerAdapter.setDropdownOptionDisplay(dropdownOptionDisplay);
        final int selectionIndex = dropdownOptionDisplay.getSelectedIndex();
        
        mOptionSpinner.setSelection(selectionIndex);
    }

    public AppCompatSpinner getOptionSpinner()
    {
        return mOptionSpinner;
    }

    /**
     * Reads its data from the lists taken out of the current DropdownOptionDisplay: getItem and
     * getCount are overridden to use listValues, so the list set by setDropdownOptionDisplay is
     * the only data source and ArrayAdapter's own storage stays unused.
     */
    public class SpinnerArrayAdapter extends ArrayAdapter<String>
    {
        private CatalogOptionsUIParams uiParams;
        private String selectionValue;
        private List<String> listAvailableValues;
        /**
         * Starts empty so getCount returns 0 before setDropdownOptionDisplay runs; with no rows,
         * isEnabled and getDropDownView, which read listAvailableValues and selectionValue, are
         * not reached while those are still null.
         */
        private List<String> listValues = new ArrayList<>();
        private CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay;
        
        public SpinnerArrayAdapter(final Context context, final CatalogOptionsUIParams uiParams)
        {
            super(context, R.layout.catalog_product_dropdown_default);
            this.setDropDownViewResource(R.layout.catalog_product_dropdown_option);
            this.uiParams = uiParams;
        }
        
        /**
         * Sets the option to display and refreshes the dropdown
         * @param dropdownOptionDisplay dropdown option to display
         */
        public void setDropdownOptionDisplay(final CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay)
        {
            // All four fields are replaced together, then notifyDataSetChanged makes the spinner
            // rebind both its collapsed view and its open list.
            this.dropdownOptionDisplay = dropdownOptionDisplay;
            this.selectionValue = dropdownOptionDisplay.getSelectedValue();
            this.listValues = dropdownOptionDisplay.getValues();
            this.listAvailableValues = dropdownOptionDisplay.getAvailableValues();
            notifyDataSetChanged();
        }
        
    // Fields in the view to show the selected value
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            // Colors are applied only when a view is inflated; a recycled view keeps the tint it
            // got then, while the texts below are rewritten on every call.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.catalog_product_dropdown_default,
                        null, false);

                final TextView title = (TextView) convertView.findViewById(R.id.dropdown_title);
                title.setTextColor(this.uiParams.dropdownColor);
                final TextView stringValue = (TextView) convertView.findViewById(R.id.dropdown_value_selection);
                stringValue.setTextColor(this.uiParams.dropdownColor);
                convertView.findViewById(R.id.bottom_line).setBackgroundColor(this.uiParams.dropdownColor);
                
                final ImageView dropdownArrow = (ImageView) convertView.findViewById(R.id.dropdown_arrow);
                dropdownArrow.setColorFilter(uiParams.dropdownColor, PorterDuff.Mode.MULTIPLY);
            }
            
            // The collapsed view ignores position and shows the stored selectionValue, so it
            // reflects the display object rather than the spinner's own selected position.
            if(dropdownOptionDisplay != null)
            {
                ((GBTextView) convertView.findViewById(R.id.dropdown_title)).setText(dropdownOptionDisplay.getTitleToUppercase());
                ((GBTextView) convertView.findViewById(R.id.dropdown_value_selection)).setText(selectionValue);
            }
            
            return convertView;
        }
        

        // Expanded list of values, unavailable ones are faded
        @Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.catalog_product_dropdown_option, null, false);
            }
            
            // The match is case-insensitive, so a selected value "Red" highlights a row "RED".
            // Unselected rows use the default text color at full opacity when available and at 0.3
            // opacity when isEnabled returns false.
            final boolean isSelected = selectionValue.equalsIgnoreCase(this.getItem(position));
            ((GBTextView) convertView.findViewById(R.id.tv_title)).setText(this.getItem(position));
            ((GBTextView) convertView.findViewById(R.id.tv_title)).setTextColor(isSelected ? this.uiParams.selectedTextColor
                    : UiUtils.addOpacity(this.uiParams.defaultTextColor, isEnabled(position) ? 1 : 0.3f));
            convertView.setBackgroundColor(isSelected ? this.uiParams.selectedBackgroundColor
                    : this.uiParams.defaultBackgroundColor);
            return convertView;
        }
        
        /**
         * Linear, case-insensitive search of the available values; returning false both fades the
         * row in getDropDownView and lets the spinner's list treat the row as not clickable.
         */
        @Override
        public boolean isEnabled(final int position)
        {
            final String valueAtPosition = getItem(position);
            for(final String availableValue : listAvailableValues)
            {
                if(availableValue.equalsIgnoreCase(valueAtPosition))
                {
                    return true;
                }
            }
            return false;
        }
        
        @Override
        public String getItem(final int position)
        {
            return listValues.get(position);
        }

        @Override
        public int getCount()
        {
            return listValues.size();
        }
    }
    
    /**
     * Colors for the option dropdown: the selected and default row colors are fixed, while the
     * tint, banner background and alignment come from the product-details design settings.
     */
    public static class CatalogOptionsUIParams extends CommonListCellBaseUIParameters {
        public int selectedTextColor;
        public int defaultTextColor;
        public int selectedBackgroundColor;
        public int defaultBackgroundColor;
        public int dropdownColor;
        public int bannerBackgroundColor;
        public SettingsConstants.HorizontalAlign horizontalAlign;
        
        @Override
        public CommonListCellBaseUIParameters generateParameters(final String catalogSettings)
        {
            // The base-class override routes through generateParameters_2 so that callers holding
            // the subtype get it back with its own type.
            generateParameters_2(catalogSettings);
            return this;
        }

        public CatalogOptionsUIParams generateParameters_2(final String catalogSettings)
        {
            // super.generateParameters is named explicitly; calling this.generateParameters here
            // would re-enter the override above and recurse.
            super.generateParameters(catalogSettings);

            this.selectedBackgroundColor = Color.parseColor("#E0E0E0");
            this.selectedTextColor = Color.parseColor("#3F51B5");

            this.defaultBackgroundColor = Color.parseColor("#FFFFFF");
            this.defaultTextColor = Color.parseColor("#000000");
            this.dropdownColor = DesignSettings.getGbsettingsSectionsDesignDropdowncolor(catalogSettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            this.bannerBackgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(catalogSettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            this.horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(catalogSettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            return this;
        }
    }
}
