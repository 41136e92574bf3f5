/*
 * Supplies the recycler cell for the checkout signup form. The cell's view is initialised with the
 * section's parameters. On the first refresh, one observer is registered on the view model's
 * ready-to-pay state. When that state is SIGNUP_FORM_NOT_VALID, the form shows its validation
 * errors and the list scrolls back to this cell. The observer is kept in a field so that later
 * refreshes reuse it instead of registering again.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutSignupFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceCheckoutSignupFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutSignupFormView
        = CommerceCheckoutSignupFormView(context)

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupFormView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        // Because of this null check, the observer is built once per indicator. It keeps the view
        // holder and position captured at that first refresh.
        if (this.obsReadyToPayState == null) {
            val mViewModel = viewHolder?.view?.mViewModel
            this.obsReadyToPayState = Observer { value ->
                when (value) {
                    ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                        viewHolder?.view?.validateInputData(null)
                        mViewModel?.viewListContainer?.scrollToPosition(position)
                    }
                    else -> {
                        // do nothing in other cases
                    }
                }
            }
            // The view's context is cast to LifecycleOwner, so the cell must be created from a
            // context that is one. The observer then follows that lifecycle.
            mViewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * These parameters depend only on the section id.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * Null until the first refreshCell, and set once after that.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
}
