/*
 * Supplies the checkout list cell where the shopper enters a promo code. getUIParameters turns a
 * section id into UIParams, whose init reads the section's checkout design settings and packs them
 * into the container's own parameters. initCell looks up the section's CommerceCheckoutViewModel
 * and styles the view. refreshCell wires the apply callback, which sends the entered code to
 * applyCoupon on that view model, so initCell must run before any apply click.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import bpm.sushibox.GBCommerceModule.R
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutPromoCodeIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutPromoteCodeContainer, LiveData<GBOrder>,
            CommerceCheckoutPromoCodeIndicator.UIParams>(dataObject) {

    /**
     * Set in initCell; reading it before then throws UninitializedPropertyAccessException, so
     * onApplyPromoCodeClick depends on initCell having run.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutPromoteCodeContainer {
        return CommerceCheckoutPromoteCodeContainer(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?,
                          uiParams: UIParams?) {

        // The view's context must be a FragmentActivity so the view model can be scoped to the
        // activity; a null holder or any other context makes this cast throw.
        val context = viewHolder?.view?.context as FragmentActivity
        val providerViewModel = ViewModelProviders.of(context)

        // The view model is shared per section with the rest of the checkout screen
        mViewModel = providerViewModel.get(uiParams?.sectionId!!, CommerceCheckoutViewModel::class.java)

        // uiParams is non-null here, because the line above asserted it.
        viewHolder?.view?.initUI(uiParams.uiParams)

        // One dimension is used for all four sides, giving the cell equal padding on every edge.
        val margins = viewHolder?.view?.resources?.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)

        viewHolder?.view?.setPadding(margins!!, margins, margins, margins)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?,
                             adapter: GBBaseRecyclerAdapter<*>?,
                             uiParams: UIParams?,
                             position: Int,
                             columnPosition: Int) {

        // Assigning replaces any earlier listener, so repeated refreshes leave exactly one apply
        // handler on the view.
        viewHolder?.view?.onApplyClickListener = {
            onApplyPromoCodeClick(it)
        }

    }

    override fun getUIParameters(sectionId: String?): UIParams {
        // A null section id throws here, since every design lookup in UIParams is keyed by it.
        return UIParams(sectionId!!)
    }

    fun onApplyPromoCodeClick(promoCode: String) {
        mViewModel.applyCoupon(promoCode)
    }

    /**
     * Design values are read once in init, when the parameters are built, not on each bind.
     */
    class UIParams(val sectionId: String) : BaseUIParameters() {

        val uiParams: CommerceCheckoutPromoteCodeContainer.UIParams

        init {
            val toggleBaseCol = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG)
            val toggleOpacity = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG)

            // The list background color and its separate opacity setting are merged into one
            // color.
            val toggleCol = UiUtils.addOpacity(toggleBaseCol, toggleOpacity)
            val toggleSelectedCol = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG)

            val toggleTextCol = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG)

            val toggleTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG)

            // Reads the same text font setting as the line above but keeps only its color.
            val toggleSelectedTextCol = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG).color

            val applyTextCol = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG).color

            val applyColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG)

            val applyButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG)

            // Arguments are positional, so their order must follow the container's UIParams
            // constructor; swapping two colors would still compile but style the wrong element.
            uiParams = CommerceCheckoutPromoteCodeContainer.UIParams(
                sectionId,
                toggleCol,
                toggleSelectedCol,
                toggleTextCol,
                toggleTextFont,
                toggleSelectedTextCol,
                applyTextCol,
                applyColor,
                applyButton
            )
        }
    }
}
