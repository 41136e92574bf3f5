/*
 * Builds the row that holds the bag reminder's see-bag and checkout buttons. Each constructor
 * inflates the same layout into this view and pads it horizontally only. initUI must then be
 * called with a section id to style, label and wire both buttons. A click on either button
 * disables that button and starts its navigation, and only then notifies the BagReminderListener.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

import kotlinx.android.synthetic.main.bag_reminder_buttons_view.view.*

class BagReminderButtonsContainer : RelativeLayout {
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        // The horizontal padding matches the bag item padding, and the vertical padding is zero,
        // so the row sits flush top and bottom.
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    fun initUI(sectionId: String, bagReminderListener: BagReminderListener) {
        // The see-bag button uses style level 2 and the section's see-bag button design, while the
        // checkout button below uses level 1 and the buy button design.
        view_see_button.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignSeeBagButton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        view_see_button.text = Languages.getCommerceBagSeeBag()
        // Labels stay on one line and end with an ellipsis when too long.
        view_see_button.textView.maxLines = 1
        view_see_button.textView.ellipsize = TextUtils.TruncateAt.END
        view_see_button.setOnClickListener {

            // Disabling the clicked view blocks a second tap from opening the bag twice; nothing
            // here enables it again.
            it?.isEnabled = false

            // Opens the section configured for the commerce bag module, not the sectionId passed
            // to initUI.
            GBLinkNavigationController.openSectionNavigation(context, Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG))

            bagReminderListener.onSeeBagButtonClick()
        }
        val layoutParams: ViewGroup.LayoutParams = view_see_button.layoutParams
        // Gives the see-bag button the level 1 minimum height from the base module resources,
        // despite its level 2 style.
        layoutParams.height = resources.getDimensionPixelSize(bpm.sushibox.R.dimen.gbbutton_lvl1_min_height)
        view_see_button.layoutParams = layoutParams

        view_checkout_button.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignBuybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        view_checkout_button.text = Languages.getCommerceBagCheckout()
        view_checkout_button.textView.maxLines = 1
        view_checkout_button.textView.ellipsize = TextUtils.TruncateAt.END
        view_checkout_button.setOnClickListener {

            it?.isEnabled = false

            // Checkout is started for sectionId itself.
            CommerceCheckoutActivity.startActivity(context, sectionId)

            bagReminderListener.onCheckoutButtonClick()
        }
    }

}
