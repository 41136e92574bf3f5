package com.obvizo.v2.commerce.core.common.bagreminder

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import java.util.concurrent.TimeUnit

/**
 * Class used as a singleton to manage bag reminder popup and fragment appearance
 */
object BagReminderManager {

    private val PREF_KEY_LAST_REMINDER_DISPLAY_DATE = "lastReminderDisplayDate"

    /**
     * Show the bag reminder fragment in the given activity if it should be displayed.
     */
    fun initializeReminder(activity: Activity) {
        // The date is saved before the validity check, so a reminder skipped for an invalid
        // activity still starts a new delay.
        if (shouldDisplayBagReminder()) {
            saveReminderDate()
            if (isActivityValid(activity)) {
                val transaction = (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                transaction.add(BagReminderFragment.newInstance(), BagReminderFragment.TAG)
                // Allowing state loss lets the reminder be added even after the activity saved its
                // state; it may then be lost on restore.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Check if the current activity is valid to display the bag reminder fragment, that is not a CheckoutActivity, and if the fragment isn't already present.
     */
    fun isActivityValid(activity: Activity): Boolean {
        if (activity is FragmentActivity) {
            for (f in activity.supportFragmentManager.fragments) {
                // No reminder is shown while the bag list is open or a reminder is already
                // present.
                if (f is CommerceBagListFragment || f is BagReminderFragment) {
                    return false
                }
            }
            return activity !is CommerceCheckoutActivity
        }
        return false
    }

    /**
     * Check if the bag reminder should be displayed. Call this before showing anything!
     */
    fun shouldDisplayBagReminder(): Boolean {
        val listBagVariants = CommerceRepository.getInstance().bagRepository.listBagVariants.value
        // An unloaded (null) bag list does not block the reminder; only a known empty one does.
        if (listBagVariants?.isEmpty() == true) {
            return false
        }

        val sectionId = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
        val shouldDisplayPopupForSection = DesignSettings.getGbsettingsSectionsDesignPopupReminderEnabled(sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        if (!shouldDisplayPopupForSection) {
            return false
        }

        return checkBagReminderDelay()

    }

    /**
     * Returns true if no reminder was shown yet or if the configured delay has passed since the last one.
     */
    fun checkBagReminderDelay(): Boolean {
        val preference = GBApplication.getAppContext()
                .getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Activity.MODE_PRIVATE)
        // A null preferences object is turned into an explicit NullPointerException.
        val containsLastDate = preference?.contains(PREF_KEY_LAST_REMINDER_DISPLAY_DATE)
                ?: throw NullPointerException()
        // With no stored date, the first reminder is shown at once.
        if (!containsLastDate) {
            return true
        }

        val lastDate = preference.getLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, 0)!!

        val sectionId = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)
        val showBagPopupDelay = DesignSettings.getGbsettingsSectionsDesignShowBagPopupDelay(sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        // The delay setting is in hours; for example, 24 gives 86,400,000 ms that must have passed
        // since the last display.
        return System.currentTimeMillis() - lastDate > TimeUnit.HOURS.toMillis(showBagPopupDelay.toLong())
    }

    /**
     * Save current date to avoid displaying the popup too many times.
     */
    fun saveReminderDate() {
        val preference =  GBApplication.getAppContext()
                .getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Activity.MODE_PRIVATE)
        // commit writes synchronously, so the date is stored before the next delay check.
        preference?.edit()?.putLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, System.currentTimeMillis())?.commit()
    }

}
