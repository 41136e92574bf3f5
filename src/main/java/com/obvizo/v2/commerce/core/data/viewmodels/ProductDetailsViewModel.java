/*
 * Backs a product-details screen with LiveData that the screen observes. initializeViewModel
 * points most fields at one per-product repository data object, preselects a variant already
 * cached in the catalog list, and requests fresh variant details. Option changes edit the
 * displayed dropdown list in place, snap it to a matching product combination or reset the later
 * options, and then ask the repository for the variant that matches. Quantity input is checked
 * against the available stock, taken from the bag or else from the variant, and addToCartVariant
 * sends the chosen quantity. Most methods read fields that initializeViewModel assigns, so it must
 * run first.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBMedia;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBProductCombinations;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Being an AndroidViewModel, it holds the Application rather than a screen and survives
 * configuration changes.
 */
public class ProductDetailsViewModel extends AndroidViewModel {

    private static final String TAG = ProductDetailsViewModel.class.getSimpleName();

    /**
     * INVALID_QUANTITY covers empty, non-numeric or below-1 input; NO_AVAILABLE_STOCK is raised by
     * addToCartVariant and NO_AVAILABLE_STOCK_FOR_INPUT by validateQuantityInput.
     */
    public enum QuantityErrorType {
        INVALID_QUANTITY,
        NO_AVAILABLE_STOCK,
        NO_AVAILABLE_STOCK_FOR_INPUT,
    }

    private MutableLiveData<Boolean> isLoadingLiveData;
    private MutableLiveData<GBVariant> variantDetailsLiveData;
    private MutableLiveData<GBProduct> productDetailsLiveData;
    private MutableLiveData<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>> mDisplayedOptions;
    private LiveData<GBCommerceBaseInfos> mCommerceBaseInfosLiveData;
    private MutableLiveData<GBMedia> mSelectedMedia;
    private MutableLiveData<String> mFailedLoadingProduct;
    private LiveData<Boolean> mIsAvailable;
    private MutableLiveData<Boolean> mIsAddingToCart;
    /**
     * Starts false, and changeOptionSelection ignores calls until setIsUIInitialized(true) is
     * called.
     */
    private MutableLiveData<Boolean> mIsUIInitializedLive = new MutableLiveData<>();
    private String productId;
    /**
     * Initial variant id, returned by getVariantId only until variant details have loaded.
     */
    private String variantId;
    /**
     * Quantity to add to the cart; starts at 1 and goes back to 1 after each add request.
     */
    private MutableLiveData<Integer> mProductQuantity;
    /**
     * Written as a side effect of every getAvailableStock call, so it holds the last stock that
     * was checked.
     */
    private MutableLiveData<Integer> mVariantStock;
    private MutableLiveData<QuantityErrorType> mQuantityErrorType;

    /**
     * Null until initializeViewModel runs; the option and combination methods dereference it.
     */
    private CatalogProductDetailsRepositoryData mRepositoryData;

    public ProductDetailsViewModel(Application application) {
        super(application);
        // setValue needs the main thread, so the ViewModel must be built there.
        mIsUIInitializedLive.setValue(false);
        mIsAddingToCart = new MutableLiveData<>();
        // This instance is replaced by the repository's own LiveData in initializeViewModel, so
        // observers should subscribe after initialization.
        mIsAddingToCart.postValue(false);
        // Taken here rather than in initializeViewModel, so commerce infos are available before a
        // product is set.
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos();

        mProductQuantity = new MutableLiveData<>();
        mProductQuantity.setValue(1);

        // -1 means the stock is not limited
        mVariantStock = new MutableLiveData<>();
        mVariantStock.setValue(-1);

        // No initial value: it stays null until a check fails, and this class never clears it.
        mQuantityErrorType = new MutableLiveData<>();
    }

