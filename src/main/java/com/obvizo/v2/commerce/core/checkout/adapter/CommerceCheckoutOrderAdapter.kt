/*
 * Builds the checkout page as a single-column list of indicator rows that all read one order
 * LiveData, rather than from list data. updateOrder takes the store settings from
 * CommerceRepository and the login state from GBApiUserManager. From these it picks the form,
 * recap, method, item and total rows, then hands them to addGBListIndicators. After the first
 * build, later calls only redraw unless forceUpdate is true, so a change in login state or store
 * settings needs a forced call. onModifyClickListener must be set before building for a logged-in
 * user.
 */
package com.obvizo.v2.commerce.core.checkout.adapter

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

import java.util.ArrayList

/**
 * Manages the order page list.
 */
open class CommerceCheckoutOrderAdapter(c: Context,
                                   sectionId: String?,
                                   val fragmentManager: FragmentManager
) : GBBaseRecyclerAdapter<GBOrder>(c, sectionId) {

    /**
     * Passed with !! to the user details row when the user is logged in, so a logged-in build
     * throws NullPointerException while this is null.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null

    override fun getGBColumnsCount() = 1

    /**
     * Ids are row positions, so a row's id changes whenever rows before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * List data given here is dropped, so rows can only be set through updateOrder.
     */
    override fun addListData(list: List<GBOrder?>?, cleanBefore: Boolean) {
        // unsupported.
    }

    override fun getLayoutManagerType() = GBRecyclerLayoutManagerType.LINEAR_LAYOUT

    /**
     * While true, a non-forced updateOrder keeps the existing rows, which still observe the
     * LiveData passed on the first build.
     */
    var isIndicatorsInitialized = false

    open fun updateOrder(order: LiveData<GBOrder>, forceUpdate: Boolean = false) {
        // For example, the first call builds the rows; a second call with default arguments only
        // redraws them, even if it passes a different LiveData.
        if (isIndicatorsInitialized && !forceUpdate) {
            notifyDataSetChanged()
        }
        else {
            val commerceRepository = CommerceRepository.getInstance()
            // Current snapshot only; when it is null, guest signup, delivery slots, customer note
            // and promo code rows are all left out.
            val commerceInfos = commerceRepository.getCommerceInfos().value

            val indicators = ArrayList<com.obvizo.recyclerindicator.GBRecyclerViewIndicator<*, *, *>>()

            // With no order value the empty list still replaces the existing rows and the flag is
            // still set, so the page stays blank until a forced call.
            if (order.value != null) {
                /** If not logged in, we let the user sign up to create its account. */
                if (!GBApiUserManager.instance().isLoggedIn) {
                    indicators.add(CommerceCheckoutSignupFormIndicator(order))
                    indicators.add(CommerceCheckoutUserFormIndicator(order))
                    /** If the store allows guests,
                     * we allow our user to sign up alongside his guest order. */
                    if (commerceInfos?.guest_order_enabled != null && commerceInfos.guest_order_enabled) {
                        // Needs guest_order_enabled to be non-null and true; otherwise guests get
                        // only the signup and user forms.
                        indicators.add(CommerceCheckoutSignupOptionalFormIndicator(order))
                    }
                }
                /** If logged in, we show the order recap. */
                if (GBApiUserManager.instance().isLoggedIn) {
                    indicators.add(CommerceCheckoutOrderRecapIndicator(order))
                }

                /** If the user is logged in, he's got an user detail form. */
                if (GBApiUserManager.instance().isLoggedIn) {
                    // Title of the information block, using the infos list background colour with
                    // its opacity applied and the infos title font. Example for a logged-in user
                    // with delivery slots on, the note hidden and two items: recap, this title,
                    // details, shipping, slots, payment, order title, two item rows, total, which
                    // is ten rows.
                    indicators.add(CommerceCheckoutTitleIndicator(
                        CommerceCheckoutTitleIndicator.UIParams(
                            UiUtils.addOpacity(
                                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                                    mSectionId,
                                    DesignSettings.DesignType.COMMERCE_BAG),
                                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                                    mSectionId,
                                    DesignSettings.DesignType.COMMERCE_BAG)),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                                mSectionId,
                                DesignSettings.DesignType.COMMERCE_BAG),
                            Languages.getCommerceCheckoutInformations(),
                            0))
                    )
                    /** The address detail form must be built with what is available to the user. */
                    indicators.add(CommerceCheckoutUserDetailsIndicator(order,
                        onModifyClickListener!!)
                    )
                }

                /** Next are the shipping methods. */
                indicators.add(CommerceCheckoutShippingMethodIndicator(order))

                /** If delivery slots are activated we specify it. */
                if(commerceInfos?.delivery_slots_enabled == true) {
                    // Only an explicit true adds the slots row; false or null skips it.
                    indicators.add(CommerceCheckoutDeliverySlotsIndicator(order))
                }

                /** Then the customer note, if activated. */
                if (commerceInfos?.customer_note_visibility != null && commerceInfos.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    // Any non-null visibility other than HIDDEN adds the note row.
                    indicators.add(CommerceCheckoutCustomerNoteIndicator(order))
                }

                /** Then the payment methods. */
                indicators.add(CommerceCheckoutPaymentMethodIndicator(order))

                /** If the store accepts promo codes and if the user is not logged in. */
                if (!GBApiUserManager.instance().isLoggedIn && commerceInfos != null && commerceInfos.discountsCodeAvailable) {
                    // Shown only to users who are not logged in, and only when the store offers
                    // discount codes.
                    indicators.add(CommerceCheckoutPromoCodeIndicator(order))
                }

                /** And now, the user order list. */
                indicators.add(CommerceCheckoutTitleIndicator(
                    CommerceCheckoutTitleIndicator.UIParams(
                        UiUtils.addOpacity(
                            DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                                mSectionId,
                                DesignSettings.DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
                                mSectionId,
                                DesignSettings.DesignType.COMMERCE_BAG)),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(
                            mSectionId,
                            DesignSettings.DesignType.COMMERCE_BAG),
                        if (GBApiUserManager.instance().isLoggedIn)
                            Languages.getCommerceCheckoutOrderDetail()
                        else
                            Languages.getCommerceCheckoutOrder()))
                )

                // One row per order item, in the order's item order, placed between the order
                // title and the total row.
                if (order.value?.items != null) {
                    for (it in order.value!!.items) {
                        val id = mSectionId
                        indicators.add(CommerceCheckoutOrderItemIndicator(
                            item = it,
                            mSectionId = id
                        ))
                    }
                }

                /** We also need an Order recap to compute the total price */
                indicators.add(CommerceCheckoutOrderItemsTotalIndicator(order))
            }

            addGBListIndicators(indicators, true)

            // Set even when the order was null, which blocks later non-forced rebuilds.
            isIndicatorsInitialized = true
        }
    }

}
