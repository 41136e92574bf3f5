/*
 * Time picker form field. initField sets mCurrentDate to now, replaces it with the configured
 * default time when that parses with the GB_DATEHOUR pattern, and shows it on the picker button. A
 * click anywhere on the view opens a TimePickerDialog seeded from mCurrentDate. Choosing a time
 * updates the hour and minute and redisplays them. getFieldData reports the stored hour and minute
 * as an "id":"H:M" fragment.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.Settings

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class GBMatFieldTimePicker : GBMatFieldBasePicker {
    
    /**
     * Null until initField runs. refreshTimeDisplay, refreshTime and getFieldData dereference it
     * with !!, so calling them earlier throws.
     */
    var mCurrentDate: Calendar? = null
    
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        this.mCurrentDate = Calendar.getInstance()
        val defaultTime = Settings.getGbsettingsSectionsFieldsDefaulttime(sectionId, fieldId)
        if (Utils.isStringValid(defaultTime)) {
            try {
                val sdf = SimpleDateFormat(Languages.getGB_DATEHOUR())
                // If parsing fails, the current time is kept. Display and parsing use the same
                // pattern, so a valid default redisplays in the form it was given.
                mCurrentDate?.time = sdf.parse(defaultTime)
            } catch (pe: Exception) {
                // Keep the current time
            }
        }
        this.refreshTimeDisplay()
    }

    internal fun refreshTimeDisplay() {
        findViewById<GBMatEditText>(R.id.view_field_picker_button).setText(SimpleDateFormat(Languages.getGB_DATEHOUR()).format(Date(mCurrentDate!!.timeInMillis)))
    }

    internal fun refreshTime(hour:Int, minute:Int) {
        // Only the hour and minute are replaced, and the date and seconds stay as they were.
        this.mCurrentDate!!.set(Calendar.HOUR_OF_DAY,hour)
        this.mCurrentDate!!.set(Calendar.MINUTE,minute)
    }

    override fun managePickerButtonClick() {
        this.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                val dialog = TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                    refreshTime(hourOfDay,minute)
                    refreshTimeDisplay()
                }, mCurrentDate?.get(Calendar.HOUR_OF_DAY) ?: 0, mCurrentDate?.get(Calendar.MINUTE) ?: 0, !Languages.getGB_DATEHOUR().contains("a"))
                dialog.show()
            }
        })
    }

    override fun refreshData() {
        refreshTimeDisplay()
    }

    /*
        JSON FORMAT : "id":"time"
     */
    protected fun formatToJson(date: String):String = "\"" + mId + "\":\"" + date + "\""

    override fun getFieldData(): String {
        // The values are not zero-padded. For example, 14:30 gives "id":"14:30", but 9:05 gives
        // "id":"9:5".
        return formatToJson("${mCurrentDate!!.get(Calendar.HOUR_OF_DAY)}:${mCurrentDate!!.get(Calendar.MINUTE)}")
    }

}
