/*
 * Exposes the commerce bag through the shared CommerceRepository singleton: one method returns the
 * repository's live list of bag variants for observers, the other its current count, and no state
 * is kept here.
 */
package com.obvizo.v2.commerce.module.implementations;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;

import java.util.List;

public class GBCommerceBagModule implements ICommerceBagModule {

    @Override
    public MutableLiveData<List<GBBagVariant>> getLiveBagListVariants() {
        return CommerceRepository.getInstance().getBagRepository().getListBagVariants();
    }

    @Override
    public int getBagVariantsCount() {
        return CommerceRepository.getInstance().getBagRepository().getListBagCount();
    }

}
