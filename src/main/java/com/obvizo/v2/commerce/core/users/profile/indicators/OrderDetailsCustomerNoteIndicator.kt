/*
 * Shows an order's customer note as one cell in a recycler list. The indicator creates the cell,
 * initializes it once with UI parameters, then on each refresh writes the localized title, the
 * order's note and shows the divider.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators

import android.content.Context
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class OrderDetailsCustomerNoteIndicator(dataObject: GBOrder) : GBRecyclerViewIndicator<OrderDetailCustomerNoteCell, GBOrder, OrderUIParameters>(dataObject) {

  override fun getViewCell(context: Context?, parent: ViewGroup?): OrderDetailCustomerNoteCell = OrderDetailCustomerNoteCell(context)

  override fun initCell(viewHolder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?, uiParameters: OrderUIParameters?) {
    // The !! throws if the framework passes null parameters, so init always gets a real value.
    viewHolder?.getView()?.init(uiParameters!!)
  }

  /**
   * All three values are written on every refresh, so a reused view never keeps a different
   * order's note.
   */
  override fun refreshCell(viewHolder: GBRecyclerViewHolder<OrderDetailCustomerNoteCell>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: OrderUIParameters?, position: Int, columnPosition: Int) {
    viewHolder?.getView()?.setCustomerNoteTitle(Languages.getCommerceOrderCustomerNoteTitle())
    viewHolder?.getView()?.setCustomerNoteText(objectData.customerNote)
    viewHolder?.getView()?.showDivider(true)
  }

  /**
   * The parameters are generated for the given section id through generateParameters_2.
   */
  override fun getUIParameters(sectionId: String?): OrderUIParameters = OrderUIParameters().apply { generateParameters_2(sectionId) }
}
