/*
 * Shows a quantity picker on the product detail screen as a CustomSelectionSpinner created in code
 * and added to the inflated layout. initUI must run once to store the ProductDetailsViewModel,
 * create the SpinnerArrayAdapter and subscribe to the view model's variant stock; each non-null
 * stock value rebuilds the quantity list through setListValues. The adapter is attached later by a
 * pre-draw listener once the spinner has been measured, and the collapsed text is whatever
 * setSelectionValue last stored. displayQuantityDialog opens CatalogQuantityCustomDialogFragment
 * for the view model's product, and CatalogQuantityUIParams supplies fixed list colors plus
 * settings-driven tint, background and shape.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import bpm.sushibox.GBCommerceModule.R;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.CustomSelectionSpinner;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductQuantitySelectorView extends RelativeLayout
{
    private CustomSelectionSpinner mQuantitySpinner;
    private SpinnerArrayAdapter mSpinnerAdapter;
    /**
     * Set by initUI; displayQuantityDialog reads the product id from it, so initUI must run before
     * the dialog is opened.
     */
    ProductDetailsViewModel mViewModel;
    
    public CatalogProductQuantitySelectorView(final Context context)
    {
        super(context);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        initializeLayout(context);
    }

    public CatalogProductQuantitySelectorView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    private void initializeLayout(final Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.catalog_product_quantity_dropdown , this, true);
        // The spinner is built in code and given the quantity_spinner id so it can be found by
        // that id after addView.
        mQuantitySpinner = new CustomSelectionSpinner(context,1);
        mQuantitySpinner.setId(R.id.quantity_spinner);
        // Wraps its width but fills the parent's height; the pre-draw listener in initUI later
        // widens it to a square when it is narrower than tall.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mQuantitySpinner,layoutParams);
        int minHeight = getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width);
        // The popup width comes from the quantity dropdown width dimension.
        mQuantitySpinner.setDropDownWidth(minHeight);

        // From Lollipop on, the spinner gets an elevation and a gray popup background; older
        // versions use a drawable for the popup shadow instead.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            int elevation = getResources().getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_elevation);
            mQuantitySpinner.setElevation(elevation);
            mQuantitySpinner.setPopupBackgroundResource(android.R.color.darker_gray);
        }
        else
        {
            mQuantitySpinner.setPopupBackgroundResource(R.drawable.popup_shadow);

        }
    }
    
    /**
     * Initializes the view's content
     * Sets the adapter for the quantity values
     * @param uiParams the ui params fo the quantity selector
     */
    public void initUI(final CatalogQuantityUIParams uiParams, ProductDetailsViewModel viewModel)
    {
        mViewModel = viewModel;
        mSpinnerAdapter = new SpinnerArrayAdapter(this.getContext(), uiParams);
        // The adapter is not set here; the listener below attaches it once layout has given the
        // spinner a size.
        mQuantitySpinner.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {

            @Override
            public boolean onPreDraw()
            {

            // Height is 0 until the first layout pass, so nothing happens before the spinner is
            // measured.
            if(mQuantitySpinner.getHeight() > 0)
            {
                // Only a spinner narrower than its height is changed: the width becomes the height
                // (e.g. 40x48 px becomes 48x48), the listener detaches so later frames skip it,
                // and only then is the adapter attached.
                if(mQuantitySpinner.getWidth() < mQuantitySpinner.getHeight())
                {
                    ViewGroup.LayoutParams mLayoutParams = mQuantitySpinner.getLayoutParams();
                    mQuantitySpinner.getViewTreeObserver().removeOnPreDrawListener(this);
                    mLayoutParams.width = mQuantitySpinner.getHeight();
                    mQuantitySpinner.setLayoutParams(mLayoutParams);
                    mQuantitySpinner.setAdapter(mSpinnerAdapter);

                }
            }

                // Returning true lets the current frame draw as usual.
                return true;

            }
        });
        // The cast requires the hosting Context to be a LifecycleOwner, such as a
        // FragmentActivity.
        mViewModel.getVariantStock().observe((LifecycleOwner) getContext(), new Observer<Integer>()
        {
            @Override
            public void onChanged(Integer stock)
            {

                // A null stock leaves the previous quantity list in place.
                if(stock != null)
                {
                    mSpinnerAdapter.setListValues(stock);

                }


            }
        });
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mQuantitySpinner.setEnabled(enabled);
        // A disabled spinner is dimmed to 0.4 opacity so the state is visible.
        mQuantitySpinner.setAlpha(enabled ? 1 : 0.4f);
    }

    public CustomSelectionSpinner getQuantitySpinner()
    {
        return mQuantitySpinner;
    }

    public SpinnerArrayAdapter getSpinnerAdapter()
    {
        return mSpinnerAdapter;
    }

    /**
     * Holds the quantity strings for the spinner; getItem and getCount read listValues, which
     * starts empty, so the spinner has no entries until the first stock value arrives.
     */
    public class SpinnerArrayAdapter extends ArrayAdapter<String>
    {
        private CatalogQuantityUIParams uiParams;
        private List<String> listValues;
        /**
         * The single collapsed view this adapter builds and returns from every getView call,
         * whatever convertView is passed in.
         */
        private View mConvertView;
        /**
         * Null until setSelectionValue runs; getDropDownView compares rows against it, so it has
         * to be set before the list is opened.
         */
        private String selectionValue;

        public SpinnerArrayAdapter(final Context context, final CatalogQuantityUIParams uiParams)
        {
            super(context, R.layout.catalog_product_quantity_dropdown_default);
            this.listValues = new ArrayList<>();
            this.setDropDownViewResource(R.layout.catalog_product_dropdown_option);
            this.uiParams = uiParams;


        }
        
        /**
         * Initializes the list for the dropdown
         * @param stock the max stock
         */
        public void setListValues(final int stock)
        {
            // A fresh list replaces the old one, so repeated stock updates do not pile up entries.
            listValues = new ArrayList<>();
            listValues.add(Integer.toString(1));
            // Worked values: stock 3 gives "1","2","3"; stock 10 gives "1" to "10"; stock 15, or
            // -1, gives "1" to "10" then "10+"; stock 0 or any other value below 1 still gives
            // just "1", because that entry is added before the loop.
            final int maxValue = stock == -1 || stock >= 10 ? 10 : stock;


            // Adds i + 1 for i from 1 to maxValue - 1, i.e. "2" through maxValue.
            for (int i = 1; i < maxValue; i++)
            {
                listValues.add(Integer.toString(i + 1));
            }
            
            // Exactly 10 in stock gets no "10+" entry; only a stock above 10 or -1 does.
            if (stock > 10 || stock == -1)
            {
                listValues.add("10+");
            }

            notifyDataSetChanged();
        }
        
    // Collapsed selector
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // The first call inflates, tints and styles the view; later calls only rewrite its
            // text.
            if (mConvertView == null)
            {
                mConvertView = LayoutInflater.from(this.getContext()).inflate(R.layout.catalog_product_quantity_dropdown_default,
                        parent, false);

                final GBTextView stringValue = (GBTextView) mConvertView.findViewById(R.id.dropdown_value_selection);
                stringValue.setTextColor(this.uiParams.quantityColor);

                final ImageView dropdownArrow = (ImageView) mConvertView.findViewById(R.id.dropdown_arrow);
                dropdownArrow.setColorFilter(uiParams.quantityColor, PorterDuff.Mode.MULTIPLY);

                setDropdownStyle(mConvertView);
            }
            
            ((GBTextView) mConvertView.findViewById(R.id.dropdown_value_selection)).setText(selectionValue);
            
            return mConvertView;
        }

         // Extended selector
        @Override
        public View getDropDownView(final int position, View convertView, final ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.catalog_product_dropdown_option , null, false);
            }
            
            // Case-insensitive comparison with the stored selection string, so "10+" is
            // highlighted when it is the selection.
            final boolean isSelected = selectionValue.equalsIgnoreCase(getItem(position));
            ((GBTextView) convertView.findViewById(R.id.tv_title)).setText(getItem(position));
            ((GBTextView) convertView.findViewById(R.id.tv_title))
                    .setTextColor(isSelected ? this.uiParams.selectedTextColor : this.uiParams.defaultTextColor);
            convertView.setBackgroundColor(isSelected ? this.uiParams.selectedBackgroundColor : this.uiParams.defaultBackgroundColor);

            // The state list set last replaces the plain background color set just above, adding
            // the pressed color while keeping the selected or default color for the unpressed
            // state.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(this.uiParams.pressedStateBackgroundColor));
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, isSelected ? new ColorDrawable(this.uiParams.selectedBackgroundColor) : new ColorDrawable(this.uiParams.defaultBackgroundColor));

            convertView.setBackground(stateListDrawable);
            return convertView;
        }
        

        /**
         * Changes the selected value and updates the view
         * @param selectionValue the selected value
         */
        public void setSelectionValue(final String selectionValue)
        {
            // notifyDataSetChanged makes the spinner call getView again, which writes the new text
            // into the cached collapsed view.
            this.selectionValue = selectionValue;
            notifyDataSetChanged();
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
        
        /**
         * Sets the quantity dropdown background according to the provided design mode
         * @param dropdownView the spinner view
         */
        private void setDropdownStyle(final View dropdownView)
        {
            // SQUARE gives a rectangle, SQUARE_ROUNDED a rounded shape and ROUNDED an oval, each
            // built from the quantity background and quantity colors; any other style keeps the
            // background that came with the layout.
            switch (this.uiParams.dropdownStyle)
            {
                case SQUARE:
                    dropdownView.setBackground(UiUtils.createRectangleBackground(uiParams.quantityBackgroundColor, 0, uiParams.quantityColor));
                    break;
                case SQUARE_ROUNDED:
                    dropdownView.setBackground(UiUtils.createRoundedBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor, true));
                    break;
                case ROUNDED:
                    dropdownView.setBackground(UiUtils.createOvalBackground(uiParams.quantityBackgroundColor, uiParams.quantityColor));
                    break;
                default:
                    break;
            }
        }
    }    
    
    public void displayQuantityDialog()
    {
        // Needs initUI first for the view model and a FragmentActivity context for the fragment
        // manager; the fragment's simple class name is used as its tag.
        CatalogQuantityCustomDialogFragment dialog = new CatalogQuantityCustomDialogFragment(mViewModel.getProductId());
        dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), CatalogQuantityCustomDialogFragment.class.getSimpleName());
    }
    
    /**
     * Row and pressed colors are fixed; the tint, box background and shape come from the
     * product-details design settings, the shape reusing the add-to-cart button's style setting.
     */
    public static class CatalogQuantityUIParams extends BaseUIParameters
    {
        public SettingsConstants.ButtonStyleV2 dropdownStyle;
        public int quantityColor;
        public int selectedTextColor;
        public int defaultTextColor;
        public int selectedBackgroundColor;
        public int defaultBackgroundColor;
        public int pressedStateBackgroundColor;
        public int quantityBackgroundColor;
        
        public CatalogQuantityUIParams generateParameters(final String catalogSettings)
        {
            this.selectedBackgroundColor = Color.parseColor("#E0E0E0");
            this.selectedTextColor = Color.parseColor("#3F51B5");
            this.pressedStateBackgroundColor = Color.parseColor("#DCDCDC");

            this.defaultBackgroundColor = Color.parseColor("#FFFFFF");
            this.defaultTextColor = Color.parseColor("#000000");
            this.quantityColor = DesignSettings.getGbsettingsSectionsDesignQuantitycolor(catalogSettings, 
                    DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            this.quantityBackgroundColor = DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(catalogSettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            this.dropdownStyle = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(catalogSettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS).getStyle();
            return this;
        }
    }

}
