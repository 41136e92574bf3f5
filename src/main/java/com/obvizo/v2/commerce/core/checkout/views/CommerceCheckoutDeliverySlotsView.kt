/*
 * Shows a checkout delivery-slot picker: a day dropdown and a time dropdown filled from a map of
 * day keys to slot lists, or a bordered placeholder plus a warning banner when there are no slots.
 * initUI must run first: it binds the view model for the section, styles both dropdowns, wires
 * their listeners and then registers the observers. When the view model publishes new slots, the
 * map is rebuilt, and then either a first available slot is pushed to the view model as a default
 * or the dropdowns are refilled from the map. Picking a day refills the time list, and picking a
 * time writes that slot back to the view model. If the picked time is unavailable, the time
 * dropdown is moved to the day's first available slot instead.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod.ShippingType
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBApiUserManager.UserState
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

import kotlinx.android.synthetic.main.commerce_checkout_delivery_slots_layout.view.*

class CommerceCheckoutDeliverySlotsView : CommerceCheckoutBaseView {
    //data
    var mSelectedDay: String? = null
    // Maps each day key to its slots and is rebuilt on every slot update. Day dropdown positions
    // follow this map's key iteration order. The list built in updateDeliverySlotsDropdowns, the
    // keys.toList() lookup in the day listener and getNotAvailableDayIndexes only line up while
    // the map is not replaced between those calls.
    var mDeliverySlotsMap: HashMap<String, List<GBDeliverySlots>>? = null

    // Each constructor inflates the same layout into this view with attachToRoot true, so the
    // synthetic view references used below resolve against this view's children.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_delivery_slots_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_delivery_slots_layout, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_delivery_slots_layout, this, true)
    }

    // Must run before any slot data is handled, because it creates the listeners and observers
    // that drive the rest of the view.
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        if (sectionId != null) {
            // The view model is scoped to the hosting activity and keyed by sectionId, so views in
            // the same section share its state. With a null sectionId, mViewModel is left
            // unchanged here, and the view-model observers are skipped if it is null.
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
        }

        val uiParams = GBAbsField.UIParams()
        val labelTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignType.COMMERCE_BAG)

        // Both dropdowns get a transparent background, the subtitle font for their text, and the
        // text font's color for their label and border.
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = labelTextFont
        uiParams.mLabelColor = textFont.color
        uiParams.mFieldBorderColor = textFont.color

        (view_tv_title as GBTextView).text = Languages.getCommerceCheckoutDeliverySlotsSubtitle()

        // The placeholder is styled up front so it is ready whenever displayEmptyContainer shows
        // it.
        setupEmptyView()

        view_dropdown_day_field.initFieldMaterialStyle(uiParams, false)
        view_dropdown_day_field.setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectDay())
        view_dropdown_day_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position is mapped back to a day through the map's key order, which is the
                // same order given to the dropdown. For example, with keys [A, B], position 1
                // selects B and refills the time dropdown with B's slots.
                if (mDeliverySlotsMap != null && mDeliverySlotsMap?.isNotEmpty() == true) {

                    mSelectedDay = mDeliverySlotsMap!!.keys.toList()[position]

                    if (mSelectedDay != null) {
                        updateTimeDeliverySlots(mSelectedDay!!)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        )

        view_dropdown_time_field.initFieldMaterialStyle(uiParams, false)
        view_dropdown_time_field.setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectTimeSlot())
        view_dropdown_time_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every time selection goes through updateSelectedSlot, which ignores a slot equal
                // to the one already saved in the order.
                updateSelectedSlot(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        })

        // Observers are registered after the listeners exist, since a LiveData that already holds
        // a value delivers it to a new observer once the owner is active, and that may refill the
        // dropdowns.
        initObservers()

    }

    // All three observers use the hosting context as lifecycle owner, so that context must be a
    // LifecycleOwner as well as a FragmentActivity.
    fun initObservers() {

        val lvUserSate = GBApiUserManager.instance().userStateLiveData
        // The title font switches between the title and block-title settings depending on whether
        // the user is logged in.
        lvUserSate.observe(context as LifecycleOwner, Observer { userState ->
            if (userState == UserState.LOGGEDIN)
                (view_tv_title as GBTextView).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignType.COMMERCE_BAG))
            else
                (view_tv_title as GBTextView).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignType.COMMERCE_BAG))
        })

        mViewModel?.orderDeliverySlotsLiveData?.observe(context as LifecycleOwner, Observer { deliverySlots: List<GBDeliverySlots?>? ->
            mDeliverySlotsMap = DeliverySlotsUtils.getDeliverySlotsMap(deliverySlots, isPreorder = false)

            // Set delivery slots view visibility depending on selected shipping method
            if (mViewModel?.mOrderLiveData?.value?.shippingType == ShippingType.TRANSPORT || mViewModel?.mOrderLiveData?.value?.shippingType == ShippingType.UNKNOWN) {
                // TRANSPORT and UNKNOWN shipping types hide the whole block. The map is still
                // rebuilt above, so it is current if the type changes later.
                view_delivery_slots_container.visibility = View.GONE
            } else {
                view_delivery_slots_container.visibility = View.VISIBLE

                // When there are slots but nothing is saved, the first available slot across all
                // days is pushed to the view model instead of refilling the dropdowns here. If no
                // slot is available, nothing is pushed and the dropdowns are not refilled on this
                // update.
                if (shouldUpdateDefaultSelection()) {
                    val selectedSlot = getFirstAvailableSlot()
                    if (selectedSlot != null) {
                        mViewModel?.updateDeliverySlotSelection(selectedSlot)
                    }
                } else {
                    updateDeliverySlotsDropdowns()
                }
            }

        })

        // When the shipping method changes to a type that shows slots, a null or empty map brings
        // up the placeholder and banner. A non-empty map leaves the block as it is.
        mViewModel?.orderShippingMethodIdLiveData?.observe(context as LifecycleOwner, Observer {
            if (mViewModel?.mOrderLiveData?.value?.shippingType != ShippingType.TRANSPORT && mViewModel?.mOrderLiveData?.value?.shippingType != ShippingType.UNKNOWN) {
                if (mDeliverySlotsMap == null || mDeliverySlotsMap!!.isEmpty())
                    displayEmptyContainer()
            }
        })

    }

    fun setupEmptyView() {
        (view_slots_tv_empty_message as GBTextView).setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignType.COMMERCE_BAG))
        (view_slots_tv_empty_message as GBTextView).text = Languages.getCommerceCheckoutDeliverySlotsUnavailablePlaceholder()

        // The outline is a 1dp stroke in the option border color. A ShapeDrawable without a shape
        // paints its bounds as a rectangle.
        val dashedBorder = ShapeDrawable()
        dashedBorder.paint.style = Paint.Style.STROKE
        dashedBorder.paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
        dashedBorder.paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG)
        view_slots_empty_container.background = dashedBorder
    }

    // True only when the map has at least one day and the view model has no selected slot, so an
    // existing selection is never overwritten by the default.
    fun shouldUpdateDefaultSelection(): Boolean {
        if (mDeliverySlotsMap == null || mDeliverySlotsMap!!.isEmpty())
            return false
        else if (mViewModel?.mSelectedDeliverySlot?.value == null) {
            return true
        } else
            return false
    }

    // Refills both dropdowns from the map, preselecting the saved slot's day when it is still
    // listed, or shows the placeholder when the map is null or empty.
    fun updateDeliverySlotsDropdowns() {

        if (mDeliverySlotsMap == null || mDeliverySlotsMap!!.isEmpty()) {
            // We display the empty container if there is no delivery slots
            if (view_slots_empty_container.visibility != View.VISIBLE) {
                // The visibility check keeps repeated empty updates from posting the banner again.
                displayEmptyContainer()
            }
        } else {
            // Checking if there is a delivery slot selected
            val selectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot

            val listOfDays: ArrayList<String> = ArrayList()

            // Filling the day dropdown with the valid days (key of hashmap)
            for (day in mDeliverySlotsMap!!.keys) {
                listOfDays.add(day)
            }

            // When the only day equals TODAY's value, the day dropdown is hidden and the time
            // dropdown is filled for today directly. A single day other than today still shows the
            // dropdown.
            if (listOfDays.size == 1 && listOfDays.contains(DeliverySlotsUtils.DayOfWeek.TODAY.value)) {
                // There is only 1 day available in the delivery slots and it is today don't need to display the dropdown
                view_dropdown_day_field.visibility = View.GONE
                updateTimeDeliverySlots(DeliverySlotsUtils.DayOfWeek.TODAY.value!!)
            } else {

                view_dropdown_day_field.visibility = View.VISIBLE

                // Default selection on first element of the list
                var currentSelection = 0
                //We determine current selection if the saved delivery slots is still available
                if (selectedSlot != null) {
                    // The saved slot's date is converted to a day key. If that day is no longer in
                    // the map, the first day (index 0) stays preselected.
                    val slotDay = DeliverySlotsUtils.getDayOfWeekFromDate(selectedSlot.date)
                    if (listOfDays.contains(slotDay)) {
                        currentSelection = listOfDays.indexOf(slotDay)
                    }
                }

                // Days whose key is missing from the available-day set are disabled by their
                // position in key order.
                view_dropdown_day_field.setDisabledIndexList(getNotAvailableDayIndexes())
                view_dropdown_day_field.refreshSpinnerElements(listOfDays, currentSelection)
            }

            // Reached whenever the map has days, including the today-only case, so the dropdowns
            // replace any placeholder shown earlier.
            hideEmptyContainer()

        }
    }

    // Posts an orange warning to the checkout banner and swaps the dropdowns for the placeholder.
    // hideEmptyContainer reverses the swap but does not remove the banner.
    fun displayEmptyContainer() {
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorNoDeliverySlotsAvailable(), BannerMessageManager.InfoBannerType.ORANGE_WARNING))
        view_delivery_slots_dropdowns_container.visibility = View.GONE
        view_slots_empty_container.visibility = View.VISIBLE
    }

    fun hideEmptyContainer() {
        view_delivery_slots_dropdowns_container.visibility = View.VISIBLE
        view_slots_empty_container.visibility = View.GONE
    }

    // Records the day even when it has no slots. Only when the map holds a list for that day does
    // it fill the time dropdown, with one label per slot in list order.
    fun updateTimeDeliverySlots(selectedDay: String) {
        mSelectedDay = selectedDay
        if (mDeliverySlotsMap != null && mDeliverySlotsMap!!.isNotEmpty() && mDeliverySlotsMap!![selectedDay] != null) {

            val listOfTimesSlots: ArrayList<String> = ArrayList()
            val selectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot

            var currentSelection = 0

            for (slot in mDeliverySlotsMap!![selectedDay]!!) {
                listOfTimesSlots.add(DeliverySlotsUtils.getTimeSlotString(slot))

                // Slot matches the saved selection, setting up currentSelection with the index of the found slot
                if (selectedSlot != null && DeliverySlotsUtils.compareDeliverySlots(slot, selectedSlot)) {
                    currentSelection = mDeliverySlotsMap!![selectedDay]!!.indexOf(slot)
                }
            }

            // Slots whose available flag is false are disabled by index. The flag is read with !!,
            // so a null flag throws here.
            view_dropdown_time_field.setDisabledIndexList(getNotAvailableSlotsIndexes(selectedDay))
            view_dropdown_time_field.refreshSpinnerElements(listOfTimesSlots, currentSelection)
        }
    }

    // Ignores an index beyond the current day's list, and ignores a selection when no day is
    // recorded.
    fun updateSelectedSlot(selectedSlotIndex: Int) {

        if (mDeliverySlotsMap != null && mDeliverySlotsMap!!.isNotEmpty() && mSelectedDay != null && mDeliverySlotsMap!![mSelectedDay!!] != null
                && mDeliverySlotsMap!![mSelectedDay!!]!!.size > selectedSlotIndex) {

            val selectedSlot = mDeliverySlotsMap!![mSelectedDay!!]!![selectedSlotIndex]
            val previousSelectedSlot = mViewModel?.mOrderLiveData?.value?.shippingMethod?.selectedDeliverySlot

            // Only a slot that differs from the saved one is acted on, so the refresh that
            // preselects the saved slot does not push it again.
            if (!DeliverySlotsUtils.compareDeliverySlots(selectedSlot, previousSelectedSlot)) {
                if (selectedSlot.available!!) {
                    mViewModel?.updateDeliverySlotSelection(selectedSlot)
                } else {
                    // If the selection is not available we set the selection to the first available one of the same day
                    val availableSlot = getFirstAvailableSlotOfDay()
                    if (availableSlot != null) {
                        val index = mDeliverySlotsMap!![mSelectedDay!!]!!.indexOf(availableSlot)
                        view_dropdown_time_field.setSelection(index)
                    }
                }

            }
        }
    }

    // Returns the positions, in key order, of days missing from the available-day set. For
    // example, keys [A, B, C] with available {A, C} give [1]. A null or empty available set
    // disables nothing.
    private fun getNotAvailableDayIndexes(): ArrayList<Int> {
        //Computing disabled days index
        val indexToDisableList: ArrayList<Int> = ArrayList()
        val validDayKeys = DeliverySlotsUtils.getDeliverySlotsDaysAvailable(mDeliverySlotsMap)

        if (!validDayKeys.isNullOrEmpty() && mDeliverySlotsMap != null) {
            var i = 0
            for (key in mDeliverySlotsMap!!.keys) {
                if (!validDayKeys.contains(key)) {
                    indexToDisableList.add(i)
                }
                i++
            }
        }

        return indexToDisableList
    }

    // Returns the indexes of unavailable slots for the day in list order. For example, flags
    // [true, false, false] give [1, 2]. An invalid day string or a day not in the map gives an
    // empty list.
    private fun getNotAvailableSlotsIndexes(day: String): ArrayList<Int> {
        val indexList: ArrayList<Int> = ArrayList()

        if (Utils.isStringValid(day) && mDeliverySlotsMap != null && mDeliverySlotsMap!![day] != null) {
            var i = 0
            for (slot in mDeliverySlotsMap!![day]!!) {
                if (!slot.available!!)
                    indexList.add(i)
                i++
            }
        }

        return indexList
    }

    // Scans days in map order and their slots in list order, returning the first slot flagged
    // available, or null when none is.
    private fun getFirstAvailableSlot(): GBDeliverySlots? {
        if (mDeliverySlotsMap != null) {
            for (entry in mDeliverySlotsMap!!) {
                for (slot in entry.value) {
                    if (slot.available!!) {
                        return slot
                    }
                }
            }
        }

        return null
    }

    // Runs the same scan limited to mSelectedDay's list. Returns null when no day is selected, the
    // day is not in the map, or all of its slots are unavailable.
    private fun getFirstAvailableSlotOfDay(): GBDeliverySlots? {
        if (mDeliverySlotsMap != null && mSelectedDay != null && mDeliverySlotsMap!![mSelectedDay!!] != null) {
            for (slot in mDeliverySlotsMap!![mSelectedDay!!]!!) {
                if (slot.available!!) {
                    return slot
                }
            }
        }

        return null
    }

}
