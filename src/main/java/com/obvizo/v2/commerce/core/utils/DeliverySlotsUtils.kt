package com.obvizo.v2.commerce.core.utils

import android.text.format.DateUtils

import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Helpers of the checkout delivery slot picker. Slots are grouped by day; the day keys are the
 * labels the day dropdown shows ("Today", or the day's name and date), in date order.
 * A slot's date is "yyyy-MM-dd" and its times are "HH:mm", all in the shop's time zone.
 */
object DeliverySlotsUtils {

    private const val TAG = "DeliverySlotsUtils"

    /**
     * Day labels that have a constant meaning.
     */
    enum class DayOfWeek {
        TODAY;

        /**
         * The label of the day in the device language, e.g. "Today".
         */
        val value: String?
            get() {
                // Both times are "now" at day resolution, so the system gives its relative label
                // for the same day, in the device language.
                val now = System.currentTimeMillis()
                return DateUtils.getRelativeTimeSpanString(now, now, DateUtils.DAY_IN_MILLIS).toString()
            }
    }

    /**
     * Groups the slots by day, days in date order and slots in list order within a day. Slots
     * without a readable date are left out; unless isPreorder is set, so are the days before
     * today. Returns null for a null list.
     */
    fun getDeliverySlotsMap(deliverySlots: List<GBDeliverySlots?>?, isPreorder: Boolean = false): HashMap<String, List<GBDeliverySlots>>? {
        if (deliverySlots == null) {
            return null
        }

        // Today is taken in the shop's time zone, so days are kept or dropped by the shop's
        // calendar, not the device's.
        val today = dateFormat().format(Date())
        // Sorting on the "yyyy-MM-dd" string is a date sort; sortedBy is stable, so slots of one
        // day keep the order the server gave.
        val datedSlots = deliverySlots.filterNotNull()
            .filter { parseDate(it.date) != null }
            .filter { isPreorder || it.date >= today }
            .sortedBy { it.date }

        // A LinkedHashMap keeps the date order for the day dropdown, whose positions follow the
        // key order.
        val map = LinkedHashMap<String, List<GBDeliverySlots>>()
        for (slot in datedSlots) {
            // Never null: only slots whose date parses are left.
            val day = getDayOfWeekFromDate(slot.date)!!
            map[day] = (map[day] ?: emptyList()) + slot
        }
        return map
    }

    /**
     * The day key of a "yyyy-MM-dd" date: TODAY's label for today, otherwise the day's name and
     * date, e.g. "Saturday 15 March". Null when the date cannot be read.
     */
    fun getDayOfWeekFromDate(date: String?): String? {
        val parsed = parseDate(date) ?: return null
        // Today is judged by the shop's calendar, like the filter in getDeliverySlotsMap.
        if (dateFormat().format(Date()) == date) {
            return DayOfWeek.TODAY.value
        }
        val dayFormat = SimpleDateFormat("EEEE d MMMM", Locale.getDefault())
        // The parsed date is midnight in the shop's zone. Formatting it in another zone, such as
        // the device's, could name the day before.
        dayFormat.timeZone = CommerceUtils.getShopTimeZone()
        return dayFormat.format(parsed)
    }

    /**
     * The days of the map that have at least one available slot, in the map's order.
     */
    fun getDeliverySlotsDaysAvailable(deliverySlotsMap: HashMap<String, List<GBDeliverySlots>>?): List<String>? {
        if (deliverySlotsMap == null) {
            return null
        }
        // Map.filter builds a LinkedHashMap in the order of the given map, so the days keep the
        // dropdown order.
        return deliverySlotsMap.filter { entry -> hasDeliverySlotsAvailable(entry.value) }.keys.toList()
    }

    /**
     * Whether at least one slot of the list can be chosen.
     */
    fun hasDeliverySlotsAvailable(deliverySlots: List<GBDeliverySlots?>?): Boolean {
        // A null list, or one with only null or unavailable slots, gives false.
        return deliverySlots?.any { it?.available == true } == true
    }

    /**
     * The time range of the slot as shown in the time dropdown, e.g. "10:00 - 12:00".
     */
    fun getTimeSlotString(slot: GBDeliverySlots): String {
        return "${slot.start_time} - ${slot.end_time}"
    }

    /**
     * Two slots are the same slot when they have the same day and times; a null slot matches
     * nothing.
     */
    fun compareDeliverySlots(slot: GBDeliverySlots?, otherSlot: GBDeliverySlots?): Boolean {
        if (slot == null || otherSlot == null) {
            return false
        }
        // Availability is not compared, so a slot that has become unavailable still matches the
        // one chosen before.
        return slot.date == otherSlot.date && slot.start_time == otherSlot.start_time && slot.end_time == otherSlot.end_time
    }

    /**
     * A new format on each call, since SimpleDateFormat holds parse state and must not be shared
     * between threads.
     */
    private fun dateFormat(): SimpleDateFormat {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        format.timeZone = CommerceUtils.getShopTimeZone()
        // A month of 13 or a day past the month's end is rejected instead of rolling over into a
        // later date.
        format.isLenient = false
        return format
    }

    private fun parseDate(date: String?): Date? {
        if (date == null) {
            return null
        }
        return try {
            dateFormat().parse(date)
        } catch (e: ParseException) {
            GBLog.w(TAG, "Unreadable delivery slot date $date")
            null
        }
    }
}
