/*
 * Holds state shared by the bag reminder views of one section. It keeps the bag repository taken
 * from the commerce repository singleton and the measured height of an item cell.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData

class BagReminderViewModel(application: Application) : AndroidViewModel(application) {
    val mCommerceBagRepositoryData: CommerceBagRepositoryData = CommerceRepository.getInstance().bagRepository

    var itemCellHeight: MutableLiveData<Int>? = MutableLiveData()
        private set
    /**
     * The height starts at 0, so it reads 0 until BagReminderItemView stores a measured height.
     */
    init {
        itemCellHeight?.value = 0
    }
}
