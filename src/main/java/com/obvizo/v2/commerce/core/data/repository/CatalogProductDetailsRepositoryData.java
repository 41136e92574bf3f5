package com.obvizo.v2.commerce.core.data.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductCombinations;
import com.obvizo.v2.core.data.commerce.models.GBProductOption;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.commerce.models.GBVariantOption;
import com.obvizo.v2.core.data.commerce.models.GBVariantSelectedOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one variant's details together with the dropdown state used to pick among the product's
 * option combinations.
 */
public class CatalogProductDetailsRepositoryData extends AbsBaseRepositoryData<GBVariant> {


    private MutableLiveData<GBVariant> mVariantDetails;
    private MutableLiveData<GBProduct> mProductDetails;
    private MutableLiveData<List<DropdownOptionDisplay>> mDisplayedOptions;
    private MutableLiveData<Boolean> mIsLoading;
    private MutableLiveData<GBMedia> mSelectedMedia;
    private MutableLiveData<Boolean> mIsAvailable;
    private MutableLiveData<Boolean> mIsAddingToCart;
    private MutableLiveData<String> mFailedLoadingProduct;

    public CatalogProductDetailsRepositoryData(String repositoryKey) {
        super(repositoryKey);
        this.mVariantDetails = new MutableLiveData<>();
        this.mProductDetails = new MutableLiveData<>();
        mDisplayedOptions = new MutableLiveData<>();
        mDisplayedOptions.postValue(new ArrayList<>());

        mIsLoading = new MutableLiveData<>();
        mIsLoading.postValue(false);

        mSelectedMedia = new MutableLiveData<>();

        mIsAvailable = new MutableLiveData<>();
        mIsAvailable.postValue(false);

        mIsAddingToCart = new MutableLiveData<>();
        mIsAddingToCart.postValue(false);

        mFailedLoadingProduct = new MutableLiveData<>();
    }

    @Override
    protected void resetRespositoryImpl() {
        selectVariant(null);
    }

    /**
     * Clearing the dropdowns makes the next selectVariant call rebuild them from scratch.
     */
    public void initialize() {
        mDisplayedOptions.setValue(null);
    }

    /**
     * A null variant rebuilds the dropdowns from the current product and its existing selections,
     * and marks the item unavailable. A non-null variant publishes its product and media, and
     * marks it available. In both cases the dropdowns are only regenerated when they are empty or
     * null, so the user's current choices are kept.
     */
    public void selectVariant(GBVariant variant) {
        if (variant == null) {
            if (mDisplayedOptions.getValue() == null || mDisplayedOptions.getValue().isEmpty()) {
                setDisplayedOptions(generateListOptionsDisplayFromProduct(mProductDetails.getValue()));
            }
            mIsAvailable.postValue(false);
        } else {
            mProductDetails.postValue(variant.product);
            mSelectedMedia.postValue(variant.media);

            if (mDisplayedOptions.getValue() == null || mDisplayedOptions.getValue().isEmpty())
                setDisplayedOptions(generateListOptionsDisplay(variant));
            mIsAvailable.postValue(true);
        }


        mIsLoading.postValue(false);
        mVariantDetails.postValue(variant);
    }

    private List<GBVariantSelectedOption> getCurrentSelectedOptionsFromDropdown() {
        List<DropdownOptionDisplay> currentList = mDisplayedOptions.getValue();
        List<GBVariantSelectedOption> selectedOptionList = new ArrayList<>();
        if(currentList != null && currentList.size() > 0) {
            for(DropdownOptionDisplay dropdownOption : currentList) {
                selectedOptionList.add(dropdownOption.exportToGBVariantSelectedOption());
            }
        }

        return selectedOptionList;
    }