    public void initializeViewModel(String productId, String variantId) {
        this.productId = productId;
        this.variantId = variantId;
        // The repository data is keyed by product and must be initialized before its LiveData is
        // read.
        mRepositoryData = CommerceRepository.getInstance().getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
        mRepositoryData.initialize();

        // Used only to look up a variant that is already cached for this product.
        CatalogListRepositoryData collectionRepositoryData = CommerceRepository.getInstance().getCatalogListRepositoryData(productId, false);

        // From here on these fields share the repository's LiveData, so its updates reach this
        // ViewModel's observers and its setters write through.
        variantDetailsLiveData = mRepositoryData.getVariantDetails();
        productDetailsLiveData = mRepositoryData.getProductDetails();
        isLoadingLiveData = mRepositoryData.getIsLoading();
        mDisplayedOptions = mRepositoryData.getDisplayedOptions();
        mSelectedMedia = mRepositoryData.getSelectedMedia();
        mIsAvailable = mRepositoryData.getIsAvailable();
        mIsAddingToCart = mRepositoryData.getIsAddingToCart();
        mFailedLoadingProduct = mRepositoryData.getFailedLoadingProduct();

        // A cached variant is selected at once, so the screen can fill in before
        // loadVariantDetails answers.
        GBVariant variant = collectionRepositoryData.getVariantDetailsById(variantId);
        if(variant != null) {
            mRepositoryData.selectVariant(variant);
        }

        // Fresh details are always requested, even when a cached variant was selected.
        CommerceRepository.getInstance().loadVariantDetails(productId, variantId);
    }

    /**
     * Example: stock 3 and quantity 5 sets NO_AVAILABLE_STOCK, lowers the quantity to 3 and sends
     * no request; with quantity 2 the request goes out and the quantity returns to 1.
     */
    public void addToCartVariant() {
        if(variantDetailsLiveData == null || variantDetailsLiveData.getValue() == null) {
            mIsAddingToCart.postValue(false);
            return;
        }

        // The stock check also refreshes mVariantStock, so the clamp on the next lines uses the
        // value just computed.
        if(mProductQuantity.getValue() != null && !hasAvailableStock(mProductQuantity.getValue())) {
            mQuantityErrorType.setValue(QuantityErrorType.NO_AVAILABLE_STOCK);
            mProductQuantity.setValue(mVariantStock.getValue());
            return;
        }
        // Set before the request so the screen can show progress; in this class it goes back to
        // false only on the no-variant path above.
        mIsAddingToCart.postValue(true);

        GBVariant variant = variantDetailsLiveData.getValue();

        if(variant != null) {
            // Falls back to 1 if the quantity LiveData holds no value.
            int quantityToAdd = mProductQuantity.getValue() != null ? mProductQuantity.getValue() : 1;
            // Without an analytics manager only the tracking is skipped; the cart request is still
            // sent.
            if (StatsManager.getInstance().getCommerceFirebaseManager() != null){
                StatsManager.getInstance().getCommerceFirebaseManager().trackCartEvent(variant, quantityToAdd, BagActionType.ADD);
            }
            CommerceRepository.getInstance().addToCartRequest(variantDetailsLiveData.getValue(), quantityToAdd, BagActionType.ADD);
            // Reset as soon as the request is issued, without waiting for its result.
            setProductQuantity(1);
        }
        else {
            GBLog.e(TAG, "Couldn't add to cart because variant is null");
        }
    }

    public void updateVariantDetailsByOptionSelection() {
        // Sends the current dropdown selections to the repository so it can resolve the matching
        // variant.
        CommerceRepository.getInstance().loadVariantDetailsByOptionSelection(productId, mRepositoryData.getDisplayedOptions().getValue());
    }

    /**
     * Example: stock 4 allows a wanted quantity of 4 but not 5, and a stock of 0 rejects every
     * quantity of 1 or more. getAvailableStock runs twice, updating mVariantStock each time.
     */
    private boolean hasAvailableStock(int wantedQuantity) {
        // -1 means the stock is not limited
        if (getAvailableStock() == -1) {
            return true;
        }

        return wantedQuantity > getAvailableStock() ? false : true;
    }

    public int getAvailableStock() {
        // Stays -1, meaning unlimited, while no variant is loaded.
        int stockAvailable = -1;
        if(variantDetailsLiveData != null && variantDetailsLiveData.getValue() != null) {
            stockAvailable = CommerceRepository.getInstance().getAvailableStockForBagVariant(variantDetailsLiveData.getValue().getId());
            // -2: the bag gives no stock for this variant, fall back on the variant's own stock
            if (stockAvailable == -2) {
                stockAvailable = variantDetailsLiveData.getValue().getStock();
            }
        }
        // setValue, so stock checks must run on the main thread.
        mVariantStock.setValue(stockAvailable);
        return stockAvailable;
    }

