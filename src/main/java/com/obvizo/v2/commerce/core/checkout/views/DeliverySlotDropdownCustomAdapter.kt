/*
 * Extends the form dropdown adapter so that chosen positions show at 40% opacity and report as
 * disabled. The disabled indexes are copied in with a chainable setter, and both isEnabled and the
 * drop-down rendering read them.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter

import java.util.ArrayList

class DeliverySlotDropdownCustomAdapter(c: Context?, itemLayoutResourceId: Int, objects: List<String>?, textColor: Int, textSize: Int, typeface: Typeface?, showArrow: Boolean, isRTL: Boolean) : FormsDrowpdownCustomAdapter(c, itemLayoutResourceId, objects, textColor, textSize, typeface, showArrow, isRTL) {
    private var mDisabledIndexList = ArrayList<Int>()

    /**
     * Replaces the stored indexes with a copy of the given list and returns the adapter, so it can
     * be chained onto the constructor call.
     */
    fun setDisabledIndexList(disabledIndexes: List<Int>): DeliverySlotDropdownCustomAdapter {
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
        return this
    }

    /**
     * A position is disabled if it appears in the list; duplicate indexes change nothing.
     */
    override fun isEnabled(position: Int): Boolean {
        return !mDisabledIndexList.contains(position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = super.getDropDownView(position, convertView, parent)
        // Disabled rows are dimmed, e.g. a slot at index 2 in the list draws at alpha 0.4, and
        // enabled rows reset to 1 because views are reused.
        view.alpha = if (isEnabled(position)) 1f else 0.4f
        return view
    }
}