    /**
     *
     * Generates the list of DropdownOptionDisplay using the enabled list of options.
     * We will go over each option using the first selected item.
     *
     * Based on the index of the option, we will generate the list of available options
     * for each option. The first selected option will contains the values of all the available choices.
     *
     * For each following option, the list of available value will contains the current selected item plus
     * all the possible values for the next entries.
     * Ex : 3 options, size/color/weight
     *
     * size: S/M/L/XL
     * color: Red/Blue
     * weight:500gr/1000gr
     *
     * if size->S and color->Red, available weight will be 500gr
     * For the given example :
     * Size will display: S/M/L/XL , S selected
     * Color will display: Red,Blue(available Red)(selected Red or Blue)
     * Weight will display: 500gr(available 500gr) (selected 500gr or 1000gr)
     *
     * we will return the final list;
     */
    public List<DropdownOptionDisplay> generateListOptionsDisplayFromProduct(GBProduct product) {
        List<DropdownOptionDisplay> newList = new ArrayList<>();
        if (product == null) {
            return newList;
        }
        List<GBVariantSelectedOption> optionsInGBVariantSelected = getCurrentSelectedOptionsFromDropdown();
        Map<String, GBProductOption> mapOptions = product.mapOptions;
        Map<String, List<String>> mapOfAvailableOptionsForEachSelectedOption =
                getAvailableValuesForEachOptionsBySelectedVariants(product, optionsInGBVariantSelected);

        for (GBVariantSelectedOption selectedOption : optionsInGBVariantSelected) {
            GBProductOption productOption = mapOptions.get(((AbsCommerceBaseModel) selectedOption.option).id);
            DropdownOptionDisplay dropdownOption = new CatalogProductDetailsRepositoryData.DropdownOptionDisplay(((AbsCommerceBaseModel) selectedOption.option).id);
            dropdownOption.setValues(productOption.getValues());
            dropdownOption.setAvailableValues(mapOfAvailableOptionsForEachSelectedOption.get(((AbsCommerceBaseModel) selectedOption.option).id));
            dropdownOption.setSelectedValue(selectedOption.label);
            dropdownOption.setTitle(selectedOption.option.getName());
            newList.add(dropdownOption);
        }

        return newList;
    }

    /**
     * Only dropdowns after the changed one are recomputed. The changed dropdown and the ones
     * before it keep their available values. If the id matches nothing, nothing changes.
     */
    public List<DropdownOptionDisplay> updateListOptionsAvailableValues(List<DropdownOptionDisplay> list, String idOfSelectedOption) {
        List<GBVariantSelectedOption> optionsInGBVariantSelected = getCurrentSelectedOptionsFromDropdown();
        Map<String, List<String>> mapOfAvailableOptionsForEachSelectedOption =
                getAvailableValuesForEachOptionsBySelectedVariants(getProductDetails().getValue(), optionsInGBVariantSelected);

        boolean bFound = false;
        for(DropdownOptionDisplay dropdownOption : list) {
            if(bFound) {
                dropdownOption.setAvailableValues(mapOfAvailableOptionsForEachSelectedOption.get(dropdownOption.getId()));
            }else {
                if(dropdownOption.getId().equalsIgnoreCase(idOfSelectedOption)) {
                    bFound = true;
                }
            }
        }

        return list;
    }
    /**
     *
     * Generates the list of DropdownOptionDisplay using the enabled list of options.
     * We will go over each option using the first selected item.
     *
     * Based on the index of the option, we will generate the list of available options
     * for each option. The first selected option will contains the values of all the available choices.
     *
     * For each following option, the list of available value will contains the current selected item plus
     * all the possible values for the next entries.
     * Ex : 3 options, size/color/weight
     *
     * size: S/M/L/XL
     * color: Red/Blue
     * weight:500gr/1000gr
     *
     * if size->S and color->Red, available weight will be 500gr
     * For the given example :
     * Size will display: S/M/L/XL , S selected
     * Color will display: Red,Blue(available Red)(selected Red or Blue)
     * Weight will display: 500gr(available 500gr) (selected 500gr or 1000gr)
     *
     * we will return the final list;
     */
    public List<DropdownOptionDisplay> generateListOptionsDisplay(GBVariant basicSelection) {
        List<DropdownOptionDisplay> newList = new ArrayList<>();
        Map<String, GBProductOption> mapOptions = basicSelection.product.mapOptions;
        Map<String, List<String>> mapOfAvailableOptionsForEachSelectedOption = getAvailableValuesForEachOptions(basicSelection);

        for (GBVariantSelectedOption selectedOption : basicSelection.option_values) {
            GBProductOption productOption = mapOptions.get(((AbsCommerceBaseModel) selectedOption.option).id);

            // Options that the product does not define are dropped, so the dropdown list can be
            // shorter than the variant's option values.
            if (productOption == null) {
                continue;
            }

            DropdownOptionDisplay dropdownOption = new CatalogProductDetailsRepositoryData.DropdownOptionDisplay(((AbsCommerceBaseModel) selectedOption.option).id);
            dropdownOption.setValues(productOption.getValues());
            dropdownOption.setAvailableValues(mapOfAvailableOptionsForEachSelectedOption.get(((AbsCommerceBaseModel) selectedOption.option).id));
            dropdownOption.setSelectedValue(selectedOption.label);
            dropdownOption.setTitle(selectedOption.option.getName());
            newList.add(dropdownOption);
        }

        return newList;
    }

