/*
 * Keeps one lazily created manager that exposes a readiness flag, starting at false, as read-only
 * LiveData, alongside a public order LiveData field.
 */
package com.obvizo.v2.commerce.core.data;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.lang.ref.WeakReference;

public class GBGooglePayManager {

    private static GBGooglePayManager instance;

    /**
     * The field stays mutable only inside the manager; callers get the LiveData view through
     * getIsReadyToPayLiveData.
     */
    private MutableLiveData<Boolean> isReadyToPayLiveData = new MutableLiveData<>();
    public LiveData<GBOrder> checkoutOrderLiveData;

    public LiveData<Boolean> getIsReadyToPayLiveData() {
        return isReadyToPayLiveData;
    }

    public static GBGooglePayManager getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) {
            instance = new GBGooglePayManager();
        }
        return instance;
    }

    private GBGooglePayManager()
    {
        // postValue queues the value for the main thread, so false is set asynchronously rather
        // than during construction.
        isReadyToPayLiveData.postValue(false);
    }

    //region Class Methods
    public void setActivity(Activity activity)
    {
        WeakReference<Activity> newActivity = new WeakReference<>(activity);
    }
    //endregion

    //region Activity Result Handler
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    //endregion
}
