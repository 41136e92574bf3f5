/*
 * Keeps orders loaded page by page in the inherited data LiveData, one list per page index, and
 * exposes them as one flat list. A forever observer rebuilds ordersList from every stored page
 * whenever the pages change, skipping null pages. addLoadedOrders optionally resets the pages,
 * records the page number and stores the page at that index.
 */
package com.obvizo.v2.commerce.core.data.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderListRepositoryData extends AbsBaseRepositoryData<List<GBOrder>> {

    private int currentPage ;
    private boolean hasMorePages ;

    private MutableLiveData<Boolean> isLoading ;

    private MutableLiveData<List<GBOrder>> ordersList ;

    public OrderListRepositoryData(String repositoryName) {
        super(repositoryName);
        resetRespositoryImpl();
        hasMorePages = true ;
        this.isLoading = new MutableLiveData<>() ;
        this.isLoading.setValue(false);
        this.ordersList = new MutableLiveData<>() ;

        // Registered for the object's lifetime; it rebuilds from getListData() instead of the
        // value passed in.
        data.observeForever(new Observer<List<List<GBOrder>>>() {
            @Override
            public void onChanged(List<List<GBOrder>> listOfOrders) {


                List<GBOrder> list = new ArrayList<>() ;

                for( List<GBOrder> pageOrder : getListData() ){
                    if( pageOrder != null ) {
                        list.addAll(pageOrder) ;
                    }
                }
                ordersList.postValue(list);

            }
        });

    }


    /**
     * With shouldReset set, earlier pages are cleared before this page is stored, so a refresh
     * does not keep stale pages.
     */
    public void addLoadedOrders(List<GBOrder> listOfOrders, int pageNumber, boolean shouldReset){
        if ( shouldReset ) {
            resetRepository();
        }
        this.setCurrentPage(pageNumber);
        setDataOnIndex(pageNumber, listOfOrders);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public boolean hasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }



    public int getCurrentPage() {
        return currentPage;
    }

    public LiveData<List<GBOrder>> getOrders() {
        return ordersList;
    }


    @Override
    protected void resetRespositoryImpl() {
        currentPage = 0 ;
    }

    public void setIsLoading(boolean newValue){
        isLoading.postValue(newValue);
    }

    public LiveData<Boolean> getIsLoading(){
        return isLoading ;
    }
}
