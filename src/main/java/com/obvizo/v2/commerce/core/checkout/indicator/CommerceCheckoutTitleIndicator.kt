/*
 * Supplies a title row to an indicator-driven recycler list. The framework asks it for a new
 * CommerceCheckoutTitleView and the section's parameters. initCell then styles the view from the
 * section id and the UIParams fields read through objectData, and refreshCell sets the title text.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutTitleView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutTitleIndicator(dataObject: UIParams) : GBRecyclerViewIndicator<CommerceCheckoutTitleView, CommerceCheckoutTitleIndicator.UIParams, CommonListCellBaseUIParameters>(dataObject) {
    override fun getViewCell(context: Context, viewGroup: ViewGroup): CommerceCheckoutTitleView = CommerceCheckoutTitleView(context)

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?, uiParams: CommonListCellBaseUIParameters?) {
        // Throws if uiParams or its mSectionId is null, because the section id is required here.
        // Background colour, font and bottom padding come from objectData.
        viewHolder?.view?.initUI(uiParams?.mSectionId!!, objectData.backgroundColor, objectData.titleFont, objectData.paddingBottom)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutTitleView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, length: Int) {
        // The title TextView is found by id on each refresh instead of being kept as a field.
        viewHolder?.view?.findViewById<GBTextView>(R.id.view_tv_title)?.text = objectData.title
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        val params = CommonListCellBaseUIParameters().generateParameters(sectionId)
        return params
    }

    override fun isViewAllowedReuse(): Boolean = false

    /**
     * paddingBottom is -1 when no value is given, and initUI receives that value as it is.
     */
    data class UIParams(val backgroundColor: Int, val titleFont: GBSettingsFont, val title: String, val paddingBottom: Int = -1)
}
