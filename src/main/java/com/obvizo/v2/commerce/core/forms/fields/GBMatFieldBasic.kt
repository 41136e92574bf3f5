/*
 * A form field that wraps one material edit text, sets its keyboard type, line mode and validators
 * from mFieldType and mIsRequired, checks what the user typed, and turns it into a JSON key-value
 * fragment. A constructor inflates the layout, and then initField styles the edit text and calls
 * setEditTextInput before it places the placeholder and instructions. Validation has two paths:
 * required fields use the validators attached to the edit text, while optional fields are checked
 * with new validator instances chosen by type. Every method looks up the wrapper by the layout id
 * each time instead of keeping a reference.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPhoneNumberInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBWebsiteInputValidator
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class GBMatFieldBasic : GBMatFieldCommon {
    /**
     * Set by setChildId as the given child id plus one. The GBMatEditText wrapper keeps its layout
     * id, by which every method of the field finds it; the inner edit text takes the child id.
     */
    var childViewId: Int = 0

    /**
     * Each constructor inflates the layout into this view, so the edit text, placeholder and
     * instructions views exist before initField or any other method looks them up by id.
     */
    constructor(context: Context?) : super(context) {
        // Inflate the layout
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.gb_mat_field_basic, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Inflate the layout
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.gb_mat_field_basic, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // Inflate the layout
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.gb_mat_field_basic, this, true)
    }

    /**
     * Initialize the custom view definition.
     *
     * @param sectionId The section id where the Form field is (used for choosing the right title/description etc)
     * @param fieldId The field id to display
     */
    override fun initField(sectionId: String?, fieldId: String?) {
        // The base initialization runs first because every step below reads the inherited state:
        // the colors, sizes and typefaces, mIsRtl, mFieldType, mIsRequired and mInstructions.
        super.initField(sectionId, fieldId)

        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).initDefaultMaterialTextFont()
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).setColors(GBUIColor(mFieldBorderColor), GBUIColor(mFieldInsideTextColor))
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).editText.setTextColor(mFieldInsideTextColor)
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).setRTL(mIsRtl)

        // Each call appends to inputValidators rather than replacing them, so calling initField a
        // second time on the same view would add the same validators again.
        setEditTextInput()

        // Place holder text
        if (Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)) {
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).setTextSize(mFieldTextSize)
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).setTextColor(mFieldTextColor)
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).typeface = mFieldTextTypeface
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).text = Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).visibility = View.VISIBLE
            (findViewById(CommerceR.id.view_field_top_placeholder) as TextView).gravity = if (mIsRtl) Gravity.END else Gravity.START
        } else {
            (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).setHint(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))
        }
        // Field instructions
        if (Utils.isStringValid(mInstructions)) {
            (findViewById(CommerceR.id.view_field_instructions) as TextView).layoutParams = findViewById<TextView>(CommerceR.id.view_field_instructions).layoutParams as LinearLayout.LayoutParams
            (findViewById(CommerceR.id.view_field_instructions) as TextView).visibility = View.VISIBLE
            (findViewById(CommerceR.id.view_field_instructions) as TextView).setTextSize(mFieldSubtitleSize)
            (findViewById(CommerceR.id.view_field_instructions) as TextView).setTextColor(mFieldSubtitleColor)
            (findViewById(CommerceR.id.view_field_instructions) as TextView).typeface = mFieldSubtitleTypeface
            (findViewById(CommerceR.id.view_field_instructions) as TextView).text = mInstructions
            (findViewById(CommerceR.id.view_field_instructions) as TextView).gravity = if ((mIsRtl == true)) Gravity.END else Gravity.START
        }
    }

    /**
     * Set the EditText element input definition.
     */
    private fun setEditTextInput() {
        // Any field type not listed here gets no input type, line settings or validator, and keeps
        // whatever the inflated layout defines.
        when (mFieldType) {
            // Person-name text input limited to one line; a required name only gets the mandatory
            // validator.
            SettingsConstants.FormsFieldType.NAME -> {
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                if (mIsRequired) {
                    (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.add(GBMandatoryFieldInputValidator())
                }
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().maxLines = 1
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().setSingleLine(true)
            }

            SettingsConstants.FormsFieldType.SINGLE_LINE -> {
                if (mIsRequired) {
                    (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.add(GBMandatoryFieldInputValidator())
                }
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().maxLines = 1
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().setSingleLine(true)
            }

            // PARAGRAPH keeps the layout's input type and allows several lines.
            // IME_FLAG_NO_ENTER_ACTION lets the enter key insert a newline instead of triggering
            // an editor action, and minLines 2 keeps at least two lines visible.
            SettingsConstants.FormsFieldType.PARAGRAPH -> {
                if (mIsRequired) {
                    (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.add(GBMandatoryFieldInputValidator())
                }
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().setSingleLine(false)
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().minLines = 2
            }

            // A required phone field gets the phone-number validator in place of the mandatory
            // one, so any check for an empty field depends on that validator.
            SettingsConstants.FormsFieldType.PHONE -> {
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().inputType = InputType.TYPE_CLASS_PHONE
                if (mIsRequired) {
                    (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.add(GBPhoneNumberInputValidator())
                }
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().maxLines = 1
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().setSingleLine(true)
            }

            // A required mail field gets the email validator in place of the mandatory one.
            SettingsConstants.FormsFieldType.MAIL -> {
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                if (mIsRequired) {
                    (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.add(GBEmailInputValidator())
                }
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().maxLines = 1
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().setSingleLine(true)
            }

            // The keypad allows signed decimals. A comma typed as the decimal separator is turned
            // into a dot later, in getFieldData and in both validation paths.
            SettingsConstants.FormsFieldType.NUMBER -> {
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                if (mIsRequired) {
                    (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.add(GBMandatoryFieldInputValidator())
                }
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().maxLines = 1
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().setSingleLine(true)
            }

            // A required website field gets the website validator in place of the mandatory one.
            SettingsConstants.FormsFieldType.WEBSITE -> {
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                if (mIsRequired) {
                    (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.add(GBWebsiteInputValidator())
                }
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().maxLines = 1
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).getEditText().setSingleLine(true)
            }
        }
    }

    /**
     * The text is trimmed before checking, so surrounding spaces never affect validity. For
     * example, a required NUMBER with " 3,5 " is checked as "3,5", which isRequiredFieldValid
     * turns into "3.5".
     */
    override fun isRegexOK(): Boolean {
        val inputText: String? = (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).text.trim()
        if (mIsRequired) {
            return isRequiredFieldValid(inputText!!)
        } else {
            return isOptionalFieldValid(inputText!!)
        }
    }

    /**
     * Only the trimmed text counts, so a field holding only spaces is judged on an empty string.
     */
    override fun isFieldFilled(): Boolean {
        val inputText: String? = (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).text.trim()
        return Utils.isStringValid(inputText!!)
    }

    /**
     * Passes the error animation on to the wrapped edit text.
     */
    override fun animateFieldError() {
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).animateFieldError()
    }

    /**
     * Clears the wrapped edit text's content.
     */
    override fun cleanField() {
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).clearText()
    }

    /**
     * Unlike the validation methods, this reads the untrimmed text straight from the inner
     * EditText. For NUMBER, every comma becomes a dot, so "3,5" is sent as 3.5.
     */
    override fun getFieldData(): String {
        when (mFieldType) {
            SettingsConstants.FormsFieldType.NUMBER -> {
                val formattedDouble = (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).editText.text.toString().replace(",", ".")
                return formatToJson(formattedDouble)
            }
        }

        return formatToJson(
                (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).editText.text.toString()
        )
    }

    /**
     * Validate mandatory field.
     *
     * For number fields, commas are replaced by dots before validation.
     *
     * @param fieldContent The field content to validate.
     * @return True if field content is valid.
     */
    private fun isRequiredFieldValid(fieldContent: String): Boolean {
        // For NUMBER, the dot form must parse as a Float before any validator runs. For example,
        // "1,2,3" becomes "1.2.3", toFloat throws, and the method returns false. Other types go to
        // the validators unchanged.
        var content = fieldContent
        when (mFieldType) {
            SettingsConstants.FormsFieldType.NUMBER -> {
                content = content.replace(",", ".")
                try {
                    content.toFloat()
                } catch (e: Exception) {
                    return false
                }
            }
        }

        // The attached validators, added by setEditTextInput for required fields, get the
        // dot-normalised content.
        return !(findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).inputValidators.hasError(content)
    }

    /**
     * Validate optional field.
     *
     * For number fields, commas are replaced by dots before validation.
     *
     * @param fieldContent The field content to validate.
     * @return True if field content is valid.
     */
    private fun isOptionalFieldValid(fieldContent: String): Boolean {
        // The attached validator list is not used here: a fresh validator is built for each check,
        // chosen only by field type.
        when (mFieldType) {
            SettingsConstants.FormsFieldType.MAIL -> {
                return GBEmailInputValidator().isInputValid(fieldContent)
            }
            SettingsConstants.FormsFieldType.PHONE -> {
                return GBPhoneNumberInputValidator().isInputValid(fieldContent)
            }
            SettingsConstants.FormsFieldType.WEBSITE -> {
                return GBWebsiteInputValidator().isInputValid(fieldContent)
            }
            // An empty optional NUMBER fails here, because "".toFloat() throws, so the method
            // returns false before the not-empty check. "2,5" passes the parse and is then checked
            // as "2.5".
            SettingsConstants.FormsFieldType.NUMBER -> {
                try {
                    fieldContent.replace(",", ".").toFloat()
                } catch (e: Exception) {
                    return false
                }
                return GBNotEmptyInputValidator().isInputValid(fieldContent.replace(",", "."))
            }
        }

        // NAME, SINGLE_LINE, PARAGRAPH and any other type not listed fall back to the not-empty
        // check.
        return GBNotEmptyInputValidator().isInputValid(fieldContent)
    }

    /**
     * Format content to valid Json string for an order.
     *
     * @param data The data content.
     *
     * @return The formatted Json string.
     */
    private fun formatToJson(data: String): String {
        return "\"" + mId + "\":\"" + cleanQuotes(data) + "\""
    }

    /**
     * Can be called before inflation, in which case only childViewId is stored and the inner edit
     * text id is not set.
     */
    fun setChildId(childId: Int) {
        // The stored id is one above the given id. For example, setChildId(10) gives the inner
        // EditText id 10 and sets childViewId to 11.
        childViewId = childId + 1
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText?)?.let {
            (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).editText.id = childId
        }
    }

    /**
     * Writes through the wrapper's text property, not directly to the inner EditText.
     */
    fun setText(text: String) {
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).text = text
    }

    /**
     * Gives callers the inner EditText, for example to attach listeners or read its id set by
     * setChildId.
     */
    fun getBasicEditText(): EditText {
        return (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).editText
    }

    /**
     * Writes the current text back into the wrapper, so whatever the wrapper's setText does runs
     * again without changing the content.
     */
    override fun refreshDisplayedContent() {
        (findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).setText((findViewById(CommerceR.id.view_field_edittext) as GBMatEditText).text)
    }
}
