/*
 * Binds one checkout list cell that shows the order's user details, with a switch that reveals a
 * separate billing address and decides whether the shipping or the billing mandatory form is
 * shown. Each bind runs refreshCell, which sets field visibility from the order LiveData, syncs
 * the switch and billing view with isDifferentBillingAddress, and installs a new switch listener.
 * The first bind also registers one observer on the view model's ready-to-pay state. When that
 * state reports an invalid mandatory form, the observer uses the holder and position saved by the
 * latest bind to scroll the failing field to the top of the list and show its error.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * The order LiveData is read through objectData?.value on every refresh, and a null value leaves
 * the company and VAT fields hidden.
 */
class CommerceCheckoutUserDetailsIndicator(dataObject: LiveData<GBOrder>?, private val onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener) :
    GBRecyclerViewIndicator<CommerceCheckoutUserDetailsView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {
    /**
     * Kept on the indicator rather than the view, so the choice survives rebinding; the switch
     * writes it, and refreshCell, displayMandatoryFields and the observer read it to pick a form.
     */
    var isDifferentBillingAddress: Boolean = false
    /**
     * Stays null until the first refreshCell, so a non-null value means the observer is already
     * registered.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /**
     * Overwritten on every refresh, so the observer works on the holder and position of the latest
     * bind, not those from when it was registered.
     */
    private var boundViewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>? = null
    private var boundPosition: Int = 0

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutUserDetailsView {
        return CommerceCheckoutUserDetailsView(context)
    }

    /**
     * The modify listener is handed to the view before initUI runs with the section id.
     */
    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.onModifyClickListener = onModifyClickListener
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        //mandatory field
        displayMandatoryFields(viewHolder)
        //refresh content
        viewHolder?.view?.updateContent(objectData?.value)

        //toggle displaying different billingAddress
        viewHolder?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_different_invoice)?.setSwitchChecked(isDifferentBillingAddress)
        // The billing address view is set from the flag on every refresh, so a recycled view
        // always matches the stored choice.
        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.visibility =
            if (isDifferentBillingAddress)
                View.VISIBLE
            else View.GONE
        // A new listener replaces the old one on every refresh and captures this bind's
        // viewHolder, adapter and position.
        viewHolder?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_toggle_different_invoice)
            ?.setSwitchListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // The flag is updated first because displayMandatoryFields below reads it to
                    // choose which form to show.
                    isDifferentBillingAddress = isChecked
                    if (isChecked) {
                        // Alpha is reset to 1 because the hide branch leaves it at 0.
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.visibility = View.VISIBLE
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.alpha = 1f
                        // This asks the framework to animate the next layout change of the info
                        // container.
                        TransitionManager.beginDelayedTransition(viewHolder?.view?.findViewById<LinearLayout>(
                            R.id.view_infos_container
                        ))
                        // Only the show branch calls notifyItemChanged, which rebinds this cell so
                        // that refreshCell runs again with the new flag.
                        adapter?.notifyItemChanged(position)
                    } else {
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.alpha = 0f
                        viewHolder?.view?.findViewById<CommerceCheckoutUserAddressView>(R.id.view_billing_address)?.visibility = View.GONE
                        TransitionManager.beginDelayedTransition(viewHolder?.view?.findViewById<LinearLayout>(
                            R.id.view_infos_container
                        ))
                    }
                    // Re-running this swaps the shipping and billing forms to match the new flag.
                    displayMandatoryFields(viewHolder)
                    // The view model gets the new toggle state so it can use it outside this cell.
                    viewHolder?.view?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isChecked)
                }

            })


        // The observer is created and registered once per indicator instance; later refreshes skip
        // this block and only update the view holder and position that the observer reads.
        boundViewHolder = viewHolder
        boundPosition = position
        // The observer is registered with the view's context as the LifecycleOwner, so it is
        // removed when that owner is destroyed.
        if(obsReadyToPayState == null) {
            val viewModel = viewHolder?.view?.mViewModel
            //display error
            obsReadyToPayState = Observer { state ->
                val viewHolder = boundViewHolder
                val position = boundPosition
                val viewModel = viewHolder?.view?.mViewModel
                // Only MANDATORY_FORM_NOT_VALID is handled; every other state does nothing.
                when (state) {
                    // The default target is the shipping form when the flag is false and the
                    // billing form when it is true.
                    ReadyToPayState.MANDATORY_FORM_NOT_VALID -> {
                        //scroll to invalid form
                        var formView = if (!isDifferentBillingAddress) {
                            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                        } else {
                            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)
                        }
                        // If the shipping form's error field is its phone field, the shipping form
                        // becomes the target even in billing mode.
                        if (viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)?.getFieldViewWithError() == viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(
                                R.id.view_shipping_mandatory_form
                            )?.findViewById<GBProfileBasicField>(R.id.view_tv_phone_number_mandatory_field)){
                            formView = viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                        }

                        // Without a list container nothing can scroll, so the observer returns
                        // without showing the error.
                        if (viewModel?.viewListContainer == null) {
                            return@Observer
                        }
                        //deduce the view offset
                        val fieldHeight = formView!!.getFieldViewWithError()?.let { UiUtils.calculateTopOffsetChildToParent(it, formView) }
                            ?.let { formView.top + it } ?: return@Observer
                        // The scroll offset is the error field's top within the form plus the
                        // form's top, for example 120 + 300 = 420. If no field has an error, the
                        // observer returns before scrolling.
                        val viewAbsoluteTop = fieldHeight
                        //scroll view and display the field error
                        val layoutManager = (viewModel.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager
                        // A negative offset of -420 puts the cell's top 420px above the list's
                        // top, which brings the failing field to the top edge of the list.
                        layoutManager.scrollToPositionWithOffset(position, -viewAbsoluteTop)
                        // The error is shown only after the scroll has been requested.
                        formView.displayFieldError()
                    }
                }
            }

            //add observer
            viewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * Exactly one mode applies at a time: billing mode shows the billing form and hides the
     * shipping company and VAT fields, and shipping mode does the reverse.
     */
    fun displayMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(viewHolder)
            hideShippingMandatoryFields(viewHolder)
        } else {
            displayShippingMandatoryFields(viewHolder)
            hideBillingMandatoryFields(viewHolder)
        }
    }

    /**
     * The company and VAT fields are each shown only when the validator returns true for the
     * order's billing address value; a null order or null address hides them.
     */
    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.visibility = View.VISIBLE
        val user = objectData?.value

        if (user?.billingAddress?.let { CommerceFormValidator.shouldDisplayCompanyField(it.company) } == true) {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.GONE
        }

        if (user?.billingAddress?.let { CommerceFormValidator.shouldDisplayVATnumberField(it.vatNumber) } == true) {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
        }
    }

    /**
     * The whole billing form container is hidden, not just single fields.
     */
    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_billing_mandatory_form)?.visibility = View.GONE
    }

    /**
     * The company and VAT fields are decided from the order's billingAddress, the same as in the
     * billing form. The shipping form container's own visibility is not changed here.
     */
    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        val user = objectData?.value
        if (user?.billingAddress?.let { CommerceFormValidator.shouldDisplayCompanyField(it.company) } == true) {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.GONE
        }

        if (user?.billingAddress?.let { CommerceFormValidator.shouldDisplayVATnumberField(it.vatNumber) } == true) {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
        }

        val dataOrder = viewHolder?.view?.mViewModel?.mOrderFieldsState?.value
        // The phone field is shown only when the view model has an order-fields state and it marks
        // the phone number as visible.
        if (dataOrder!=null && dataOrder.isPhoneNumberVisible) {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_phone_number_mandatory_field)?.visibility = View.VISIBLE
        } else {
            viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
                ?.findViewById<GBProfileBasicField>(R.id.view_tv_phone_number_mandatory_field)?.visibility = View.GONE
        }
    }

    /**
     * Only the company and VAT fields are hidden; the shipping form container and its phone field
     * keep their current visibility.
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
            ?.findViewById<GBProfileBasicField>(R.id.view_tv_company_mandatory_field)?.visibility = View.GONE
        viewHolder?.view?.findViewById<CommerceCheckoutMandatoryFormView>(R.id.view_shipping_mandatory_form)
            ?.findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
    }

    /**
     * UI parameters are built fresh from the section id, and initCell passes that id on to the
     * view's initUI.
     */
    override fun getUIParameters(sectionID: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionID)
    }
}
