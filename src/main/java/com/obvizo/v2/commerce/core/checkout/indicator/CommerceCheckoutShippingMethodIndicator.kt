/*
 * Supplies the checkout list cell showing the order's shipping method. Each refresh renders the
 * current order from the LiveData. The first refresh also attaches one observer to the view
 * model's ready-to-pay state and keeps it in obsReadyToPayState. When that state becomes
 * NO_SHIPPING_METHOD, the observer scrolls the list to this cell and shows an error banner.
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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutShippingMethodIndicator(dataObject: LiveData<GBOrder>) :
        GBRecyclerViewIndicator<CommerceCheckoutShippingMethodView, LiveData<GBOrder>, CommonListCellBaseUIParameters>
(dataObject) {
    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutShippingMethodView {
        return CommerceCheckoutShippingMethodView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?, uiParams: CommonListCellBaseUIParameters?) {
        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutShippingMethodView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        // The order's latest value is read directly, so it may be null before the LiveData has
        // been set.
        viewHolder?.view?.updateContent(objectData.value)
        // The observer is registered only once; it brings this cell into view when no shipping method is selected
        if (obsReadyToPayState == null) {
            val viewModel = viewHolder?.view?.mViewModel
            // The observer captures the position and view model from the first refresh. Later
            // refreshes never replace it, so it always scrolls to that first position.
            obsReadyToPayState = Observer { state ->
                when (state) {
                    // Only this state is handled; this cell ignores every other state.
                    ReadyToPayState.NO_SHIPPING_METHOD -> {
                        viewModel?.viewListContainer?.scrollToPosition(position)
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
                                BannerMessageManager.BannerMessageData(Languages.getCommerceCheckoutShippingPlaceholderUnavailable(),
                                        BannerMessageManager.InfoBannerType.ERROR))
                    }
                }
            }
            // The view's context serves as lifecycle owner, so LiveData stops delivering updates
            // once that owner is destroyed.
            viewModel?.mReadyToPayStateLive?.observe(viewHolder?.view?.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * Null until the first refresh and non-null afterwards, which is what stops a second observer
     * from being registered.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
}
