/*
 * Drives the shipping-method cell of the fast checkout list, and shows it only when the selected
 * shipping type is not PICKUP. Each refresh pushes the current order into the view. It also
 * registers two observers on the view's model, once per indicator. One rebuilds the method list
 * when a method id is selected. The other scrolls back to this cell and shows an error banner when
 * checkout reports no shipping method.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageManager.BannerMessageData
import com.obvizo.v2.core.common.banner_message.BannerMessageManager.InfoBannerType
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages

internal class CommerceFastCheckoutShippingMethodIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceFastCheckoutShippingMethodView, LiveData<GBOrder>, CommonListCellBaseUIParameters>(dataObject) {

    /**
     * Created and registered at most once per indicator instance, on the first refresh that finds
     * a non-pickup type; it keeps the view holder captured by that call.
     */
    private var mObsShippingMethodSelected: Observer<String?>? = null
    /**
     * Same once-only rule as the selection observer; it also keeps the list position from the
     * refresh that created it.
     */
    private var mObsReadyToPayState: Observer<ReadyToPayState>? = null

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingMethodView {
        return CommerceFastCheckoutShippingMethodView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?, uiParams: CommonListCellBaseUIParameters?) {

        viewHolder?.view?.initUI(uiParams?.mSectionId)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParameters: CommonListCellBaseUIParameters?, position: Int, columnPosition: Int) {
        val viewModel = viewHolder?.view?.mViewModel
        // A null type is not equal to PICKUP, so the cell stays visible until a pickup type is
        // actually chosen.
        val currentShippingType = viewModel?.mShippingTypeSelected?.value

        if (currentShippingType != GBShippingMethod.ShippingType.PICKUP) {

            viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container)?.visibility = View.VISIBLE

            viewHolder?.view?.updateContent(this.objectData.value)

            // Later refreshes skip this block, so the observer keeps working against the first
            // view holder, not whichever holder is now bound.
            if (mObsShippingMethodSelected == null) {
                mObsShippingMethodSelected = Observer<String?> {

                    // Only ids that Utils.isStringValid accepts rebuild the methods from the
                    // order; any other value leaves the list as it is.
                    if (Utils.isStringValid(it)) {
                        viewHolder?.view?.updateShippingMethods(this.objectData.value!!)
                    }
                }

                // The view's context must be a LifecycleOwner, or the cast throws; LiveData drops
                // the observer when that owner is destroyed.
                viewModel?.mShippingMethodSelected?.observe(viewHolder?.view!!.context as LifecycleOwner, mObsShippingMethodSelected!!)
            }

            if (mObsReadyToPayState == null) {
                mObsReadyToPayState = Observer<ReadyToPayState> {
                    when (it) {

                        ReadyToPayState.NO_SHIPPING_METHOD -> {
                            // Scrolls to the position captured at registration, so the user sees
                            // the missing choice before the banner explains it.
                            viewModel?.viewListContainer?.scrollToPosition(position)
                            BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageData(Languages.getCommerceCheckoutShippingPlaceholderUnavailable(), InfoBannerType.ERROR))
                        }

                        else -> {
                            //nothing to be done here
                        }
                    }
                }

                viewModel?.mReadyToPayStateLive?.observe(viewHolder?.view!!.context as LifecycleOwner, mObsReadyToPayState!!)
            }
        } else {
            // Hiding does not unregister observers attached by an earlier non-pickup refresh.
            viewHolder?.view?.findViewById<LinearLayout>(R.id.view_container)?.visibility = View.GONE
        }
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }
}
