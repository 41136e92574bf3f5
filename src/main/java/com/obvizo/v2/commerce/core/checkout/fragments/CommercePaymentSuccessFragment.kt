/*
 * Shows the order confirmation screen after a successful checkout payment. newInstance packs a
 * section id and the payment response into the fragment arguments, and onCreate unpacks them into
 * the lateinit fields. onViewCreated then styles and fills the inflated layout: it reads colours,
 * fonts, alignment and button style from settings keyed by sectionId, and takes texts from
 * Languages templates filled with order data. Because of this, onCreate must have run with valid
 * arguments before the view is built. The host activity must be CommercePaymentSuccessActivity,
 * because its navbar height offsets the content.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import bpm.sushibox.GBCommerceModule.R as LayoutR

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

open class CommercePaymentSuccessFragment: Fragment(), IAccessibilityInterface {
    /**
     * Both fields are set only in onCreate from the arguments. A fragment made without newInstance
     * leaves them unset, and onViewCreated then throws UninitializedPropertyAccessException.
     */
    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse

    /**
     * Assigned in onViewCreated from the host activity; only its height is used, to pad the
     * content.
     */
    lateinit var mNavbar: CommonNavbar

    companion object {
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        private val LAYOUT_ID = LayoutR.layout.commerce_payment_success

        /**
         * Data goes through the arguments Bundle rather than constructor parameters, so the
         * framework can restore it when it recreates the fragment. The payment response is stored
         * as a Serializable.
         */
        fun newInstance (sectionId: String, paymentResponse: GBPaymentResponse): CommercePaymentSuccessFragment {
            val fragment = CommercePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! and the non-null cast make a missing section id or payment response fail
            // here, rather than later during layout.
            sectionId = it.getString(EXTRA_SECTIONID)!!
            paymentResponse = it.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with no parent and no attachment, so the fragment manager adds the view itself.
        // The ViewGroup cast throws if the layout root is not a ViewGroup.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // A null alignment leaves the gravities from the XML layout. Otherwise the container's
        // horizontal gravity places the child views, and each text view's own gravity places its
        // lines. That is why the container gets CENTER_HORIZONTAL while the texts get CENTER.
        Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)?.let {
            when (it) {
                HorizontalAlign.LEFT -> {
                    requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.LEFT)
                    requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.LEFT
                    requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.LEFT
                    requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.LEFT
                }
                HorizontalAlign.CENTER -> {
                    requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                    requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.CENTER
                    requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.CENTER
                    requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.CENTER
                }
                HorizontalAlign.RIGHT -> {
                    requireView().findViewById<LinearLayout>(R.id.view_container).setHorizontalGravity(Gravity.RIGHT)
                    requireView().findViewById<GBTextView>(R.id.view_tv_title).gravity = Gravity.RIGHT
                    requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).gravity = Gravity.RIGHT
                    requireView().findViewById<GBTextView>(R.id.view_tv_text).gravity = Gravity.RIGHT
                }
                else -> {}
            }
        }

        requireView().findViewById<GBTextView>(R.id.view_tv_title).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        requireView().findViewById<GBTextView>(R.id.view_tv_title).text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Every "[X]" in the template becomes the order number. For example, "Order [X]" with
        // orderNum "1042" becomes "Order 1042". A template without the placeholder is shown
        // unchanged.
        requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum)

        requireView().findViewById<GBTextView>(R.id.view_tv_text).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // Every "[EMAIL]" in the template is replaced the same way with the email from the payment
        // response.
        requireView().findViewById<GBTextView>(R.id.view_tv_text).text = Languages.getCommerceCheckoutPaymentConfirmText().replace("[EMAIL]", paymentResponse.email)

        requireView().findViewById<GBButtonIcon>(R.id.view_btn_home).styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        requireView().findViewById<GBButtonIcon>(R.id.view_btn_home).text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()
        requireView().findViewById<GBButtonIcon>(R.id.view_btn_home).setOnClickListener {
            // Outside a root browsing activity, it navigates to the app root and finishes this
            // host activity. Inside one, it only asks that activity to open its first section.
            if (context !is AbsRootBrowsingActivity) {
                GBLinksManager.instance().navigateToRoot(context)
                activity?.finish()
            } else {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(context)
            }
        }

        // This cast throws ClassCastException in any other host activity. It must come before the
        // padding below, which adds navBarHeight to the existing top padding. For example, 16 px
        // from XML plus a 56 px navbar gives 72 px. Each new view starts again from its XML
        // padding, so the offset is not added twice.
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar

        // Push the content below the navbar
        requireView().findViewById<LinearLayout>(R.id.view_container).setPadding(
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingLeft,
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingTop + mNavbar.navBarHeight,
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingRight,
            requireView().findViewById<LinearLayout>(R.id.view_container).paddingBottom
        )

        // Stops the container from taking part in nested scrolling with its scrolling parents.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<LinearLayout>(R.id.view_container), false)
    }

    /**
     * Uses the subtitle, which already holds the substituted order number, as the screen title.
     * requireView throws if this is called when no view exists.
     */
    override fun getScreenTitleForAccessibility(): String {
        return requireView().findViewById<GBTextView>(R.id.view_tv_subtitle).text.toString()
    }
}