    /**
     * The first option in the selection always lists all of its values. Every later option lists
     * only the values found in combinations that match the selections before it. For example, with
     * selections [size=S, color=Red, weight=500gr], color is limited by {size=S} and weight by
     * {size=S, color=Red}. Options that are absent from the selection get an empty list.
     */
    private Map<String, List<String>> getAvailableValuesForEachOptionsBySelectedVariants(GBProduct product, List<GBVariantSelectedOption> selectedOptions) {
        Map<String, List<String>> mapOfAvailableOptions = new HashMap<>();

        if(selectedOptions.size() > 0) {
            String idOfFirstOption = ((AbsCommerceBaseModel) selectedOptions.get(0).option).id;

            for(GBProductOption productOption : product.options) {
                if (!productOption.id.equalsIgnoreCase(idOfFirstOption)) {
                    mapOfAvailableOptions.put(productOption.id, new ArrayList<String>());
                } else {
                    // The first option offers all of its values
                    mapOfAvailableOptions.put(idOfFirstOption, new ArrayList<>(product.mapOptions.get(idOfFirstOption).getValues()));
                }
            }

            // This relies on the selection list being in option order, because the prefix is cut
            // at the current option.
            for(GBVariantSelectedOption selectedOption : selectedOptions) {
                if(!selectedOption.option.getId().equalsIgnoreCase(idOfFirstOption)) {
                    List<String> availableValuesForSelectedOption = new ArrayList<>();
                    List<GBVariantSelectedOption> tempSelectedOptions = new ArrayList<>();

                    // Keep only the selections that precede the current option
                    for(GBVariantSelectedOption intermediateSelectedOptions : selectedOptions) {
                        if(intermediateSelectedOptions.option.getId().equals(((AbsCommerceBaseModel) selectedOption.option).id))
                            break;
                        tempSelectedOptions.add(intermediateSelectedOptions);
                    }

                    List<GBProductCombinations.GBProductCombination> combinationList =
                            product.combinations.getCombinationsForOptionsSelection(tempSelectedOptions);

                    // When no combination list is returned, the option keeps the empty list it was
                    // given earlier.
                    if(combinationList != null) {
                        List<String> availableValues = new ArrayList<>();

                        for(GBProductCombinations.GBProductCombination combination : combinationList) {
                            availableValues.add(combination.getOptionidToValueMap().get(((AbsCommerceBaseModel) selectedOption.option).id));
                        }
                        mapOfAvailableOptions.put(selectedOption.option.getId(), availableValues);
                    }
                }

            }
        }

        return mapOfAvailableOptions;
    }

    /**
     * Computes the available values of each option from the options of the given variant.
     *
     * @param basicSelection variant selected by the user
     * @return a map containing the id of each option and it's available values based on the combinations
     */
    private Map<String, List<String>> getAvailableValuesForEachOptions(GBVariant basicSelection) {
        Map<String, List<String>> optionResult = new HashMap<>();
        if(basicSelection != null && basicSelection.option_values.size() > 0) {
            optionResult = getAvailableValuesForEachOptionsBySelectedVariants(basicSelection.product, basicSelection.option_values);
        }
        return optionResult;
    }

    public void notifyFailedLoadingProductLoading(String errormessage) {
        mFailedLoadingProduct.postValue(errormessage);
    }


    public MutableLiveData<GBVariant> getVariantDetails() {
        return mVariantDetails;
    }

