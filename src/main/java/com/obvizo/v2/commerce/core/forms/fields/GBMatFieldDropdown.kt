/*
 * Provides a dropdown form field backed by a Spinner. Each constructor inflates the same layout.
 * initField then adds border padding and styles the spinner. It fills the spinner from the
 * configured choices, with an empty entry inserted at index 0. It also shows the optional
 * placeholder and instruction labels. Index 0 stands for "nothing chosen": cleanField resets to
 * it, and isFieldFilled treats it as empty when the field is required. getFieldData returns the
 * selected text as an "id":"value" fragment.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.utils.FormFactory
import com.obvizo.v2.data.Settings

/**
 * Class that inherits from [GBFieldCommon].
 *
 * Material theme to override in form's fields standard style.
 */

class GBMatFieldDropdown : GBFieldCommon {

    /**
     * Holds the choice list, including the leading empty entry. It is set in
     * generateSpinnerElements and read with !! in getFieldData, so initField must have run first.
     */
    var mAdapter : FormsDrowpdownCustomAdapter? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)
    }

    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)

        // The offset is added to the existing padding rather than replacing it, so the border gets
        // room on all four sides.
        val paddingOffset= resources.getDimensionPixelSize(bpm.sushibox.R.dimen.gb_matedittext_border_padding)
        setPadding(paddingLeft + paddingOffset, paddingTop + paddingOffset, paddingRight + paddingOffset, paddingBottom + paddingOffset)

        (findViewById<View>(R.id.view_field_spinner) as Spinner).background = FormFactory.createFieldBackground(context, 0, mFieldBorderColor, true)
        (findViewById<View>(R.id.view_field_spinner) as Spinner).minimumHeight = resources.getDimensionPixelSize(bpm.sushibox.R.dimen.gb_edittext_hint_height)
        generateSpinnerElements(sectionId, fieldId)

        // The top placeholder is styled and made visible only when a placeholder is configured.
        // Otherwise it keeps its layout state.
        if (Utils.isStringValid((Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)))) {
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).textSize = mFieldTextSize
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).setTextColor(mFieldTextColor)
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).typeface = mFieldTextTypeface
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).gravity = if (mIsRtl) Gravity.END else Gravity.START
        }

        if (Utils.isStringValid((mInstructions))) {
            (findViewById<View>(R.id.view_field_instructions) as TextView).textSize = mFieldSubtitleSize
            (findViewById<View>(R.id.view_field_instructions) as TextView).setTextColor(mFieldSubtitleColor)
            (findViewById<View>(R.id.view_field_instructions) as TextView).typeface = mFieldSubtitleTypeface
            (findViewById<View>(R.id.view_field_instructions) as TextView).text = mInstructions
            (findViewById<View>(R.id.view_field_instructions) as TextView).gravity = if (mIsRtl) Gravity.END else Gravity.START
        } else {
            // With no instructions, the view is collapsed to zero height and zero bottom margin so
            // it takes no space. The cast requires the parent to be a LinearLayout.
            val lp = findViewById<View>(R.id.view_field_instructions).layoutParams as LinearLayout.LayoutParams
            lp.height = 0
            lp.bottomMargin = 0
            (findViewById<View>(R.id.view_field_instructions)).layoutParams = lp
        }
    }

    private fun generateSpinnerElements(sectionId: String, fieldId: String) {
        val list = Settings.getGbsettingsSectionsFieldsChoices(sectionId , fieldId).toMutableList()
        // Inserting a blank at index 0 shifts the real choices up by one. For example, choices [A,
        // B] become ["", A, B].
        list.add(0, "");
        mAdapter = FormsDrowpdownCustomAdapter(context, android.R.layout.simple_spinner_dropdown_item, list, mFieldInsideTextColor, 16, null, true, mIsRtl)

        (findViewById<View>(R.id.view_field_spinner) as Spinner).adapter = mAdapter
        (findViewById<View>(R.id.view_field_spinner) as Spinner).setSelection(0)
    }

    override fun isFieldFilled(): Boolean {
        if (mIsRequired) {
            // Position 0 is the blank entry and -1 means no selection, so both count as unfilled.
            if ((findViewById<View>(R.id.view_field_spinner) as Spinner).getSelectedItemPosition() <= 0)
                return false
        }
        return true
    }

    /**
     * A fixed list of choices needs no pattern check, so the field always passes.
     */
    override fun isRegexOK(): Boolean {
        return true
    }

    override fun animateFieldError() {
        setErrorState()
        processErrorTranslateAnimationWithView(this)
        // Restores the normal label colors 2500 ms later on the current thread's looper.
        Handler().postDelayed({ setNormalState() }, 2500)
    }

    override fun cleanField() {
        (findViewById<View>(R.id.view_field_spinner) as Spinner).setSelection(0)
    }

    private fun setErrorState() {
        // The null checks let this run even when the layout lacks either label.
        if ((findViewById<View>(R.id.view_field_top_placeholder) as TextView?) != null)
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).setTextColor(Color.RED)
        if ((findViewById<View>(R.id.view_field_instructions) as TextView?) != null)
            (findViewById<View>(R.id.view_field_instructions) as TextView).setTextColor(Color.RED)
    }

    private fun setNormalState() {
        if ((findViewById<View>(R.id.view_field_top_placeholder) as TextView?) != null)
            (findViewById<View>(R.id.view_field_top_placeholder) as TextView).setTextColor(mFieldTextColor)
        if ((findViewById<View>(R.id.view_field_instructions) as TextView?) != null)
            (findViewById<View>(R.id.view_field_instructions) as TextView).setTextColor(mFieldSubtitleColor)
    }

    /**
     * The value is passed through cleanQuotes before it is wrapped in quotes.
     */
    private fun formatToJson(_data: String): String {
        val data = cleanQuotes(_data)
        return "\"" + mId + "\":\"" + data + "\""
    }

    override fun getFieldData(): String {
        // With the blank entry selected, this returns "id":"" rather than an empty string. The
        // empty string is returned only for a negative position or an empty adapter.
        if ((findViewById<View>(R.id.view_field_spinner) as Spinner).selectedItemPosition >= 0 && mAdapter!!.count > 0)
            return formatToJson(mAdapter!!.getItem((findViewById<View>(R.id.view_field_spinner) as Spinner).selectedItemPosition))
        return ""
    }

}
