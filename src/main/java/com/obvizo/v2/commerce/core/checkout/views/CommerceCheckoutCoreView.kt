/*
 * Base layout for checkout sections: initUI stores the section id, asks the subclass for a view
 * model through initViewModel, then pads all four sides by the checkout side margin. mViewModel
 * and viewModel stay null until initUI runs with a non-null id.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel

abstract class CommerceCheckoutCoreView<ViewModelType: CommerceCheckoutViewModel>: RelativeLayout {

    protected var mSectionID: String? = null
    var mViewModel: ViewModelType? = null

    val viewModel: ViewModelType?
        get() = mViewModel

    constructor(context: Context?) : super(context)
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	open fun initUI(sectionId: String?) {
        mSectionID = sectionId

        // With a null sectionId no view model is created, so mViewModel keeps whatever value it
        // had before.
        sectionId?.let {
            mViewModel = initViewModel(it)
        }

        val paddingView = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        setPadding(paddingView, paddingView, paddingView, paddingView)
	}

    abstract fun initViewModel(sectionId: String):  ViewModelType

}