    public MutableLiveData<GBProduct> getProductDetails() {
        return this.mProductDetails;
    }

    public MutableLiveData<Boolean> getIsLoading() {
        return this.mIsLoading;
    }

    /**
     * Keys the details repository by product id, so each product gets its own instance.
     */
    public static String getRepositoryKey(String productId) {
        return "productid:" + productId;
    }

    public MutableLiveData<List<DropdownOptionDisplay>> getDisplayedOptions() {
        return this.mDisplayedOptions;
    }

    /**
     * The value is set on the main thread in a later message, so a getValue() right after this
     * call still returns the old list.
     */
    public void setDisplayedOptions(List<DropdownOptionDisplay> options) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDisplayedOptions.setValue(options);
            }
        });
    }

    public MutableLiveData<GBMedia> getSelectedMedia() {
        return this.mSelectedMedia;
    }

    public LiveData<Boolean> getIsAvailable() {
        return this.mIsAvailable;
    }

    public void setIsAddingToCartValue(boolean addingToCart) {
        mIsAddingToCart.postValue(addingToCart);
    }

    public MutableLiveData<Boolean> getIsAddingToCart() {
        return mIsAddingToCart;
    }

    public MutableLiveData<String> getFailedLoadingProduct() {
        return mFailedLoadingProduct;
    }

    //Dropdown value that will be sent to the view
    public static class DropdownOptionDisplay {

        private String id;
        private List<String> values;
        private List<String> availableValues;
        private String title;
        private String selectedValue;


        public DropdownOptionDisplay(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        /**
         * The current selection is always included, even when it is missing from the value list,
         * so a view can show it. In that case a new list is returned and the stored list is not
         * modified.
         */
        public List<String> getValues() {
            if(!values.contains(selectedValue)) {
                List<String> intermediateList = new ArrayList<>();
                intermediateList.addAll(values);
                intermediateList.add(selectedValue);
                return intermediateList;
            }

            return values;
        }

        public void setValues(List<String> values) {
            this.values = values;
        }

        /**
         * Same rule as getValues: a selected value that is not available is appended, so this
         * never shows the selection as missing.
         */
        public List<String> getAvailableValues() {
            if(!availableValues.contains(selectedValue)) {
                List<String> intermediateList = new ArrayList<>();
                intermediateList.addAll(availableValues);
                intermediateList.add(selectedValue);
                return intermediateList;
            }
            return availableValues;
        }

        public void setAvailableValues(List<String> availableValues) {
            this.availableValues = availableValues;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Only the first character is upper-cased and the rest is left as is; a blank title gives
         * an empty string.
         */
        public String getTitleToUppercase() {
            StringBuilder str = new StringBuilder();
            if (Utils.isStringValid(title)) {
                str.append(title.substring(0, 1).toUpperCase());
                if(title.length() > 1) {
                    str.append(title.substring(1));
                }

                return str.toString();
            }

            return str.toString();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(String selectedValue) {
            this.selectedValue = selectedValue;
        }

        /**
         * An unavailable selection falls back to the first available value. The returned index
         * points into getValues(), not the available list, and the default is 0.
         */
        public int getSelectedIndex() {
            String selected = getSelectedValue();

            if(getAvailableValues() != null && !getAvailableValues().isEmpty() &&
                    Utils.isStringValid(selected)) {
                if(!getAvailableValues().contains(selected)) {
                    selected = getAvailableValues().get(0);
                }

                for(int i = 0; i < getValues().size(); i++) {
                    if(getValues().get(i).equalsIgnoreCase(selected)) {
                        return i;
                    }
                }
            }

            return 0;
        }

        public GBVariantSelectedOption exportToGBVariantSelectedOption() {
            GBVariantSelectedOption variantSelectedOption = new GBVariantSelectedOption();
            variantSelectedOption.setLabel(getSelectedValue());
            GBVariantOption variantOption = new GBVariantOption();
            variantOption.setName(getTitle());
            // The position is -1 when the selected value is not among the stored values.
            variantOption.setPosition(values.indexOf(selectedValue));
            variantOption.setId(id);

            variantSelectedOption.setOption(variantOption);

            return variantSelectedOption;
        }
    }
}
