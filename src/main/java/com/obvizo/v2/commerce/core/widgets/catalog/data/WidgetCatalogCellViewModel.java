/*
 * Keeps a cell height in LiveData that only ever grows. It starts at 0 and takes a new value only
 * when it is larger than the current one, so observers always see the tallest height reported so
 * far.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.data;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class WidgetCatalogCellViewModel extends AndroidViewModel {

    private MutableLiveData<Integer> mCellHeightLiveData = new MutableLiveData<>();

    public WidgetCatalogCellViewModel(Application application) {
        super(application);
        // Seeding 0 matters because setCellHeight ignores a null value, so without it the height
        // could never be set; setValue also requires the main thread.
        mCellHeightLiveData.setValue(0);
    }

    public void setCellHeight(int cellHeight) {
        // For example, with 120 stored, calls with 90 and then 150 keep 120 and then store 150;
        // equal values are ignored, and negative inputs never replace the initial 0.
        if (mCellHeightLiveData != null && mCellHeightLiveData.getValue() != null &&
                mCellHeightLiveData.getValue() < cellHeight) {
            mCellHeightLiveData.setValue(cellHeight);
        }
    }

    public LiveData<Integer> getCellHeightLiveData() {
        return mCellHeightLiveData;
    }

    public int getCellHeight() {
        return mCellHeightLiveData != null && mCellHeightLiveData.getValue() != null ? mCellHeightLiveData.getValue() : 0;
    }
}
