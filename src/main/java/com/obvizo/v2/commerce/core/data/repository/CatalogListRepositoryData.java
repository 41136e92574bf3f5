/*
 * Keeps a paged list of catalog variants and its display state. Each loaded page goes to the base
 * class by its page number. An observer on the base data merges all pages into one list and
 * publishes it through variantsList. Callers store pages with addLoadedVariants, which can reset
 * the repository first. Other LiveData fields hold the total count, filters, available option
 * values and the loading flag.
 */
package com.obvizo.v2.commerce.core.data.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogListRepositoryData extends AbsBaseRepositoryData<List<GBVariant>>
{

    private int currentPage;
    /**
     * Starts true and changes only through setHasMorePages; resetRespositoryImpl leaves it as it
     * is.
     */
    private boolean hasMorePages;
    private MutableLiveData<List<GBVariant>> variantsList;
    private MutableLiveData<Integer> totalVariants;
    private MutableLiveData<CommerceFilters> catalogFilters;
    private MutableLiveData<Map<String, List<String>>> mapAvailableOptionValues;
    private MutableLiveData<Boolean> isLoading;

    public CatalogListRepositoryData(String repositoryKey)
    {
        super(repositoryKey);

        // This runs before the LiveData fields are assigned, so the override must touch only
        // currentPage, which it sets to 0.
        resetRespositoryImpl();
        this.hasMorePages = true;
        this.isLoading = new MutableLiveData<>();
        this.isLoading.setValue(false);

        this.variantsList = new MutableLiveData<>();
        this.totalVariants = new MutableLiveData<>();
        this.catalogFilters = new MutableLiveData<>();
        this.mapAvailableOptionValues = new MutableLiveData<>();
        // postValue delivers later on the main thread, so getValue right after construction can
        // still return null.
        this.mapAvailableOptionValues.postValue(new HashMap<>());

        this.totalVariants.setValue(0);

        // observeForever has no lifecycle owner, so the observer stays registered for the life of
        // data. Each change rebuilds the whole list from getListData and skips null pages, so
        // pages [A,B], null, [C] give [A,B,C].
        this.data.observeForever(new Observer<List<List<GBVariant>>>()
        {
            @Override
            public void onChanged(List<List<GBVariant>> lists)
            {
                List<GBVariant> newList = new ArrayList<>();

                for (List<GBVariant> list : getListData())
                {
                    if (list != null)
                    {
                        newList.addAll(list);
                    }
                }

                // Posted, so getVariants().getValue() can lag behind the newest pages until the
                // main thread runs.
                variantsList.postValue(newList);
            }
        });
    }

    /**
     * Uses a case-insensitive linear search of the merged list. It returns null for an invalid id,
     * when no list has been published yet, or when nothing matches.
     */
    public GBVariant getVariantDetailsById(String variantId)
    {
        if (Utils.isStringValid(variantId))
        {
            List<GBVariant> list = getVariants().getValue();

            if (list != null)
            {
                for (GBVariant variant : list)
                {
                    if (variant.getId().equalsIgnoreCase(variantId))
                    {
                        return variant;
                    }
                }
            }
        }

        return null;
    }

    public void setTotalVariants(int totalVariants)
    {
        this.totalVariants.postValue(totalVariants);
    }

    public void addLoadedVariants(List<GBVariant> list, int page, boolean resetRepository)
    {
        if (resetRepository)
        {
            // The reset runs before setCurrentPage, so currentPage ends up equal to page in both
            // cases.
            resetRepository();
        }
        setCurrentPage(page);
        // The page number is also the storage index, so the merged list follows page order.
        setDataOnIndex(page, list);
    }

    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    public boolean hasMorePages()
    {
        return this.hasMorePages;
    }

    public void setHasMorePages(boolean hasMorePages)
    {
        this.hasMorePages = hasMorePages;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public LiveData<List<GBVariant>> getVariants()
    {
        return variantsList;
    }

    @Override
    protected void resetRespositoryImpl()
    {
        this.currentPage = 0;
    }

    public void setIsLoading(boolean isLoading)
    {
        // setValue must run on the main thread, so it hops there through the foreground activity,
        // which must exist.
        GBApplication.getForegroundActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                CatalogListRepositoryData.this.isLoading.setValue(isLoading);
            }
        });
    }

    public LiveData<Boolean> getIsLoading()
    {
        return this.isLoading;
    }

    public MutableLiveData<CommerceFilters> getCatalogFilters()
    {
        return catalogFilters;
    }

    public MutableLiveData<Map<String, List<String>>> getMapAvailableOptionValues()
    {
        return mapAvailableOptionValues;
    }

    public void postOptionValues(Map<String, List<String>> mapValues)
    {
        this.mapAvailableOptionValues.postValue(mapValues);
    }
}
