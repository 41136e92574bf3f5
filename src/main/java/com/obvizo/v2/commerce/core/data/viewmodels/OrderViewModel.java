/*
 * Exposes one section's order list to the UI, backed by the shared CommerceRepository. initialize
 * binds the view model to a section and its OrderListRepositoryData, and must run before the
 * getters and loadMore, which read that data directly. Orders are fetched page by page through
 * loadOrders. reloadList asks for page 1, and loadMore asks for the page after the repository's
 * current one; both filter by the caller's status.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.OrderListRepositoryData;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.List;

/**
 *
 * This class is responsible for handling data interraction for Order Repository
 */
public class OrderViewModel extends AndroidViewModel {

    /**
     * Guards initialize so the section and repository data are bound only on the first call.
     */
    private boolean isInitialized = false;

    private OrderListRepositoryData mOrderListRepositoryData;
    private String sectionId;


    public OrderViewModel(Application application) {
        super(application);
    }

    /**
     * Initiate view model for the given section
     */
    public void initialize(String sectionId, int status) {

        if (!isInitialized) {
            isInitialized = true;
            this.sectionId = sectionId;
            mOrderListRepositoryData = CommerceRepository.getInstance().getOrderRepositoryData(sectionId, false);

            // No cached data exists for this section yet, so it is created through
            // getRepositoryData and its first page is requested.
            if (null == mOrderListRepositoryData) {
                mOrderListRepositoryData = (OrderListRepositoryData) CommerceRepository.getInstance().getRepositoryData(sectionId);
                //Reload data, as we're building the repository for the first time
                reloadList(status);
            }


        }
        // Runs on every initialize call, outside the guard, so each call requests page 1 for the
        // status given.
        CommerceRepository.getInstance().loadOrders(this.sectionId, 1 , status, true );
    }




    public LiveData<List<GBOrder>> getOrdersList() {
        return mOrderListRepositoryData.getOrders();
    }


    public boolean hasMorePages(){
        return mOrderListRepositoryData.hasMorePages();
    }

    public OrderListRepositoryData getCatalogListRepository() {
        return mOrderListRepositoryData;
    }


    public LiveData<GBCommerceBaseInfos> getCommerceBaseInfos() {
        return CommerceRepository.getInstance().getCommerceInfos();
    }

    /**
     * Reload the first page of orders from API
     */
    public void reloadList(int status) {
        CommerceRepository.getInstance().loadOrders(sectionId, 1 ,status, true);
    }

    /**
     * Load data for the next page
     */
    public void loadMore(int status) {
        // Asks for more only when the repository reports further pages; for example, with current
        // page 2 the request is for page 3.
        if (mOrderListRepositoryData.hasMorePages()) {
            CommerceRepository.getInstance().loadOrders(sectionId, this.mOrderListRepositoryData.getCurrentPage() + 1,status, false);
        }
    }


}
