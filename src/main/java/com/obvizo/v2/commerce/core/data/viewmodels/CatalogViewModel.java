package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.List;

/**
 *
 * This class is responsible for handling data interraction for Catalog Repository
 */
public class CatalogViewModel extends AndroidViewModel {

    /**
     * Guards initialize() so the repository lookup, first load and filter setup run once per view
     * model instance; later calls with another section id are ignored.
     */
    private boolean isInitialized = false;

    private CatalogListRepositoryData mCatalogListRepositoryData;
    private MutableLiveData<CommerceFilters> mCatalogFilters;
    private MutableLiveData<Boolean> mIsFiltersDisabled = new MutableLiveData<>();
    private String sectionId;
    private LiveData<GBCommerceBaseInfos> mCommerceBaseInfosLiveData;

    public CatalogViewModel(Application application) {
        super(application);

        // Starts as true so initialize() skips loading option values unless a caller sets this to
        // false before initializing.
        mIsFiltersDisabled.setValue(true);//True by default, so option values are not loaded for filters

        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos();
    }

    /**
     * Initiate view model for the given section
     */
    public void initialize(String sectionId) {

        if (!isInitialized) {
            isInitialized = true;
            this.sectionId = sectionId;

            mCatalogListRepositoryData = CommerceRepository.getInstance().getCatalogListRepositoryData(sectionId, false);

            // A null result means this section had no catalog repository yet, so one is built and
            // the first page is requested.
            if (null == mCatalogListRepositoryData) {
                mCatalogListRepositoryData = (CatalogListRepositoryData) CommerceRepository.getInstance().getRepositoryData(sectionId);

                //Reload data, as we're building the repository for the first time
                reloadList(false);
            }

            //Init filters
            mCatalogFilters = mCatalogListRepositoryData.getCatalogFilters();

            // Filters kept by an existing repository are reused; a fresh empty filter set is only
            // created when none is stored yet.
            if (null == mCatalogFilters.getValue()) {
                mCatalogFilters.setValue(new CommerceFilters(this.sectionId));
            }

            mCatalogListRepositoryData.getMapAvailableOptionValues();

            // Read as a primitive, so the value must be non-null; the constructor's default
            // ensures that.
            if (!mIsFiltersDisabled.getValue()) {
                CommerceRepository.getInstance().loadOptionValues(sectionId);//We need to load options values in order to populate filters
            }

        }
    }

    public CatalogListRepositoryData getCatalogListRepository() {
        return mCatalogListRepositoryData;
    }

    public LiveData<List<GBVariant>> getVariantsList() {
        return mCatalogListRepositoryData.getVariants();
    }

    public MutableLiveData<CommerceFilters> getCatalogFilters() {
        return mCatalogFilters;
    }

    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfos() {
        return mCommerceBaseInfosLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return mCatalogListRepositoryData.getIsLoading();
    }

    /**
     * Valid only after initialize(), since the repository is assigned there.
     */
    public boolean hasMorePages(){
        return mCatalogListRepositoryData.hasMorePages();
    }

    /**
     * Reset filters to empty ones and reload the list
     */
    public void cleanFilters() {
        CommerceFilters emptyFilters = new CommerceFilters(this.sectionId);
        // postValue applies the empty filters later, on the main thread, so the reload below still
        // reads the previous filters through getValue().
        mCatalogFilters.postValue(emptyFilters);
        //Clean filters EQUALS RELOAD LIST
        reloadList(true);
    }


    /**
     * Depending on filters values, we reload catalog from API
     */
    public void reloadList(boolean clearList) {
        // Always restarts at page 1 with the current filters.
        CommerceRepository.getInstance().loadProducts(sectionId, 1, mCatalogFilters.getValue(), true, clearList);
    }

    /**
     * Load data for the next page
     */
    public void loadMore() {
        // The next page number comes from the repository, so a current page of 2 requests page 3
        // with the same filters, without clearing the list.
        if (mCatalogListRepositoryData.hasMorePages()) {
            CommerceRepository.getInstance().loadProducts(sectionId, mCatalogListRepositoryData.getCurrentPage() + 1, mCatalogFilters.getValue(), false, false);
        }
    }

    public MutableLiveData<Boolean> getmIsFiltersDisabled() {
        return mIsFiltersDisabled;
    }
}
