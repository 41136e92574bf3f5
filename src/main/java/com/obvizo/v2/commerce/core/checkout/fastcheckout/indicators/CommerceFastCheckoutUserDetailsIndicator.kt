/*
 * Builds the single checkout list cell showing the user's details, keyed by a section id passed to
 * the constructor. initCell hands that id to the view. Each refreshCell picks between the editable
 * phone field and the plain phone text, based on the view model's order field state. Its first
 * call also subscribes to the ready-to-pay state. When mandatory fields fail, that observer
 * scrolls the first field with an error to the top of the list and displays the error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView

class CommerceFastCheckoutUserDetailsIndicator(sectionId: String) :
    GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsView, String, CommonListCellBaseUIParameters>(
        sectionId
    ) {

    /**
     * Serves as a guard, so only the first refreshCell creates and registers the ready-to-pay
     * observer.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    override fun getViewCell(
        context: Context,
        parent: ViewGroup
    ): CommerceFastCheckoutUserDetailsView {
        return CommerceFastCheckoutUserDetailsView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?,
        uiParams: CommonListCellBaseUIParameters?
    ) {
        // objectData is the section id given to the constructor, so the view is set up from it and
        // not from the UI parameters.
        viewHolder?.view?.initUI(objectData)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        extra: Int
    ) {
        // Null when the holder, view, view model or the LiveData's current value is missing. Null
        // then takes the else branch below.
        val item: CommerceCheckoutViewModel.OrderFieldsState? =
            viewHolder?.view?.mViewModel?.mOrderFieldsState?.value

        // Hide or display phone number field
        if (item?.isPhoneNumberVisible == true) {
            // Exactly one of the two phone views is visible at a time. Only a true flag shows the
            // editable field, while false or null shows the read-only text.
            viewHolder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_phone_number_field)?.visibility =
                View.VISIBLE
            viewHolder?.view?.findViewById<GBTextView>(R.id.view_tv_user_phone_number)?.visibility =
                View.GONE
        } else {
            viewHolder?.view?.findViewById<GBProfileBasicField>(R.id.view_tv_phone_number_field)?.visibility =
                View.GONE
            viewHolder?.view?.findViewById<GBTextView>(R.id.view_tv_user_phone_number)?.visibility =
                View.VISIBLE
        }

        // Registering only once matters because each extra observe call would add another callback
        // that repeats the scroll and error display.
        if (obsReadyToPayState == null) {
            val mViewModel: FastCheckoutViewModel? =
                viewHolder?.view?.mViewModel

            obsReadyToPayState =
                Observer { state ->
                    when (state) {
                        // Only this state is handled here. The form cell reacts to user details
                        // and signup failures instead, and every other state is ignored.
                        ReadyToPayState.MANDATORY_FORM_NOT_VALID -> {
                            val view = viewHolder?.view
                            mViewModel?.let {
                                // With no list container there is nothing to scroll, so the error
                                // is neither scrolled to nor displayed.
                                if (it.viewListContainer != null) {
                                    // A missing view throws here, which ends the handler before
                                    // any scroll happens.
                                    val topOfContainer = view?.top ?: throw NullPointerException()
                                    // The offset is the error field's offset inside the cell. For
                                    // example, an offset of 40 gives 40, and the list scrolls with
                                    // -40 so that field sits at the top of the list.
                                    view.getFieldViewWithError()?.let { error ->
                                        val top = (UiUtils.calculateTopOffsetChildToParent(
                                            error,
                                            view
                                        ))
                                        ((it.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager)
                                            .scrollToPositionWithOffset(position, -top)

                                        // The error is displayed after the scroll, so it shows on
                                        // a field that is already at the top of the list.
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
                // The cast requires the view's context to be a LifecycleOwner, and LiveData
                // removes the observer when that owner is destroyed.
                mViewModel?.mReadyToPayStateLive?.observe(
                    viewHolder?.view?.context as LifecycleOwner,
                    it
                )
            }
        }
    }

    /**
     * A fresh parameters object is generated from the section id on every call.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(
            sectionId
        )
    }

    /**
     * Reuse is turned off for this cell. The observer from refreshCell keeps the holder and list
     * position captured on the first refresh.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
