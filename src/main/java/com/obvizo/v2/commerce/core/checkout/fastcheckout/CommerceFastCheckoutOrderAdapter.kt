/*
 * Builds the ordered list of checkout rows (indicators) for the fast checkout screen from the
 * order LiveData, the section's design settings and the commerce configuration in
 * CommerceRepository. Guests get sign-up and detail forms, while logged-in users get a recap,
 * their saved details and their address. Both then share the pickup, shipping method, optional
 * delivery slot and note, payment, and order summary rows. The list is rebuilt only on the first
 * call or when forced. Later calls only redraw the rows already built.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPickupMandatoryFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingTypeIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsAddressIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

/**
 * Only updateOrder is overridden, so the rest of the behaviour comes from
 * CommerceCheckoutOrderAdapter.
 */
class CommerceFastCheckoutOrderAdapter(c: Context, sectionId: String?, fragmentManager : FragmentManager) : CommerceCheckoutOrderAdapter(c, sectionId, fragmentManager){

    override fun updateOrder(order: LiveData<GBOrder>, forceUpdate: Boolean) {
        // Holds a background colour with opacity applied. It is first the info blocks' colour and
        // later the order block's colour.
        var viewwhite: Int
        if (!isIndicatorsInitialized || forceUpdate) {
            viewwhite = UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
            )

            // May be null. Every `== true` test below then counts the feature as off.
            val configuration = CommerceRepository.getInstance().commerceInfos.value

            val indicators : MutableList<GBRecyclerViewIndicator<*, *, *>> = mutableListOf()

            // With no order value the list stays empty but is still installed and marked
            // initialized, so only a forceUpdate call builds the rows later.
            if(order.value !=null){

                // Guest Form
                if(!GBApiUserManager.instance().isLoggedIn) {
                    // Guest rows in order are sign-up form, details title, details form, optional
                    // sign-up (only when guest orders are enabled), shipping type, and user form.
                    indicators.add(CommerceCheckoutSignupFormIndicator(order))
                    indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(
                        viewwhite,
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                        Languages.getCommerceCheckoutDetails(),
                        0
                    )))

                    indicators.add(CommerceFastCheckoutUserDetailsFormIndicator(order))

                    if (configuration?.guest_order_enabled == true) {
                        indicators.add(CommerceCheckoutSignupOptionalFormIndicator(order))
                    }

                    // Shipping type form
                    indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))

                    indicators.add(CommerceFastCheckoutUserFormIndicator(order))
                }

                // Connected user section
                if(GBApiUserManager.instance().isLoggedIn) {

                    // Logged-in rows in order are recap, information title, user details, shipping
                    // type, and address.
                    indicators.add(CommerceCheckoutOrderRecapIndicator(order))

                    indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(
                        viewwhite,
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                        Languages.getCommerceCheckoutInformations(),
                        0
                    )))

                    indicators.add(CommerceFastCheckoutUserDetailsIndicator(mSectionId))
                    // Shipping type form
                    indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))

                    // onModifyClickListener must be set before a logged-in update, or the `!!`
                    // throws.
                    indicators.add(CommerceFastCheckoutUserDetailsAddressIndicator(order, onModifyClickListener!!))
                }

                // From here on, rows are added for both guests and logged-in users.
                indicators.add(CommerceFastCheckoutPickupMandatoryFormIndicator(order))

                // Shipping method form
                indicators.add(CommerceFastCheckoutShippingMethodIndicator(order))


                // Delivery slots form
                if (configuration?.delivery_slots_enabled == true) {
                    indicators.add(CommerceCheckoutDeliverySlotsIndicator(order))
                }

                // Customer Note form
                if (configuration?.customer_note_visibility != null && !configuration.customer_note_visibility.equals(
                        GBCommerceBaseInfos.FieldVisibility.HIDDEN
                    )
                ) {
                    indicators.add(CommerceCheckoutCustomerNoteIndicator(order))
                }


                // Payment Methods form
                indicators.add(CommerceFastCheckoutPaymentMethodIndicator(order))

                // Promo code
                if (!GBApiUserManager.instance().isLoggedIn && configuration?.discountsCodeAvailable == true) {
                    indicators.add(CommerceCheckoutPromoCodeIndicator(order))
                }

                // Order recap
                viewwhite = UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
                )

                indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(
                    viewwhite,
                    DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                    if (GBApiUserManager.instance().isLoggedIn) Languages.getCommerceCheckoutOrderDetail() else Languages.getCommerceCheckoutOrder()

                )))

                // Adds one row per order item. For example, a guest with guest orders and
                // discounts enabled, delivery slots off, the note hidden and two items ends with
                // 14 rows.
                if (order.value?.items != null) {
                    for (orderItem in order.value!!.items) {
                        indicators.add(CommerceCheckoutOrderItemIndicator(orderItem, mSectionId))
                    }
                }
                indicators.add(CommerceCheckoutOrderItemsTotalIndicator(order))
            }


            // Installs the newly built list in place of the base adapter's rows.
            addGBListIndicators(indicators, true)

            // After this, calls without forceUpdate only refresh the rows. A login or
            // configuration change shows only after a forced rebuild.
            isIndicatorsInitialized = true
        } else {
            notifyDataSetChanged()
        }
    }
}
