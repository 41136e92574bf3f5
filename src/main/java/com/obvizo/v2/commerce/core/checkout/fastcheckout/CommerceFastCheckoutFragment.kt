/*
 * Shows the fast checkout variant of the checkout screen, reusing the base checkout fragment but
 * swapping in a FastCheckoutViewModel and a fast checkout order adapter. The view model is created
 * per section ID on the host activity, and getFastCheckoutViewModel casts to it, so
 * generateViewModel must run before initViewModel or any shipping lookup. A change to the selected
 * shipping type redraws the adapter, and the default shipping method and the availability check
 * both filter the order's methods by that selected type.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutBaseFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutFragment : CommerceCheckoutFragment() {

    companion object {

        /**
         * The section ID goes into the arguments under the base fragment's key, where the base
         * class is expected to read it back.
         */
        fun newInstance(sectionId: String) : CommerceFastCheckoutFragment {
            return CommerceFastCheckoutFragment().apply {
                val bundle = Bundle().apply {
                    putString(CommerceCheckoutBaseFragment.EXTRA_SECTIONID, sectionId)
                }
                arguments = bundle
            }
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        
        // Any change to the selected shipping type, including a change to null, redraws every row
        // so the shipping rows show the newly selected type.
        getFastCheckoutViewModel().mShippingTypeSelected.observe(this, object : Observer<GBShippingMethod.ShippingType?> {
            override fun onChanged(shippingTypeSelected: GBShippingMethod.ShippingType?) {
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Picks the ID of the first method for the selected type. For example, if the order has
     * methods A and B for the selected type, it returns A's ID. It returns an empty string when
     * the view model is not a FastCheckoutViewModel or no method matches.
     */
    override fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        if(mViewModel != null && mViewModel is FastCheckoutViewModel){
            val shippingTypeSelected = getFastCheckoutViewModel().mShippingTypeSelected.value
            if(order.getShippingMethodsWithShippingType(shippingTypeSelected) != null && order.getShippingMethodsWithShippingType(shippingTypeSelected).isNotEmpty()){
                return order.getShippingMethodsWithShippingType(shippingTypeSelected)!![0].id
            }
        }
        return ""
    }

    /**
     * A false result comes either from an order with no methods or from no method matching the
     * selected type.
     */
    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        if (!order.hasShippingMethods()) {
            return false
        }
        return order.hasShippingMethodsWithShippingType(getFastCheckoutViewModel().mShippingTypeSelected.value)
    }

    override fun generateAdapter() {
        mAdapter = CommerceFastCheckoutOrderAdapter(context!!, mSectionId, childFragmentManager)
    }

    override fun generateViewModel() {
        // The instance is keyed by mSectionId on the activity, so any caller asking the same
        // activity with the same key gets the same view model and its selected shipping type.
        val viewModel : FastCheckoutViewModel = ViewModelProviders.of(activity as FragmentActivity).get(mSectionId, FastCheckoutViewModel::class.java)
        mViewModel = viewModel

    }


    /**
     * Throws if mViewModel is null or of another type, so it is only safe after generateViewModel.
     */
    private fun getFastCheckoutViewModel() : FastCheckoutViewModel {
        return mViewModel as FastCheckoutViewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
