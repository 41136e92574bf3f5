/*
 * Builds a price entry field. Each constructor inflates the price layout into this view. initField
 * then styles the material edit text from the inherited m* style fields and gives it a
 * decimal-number keyboard. It also adds a mandatory validator when the field is required, and puts
 * the configured currency code and glyph on either side of the input, swapped in RTL. The
 * placeholder goes either in a label above the input or in the hint, and instructions appear below
 * the input only when present. The form reads the field back through isRegexOK, isFieldFilled and
 * getFieldData, which all work on the edit text's current string.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.data.Settings

import kotlinx.android.synthetic.main.gb_mat_field_price.view.*

class GBMatFieldPrice : GBMatFieldCommon {
    // Each of the three constructors inflates with attachToRoot true, so the layout's views become
    // children of this view and the synthetic view_field_* references resolve against it.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.gb_mat_field_price, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.gb_mat_field_price, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(this.context).inflate(R.layout.gb_mat_field_price, this, true)
    }
    
    // Must run before the other overrides are relied on, because the validator, keyboard type,
    // indicators and labels are all set up here and nowhere else.
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        // Configure the components
        this.view_field_price_edittext.initDefaultMaterialTextFont()
        this.view_field_price_edittext.setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        this.view_field_price_edittext.getEditText().setTextColor(mFieldInsideTextColor)
        // Keyboard type
        this.view_field_price_edittext.getEditText().inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Input and field validators
        if(mIsRequired) this.view_field_price_edittext.getInputValidators().add(GBMandatoryFieldInputValidator())
        // Force the RTL mode or not
        this.view_field_price_edittext.setRTL(mIsRtl)
        val leftIndicator = this.view_field_price_edittext.getLeftIndicator()
        leftIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId,fieldId))
        this.view_field_price_edittext.getLeftIndicator().getTextView().setTextColor(mFieldSubtitleColor)
        // Setting the width to WRAP_CONTENT lets the indicator size itself to the currency text.
        // The params are assigned back so the change is applied to the view.
        val paramsIndicatorLeft = this.view_field_price_edittext.getLeftIndicator().getTextView().layoutParams
        paramsIndicatorLeft.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.view_field_price_edittext.getLeftIndicator().getTextView().layoutParams = paramsIndicatorLeft
        val rightIndicator = this.view_field_price_edittext.getRightIndicator()
        rightIndicator.setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId,fieldId))
        this.view_field_price_edittext.getRightIndicator().getTextView().setTextColor(mFieldSubtitleColor)
        val paramsIndicatorRight = this.view_field_price_edittext.getRightIndicator().getTextView().layoutParams
        paramsIndicatorRight.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.view_field_price_edittext.getRightIndicator().getTextView().layoutParams = paramsIndicatorRight

        //Managing RTL layout
        if (mIsRtl) {
            // The RTL case mirrors the LTR case. In LTR the code sits on the left and the glyph on
            // the right, and here the two are swapped.
            this.view_field_price_edittext.getLeftIndicator().setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId))
            this.view_field_price_edittext.getRightIndicator().setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId, fieldId))
            // The cast assumes the edit text's parent is a RelativeLayout. ALIGN_PARENT_END pins
            // it to the end edge.
            val params = this.view_field_price_edittext.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            this.view_field_price_edittext.layoutParams = params
        }else{
            this.view_field_price_edittext.getLeftIndicator().setText(Settings.getGbsettingsSectionsFieldsCurrencycode(sectionId,fieldId))
            this.view_field_price_edittext.getRightIndicator().setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId,fieldId))
        }

        // Placeholder :
        if (Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)) {
            // In on-top mode the placeholder is a separate visible label styled with the field
            // text settings. Otherwise it becomes the edit text hint.
            this.view_field_top_placeholder.setTextSize(mFieldTextSize)
            this.view_field_top_placeholder.setTextColor(mFieldTextColor)
            this.view_field_top_placeholder.setTypeface(mFieldTextTypeface)
            this.view_field_top_placeholder.text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            this.view_field_top_placeholder.visibility = View.VISIBLE
            this.view_field_top_placeholder.gravity = if (mIsRtl) Gravity.END else Gravity.START
        }else this.view_field_price_edittext.hint = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
        // Instructions
        if (Utils.isStringValid(mInstructions)) {
            // The instructions are anchored BELOW the edit text by its id, so they follow it
            // whichever side it is aligned to.
            val layoutParams = this.view_field_instructions.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.BELOW, this.view_field_price_edittext.id)
            this.view_field_instructions.layoutParams = layoutParams
            this.view_field_instructions.visibility = View.VISIBLE
            this.view_field_instructions.setTextSize(mFieldSubtitleSize)
            this.view_field_instructions.setTextColor(mFieldSubtitleColor)
            this.view_field_instructions.setTypeface(mFieldSubtitleTypeface)
            this.view_field_instructions.text = mInstructions
            this.view_field_instructions.gravity = if (mIsRtl) Gravity.END else Gravity.START
        }
    }
    
    override fun refreshDisplayedContent() {
        // Writing the current text back into the edit text makes it redisplay the same value.
        this.view_field_price_edittext.setText(this.view_field_price_edittext.getText())
    }

    // The field passes when the text parses as a float once commas become dots. For example,
    // "12,50" becomes "12.50" and gives 12.5, so it is true. "abc" or an empty string throws, so
    // it is false. "1,234.5" becomes "1.234.5", which also throws, so it is false.
    override fun isRegexOK(): Boolean {
        return try {
            (this.view_field_price_edittext.getText().replace(",",".").toFloat())
            true
        }catch (e : Exception){
            false
        }

    }

    override fun isFieldFilled(): Boolean {
        // Only checks that some text is present and does not check that the text is numeric.
        return Utils.isStringValid(this.view_field_price_edittext.getText())
    }

    override fun animateFieldError() {
        this.view_field_price_edittext.animateFieldError()
    }

    override fun cleanField() {
        this.view_field_price_edittext.clearText()
    }

    /*
        JSON FORMAT : "id":"MY PRICE"
     */
    private fun formatToJson(data: String):String = "\"" + mId + "\":\"" + data + "\""

    // Emits the text as typed, with no comma-to-dot conversion. For example, id price and text
    // "12,50" give "price":"12,50".
    override fun getFieldData(): String = formatToJson(this.view_field_price_edittext.getText())
}