    /**
     * Example: "07" parses to 7 and is accepted if stock allows; "", "abc", "0" and values too
     * large for an int all give INVALID_QUANTITY. On any failure the current quantity is left
     * unchanged.
     */
    public void validateQuantityInput(String inputQuantity) {
        if (inputQuantity.length() == 0) {
            mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
            return;
        }

        int wantedQuantity = 0;
        try {
            wantedQuantity = Integer.parseInt(inputQuantity);
        } catch (NumberFormatException e) {
            mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
            return;
        }

        if (wantedQuantity < 1) {
            mQuantityErrorType.setValue(QuantityErrorType.INVALID_QUANTITY);
            return;
        }

        if (hasAvailableStock(wantedQuantity)) {
            setProductQuantity(wantedQuantity);
        } else {
            mQuantityErrorType.setValue(QuantityErrorType.NO_AVAILABLE_STOCK_FOR_INPUT);
        }
    }

    public void changeOptionSelection(String idSelectedOption, String newSelectedValue) {
        // Selection events that arrive before the screen marks itself initialized change nothing.
        if (!isUIInitialized()) return;

        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> listOptions = mRepositoryData.getDisplayedOptions().getValue();
        boolean optionValueChanged = false;

        if (listOptions != null) {
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : listOptions) {
                // Ids and values compare case-insensitively, and picking the value that is already
                // selected counts as no change, so the method returns early.
                if (option.getId().equalsIgnoreCase(idSelectedOption) &&
                    !option.getSelectedValue().equalsIgnoreCase(newSelectedValue))
                {
                    option.setSelectedValue(newSelectedValue);
                    optionValueChanged = true;
                }
            }
        }

        if (!optionValueChanged) {
            return;
        }

