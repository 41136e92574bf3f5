/*
 * Binds the checkout order to a payment container cell. On each refresh it replaces the radio
 * group listener and pushes the section id and current order into the view. It also hands over the
 * fragment manager when the adapter is a CommerceCheckoutOrderAdapter. On the first refresh only,
 * it attaches a ready-to-pay observer and stores it in a field. When that observer sees
 * NO_PAYMENT_VALID, it scrolls to the payment cell and shows an error banner in the checkout
 * banner area. getUIParameters requires a non-null section id.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

/**
 * Indicator to display the payment method in checkout
 *
 * @param dataObject the order
 */
class CommerceCheckoutPaymentMethodIndicator(dataObject: LiveData<GBOrder>)
    : GBRecyclerViewIndicator<CommerceCheckoutPaymentContainer, LiveData<GBOrder>, CommerceCheckoutPaymentMethodIndicator.UIParams>(dataObject) {

    /**
     * Built at most once per indicator. It captures the view model and position from the first
     * refresh, so later refreshes with another holder or position do not change what it scrolls
     * to.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    class UIParams(val sectionId: String) : BaseUIParameters()

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutPaymentContainer {
        return CommerceCheckoutPaymentContainer(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?, uiParams: UIParams?) {
        viewHolder?.view?.initUI(uiParams?.sectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParams: UIParams?,
                             position: Int,
                             columnPosition: Int,
    ) {
        // Set again on every refresh, so the listener from an earlier bind is replaced rather than
        // added to.
        viewHolder?.view?.radioGroupHandler?.setRadioGroupListener(object:
            GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(selectedRadioButton: GBRadioGroupHandler.RadioButtonInterface?) {
                // Selection is ignored only when the current method is UNKNOWN and the clicked
                // button's id equals that same value. Every other non-null selection is forwarded
                // to the view model.
                if ((viewHolder?.view?.mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN &&
                            selectedRadioButton?.getRadioButtonID()?.equals(viewHolder.view.mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod) == true)
                ) {
                    // Nothing to change
                } else {
                    selectedRadioButton?.let {
                        viewHolder?.view?.mViewModel?.changePaymentMethodSelection(
                            selectedRadioButton.getRadioButtonID()
                        )
                    }
                }
            }
        })
        // Sends the order value as it is now, which may be null if the LiveData has not been set
        // yet.
        viewHolder?.view?.updateCheckoutOrder(uiParams?.sectionId, objectData.value)

        // Other adapter types leave the view's fragment manager as it was.
        if(adapter is CommerceCheckoutOrderAdapter) {
            viewHolder?.view?.fragmentManager = adapter.fragmentManager
        }

        // The null check keeps one observer registration. Without it, each refresh would register
        // another observer and show a duplicate banner.
        if(obsReadyToPayState == null) {
            val mViewModel = viewHolder?.view?.mViewModel;
            obsReadyToPayState = object : Observer<ReadyToPayState> {
                override fun onChanged(valueCheckoutPayment: ReadyToPayState?) {
                    valueCheckoutPayment?.let {
                        // Show an error banner when no payment method is valid
                        when (it) {
                            ReadyToPayState.NO_PAYMENT_VALID -> {
                                // Scroll to the payment cell
                                mViewModel?.viewListContainer?.scrollToPosition(position)

                                BannerMessageManager.getInstance().displayMessage(
                                    CommerceCheckoutActivity.checkoutBannerId,
                                    BannerMessageManager.BannerMessageData(
                                        Languages.getShopErrorWrongCardPayment(),
                                        BannerMessageManager.InfoBannerType.ERROR
                                    )
                                )

                            }
                            else -> {
                            }
                        }
                    }

                }
            }
            // The holder must be non-null and its view's context must be a LifecycleOwner, or this
            // line throws. The observer is removed when that owner is destroyed.
            mViewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): UIParams {
        // A null section id fails fast here rather than producing parameters without a section.
        if(sectionId == null) throw NullPointerException()
        return UIParams(sectionId)
    }
}
