/*
 * Binds one recycler cell holding the fast-checkout user form container to the checkout view
 * model. initCell shows or hides the form container depending on whether the selected shipping
 * type is pickup. After the first pre-draw, it registers an observer that keeps the shipping
 * toggle in sync and animates the billing container in or out. refreshCell applies the same
 * visibility rule again and, once per indicator, registers a ready-to-pay observer that scrolls
 * the list to the first invalid field of the shipping or billing form and shows its error. The
 * view model is reached by casting the cell view to CommerceCheckoutCoreView, and the observer
 * field is the state that stops the ready-to-pay registration from repeating.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDifferentBillingFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

/**
 * The LiveData order is only passed to the base indicator; none of the methods below read it.
 */
class CommerceFastCheckoutUserFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutUserFormContainer, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Set only once, in refreshCell, and never cleared, so later refreshes keep the observer built
     * from the first holder, view model and position.
     */
    private var obsReadyToPayState : Observer<ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutUserFormContainer {
        return CommerceFastCheckoutUserFormContainer(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, uiParams: CommonListCellBaseUIParameters?) {

        viewHolder?.view?.initUI(uiParams?.mSectionId)
        // This is null when the view is not a CommerceCheckoutCoreView or no shipping type is
        // selected; null is treated as non-pickup below, so the form stays visible.
        val shippingType = ((viewHolder?.view as? CommerceCheckoutCoreView<*>)?.mViewModel as FastCheckoutViewModel?)?.mShippingTypeSelected?.value

        // Every type except PICKUP, null included, shows the user form; pickup hides the whole
        // container.
        if(shippingType != GBShippingMethod.ShippingType.PICKUP) {
            val  viewContainer = viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container)
            viewContainer?.visibility = View.VISIBLE

            viewHolder?.view?.let { view ->
                // Wait for the first draw before binding the billing/shipping toggle observer
                view.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself first, so the observer is attached on the
                        // first pre-draw only, not on every frame; returning true lets that draw
                        // go ahead.
                        viewHolder!!.view.viewTreeObserver.removeOnPreDrawListener(this)
                        viewHolder?.view?.setObserverOnIsDifferentShipping(Observer { isDifferentShipping ->
                            if (isDifferentShipping != null) {
                                // Keeps the toggle switch in step with the observed value, even
                                // when the value came from elsewhere.
                                viewHolder?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_userform_shipping_toggle)?.findViewById<Switch>(R.id.view_toggle_switch)?.isChecked =
                                    isDifferentShipping
                                // Checking the current visibility makes a repeated value a no-op,
                                // so the transition runs only when the billing container actually
                                // changes state.
                                if (isDifferentShipping && viewHolder?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility != View.VISIBLE) {
                                    viewHolder?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility = View.VISIBLE
                                    // A missing view_container ends the observer with the
                                    // exception given here instead of starting a transition.
                                    val root = viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container) ?: throw(TypeCastException("null cannot be cast to non-null type android.view.ViewGroup"))
                                    TransitionManager.beginDelayedTransition(root)
                                } else if (!isDifferentShipping && viewHolder?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility != View.GONE) {
                                    viewHolder?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility = View.GONE
                                    val root = viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container) ?: throw(TypeCastException("null cannot be cast to non-null type android.view.ViewGroup"))
                                    TransitionManager.beginDelayedTransition(root)
                                }
                            }
                        })
                        return true
                    }
                })
            }
        } else {
            val  viewContainer = viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container)
            viewContainer?.visibility = View.GONE
        }
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserFormContainer>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, count: Int) {

        val mViewModel = (viewHolder?.view as? CommerceCheckoutCoreView<*>)?.mViewModel as FastCheckoutViewModel?
        val mShippingTypeSelected = mViewModel?.mShippingTypeSelected
        // Each link must be non-null, otherwise shippingType falls back to null and the container
        // is shown.
        val shippingType = if(viewHolder != null && viewHolder.view != null && mViewModel != null && mShippingTypeSelected != null) mShippingTypeSelected.value else null

        if(shippingType != GBShippingMethod.ShippingType.PICKUP) {
            val  viewContainer = viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container)
            viewContainer?.visibility = View.VISIBLE
        } else {
            val  viewContainer = viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container)
            viewContainer?.visibility = View.GONE
        }

        // Guarding on the field keeps refreshCell from adding one more LiveData observer on each
        // refresh.
        if(obsReadyToPayState ==  null) {
            // The view model is captured once here and reused by every later emission of the
            // observer.
            val mUserFormViewModel = (viewHolder?.view as? CommerceCheckoutCoreView<*>)?.mViewModel as FastCheckoutViewModel?
            obsReadyToPayState = Observer { readyToPayState ->
                readyToPayState?.let {
                    when(readyToPayState) {

                        ReadyToPayState.INVALID_SHIPPING_ADDRESS,
                        ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                            // Shipping-address and sign-up errors both scroll to the shipping
                            // form, since its fields hold both kinds of input.
                            val shipForm =  viewHolder?.view?.findViewById<CommerceFastCheckoutUserFormView>(R.id.view_userform_shipping)
                            if (mUserFormViewModel?.viewListContainer != null) {
                                // A missing shipping form throws instead of scrolling to an
                                // unknown place.
                                val formTop = shipForm?.top ?: throw NullPointerException()
                                // If no field reports an error, the observer returns without
                                // scrolling or showing errors. For example, a form top of 300 and
                                // a field 120 below the form top give 420.
                                val formTopWithErrorTop = formTop + UiUtils.calculateTopOffsetChildToParent(shipForm.getFieldViewWithError() ?: return@Observer, shipForm)
                                // The cast throws if the list does not use a LinearLayoutManager.
                                val layoutManager = mUserFormViewModel?.viewListContainer?.layoutManager as LinearLayoutManager
                                // A negative offset moves the cell up by that amount; with 420 the
                                // error field lands at the top of the list.
                                layoutManager.scrollToPositionWithOffset(position, -formTopWithErrorTop)
                                shipForm.displayFieldError()

                            }
                        }
                        ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                            val mBillingFormContainer =  viewHolder?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)
                            if (mUserFormViewModel?.viewListContainer != null) {
                                val containerTop = mBillingFormContainer?.top ?: throw NullPointerException()
                                val shipForm = mBillingFormContainer?.findViewById<CommerceFastCheckoutUserDifferentBillingFormView>(R.id.view_userform_billing)
                                val fieldWithError = shipForm?.getFieldViewWithError()
                                // With no field in error the offset is 0, so the scroll stops at
                                // the billing container's own top.
                                val fieldWithErrorTop = if(fieldWithError != null) UiUtils.calculateTopOffsetChildToParent(fieldWithError, mBillingFormContainer?.findViewById<CommerceFastCheckoutUserFormView>(R.id.view_userform_shipping)) else 0
                                // For example, a container top of 800 and a field offset of 60
                                // give 860, which is then passed as -860.
                                val formTopWithErrorTop = containerTop + fieldWithErrorTop
                                val layoutManager = mUserFormViewModel?.viewListContainer?.layoutManager as LinearLayoutManager
                                layoutManager.scrollToPositionWithOffset(position, -formTopWithErrorTop)
                                // Shows the billing form's error display whenever the list
                                // container exists, even if no field was found.
                                mBillingFormContainer?.findViewById<CommerceFastCheckoutUserDifferentBillingFormView>(R.id.view_userform_billing)?.displayFieldError()
                            }
                        }
                        else -> {}
                    }
                }
            }
            // The cast throws unless the cell's context is a LifecycleOwner; the observer stays
            // attached for as long as that owner is active.
            mUserFormViewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        // Builds fresh parameters from the section id; initCell later passes its mSectionId to
        // initUI.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }
}
