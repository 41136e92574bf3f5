/*
 * Turns a raw bag list into the rows of a one-column vertical list. It keeps entries whose
 * quantity is above zero, sorts them by creation time and wraps each in one item indicator. Their
 * variants are collected, in the same order, into listVariants for callers that need the displayed
 * products.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.adapters

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class BagReminderAdapter(c: Context, sectionId: String?) : GBBaseRecyclerAdapter<Any>(c, sectionId) {
    /**
     * Replaced with a new list on every addListData call, so it always matches the current rows
     * one to one; it is null before the first call.
     */
    var listVariants: List<GBVariant>? = null
        private set

    override fun addListData(listData: List<*>?, cleanListBefore: Boolean) {
        val listIndicators: MutableList<GBRecyclerViewIndicator<*, *, *>> = ArrayList()
        listVariants = ArrayList()
        val listBagVariants: MutableList<GBBagVariant> = ArrayList()
        if (listData != null) {
            for (item in listData as List<GBBagVariant>) {
                if (item.quantity > 0) {
                    listBagVariants.add(item)
                }
            }
        }
        if (!listBagVariants.isEmpty()) {
            Collections.sort(listBagVariants, BAG_COMPARATOR)
            for (variant in listBagVariants) {
                listIndicators.add(BagReminderItemIndicator(variant))
                (listVariants as ArrayList<GBVariant>).add(variant.variant)
            }
        }
        // With null input or no positive quantities, an empty indicator list is still passed on,
        // which clears the rows when cleanListBefore is true.
        addGBListIndicators(listIndicators, cleanListBefore)
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    /**
     * Sorts ascending by createdAt, and entries without a date sort first: dated t2, undated,
     * dated t1 becomes undated, t1, t2.
     */
    private val BAG_COMPARATOR = Comparator<GBBagVariant> { o1, o2 ->
        when {
            o1.createdAt != null && o2.createdAt != null -> {
                o1.createdAt.compareTo(o2.createdAt)
            }
            o1.createdAt != null -> {
                1
            }
            o2.createdAt != null -> {
                -1
            }
            else -> {
                0
            }
        }
    }
}
