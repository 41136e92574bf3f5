/*
 * Binds the fast checkout user details and address cell of a recycler list to a LiveData<GBOrder>
 * whose current value supplies the addresses. On each refresh, the address block is hidden for
 * pickup. Otherwise the different billing address switch is synced with isDifferentBillingAddress,
 * and the shipping or the billing mandatory form is chosen. The flag lives on the indicator, so it
 * survives view holder recycling. One ReadyToPayState observer is registered on the first
 * non-pickup refresh. It reads the last bound view holder and position, and when the mandatory
 * form is invalid it scrolls the list to the first field in error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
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
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsAddressView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBAppUser

class CommerceFastCheckoutUserDetailsAddressIndicator(dataObject: LiveData<GBOrder>?,
                                                      private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener) :
        GBRecyclerViewIndicator<CommerceFastCheckoutUserDetailsAddressView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Stays null until the first non-pickup refresh; once set, it stops refreshCell from
     * registering a second observer on the view model's ready-to-pay state.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /**
     * Overwritten on each non-pickup refresh, so the observer, which outlives any single bind,
     * acts on the latest view holder instead of the one present when it was created.
     */
    private var boundViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>? = null
    private var boundPosition: Int = 0

    /**
     * Whether billing uses a separate address; changed only by the switch listener and pushed back
     * into the switch on every refresh, because a recycled view holder may show another value.
     */
    var isDifferentBillingAddress : Boolean = false

    override fun getViewCell(context: Context, container: ViewGroup?): CommerceFastCheckoutUserDetailsAddressView {
        return CommerceFastCheckoutUserDetailsAddressView(context)
    }

    /**
     * Hands the listener received at construction to the view, then initializes the view with the
     * section id from the UI parameters, which may be null.
     */
    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?, uiParameters: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.onModifyClickListener = onModifyClickListener
        viewHolder?.view?.initUI(uiParameters?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParameters: CommonListCellBaseUIParameters?,
                             position: Int,
                             columnPosition: Int) {

        // A null selected shipping type is not PICKUP, so in that case the address block is shown.
        if((viewHolder?.view?.mViewModel as FastCheckoutViewModel).mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP) {
            viewHolder?.view?.findViewById<LinearLayout>(R.id.view_infos_container)?.visibility = View.VISIBLE
            displayMandatoryFields(viewHolder)
            viewHolder?.view?.updateContent(objectData?.value)
            // The switch and the billing address view are set from the indicator's flag rather
            // than from the view's own state, since the view may have been bound before with
            // another value.
            viewHolder?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_different_invoice)?.setSwitchChecked(isDifferentBillingAddress)
            viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.visibility = if (isDifferentBillingAddress) View.VISIBLE else View.GONE
            // A new listener replaces the previous one on every refresh, capturing this bind's
            // view holder, adapter and position.
            viewHolder?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_different_invoice)?.setSwitchListener(object: CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    isDifferentBillingAddress = isChecked
                    // Checked shows the billing view at full opacity, starts a delayed transition
                    // on the container, then asks the adapter to rebind this position; unchecked
                    // fades and removes the view without notifying the adapter.
                    if (isChecked) {
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.visibility = View.VISIBLE
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.alpha = 1f
                        TransitionManager.beginDelayedTransition(viewHolder?.view?.findViewById<LinearLayout>(R.id.view_infos_container))
                        adapter?.notifyItemChanged(position)
                    } else {
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.alpha = 0f
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.visibility = View.GONE
                        TransitionManager.beginDelayedTransition(viewHolder?.view?.findViewById<LinearLayout>(R.id.view_infos_container))
                    }

                    // Runs for both switch states so exactly one mandatory form is active, then
                    // the new state is reported to the view model.
                    displayMandatoryFields(viewHolder)
                    viewHolder?.view?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isChecked)
                }
            })
            // The observer is created and registered only once per indicator, since refreshCell
            // runs on every rebind; later binds only update the view holder and position it reads.
            boundViewHolder = viewHolder
            boundPosition = position
            if (obsReadyToPayState == null) {
                val viewModel = viewHolder?.view?.mViewModel
                // Defined once and reused across binds; it reads boundViewHolder and boundPosition
                // when a state arrives, not the values captured here.
                obsReadyToPayState = object : Observer<ReadyToPayState> {
                    override fun onChanged(state: ReadyToPayState?) {
                        val viewHolder = boundViewHolder
                        val position = boundPosition
                        val viewModel = viewHolder?.view?.mViewModel
                        // Only MANDATORY_FORM_NOT_VALID triggers any action; every other state,
                        // including null, is ignored.
                        when (state) {
                            ReadyToPayState.MANDATORY_FORM_NOT_VALID -> {
                                // The form checked for errors follows the flag: the shipping form
                                // when billing matches shipping, the billing form otherwise.
                                var view : CommerceFastCheckoutMandatoryFormView? = if (!isDifferentBillingAddress) {
                                    viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(
                                            R.id.view_shipping_mandatory_form)
                                } else {
                                    viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(
                                            R.id.view_billing_mandatory_form)
                                }
                                // Scroll the list so that the first field in error is visible
                                viewModel?.viewListContainer?.let {
                                    // Example: the form top is 400 px inside the cell and the
                                    // error field is 120 px below the form top, so errorPosition
                                    // is 520. Scrolling with offset -520 puts the cell top 520 px
                                    // above the list top, which lines up the error field with the
                                    // top of the list.
                                    val topPositionFooter : Int = view?.top!!
                                    val errorView : View? = view?.getFieldViewWithError()

                                    // With no field in error, there is no scroll and no error
                                    // display; a missing list container also skips everything.
                                    if (errorView != null) {
                                        val errorPosition : Int = topPositionFooter + UiUtils.calculateTopOffsetChildToParent(errorView, view)
                                        ((viewModel?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -errorPosition)
                                        view?.displayFieldError()
                                    }
                                }
                            }
                        }
                    }
                }
                // The view's context is cast to LifecycleOwner, so LiveData ties the observation
                // to that lifecycle; this runs only once per indicator.
                viewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
            }
        } else {
            // Pickup hides the whole info container; the switch, the forms and the observer are
            // left untouched in this branch.
            viewHolder?.view?.findViewById<LinearLayout>(R.id.view_infos_container)?.visibility = View.GONE

        }


    }

    /**
     * Makes the form matching the flag visible and hides the other one, so the two are never shown
     * together.
     */
    fun displayMandatoryFields (viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(viewHolder)
            hideShippingMandatoryFields(viewHolder)
        } else {
            displayShippingMandatoryFields(viewHolder)
            hideBillingMandatoryFields(viewHolder)
        }
    }

    /**
     * The whole billing form is hidden when the order has no billing address or the current
     * customer has no address. Otherwise it is shown, and its company and VAT rows each follow the
     * validator's decision on the billing address values.
     */
    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (objectData?.value?.billingAddress == null || !GBAppUser.instance().customer.hasAddress()) {
            viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.visibility = View.GONE
        }
        else {
            viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.visibility = View.VISIBLE

            if (CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)) {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.VISIBLE
            } else {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.GONE
            }
            if (CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)) {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.VISIBLE
            } else {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
            }
        }
    }

    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.visibility = View.GONE
    }

    /**
     * Sets only the company and VAT rows of the shipping form, never the form's own visibility.
     * Both checks read the order's billing address. In the no-address case only the VAT row is
     * hidden, and the company row keeps its previous visibility.
     */
    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        if (objectData?.value?.billingAddress == null || !GBAppUser.instance().customer.hasAddress()) {
            viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
        } else {
            // let yields the validator result only when billingAddress is non-null, so comparing
            // with true treats a missing address as "hide".
            if (objectData?.value?.billingAddress?.let{CommerceFormValidator.shouldDisplayCompanyField(objectData?.value?.billingAddress?.company)} == true) {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.VISIBLE
            } else {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.GONE
            }

            if (objectData?.value?.billingAddress?.let{CommerceFormValidator.shouldDisplayVATnumberField(objectData?.value?.billingAddress?.vatNumber)} == true) {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.VISIBLE
            } else {
                viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
            }
        }
    }

    /**
     * Unlike hideBillingMandatoryFields, which hides the whole form, this hides only the two rows
     * inside the shipping form.
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutUserDetailsAddressView>?) {
        viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.GONE
        viewHolder?.view?.findViewById<CommerceFastCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
    }

    /**
     * Builds fresh parameters on each call, derived only from the given section id.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        val uiParams = CommonListCellBaseUIParameters()
        return uiParams.generateParameters(sectionId)
    }
}
