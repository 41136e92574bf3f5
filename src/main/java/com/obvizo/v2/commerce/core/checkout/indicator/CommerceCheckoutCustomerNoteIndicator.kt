/*
 * Supplies the checkout customer note row to a recycler list. It builds a
 * CommerceCheckoutCustomerNoteContainer and initializes it with fonts, colors and texts looked up
 * per section from DesignSettings and Languages. On the first refresh it registers one observer on
 * the view model's ready-to-pay state. When that state becomes CUSTOMER_NOTE_NOT_VALID, the list
 * scrolls so the field with the error sits at its top, and the field shows its error. The stored
 * observer is shared state between refreshes and keeps registration to a single time.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCustomerNoteContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutCustomerNoteIndicator(dataObject: LiveData<GBOrder>) :
    GBRecyclerViewIndicator<CommerceCheckoutCustomerNoteContainer, LiveData<GBOrder>, CommerceCheckoutCustomerNoteContainer.UIParams>(
        dataObject
    ) {

    override fun isViewAllowedReuse() = false

    /**
     * Stays null until the first refreshCell call. Once it is set, later refreshes skip
     * registration, even when no observation was actually registered.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState?>? =
        null

    override fun getViewCell(
        context: Context,
        parent: ViewGroup
    ): CommerceCheckoutCustomerNoteContainer {
        return CommerceCheckoutCustomerNoteContainer(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        uiParameters: CommerceCheckoutCustomerNoteContainer.UIParams?
    ) {
        // A null holder or view skips initialization, but null UI parameters throw
        // NullPointerException.
        viewHolder?.view?.initUI(uiParameters ?: throw NullPointerException())
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutCustomerNoteContainer>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CommerceCheckoutCustomerNoteContainer.UIParams?,
        position: Int,
        columnPosition: Int
    ) {

        // The observer captures this call's viewHolder and position, so later scrolls use the
        // position from the first refresh.
        if(obsReadyToPayState == null) {
            // If the view is not a CommerceCheckoutCoreView, mViewModel is null. The observer is
            // still stored, but nothing observes it.
            val coreView = viewHolder?.view as? CommerceCheckoutCoreView<*>
            val mViewModel = coreView?.mViewModel

            // Scrolls the invalid customer note field into view and shows its error
            obsReadyToPayState =
                Observer<ReadyToPayState?> { readyToPayState ->
                    when (readyToPayState) {
                        // Every other state, including null, falls to the empty else branch and
                        // changes nothing.
                        ReadyToPayState.CUSTOMER_NOTE_NOT_VALID -> {

                            if (mViewModel?.viewListContainer != null) {

                                // The cast to RelativeLayout throws ClassCastException for another
                                // view type, and a null view throws NullPointerException before
                                // any scrolling.
                                val parentLayoutTop = (viewHolder?.view as RelativeLayout?)?.top
                                    ?: throw NullPointerException()

                                val fieldViewWithError =
                                    viewHolder?.view?.getFieldViewWithError()

                                if (fieldViewWithError != null) {
                                    // The offset is the field's top measured inside the row, as
                                    // computed by UiUtils.
                                    val offsetWithItemView =
                                        UiUtils.calculateTopOffsetChildToParent(
                                            fieldViewWithError,
                                            viewHolder?.view
                                        )

                                    // The row is scrolled so that the field with the error reaches
                                    // the list top. For example, a field offset of 40 gives
                                    // scrollToPositionWithOffset(position, -40).
                                    val mPendingHeaderScrollPosition =
                                        offsetWithItemView

                                    ((mViewModel?.viewListContainer?.layoutManager
                                        ?: throw NullPointerException()) as LinearLayoutManager)
                                        .scrollToPositionWithOffset(
                                            position,
                                            -mPendingHeaderScrollPosition
                                        )

                                    // The error is shown only after the scroll, and only when the
                                    // view reported a field with an error.
                                    viewHolder?.view?.displayFieldError()
                                }
                            }
                        }

                        else -> {}
                    }
                }

            // The view's context must be a LifecycleOwner, or this cast throws. LiveData removes
            // the observer when that lifecycle is destroyed.
            mViewModel?.mReadyToPayStateLive?.observe(
                (viewHolder?.view as CommerceCheckoutCustomerNoteContainer).context as LifecycleOwner,
                obsReadyToPayState ?: throw NullPointerException()
            )
        }
    }

    /**
     * A null sectionId throws here through !!. The title and the note text share the checkout
     * subtitle font, and the placeholder and the border share the hint color, all looked up with
     * the COMMERCE_BAG design type.
     */
    override fun getUIParameters(sectionId: String?): CommerceCheckoutCustomerNoteContainer.UIParams {
        return CommerceCheckoutCustomerNoteContainer.UIParams(
            sectionId = sectionId!!,
            titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            titleText = Languages.getCommerceCheckoutCustomerNoteTitle(),
            textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            placeHolderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            ),
            placeHolderText = Languages.getCommerceCheckoutCustomerNotePlaceholder(),
            borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        )
    }


}
