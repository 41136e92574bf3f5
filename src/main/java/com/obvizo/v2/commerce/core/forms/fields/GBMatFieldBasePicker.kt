package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.data.Settings

/**
 * Base for form fields whose value is chosen through a picker instead of typed. Subclasses supply
 * the click handling and the refresh of the shown value, and they override the validation hooks,
 * which here always pass.
 */
abstract class GBMatFieldBasePicker : GBMatFieldCommon {
    constructor(context: Context?) : super(context) {
        // Inflate the layout
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.gb_mat_field_base_picker, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Inflate the layout
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.gb_mat_field_base_picker, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflate the layout
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.gb_mat_field_base_picker, this, true)
    }

    /**
     * Initialize the custom view definition.
     *
     * @param sectionId The section id where the Form field is (used for choosing the right title/description etc)
     * @param fieldId The field id to display
     */
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)

        // The cast throws if the inflated layout lacks this view, so every constructor must
        // inflate the picker layout before initField runs.
        val viewPicker = findViewById(CommerceR.id.view_field_picker_button) as GBMatEditText

        viewPicker.initDefaultMaterialTextFont()
        viewPicker.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        viewPicker.editText.setTextColor(mFieldInsideTextColor)
        viewPicker.setRTL(mIsRtl)

        // Called after the edit text is styled, so a subclass can rely on the picker view being
        // ready when it wires its click handling.
        managePickerButtonClick()

        // Place holder text
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))) {
            val viewPlaceholder = findViewById(CommerceR.id.view_field_top_placeholder) as TextView
            viewPlaceholder.setTextSize(mFieldTextSize)
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).setTextColor(mFieldTextColor)
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).typeface = mFieldTextTypeface
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).visibility = View.VISIBLE
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).gravity = if (mIsRtl) Gravity.END else Gravity.START
        }
        // Field instructions
        if (Utils.isStringValid(mInstructions)) {
            (findViewById(CommerceR.id.view_field_instructions) as TextView).setTextSize(mFieldSubtitleSize)
            (findViewById(CommerceR.id.view_field_instructions) as TextView).typeface = mFieldSubtitleTypeface
            (findViewById(CommerceR.id.view_field_instructions) as TextView).text = mInstructions
            (findViewById(CommerceR.id.view_field_instructions) as TextView).setTextColor(mFieldSubtitleColor)
            (findViewById(CommerceR.id.view_field_instructions) as TextView).gravity = if ((mIsRtl == true)) Gravity.END else Gravity.START
        } else {
            // With no instructions the view stays in the layout but collapses to zero height and
            // zero bottom margin, so it leaves no gap under the picker.
            val params = findViewById<TextView>(CommerceR.id.view_field_instructions).layoutParams as RelativeLayout.LayoutParams
            (params).height = 0
            (params).bottomMargin = 0
            (findViewById(CommerceR.id.view_field_instructions) as TextView).layoutParams = params
        }
    }

    /**
     * Does nothing if either the picker or the overlay is missing, so a listener set before
     * inflation is dropped. The edit text is made unfocusable so a tap opens the picker instead of
     * the keyboard.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // Make the picker not focusable and route the clicks through the overlay view placed on top of it
        if ((findViewById(CommerceR.id.view_field_picker_button) as GBMatEditText?) != null
                && findViewById<View>(CommerceR.id.view_overlay) != null) {
            (findViewById(CommerceR.id.view_field_picker_button) as GBMatEditText).editText.isFocusable = false
            (findViewById(CommerceR.id.view_field_picker_button) as GBMatEditText).editText.isFocusableInTouchMode = false

            // The overlay is shown only once a listener exists; it sits on top of the picker and
            // takes every tap.
            findViewById<View>(CommerceR.id.view_overlay).visibility = VISIBLE
            findViewById<View>(CommerceR.id.view_overlay).setOnClickListener(listener)
        }
    }

    override fun refreshDisplayedContent() {
        // The displayed content comes entirely from the subclass's own data.
        refreshData()
    }

    override fun animateFieldError() {
        // Nothing to do by default, child classes may override it
    }

    override fun cleanField() {
        // Nothing to do by default, child classes may override it
    }

    override fun isFieldFilled(): Boolean {
        // Considered filled by default, child classes may override it
        return true
    }

    override fun isRegexOK(): Boolean {
        // Considered valid by default, child classes may override it
        return true
    }

    /**
     * Manage the picker button click in order to display the right view model
     */
    protected abstract fun managePickerButtonClick()

    /**
     * Refresh the picker's content and field. To be overriden.
     */
    protected abstract fun refreshData()
}
