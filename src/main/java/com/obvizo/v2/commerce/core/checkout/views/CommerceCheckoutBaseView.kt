/*
 * Binds checkout views to a CommerceCheckoutViewModel held by the hosting activity, with one
 * instance per section id.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel

abstract class CommerceCheckoutBaseView: CommerceCheckoutCoreView<CommerceCheckoutViewModel> {

	constructor(context: Context?) : super(context)
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Throws if the context is not a FragmentActivity; every view given the same sectionId in that
     * activity gets the same instance.
     */
    override fun initViewModel(sectionId: String):  CommerceCheckoutViewModel {
        return ViewModelProviders.of((context as FragmentActivity)).get(
            sectionId,
            CommerceCheckoutViewModel::class.java)
    }

}