        // Available values are recomputed for the new selection before a combination is matched
        // against it.
        mRepositoryData.updateListOptionsAvailableValues(listOptions, idSelectedOption);
        GBProductCombinations.GBProductCombination selectedCombination = getCombinationFromOptionSelected(listOptions, idSelectedOption);
        if (selectedCombination != null) {
            // A matched combination overwrites every option's selected value, not only the options
            // after the changed one.
            listOptions = selectOptionsFromProductCombination(listOptions, selectedCombination);
        }
        else if (!isCurrentCombinationValid()) {
            // Reset every option after the changed one to its first available value
            boolean isNextOptionSelected = false;
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : listOptions) {
                if (isNextOptionSelected) {
                    if (!option.getAvailableValues().isEmpty()) {
                        option.setSelectedValue(option.getAvailableValues().get(0));
                    }
                    continue;
                }
                if (option.getId().equalsIgnoreCase(idSelectedOption)) {
                    isNextOptionSelected = true;
                }
            }
        }
        // Recomputed again because the snap or reset may have changed later options.
        mRepositoryData.updateListOptionsAvailableValues(listOptions, idSelectedOption);
        // Publishes the same list instance that was edited in place above.
        mRepositoryData.setDisplayedOptions(listOptions);

        updateVariantDetailsByOptionSelection();
    }

    /**
     * Each option's value comes from the combination map by exact id, and an id missing from the
     * map leaves that option with a null value.
     */
    private List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> selectOptionsFromProductCombination(List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> options, GBProductCombinations.GBProductCombination combinationToSelect) {
        for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : options) {
            option.setSelectedValue(combinationToSelect.getOptionidToValueMap().get(option.getId()));
        }
        return options;
    }

    /**
     * Example with options Color, Size, Material: changing Size first tries {Color, Size};
     * changing Material tries {Color, Size, Material}, then retries with {Color, Material}. If the
     * first option changed, both tries use the same one-entry map.
     */
    private GBProductCombinations.GBProductCombination getCombinationFromOptionSelected(List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> options, String idLastOptionSelected) {
        GBProductCombinations productCombinations = getProductCombinations();
        Map<String, String> mapOptionSelected = new HashMap<>();

        for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : options) {
            mapOptionSelected.put(option.getId(), option.getSelectedValue());
            // Options after the changed one are left out of the first match.
            if (option.getId().equalsIgnoreCase(idLastOptionSelected)) break;
        }

        GBProductCombinations.GBProductCombination combination = productCombinations.getFirstCombinationMatchOptionSelection(mapOptionSelected);

        if (combination == null) {
            // Retry matching only on the first option and the last selected one
            mapOptionSelected.clear();
            mapOptionSelected.put(options.get(0).getId(), options.get(0).getSelectedValue());
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : options) {
                if (option.getId().equalsIgnoreCase(idLastOptionSelected)) {
                    mapOptionSelected.put(option.getId(), option.getSelectedValue());
                    break;
                }
            }
            combination = productCombinations.getFirstCombinationMatchOptionSelection(mapOptionSelected);
        }

        return combination;
    }

    /**
     * True when there is no product, no combination or no displayed option; otherwise true only if
     * some combination matches every displayed option's value, ignoring case.
     */
    public boolean isCurrentCombinationValid() {
        boolean isCurrentlyValid = true;
        GBProduct productDetails = getProductDetailsLiveData().getValue();
        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> options = mRepositoryData.getDisplayedOptions().getValue();

        if (productDetails == null || productDetails.combinations.getListCombinations().isEmpty() || options == null || options.isEmpty()) {
            return isCurrentlyValid;
        }

        for (GBProductCombinations.GBProductCombination combination : productDetails.combinations.getListCombinations()) {
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : options) {
                if (!combination.getOptionidToValueMap().get(option.getId()).equalsIgnoreCase(option.getSelectedValue())) {
                    isCurrentlyValid = false;
                    break;
                }
            }

            if (isCurrentlyValid) return isCurrentlyValid;
            else isCurrentlyValid = true;
        }

        return false;
    }

    /**
     * Returns the option object itself, found by case-insensitive id, or null when no options are
     * loaded or none has that id.
     */
    public CatalogProductDetailsRepositoryData.DropdownOptionDisplay getDropdownOptionValue(String dropdownOptionId) {
        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> dropdownWidgets = getDisplayedOptions().getValue();
        if (dropdownWidgets != null && !dropdownWidgets.isEmpty()) {
            for (CatalogProductDetailsRepositoryData.DropdownOptionDisplay option : dropdownWidgets) {
                if (option.getId().equalsIgnoreCase(dropdownOptionId)) {
                    return option;
                }
            }
        }
        return null;
    }

    public LiveData<List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay>> getDisplayedOptions() {
        return mDisplayedOptions;
    }

    public MutableLiveData<GBVariant> getVariantDetailsLiveData() {
        return variantDetailsLiveData;
    }

    public MutableLiveData<Boolean> getIsLoadingLiveData() {
        return isLoadingLiveData;
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfosLiveData() {
        return mCommerceBaseInfosLiveData;
    }

    public LiveData<GBProduct> getProductDetailsLiveData() {
        return productDetailsLiveData;
    }

    public MutableLiveData<GBMedia> getSelectedMedia() {
        return mSelectedMedia;
    }

    public LiveData<Boolean> getIsAvailable() {
        return mIsAvailable;
    }

    public LiveData<Boolean> getIsAddingToCart() {
        return mIsAddingToCart;
    }

    public GBProductCombinations getProductCombinations() {
        // Null until product details have loaded.
        GBProduct product = getProductDetailsLiveData().getValue();
        if (product != null) {
            return product.combinations;
        }

        return null;
    }

    public String getProductId() {
        return productId;
    }

    public String getVariantId() {
        // Once details load, this follows the current variant, including one chosen through option
        // changes.
        if (variantDetailsLiveData.getValue() != null) {
            return variantDetailsLiveData.getValue().id;
        }
        return variantId;
    }

    /**
     * Returns true when there is no bag or no loaded variant; otherwise it uses the variant's own
     * stock flag, and the bag's contents are not read.
     */
    public boolean hasMoreStock() {
        GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        if (bag != null && getVariantDetailsLiveData().getValue() != null) {
            return getVariantDetailsLiveData().getValue().hasStock();
        }

        return true;
    }

    public boolean isUIInitialized() {
        // Unboxed, which relies on the constructor's initial false value.
        return mIsUIInitializedLive.getValue();
    }

    public void setIsUIInitialized(boolean isInitialized) {
        mIsUIInitializedLive.setValue(isInitialized);
    }

    public MutableLiveData<String> getFailedLoadingProduct() {
        return mFailedLoadingProduct;
    }

    /**
     * No validation here; validateQuantityInput is the path that checks input against stock.
     */
    public void setProductQuantity(int quantity) {
        mProductQuantity.setValue(quantity);
    }

    public MutableLiveData<Integer> getProductQuantity() {
        return mProductQuantity;
    }

    public MutableLiveData<Integer> getVariantStock() {
        return mVariantStock;
    }

    public MutableLiveData<QuantityErrorType> getQuantityErrorType() {
        return mQuantityErrorType;
    }
}
