/*
 * Inflates a checkout section that holds a billing form, a shipping form and a "shipping differs"
 * toggle, and ties them to the shared checkout view model. initUI needs mViewModel to be set
 * first, since it force-unwraps several of its fields, and the view's context must be a
 * LifecycleOwner, because every observer casts it. Billing or shipping form values marked
 * toUpdateOnServer are sent to the view model, and signup updates refresh the form addresses. The
 * error flag shows field errors on both forms and is then reset, and toggle changes update
 * mShippingFormDiffersFromBilling before refreshing the addresses.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.R.id
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

/**
 * Acts as its own switch listener, so the toggle is wired with this instance in initUI.
 */
class CommerceCheckoutUserFormContainer : CommerceCheckoutBaseView, CompoundButton.OnCheckedChangeListener {

    /**
     * All three constructors inflate the same layout, attached to this view, so the findViewById
     * lookups in initUI resolve to its children.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userform_container, this, true)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userform_container, this, true)
    }
    constructor(context: Context?, attrs: AttributeSet?, style: Int) : super(context, attrs, style) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userform_container, this, true)
    }

    /**
     * Applies design settings for the given section, then sets up both forms and every LiveData
     * observer, so call it only once per view to avoid duplicate observers.
     */
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // background
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)))

        // Infos title
        findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        findViewById<GBTextView>(R.id.view_tv_title).text = Languages.getCommerceCheckoutDetails()

        // If the base infos are not loaded yet, or guest_order_enabled is null or false, the
        // billing form has no email field and no signup binding.
        if (mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled != null && mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled == true) {
            findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_billing).setHasEmailField(true)
            // getSignupLiveData() is force-unwrapped, so a null view model throws here.
            findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_billing).setSignupLiveData(mViewModel?.getSignupLiveData()!!)
        } else {
            findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_billing).setHasEmailField(false)
        }

        // user forms
        findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_billing).initUI(sectionId, mViewModel?.mBillingUserForm!!, mViewModel?.mOrderLiveData!!)
        // Both forms share mOrderLiveData, and each gets its own user form LiveData from the view
        // model.
        findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_shipping).initUI(sectionId, mViewModel?.mShippingUserForm!!, mViewModel?.mOrderLiveData!!)
        // Only values flagged toUpdateOnServer go to the server, so local form edits without the
        // flag do not trigger an address update.
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner, Observer {
            if (it != null && it.toUpdateOnServer) mViewModel?.updateBillingAddress(it)
        })
        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner, Observer {
            if (it != null && it.toUpdateOnServer) mViewModel?.updateShippingAddress(it)
        })

        // Display errors
        mViewModel?.mDisplayFormErrors?.observe(context as LifecycleOwner, Observer {
            // After the errors are shown, false is posted back, so the next delivery does nothing
            // until someone sets the flag to true again.
            if (it!!) {
                displayFieldError()
                mViewModel?.mDisplayFormErrors?.postValue(false)
            }
        })

        // Observations to refresh data
        mViewModel?.getSignupLiveData()?.observe(context as LifecycleOwner, Observer {
            // A signup change marked updateToServer refreshes the billing and shipping addresses
            // from the view model.
            if (it != null && it.updateToServer) {
                mViewModel?.refreshFormAddresses()
            }
        })

        // "Use shipping different" checkbox
        findViewById<CommerceCheckoutToggleLineView>(R.id.view_userform_shipping_toggle).initUI(Languages.getCommerceCheckoutShippingifferent(), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        findViewById<CommerceCheckoutToggleLineView>(R.id.view_userform_shipping_toggle).setSwitchListener(this)
    }

    /**
     * Lets an outside view react to the toggle state through the same LiveData, bound to the
     * context's lifecycle.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Callbacks that match the stored value are ignored, which avoids duplicate refreshes.
        // While the value is still null, any change passes, because a Boolean never equals null.
        if (isChecked != mViewModel?.mShippingFormDiffersFromBilling?.value) {
            if (isChecked) {
                // Turning the toggle on prefills the shipping form with the current billing data,
                // so the user edits from a copy.
                findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_shipping).updateViewContent(findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_billing).mUserFormDataLiveData.value)
            }
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked
            mViewModel?.refreshFormAddresses()
        }
    }

    /**
     * The same field id goes to both forms; the error observer calls this with the default -1.
     */
    fun displayFieldError(fieldId: Int = -1) {
        findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_billing).displayFieldError(fieldId)
        findViewById<CommerceCheckoutUserFormView>(R.id.view_userform_shipping).displayFieldError(fieldId)
    }
}
