/*
 * Builds the single checkout list cell holding the user details form, fed by an order LiveData.
 * initCell sets up the view with the section id. Each refreshCell shows or hides the email field
 * from the shared commerce info. Its first call also subscribes to the view model's ready-to-pay
 * state. On an invalid user details or signup form, that observer scrolls the first field with an
 * error to the top of the list and shows the error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceFastCheckoutUserDetailsFormIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(
        dataObject
    ) {

    /**
     * Serves as a guard, so the ready-to-pay observer is created and registered only on the first
     * refresh of this indicator.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    override fun getViewCell(
        context: Context,
        parent: ViewGroup
    ): CommerceFastCheckoutUserDetailsFormView {
        return CommerceFastCheckoutUserDetailsFormView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        // The view gets the section id from the UI parameters, not the order data. A null holder
        // or view skips initUI.
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    /**
     * Reuse is turned off for this cell. The observer built in refreshCell keeps the holder and
     * position from its first refresh.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(
            sectionId
        )
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsFormView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        extra: Int
    ) {
        val commerceInfos = CommerceRepository.getInstance().commerceInfos
        // Only an explicit false hides the email field. A null commerce info value or a null flag
        // falls to the else branch and shows it.
        if (commerceInfos.value?.guest_order_enabled == false) {
            viewHolder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_email_field)?.visibility =
                View.GONE
        } else {
            viewHolder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_email_field)?.visibility =
                View.VISIBLE
        }

        // Registering only once stops later refreshes from adding duplicate observers that would
        // each scroll and show the error.
        if (obsReadyToPayState == null) {
            val mViewModel: FastCheckoutViewModel? =
                viewHolder?.view?.mViewModel

            obsReadyToPayState =
                Observer { state ->
                    when (state) {
                        // Both form failures are handled the same way, and every other state is
                        // ignored.
                        ReadyToPayState.INVALID_USER_DETAILS_FORM, ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                            val view = viewHolder?.view
                            mViewModel?.let {
                                // Without a list container there is nothing to scroll, so the
                                // error is neither scrolled to nor shown.
                                if (it.viewListContainer != null) {
                                    val topOfContainer = view?.top ?: throw NullPointerException()
                                    // Nothing happens unless the form reports a field with an
                                    // error. That field's offset inside the cell is negated, so an
                                    // offset of 120 scrolls this position to -120.
                                    view.getFieldViewWithError()?.let { error ->
                                        val top = (UiUtils.calculateTopOffsetChildToParent(
                                            error,
                                            view
                                        ))

                                        ((it.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager)
                                            .scrollToPositionWithOffset(position, -top)

                                        view.displayFieldError()
                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

            obsReadyToPayState?.let {
                // The view's context must be a LifecycleOwner or this cast throws. LiveData then
                // drops the observer when that owner is destroyed.
                mViewModel?.mReadyToPayStateLive?.observe(
                    viewHolder?.view?.context as LifecycleOwner,
                    it
                )
            }
        }
    }

}
