/*
 * Binds a payment-method selection cell in a recycler-driven fast checkout list to an order held
 * in LiveData. Each refresh installs a fresh radio-group listener that forwards the tapped payment
 * type to the cell's view model. It then pushes the current order into the cell and hands over the
 * adapter's fragment manager when the adapter is a CommerceCheckoutOrderAdapter. The first refresh
 * also registers one ready-to-pay observer that scrolls back to this cell and shows an error
 * banner when no valid payment exists.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutPaymentMethodIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutPaymentContainer, LiveData<GBOrder>, CommerceFastCheckoutPaymentMethodIndicator.UIParams>(dataObject) {

    /**
     * Kept so the ready-to-pay observer is built and registered only once per indicator, although
     * refreshCell runs on every rebind.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null

    /** Creates the payment container view used as this indicator's cell. */
    override fun getViewCell(context: Context, parent: ViewGroup): CommerceFastCheckoutPaymentContainer {
        return CommerceFastCheckoutPaymentContainer(context)
    }

    /** Initializes the cell's UI for the section. */
    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?, uiParams: UIParams?) {
        viewHolder?.view?.initUI(uiParams?.sectionId)
    }

    /** Refreshes the cell with the current order and wires the payment selection and ready-to-pay observers. */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutPaymentContainer>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: UIParams?, position: Int, columnPosition: Int) {
        viewHolder?.view?.radioGroupHandler?.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                // Ignores the tap only when the view model's current selection is UNKNOWN and the
                // tapped button's id equals it, so picking UNKNOWN again triggers no selection
                // change.
                if(viewHolder?.view?.mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN
                        && selectedRadioButton?.radioButtonID?.equals(viewHolder?.view?.mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod) == true) {
                    return
                }
                selectedRadioButton?.let {
                    viewHolder?.view?.mViewModel?.changePaymentMethodSelection(it.radioButtonID)
                }
            }
        })
        // Passes the LiveData's current value, which is null until the order LiveData has first
        // been set.
        viewHolder?.view?.updateCheckoutOrder(uiParams?.sectionId, objectData.value)
        if (adapter is CommerceCheckoutOrderAdapter) {
            viewHolder?.view?.fragmentManager = adapter.fragmentManager
        }
        if(obsReadyToPayState == null) {
            val mViewModel: CommerceCheckoutViewModel? = viewHolder?.view?.mViewModel
            // The captured position is the one from the first refresh, since later refreshes skip
            // this block; the scroll always targets that position.
            obsReadyToPayState = object : Observer<ReadyToPayState> {
                override fun onChanged(readyToPayState: ReadyToPayState?) {
                    readyToPayState?.let { state ->
                        when(state) {
                            ReadyToPayState.NO_PAYMENT_VALID -> {
                                mViewModel?.viewListContainer?.scrollToPosition(position)
                                BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorWrongCardPayment(), BannerMessageManager.InfoBannerType.ERROR))
                            }
                            else -> {}
                        }
                    }
                }
            }
            // The container's context must implement LifecycleOwner, or this cast throws;
            // viewHolder must be non-null here because of the !! operator. LiveData drops the
            // observer once that owner is destroyed.
            mViewModel?.mReadyToPayStateLive?.observe(((viewHolder!!.view as CommerceFastCheckoutPaymentContainer).context as LifecycleOwner), obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?) : UIParams {
        // A null sectionId throws a NullPointerException here rather than producing parameters.
        return UIParams(sectionId!!)
    }

    /**
     * Carries the section id that both initCell and updateCheckoutOrder receive.
     */
    class UIParams(val sectionId: String) : BaseUIParameters()
}
