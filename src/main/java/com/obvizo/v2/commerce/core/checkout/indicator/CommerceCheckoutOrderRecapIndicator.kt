/*
 * Adapts an order held in LiveData into a recycler cell that shows the checkout recap. getViewCell
 * creates the view with no content. initCell then sets it up once with the section id. refreshCell
 * fills it with whatever order the LiveData holds at that moment. The parameters are rebuilt for
 * each section from CommonListCellBaseUIParameters.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * Indicator to display order recap in checkout
 *
 * @param dataObject the order
 */
class CommerceCheckoutOrderRecapIndicator(dataObject: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutOrderRecapView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutOrderRecapView {
        return CommerceCheckoutOrderRecapView(context)
    }

    /**
     * Both the holder and the parameters may be null, and each null case silently skips setup.
     */
    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderRecapView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int,
    ) {
        // The value is read when the cell refreshes rather than observed, so the cell shows the
        // order as of its last refresh, and the value may be null.
        viewHolder?.view?.updateContent(objectData.value)
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
