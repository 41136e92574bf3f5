/*
 * Builds a delivery-slot dropdown on top of the profile dropdown, rebuilding the spinner adapter
 * each time the elements are refreshed. Disabled indexes are stored first and then handed to a new
 * DeliverySlotDropdownCustomAdapter, so setDisabledIndexList must be called before
 * refreshSpinnerElements to affect the shown list.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet

import bpm.sushibox.R

import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.core.common.views.GBSpinner

import java.util.ArrayList

class GBDeliverySlotDropdown @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GBProfileDropdown(context, attrs, defStyleAttr), GBSpinner.OnSpinnerEventsListener {

    private var mDisabledIndexList = ArrayList<Int>()

    /**
     * Stores a copy of the indexes; the adapter only takes them at the next refreshSpinnerElements
     * call.
     */
    fun setDisabledIndexList(disabledIndexes: List<Int>) : GBDeliverySlotDropdown{
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
        return this
    }

    /**
     * mChoices and the adapter each get their own copy of the elements, so later changes to the
     * caller's list do not reach them.
     */
    override fun refreshSpinnerElements(elementsList: List<String>, defaultChoice: Int) {
        val elementsForSpinner = ArrayList(elementsList)
        mChoices = ArrayList(elementsList)
        val color = mUIParams.mFieldTextFont.color
        val textSize = mUIParams.mFieldTextFont.size
        val typeface = mUIParams.mFieldTextFont.typeFace

        // Text color, size and typeface come from the field font, with the arrow shown and
        // right-to-left off.
        mAdapter = DeliverySlotDropdownCustomAdapter(context, R.layout.gb_spinner_dropdown_item, elementsForSpinner, color, textSize, typeface, true, false).setDisabledIndexList(mDisabledIndexList)
        mSpinner.adapter = mAdapter

        // The default is applied only within the bounds of the list: with 3 slots, 3 and -1 are
        // ignored, leaving the spinner's own selection. The disabled list is not checked here.
        if (defaultChoice > -1 && defaultChoice < mSpinner.count) mSpinner.setSelection(defaultChoice)
    }
}
