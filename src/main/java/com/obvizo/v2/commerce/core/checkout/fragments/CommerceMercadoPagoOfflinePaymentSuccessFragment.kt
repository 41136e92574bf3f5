/*
 * Shows the confirmation screen after an offline payment has been placed. newInstance packs a
 * section id and a GBPaymentResponse into the arguments, and onCreate reads them back into the
 * lateinit fields. onViewCreated then styles the layout from the section's design settings and
 * fills the texts with the order number and email from the response. It also pads the content
 * below the navbar of the hosting CommercePaymentSuccessActivity. The home button leaves the flow
 * in one of two ways, depending on the hosting context.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

import kotlinx.android.synthetic.main.commerce_offline_payment_success.*

class CommerceMercadoPagoOfflinePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    // Set only in onCreate from the arguments, so the fragment must be built through newInstance
    // before any view code reads these fields.
    lateinit var sectionId: String
    lateinit var mNavbar: CommonNavbar
    lateinit var paymentResponse: GBPaymentResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the fields stay unset, and onViewCreated fails with an
        // uninitialized-property error. A missing section id fails here at the !! instead.
        arguments?.let {
            sectionId = it.getString(EXTRA_SECTIONID)!!
            paymentResponse = it.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    // The synthetic view_* lookups in onViewCreated resolve against the view returned here.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: ViewGroup = inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // The container and all three texts get the same side, so the block and its lines of text
        // line up together.
        when (Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)) {
            SettingsConstants.HorizontalAlign.CENTER -> {
                view_container.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                view_tv_title.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
                view_tv_subtitle.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
                view_tv_text.gravity = Gravity.CENTER or Gravity.CENTER_HORIZONTAL
            }
            SettingsConstants.HorizontalAlign.LEFT -> {
                view_container.setHorizontalGravity(Gravity.LEFT)
                view_tv_title.gravity = Gravity.LEFT
                view_tv_subtitle.gravity = Gravity.LEFT
                view_tv_text.gravity = Gravity.LEFT
            }
            SettingsConstants.HorizontalAlign.RIGHT -> {
                view_container.setHorizontalGravity(Gravity.RIGHT)
                view_tv_title.gravity = Gravity.RIGHT
                view_tv_subtitle.gravity = Gravity.RIGHT
                view_tv_text.gravity = Gravity.RIGHT
            }
        }

        //TITLE
        view_tv_title.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        view_tv_title.setText(Languages.getCommerceCheckoutPaymentConfirmTitle())

        //SUBTITLE
        view_tv_subtitle.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // The order number fills the placeholder, e.g. "Order [X]" with orderNum "1042" becomes
        // "Order 1042".
        view_tv_subtitle.text=Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]",paymentResponse.orderNum)

        //TEXT
        view_tv_text.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        // The customer's email goes into the offline-payment message in place of "[EMAIL]".
        view_tv_text.text=Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]",paymentResponse.email)

        view_btn_home.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        view_btn_home.setText(Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton())
        // Outside a root browsing activity, the app navigates to root and this activity is closed.
        // Inside one, a first-section action is sent instead and the activity is left open.
        view_btn_home.setOnClickListener {
            if (context !is AbsRootBrowsingActivity) {
                GBLinksManager.instance().navigateToRoot(context)
                activity?.finish()
            }
            else {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(context)
            }
        }

        //NAVBAR
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // Pushes the content below the navbar, e.g. top padding 16 plus a navbar height of 56
        // gives 72. The view is freshly inflated each time, so the offset does not build up.
        view_container.setPadding(view_container.paddingLeft, view_container.paddingTop + mNavbar.navBarHeight, view_container.paddingRight, view_container.paddingBottom)

        ViewCompat.setNestedScrollingEnabled(view_container, false)
    }

    // Once onViewCreated has run, the subtitle holds the order number, so the announced title
    // names the order.
    override fun getScreenTitleForAccessibility(): String {
        return view_tv_subtitle.text.toString()
    }

    companion object {

        private val LAYOUT_ID = R.layout.commerce_offline_payment_success
        private val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        /**
         * The bundle keys here are the ones onCreate reads back.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceMercadoPagoOfflinePaymentSuccessFragment {
            val fragment = CommerceMercadoPagoOfflinePaymentSuccessFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            args.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = args
            return fragment
        }
    }

}
