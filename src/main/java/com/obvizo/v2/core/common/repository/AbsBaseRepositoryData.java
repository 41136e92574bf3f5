package com.obvizo.v2.core.common.repository;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsBaseRepositoryData<T> {

    protected MutableLiveData<List<T>> data = new MutableLiveData<>();

    /**
     * The key parameter is not used here; the empty list is the live data's initial value, so
     * getValue() is never null, whichever thread builds the repository.
     */
    public AbsBaseRepositoryData(String serializedKeyParam) {
        List<T> list = new ArrayList<>();
        data = new MutableLiveData<>(list);
    }

    public List<T> getListData(){
        return data.getValue();
    }

    /**
     * An index at or past the end appends instead of setting, so index 5 on a list of 2 lands at
     * position 2.
     */
    protected void setDataOnIndex(int index, T alertData) {
        List<T> currentList = data.getValue();
        if (currentList == null) {
            // shouldn't happen anyway
            return;
        }

        if (currentList.size() > index) {
            // Mutates the list held by the LiveData in place, then reposts the same instance so
            // observers are notified.
            currentList.set(index, alertData);
        } else {
            currentList.add(alertData);
        }

        updateLivedataWithNewData(currentList);
    }

    /**
     * Clears the shared list before the subclass reset and returns this for chaining.
     */
    public AbsBaseRepositoryData<T> resetRepository() {
        List<T> currentList = data.getValue();

        if (currentList != null) {
            currentList.clear();
            updateLivedataWithNewData(currentList);
        }
        resetRespositoryImpl();
        return this;
    }

    private void updateLivedataWithNewData(List<T> newData) {
        data.postValue(newData);
    }

    protected abstract void resetRespositoryImpl();
}
