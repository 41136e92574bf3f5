/*
 * Supplies the recycler cell for the optional account-creation part of checkout. A toggle switches
 * account creation on or off and shows or hides the password block. Each refresh copies the view's
 * view model, syncs the toggle and password visibility from its create-account value, and installs
 * the toggle listener. Switching the toggle on sets a one-shot focus flag and rebinds this
 * position, so the following refresh focuses the password field. A single ready-to-pay observer
 * reacts to SIGNUP_FORM_NOT_VALID only while account creation is on and the password is invalid.
 * Colours and font come from the section's COMMERCE_BAG design settings.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType.COMMERCE_BAG

/**
 * The generic arguments tie the cell view, the order LiveData it receives, and the view's own
 * UIParams type together.
 */
class CommerceCheckoutSignupOptionalFormIndicator(dataObject: LiveData<GBOrder>) : GBRecyclerViewIndicator<CommerceCheckoutSignupOptionalFormView, LiveData<GBOrder>, CommerceCheckoutSignupOptionalFormView.UIParams>(dataObject) {

    // ViewModel
    var mViewModel: CommerceCheckoutViewModel? = null
        private set

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutSignupOptionalFormView
            = CommerceCheckoutSignupOptionalFormView(context)

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?, uiParams: CommerceCheckoutSignupOptionalFormView.UIParams?) {
        viewHolder?.view?.initUI(uiParams!!)
        mViewModel = viewHolder?.view?.viewModel
    }

    /**
     * Set true by the toggle listener or by callers. The next refreshCell consumes it and resets
     * it, so focus is requested once per request.
     */
    private var shouldRequestFocus = false

    fun setShouldRequestFocus(shouldRequestFocus: Boolean) {
        this.shouldRequestFocus = shouldRequestFocus
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutSignupOptionalFormView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CommerceCheckoutSignupOptionalFormView.UIParams?, position: Int, columnPosition: Int) {
        mViewModel = viewHolder?.view?.viewModel
        // The create-account LiveData must already hold a value when the cell refreshes. This
        // value drives the password block's visibility just below.
        val _isAccountActive = mViewModel?.getIsCreateAccountActive()?.value!!

        // New account state (toggle)
        viewHolder?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_password_toggle_container)?.setSwitchChecked(mViewModel?.getIsCreateAccountActive()?.value!!)
        // Visibility is derived from view model state on every bind, so a recycled view matches
        // the current toggle state.
        viewHolder?.view?.findViewById<FrameLayout>(R.id.view_password_base_container)?.visibility = if (_isAccountActive) View.VISIBLE else View.GONE
        if (shouldRequestFocus) {
            shouldRequestFocus = false
            // Runs only on the refresh that follows a switch-on, because the flag is cleared just
            // before.
            viewHolder?.view?.findViewById<GBProfileBasicField>(R.id.view_edt_password_input)?.editTextContainer?.askFocus()
        }

        // Set behaviors
        viewHolder?.view?.findViewById<CommerceCheckoutToggleLineView>(R.id.view_password_toggle_container)?.setSwitchListener { _, isChecked ->
            mViewModel?.setIsCreateAccountActive(isChecked)
            // Switching on shows the block, marks focus as wanted and rebinds this position, so
            // refreshCell runs again and focuses the password field. Switching off only hides the
            // block, with no rebind.
            if (isChecked) {
                viewHolder?.view?.findViewById<FrameLayout>(R.id.view_password_base_container)?.visibility = View.VISIBLE
                shouldRequestFocus = true
                adapter?.notifyItemChanged(position)
            } else {
                viewHolder?.view?.findViewById<FrameLayout>(R.id.view_password_base_container)?.visibility = View.GONE
            }
        }

        // Register observer if not
        if (this.obsReadyToPayState == null) {
            val mViewModel = viewHolder?.view?.mViewModel
            this.obsReadyToPayState = Observer { value ->
                if (mViewModel?.getIsCreateAccountActive()?.value!! && !(viewHolder!!.view).isPasswordValid()) {
                    when (value) {
                        ReadyToPayState.SIGNUP_FORM_NOT_VALID -> {
                            viewHolder?.view?.validateInputData(null)
                            mViewModel?.viewListContainer?.scrollToPosition(position)
                        }
                        else -> {
                            // do nothing in other cases
                        }
                    }
                }
            }
            // As in the required form, the view's context must be a LifecycleOwner. The observer
            // uses the position captured on the first refresh.
            mViewModel?.mReadyToPayStateLive?.observe(viewHolder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun getUIParameters(sectionId: String?): CommerceCheckoutSignupOptionalFormView.UIParams {
        // sectionId must be non-null. The background colour is the configured list colour with the
        // configured opacity applied.
        val listBackgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId!!, COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, COMMERCE_BAG))
        val toggleColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, COMMERCE_BAG)
        val toggleSelectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, COMMERCE_BAG)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, COMMERCE_BAG)
        // The text colour is the colour carried by the same text-font setting, not a separate
        // setting.
        val textColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, COMMERCE_BAG).color
        val hintColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, COMMERCE_BAG)

        // The arguments are positional, so their order must match the UIParams constructor.
        return CommerceCheckoutSignupOptionalFormView.UIParams(sectionId
                , listBackgroundColor
                , toggleColor
                , toggleSelectedColor
                , textFont
                , textColor
                , hintColor)
    }

    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
}
