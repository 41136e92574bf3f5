package com.obvizo.v2.commerce.core.checkout.indicator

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
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * This indicator is displaying the form to gather buyer informations
 * This indicator takes care of sliding (accordeon effect) on User Form Billing if required by user
 */
class CommerceCheckoutUserFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceCheckoutUserFormContainer, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Null until the first refreshCell, and set once only.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutUserFormContainer {
        return CommerceCheckoutUserFormContainer(context)
    }

    /**
     * initUI runs before the observer is wired, and the observer is attached only at the first
     * pre-draw so the cell's views exist when it first fires.
     */
    override fun initCell(cell: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, uiParameters: CommonListCellBaseUIParameters?) {

        // Initialization of UI
        cell?.view?.initUI(uiParameters?.mSectionId)

        // Setting observer on the CommerceCheckoutUserFormContainer
        // The observer is launch animation accordion if needed to be launched
        val observer = object : Observer<Boolean> {
            override fun onChanged(isBilling: Boolean?) {
                // A null value leaves the switch and the billing container untouched.
                if (isBilling != null) {
                    // Syncing state widget with switch state of Shipping different shipping toggle line
                    cell?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_userform_shipping_toggle)?.findViewById<Switch>(R.id.view_toggle_switch)?.isChecked = isBilling

                    if (isBilling) {
                        // Showing user form billing if not already visible
                        if (cell?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility != View.VISIBLE) {
                            cell?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility = View.VISIBLE
                            // Get focus on shipping form
                            cell?.view?.findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_shipping)?.findViewById<GBProfileBasicField>(R.id.view_tv_firstname_field)?.editTextContainer?.askFocus()
                            // Giving animation to recyclerview linear layout
                            TransitionManager.beginDelayedTransition(cell?.view?.findViewById<LinearLayout>(R.id.view_container) as ViewGroup)
                        }
                    } else {
                        // Same guard for hiding, so repeated false values start no extra
                        // transition.
                        if (cell?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility != View.GONE) {
                            // Hiding billing form
                            cell?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)?.visibility = View.GONE
                            // Giving animation to recyclerview linear layout
                            TransitionManager.beginDelayedTransition(cell?.view?.findViewById<LinearLayout>(R.id.view_container) as ViewGroup)
                        }
                    }
                }
            }
        }

        // Setting the observer once the cell is about to be drawn
        cell?.view?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed first so the observer is attached exactly once, on the first pre-draw
                // after init.
                cell.view.viewTreeObserver.removeOnPreDrawListener(this)
                // Observer observing the choice of user to choose shipping different form
                cell?.view?.setObserverOnIsDifferentShipping(observer)
                // Returning true lets this frame draw normally.
                return true
            }
        })
    }

    override fun refreshCell(cell: GBRecyclerViewHolder<CommerceCheckoutUserFormContainer>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, lastItem: Int) {

        // Dealing with scrolling of RecyclerView
        // We observe readyToPayState (billing / shipping discriminated)
        // If an error is thrown by one, we handle Scrolling

        // We don't want to set observer several time into the indicator
        // So if it is not already set, we do it, and we keep the reference
        if (obsReadyToPayState == null) {
            // Both the view model and the position are captured by the observer below, so later
            // refreshes with another position do not update them.
            val viewModel = cell?.view?.mViewModel
            val observer = object : Observer<ReadyToPayState> {
                override fun onChanged(state: ReadyToPayState?) {
                    if (state != null) {
                        when (state) {
                            ReadyToPayState.SIGNUP_FORM_NOT_VALID,
                            ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                                // SCROLL BY POSITION + Pixel error calculated
                                val billingView = cell?.view?.findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_billing)
                                if (viewModel?.viewListContainer != null) {
                                    // The offset starts at the billing form's top inside the cell
                                    // and a missing form throws; a form at 40 px with an error
                                    // field 120 px below it gives 160, passed negated so the error
                                    // lands near the list top.
                                    var offsetPixel: Int = billingView?.top ?: throw java.lang.NullPointerException()
                                    val viewError = billingView?.getFieldViewWithError()
                                    // Without an erroring field this branch neither scrolls nor
                                    // shows errors.
                                    if (viewError != null) {
                                        offsetPixel += UiUtils.calculateTopOffsetChildToParent(viewError, billingView)
                                        ((viewModel.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -offsetPixel)
                                        billingView?.displayFieldError()
                                    }
                                }
                            }
                            ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
                                // SCROLL By position + Pixel error calculated
                                val billingView = cell?.view?.findViewById<FrameLayout>(R.id.view_userform_billing_container)
                                if (viewModel?.viewListContainer != null) {
                                // INVALID_SHIPPING_ADDRESS measures from the top of the billing
                                // container, not of the shipping form, so the offset is taken
                                // relative to that container; a missing container throws instead
                                // of scrolling to a wrong spot.
                                var offsetPixel: Int = billingView?.top ?: throw java.lang.NullPointerException()
                                    val viewError = billingView?.findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_shipping)?.getFieldViewWithError()
                                    if (viewError != null) {
                                        offsetPixel += UiUtils.calculateTopOffsetChildToParent(viewError, billingView?.findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_shipping))
                                    }
                                    ((viewModel.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -offsetPixel)
                                    billingView?.findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_shipping)?.displayFieldError()
                                }
                            }
                        }
                    }
                }
            }
            // Kept on the indicator so later refreshCell calls skip re-registering; the position
            // captured in the observer is the one from the first refresh.
            obsReadyToPayState = observer
            // The cell's context is cast to LifecycleOwner, so the hosting context has to be one
            // or this throws; the observer lives as long as that owner, not the cell.
            viewModel?.mReadyToPayStateLive?.observe(cell?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * Returning false keeps each cell from being reused, since per-cell observers and listeners
     * are attached in initCell.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
