/*
 * A recycler cell indicator shows the mandatory pickup form for a fast-checkout order held in
 * LiveData. On each refresh it passes the current order to the form view. The form container is
 * shown only when pickup is the selected shipping type, and the company and VAT fields are hidden
 * when the shared base infos mark them hidden. On the first refresh it also registers an observer
 * on the view model's ready-to-pay state. When that state reports the form invalid, the observer
 * scrolls the list to the first invalid field and highlights it, using the holder and position
 * stored by the latest refresh.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import bpm.sushibox.GBCommerceModule.R
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutPickupMandatoryFormIndicator(dataObject: LiveData<GBOrder>) :
        GBRecyclerViewIndicator<CommerceFastCheckoutPickupMandatoryFormView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup?) = CommerceFastCheckoutPickupMandatoryFormView(context)

    /**
     * Stays null until the first refreshCell call; once set, later refreshes skip creating and
     * registering another observer.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /**
     * Set on every refresh so the observer reads the current holder and position instead of the
     * ones it saw when it was created.
     */
    private var boundViewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>? = null
    private var boundPosition: Int = 0

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, uiParams: CommonListCellBaseUIParameters?) {

        viewHolder?.view?.initUI(uiParams?.mSectionId)

        // The !! throws if the holder, view or context is null. A 16 px dimension gives padding
        // (16, -16, 16, 0), so the form moves up by the same amount it is inset at the sides.
        val maxSideMargins = viewHolder?.view?.context?.resources?.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)!!
        viewHolder.view?.setPadding(maxSideMargins, -maxSideMargins, maxSideMargins, 0)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {

        viewHolder?.view?.updateOrder(this.objectData?.value)

        val shippingTypeSelected = viewHolder?.view?.mViewModel?.mShippingTypeSelected?.value

        // Any other shipping type, including a null selection, hides the whole mandatory
        // container.
        if (shippingTypeSelected == GBShippingMethod.ShippingType.PICKUP) {
            displayFields(viewHolder)
        } else {
            viewHolder?.view?.findViewById<LinearLayout>(id.view_mandatory_container)?.visibility = View.GONE
        }

        // The observer is created and registered only once per indicator instance; later refreshes
        // reuse it and only update the view holder and position that the observer reads.
        boundViewHolder = viewHolder
        boundPosition = position
        if (obsReadyToPayState == null) {

            // This view model is used only for the registration below; the observer reads its own
            // view model from boundViewHolder each time it fires.
            val mViewModel = viewHolder?.view?.mViewModel

            obsReadyToPayState = object : Observer<ReadyToPayState> {

                override fun onChanged(readyToPayState: ReadyToPayState?) {
                    val viewHolder = boundViewHolder
                    val position = boundPosition
                    val mViewModel = viewHolder?.view?.mViewModel

                    // A null state returns early, and every state other than
                    // MANDATORY_FORM_NOT_VALID is ignored.
                    when (readyToPayState ?: return) {

                        ReadyToPayState.MANDATORY_FORM_NOT_VALID -> {

                            val mandatoryView = viewHolder?.view

                            if (mViewModel?.viewListContainer != null) {

                                // Use the invalid field's offset within the cell, so the negative
                                // offset passed below scrolls that field to the top of the list.
                                var errorPosition = mandatoryView?.top!!

                                val viewWithError = mandatoryView.getFieldViewWithError()

                                // When no field reports an error, the list is neither scrolled nor
                                // highlighted.
                                if (viewWithError != null) {

                                    // Scroll the list so the first invalid field is visible, then highlight it
                                    errorPosition = UiUtils.calculateTopOffsetChildToParent(viewWithError, mandatoryView)
                                    ((mViewModel.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -errorPosition)

                                    mandatoryView.displayFieldError()
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }

            // The cast throws unless the view's context is a LifecycleOwner; the observer is then
            // bound to that owner's lifecycle.
            mViewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        // A new parameter object is built for each section id.
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    fun displayFields(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPickupMandatoryFormView>?) {

        viewHolder?.view?.findViewById<LinearLayout>(id.view_mandatory_container)?.visibility = View.VISIBLE

        // Only HIDDEN hides the field. Any other visibility, or base infos that have not loaded
        // yet, leaves it visible.
        if (CommerceFormValidator.mCommerceBaseInfosLiveData.value?.company_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            viewHolder?.view?.findViewById<GBProfileBasicField>(id.view_tv_company_mandatory_field)?.visibility = View.GONE
        } else {
            viewHolder?.view?.findViewById<GBProfileBasicField>(id.view_tv_company_mandatory_field)?.visibility = View.VISIBLE
        }

        // The VAT field follows the same rule as the company field, reading the base infos at call
        // time.
        if (CommerceFormValidator.mCommerceBaseInfosLiveData.value?.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            viewHolder?.view?.findViewById<GBProfileBasicField>(id.view_tv_vat_number_mandatory_field)?.visibility = View.GONE
        } else {
            viewHolder?.view?.findViewById<GBProfileBasicField>(id.view_tv_vat_number_mandatory_field)?.visibility = View.VISIBLE
        }
    }
}
