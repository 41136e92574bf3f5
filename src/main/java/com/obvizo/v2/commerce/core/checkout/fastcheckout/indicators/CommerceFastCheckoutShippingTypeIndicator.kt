/*
 * Drives the shipping-type cell of the fast checkout list and turns each type change into a
 * shipping-method choice on the shared view model. On its first refresh it registers one observer
 * on the selected type, and each later refresh only updates the view's content. On a type change
 * the observer picks the first method of that type from the order, or "" if the order has none.
 * For guest users, leaving PICKUP resets the selection, and entering PICKUP first saves the
 * current order information. The last type it handled is kept between emissions.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutShippingTypeView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.users.data.GBApiUserManager

internal class CommerceFastCheckoutShippingTypeIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutShippingTypeView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {
    /**
     * Registered only once per indicator, so it stays bound to the view model and view holder of
     * the first refresh.
     */
    private var mObsShippingTypeSelected: Observer<ShippingType>? = null
    /**
     * Written only after an emission with a non-null type and a non-null order; it is still null
     * for the first such emission.
     */
    var mPreviousShippingType: ShippingType? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingTypeView {
        return CommerceFastCheckoutShippingTypeView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?, uiParams: CommonListCellBaseUIParameters?) {

        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        viewHolder?.view?.updateContent(this.objectData.value)
        val viewModel = viewHolder?.view?.mViewModel

        if (mObsShippingTypeSelected == null) {
            mObsShippingTypeSelected = Observer<ShippingType> {
                // Emissions that arrive while the type or the order is null change nothing, not
                // even mPreviousShippingType.
                if (it != null) {
                    if (this.objectData.value != null) {
                        val shippingMethods = this.objectData.value!!.getShippingMethodsWithShippingType(it)
                        if (!GBApiUserManager.instance().isLoggedIn) {
                            // For example, a guest moving from PICKUP to any other type gets only
                            // a reset, and no method of the new type is picked automatically.
                            if (mPreviousShippingType != null && (mPreviousShippingType == ShippingType.PICKUP)) {
                                viewModel?.resetShippingMethodSelection()
                            } else {
                                // The save runs before the selection changes, so it records the
                                // order as it was before pickup was chosen.
                                if (it == ShippingType.PICKUP) {
                                    viewModel?.saveCurrentOrderInformation()
                                }

                                if (shippingMethods != null && shippingMethods.isNotEmpty()) {
                                    // The default is the first method in the order's list for this
                                    // type.
                                    viewModel?.changeShippingMethodSelection(shippingMethods[0].id)
                                } else {
                                    viewModel?.changeShippingMethodSelection("")
                                }
                            }
                        } else {
                            // Logged-in users always get the first method of the new type,
                            // whatever the previous type was.
                            if (shippingMethods != null && shippingMethods.isNotEmpty()) {
                                viewModel?.changeShippingMethodSelection(shippingMethods[0].id)
                            } else {
                                viewModel?.changeShippingMethodSelection("")
                            }
                        }

                        mPreviousShippingType = it
                    }
                }
            }

            // LiveData hands the current value to a new observer once the owner is active, so an
            // existing type is handled right away with no previous type set.
            viewModel?.mShippingTypeSelected?.observe(viewHolder?.view!!.context as LifecycleOwner, mObsShippingTypeSelected!!)
        }
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
