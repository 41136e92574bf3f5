/*
 * Provides a date form field that keeps the chosen date in a Calendar and shows it on the picker
 * button. initField seeds the date with today, or with the configured default parsed as
 * yyyy-MM-dd, and then shows it. A click opens a DatePickerDialog that updates the Calendar and
 * redraws the text. getFieldData serialises the same Calendar. mCurrentDate is shared state that
 * every method reads with !!, so initField must run before any of them.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.data.Settings

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Class that inherits from [GBMatFieldBasePicker].
 *
 * Material theme to override in form's fields standard style.
 */

class GBMatFieldDatePicker : GBMatFieldBasePicker {

    var mCurrentDate : Calendar? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        // Today's date is kept as the fallback when no default is configured or when parsing
        // fails.
        mCurrentDate = Calendar.getInstance()
        // Retrieve default date value :
        val dateValue = Settings.getGbsettingsSectionsFieldsDefaultdate(sectionId, fieldId)
        // Set default date (today or default value defined in json config) :
        if (Utils.isStringValid(dateValue)) {
            try {
                val dateFormat = SimpleDateFormat("yyyy'-'MM'-'dd")
                // A value that does not match yyyy-MM-dd throws, the exception is swallowed, and
                // the Calendar keeps today's date.
                mCurrentDate?.time = dateFormat.parse(dateValue)
            } catch (e: Exception) {
                // Unable to parse date from json value, no problem !
            }
        }
        refreshDateDisplay()
    }

    /**
     * Refresh date display after a value change
     */
    private fun refreshDateDisplay() {
        // The text uses the device locale's default date style, not the yyyy-MM-dd form used in
        // the data.
        findViewById<GBMatEditText>(R.id.view_field_picker_button).setText(DateFormat.getDateInstance().format(Date(mCurrentDate!!.getTimeInMillis())))
    }

    /**
     * Refresh internal date after a choice by user
     */
    private fun refreshCalendar(year: Int, month: Int, day: Int) {
        // month is 0-based, as DatePickerDialog and Calendar both use it.
        mCurrentDate!!.set(year, month, day)
    }

    override fun managePickerButtonClick() {
        setOnClickListener {
            val datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                refreshCalendar(year, monthOfYear, dayOfMonth)
                refreshDateDisplay()
            }, mCurrentDate!!.get(Calendar.YEAR), mCurrentDate!!.get(Calendar.MONTH), mCurrentDate!!.get(Calendar.DAY_OF_MONTH))
            datePickerDialog.show()
        }
    }

    override fun refreshData() {
        refreshDateDisplay()
    }

    protected fun formatToJson(data: String): String {
        // Returns a single "id":"value" fragment, not a complete JSON object, so the caller joins
        // the fragments.
        return "\"" + mId + "\":\"" + data + "\""
    }

    override fun getFieldData(): String {
        // Calendar months are 0-based, hence the +1. The parts are not zero-padded, so month index
        // 2 and day 5 give "...-3-5".
        val month = mCurrentDate!!.get(Calendar.MONTH)+1
        return formatToJson(mCurrentDate!!.get(Calendar.YEAR).toString() + "-" + month +
                "-" + mCurrentDate!!.get(Calendar.DAY_OF_MONTH))
    }

}
