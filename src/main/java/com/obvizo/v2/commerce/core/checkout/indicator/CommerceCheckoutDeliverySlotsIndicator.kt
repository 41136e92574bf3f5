/*
 * Supplies a recycler list cell that shows delivery slots at checkout, bound to order data held in
 * LiveData. The view is created plainly and set up with the section id. The real work is in
 * refreshCell, which wires the view model's LiveData streams to the cell. A ready-to-pay observer,
 * built once per indicator, scrolls the list back to this cell and shows an orange warning banner
 * when no slot is chosen or none exist. A payment-error observer empties the slot container when
 * the order has no usable slots for its shipping method.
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
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutDeliverySlotsIndicator(dataObject: LiveData<GBOrder>?) : GBRecyclerViewIndicator<CommerceCheckoutDeliverySlotsView?, LiveData<GBOrder>?, CommonListCellBaseUIParameters?>(dataObject) {
    /**
     * Created lazily in the first refreshCell call and kept afterwards, so later refreshes do not
     * build or register another one; its lambda keeps the holder and position captured in that
     * first call.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState?>? = null

    override fun getViewCell(context: Context, viewGroup: ViewGroup?): CommerceCheckoutDeliverySlotsView {
        return CommerceCheckoutDeliverySlotsView(context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView?>?, commonListCellBaseUIParameters: CommonListCellBaseUIParameters?) {
        gbRecyclerViewHolder?.view?.initUI(commonListCellBaseUIParameters?.mSectionId)
    }

    override fun refreshCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutDeliverySlotsView?>?, gbBaseRecyclerAdapter: GBBaseRecyclerAdapter<*>?, commonListCellBaseUIParameters: CommonListCellBaseUIParameters?, position: Int, viewType: Int) {
        if (obsReadyToPayState == null) {
            obsReadyToPayState = Observer {
                // Only the two missing-slot states react; every other state, including null, falls
                // into the empty else branch.
                when (it) {
                    ReadyToPayState.NO_DELIVERY_SLOT_SELECTED -> {
                        gbRecyclerViewHolder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorDeliverySlostRequired(), BannerMessageManager.InfoBannerType.ORANGE_WARNING))
                    }

                    ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE -> {
                        gbRecyclerViewHolder?.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorNoDeliverySlotsAvailable(), BannerMessageManager.InfoBannerType.ORANGE_WARNING))
                    }

                    else -> {}
                }
            }
            // The view's context must be a LifecycleOwner, such as the hosting activity, or this
            // cast throws; observation follows that owner's lifecycle.
            if (gbRecyclerViewHolder?.view?.mViewModel?.mReadyToPayStateLive != null) (gbRecyclerViewHolder.view?.context as LifecycleOwner).let {
                gbRecyclerViewHolder.view?.mViewModel?.mReadyToPayStateLive?.observe(it, obsReadyToPayState!!)
            }
        }
        // Unlike the ready-to-pay observer, this one is registered anew on every refreshCell call,
        // each time with the current holder and position.
        if (gbRecyclerViewHolder?.view?.mViewModel?.mPaymentErrorResponseLiveData != null) (gbRecyclerViewHolder.view?.context as LifecycleOwner).let {
            gbRecyclerViewHolder.view?.mViewModel?.mPaymentErrorResponseLiveData?.observe(it, Observer {
                // Only error code 2016 is handled here; a null value or any other code is ignored.
                if (it != null && it.errorCode == 2016) {
                    var slots: List<GBDeliverySlots>? = null
                    var shippingId: String? = null

                    // If the order LiveData holds no value, slots stays null and is passed to
                    // hasDeliverySlotsAvailable as null.
                    gbRecyclerViewHolder.view?.mViewModel?.mOrderLiveData?.value?.let { order ->
                        shippingId = gbRecyclerViewHolder.view?.mViewModel?.orderShippingMethodId
                        slots = order.getDeliverySlotsForShippingMethod(shippingId)
                    }

                    if (!DeliverySlotsUtils.hasDeliverySlotsAvailable(slots)) gbRecyclerViewHolder.view?.displayEmptyContainer()
                    // The list scrolls to this cell whether or not the empty container was shown.
                    gbRecyclerViewHolder.view?.mViewModel?.viewListContainer?.scrollToPosition(position)
                }
            })
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
