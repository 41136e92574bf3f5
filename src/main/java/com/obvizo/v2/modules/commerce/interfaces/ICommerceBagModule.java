package com.obvizo.v2.modules.commerce.interfaces;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.core.data.commerce.models.GBBagVariant;

import java.util.List;

/**
 * Gives the app the content of the commerce bag.
 */
public interface ICommerceBagModule {

    /**
     * The variants of the bag, updated each time the bag changes.
     */
    MutableLiveData<List<GBBagVariant>> getLiveBagListVariants();

    /**
     * The number of items in the bag.
     */
    int getBagVariantsCount();
}
