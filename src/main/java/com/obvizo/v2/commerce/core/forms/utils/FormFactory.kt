/*
 * Builds form field views from per-section settings and adjusts views that already exist.
 * createField reads the configured type for a section and field id, picks the matching field view
 * (an empty field for any other type), initializes it with the same ids and removes vertical
 * padding from the first field. setDefaultFieldValue and refreshDisplayedContent take plain Views
 * and change only the field classes they check for; any other view passes through untouched.
 */
package com.obvizo.v2.commerce.core.forms.utils

import android.content.Context
import android.view.View

import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldAddress
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBasic
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldBreak
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCheckboxes
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldCommon
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDatePicker
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldDropdown
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldFile
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldPrice
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldRadio
import com.obvizo.v2.commerce.core.forms.fields.GBMatFieldTimePicker
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.fields.GBFieldEmpty
import com.obvizo.v2.core.forms.fields.GBFieldFile
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.FormsFieldType

/**
 * Creates fields from a factory
 */
class FormFactory {
    companion object {

        /**
         * The index is used only by the text-style fields as their child id, and the listener is
         * handed only to file fields; other types ignore both.
         */
        fun createField(context: Context, sectionId: String?, fieldId: String?,
                        formFileFieldListener: GBFieldFile.FormFileFieldListener?, isFirstField: Boolean, index: Int): GBFieldCommon {
            var newField: GBFieldCommon? = null
            // The else branch guarantees newField is assigned, so it is non-null when initField is
            // called below.
            when (Settings.getGbsettingsSectionsFieldsFieldtype(sectionId, fieldId)) {
                // Seven text-like types share one basic input view and differ only through the
                // settings loaded later by initField.
                FormsFieldType.SINGLE_LINE, FormsFieldType.MAIL, FormsFieldType.NAME, FormsFieldType.PHONE, FormsFieldType.WEBSITE, FormsFieldType.NUMBER, FormsFieldType.PARAGRAPH -> newField = GBMatFieldBasic(context).apply { setChildId(index) }
                FormsFieldType.SECTIONBREAK -> newField = GBMatFieldBreak(context)
                FormsFieldType.RADIO -> newField = GBMatFieldRadio(context)
                FormsFieldType.CHECKBOXES -> newField = GBMatFieldCheckboxes(context)
                FormsFieldType.DROPDOWN -> newField = GBMatFieldDropdown(context)
                FormsFieldType.DATE -> newField = GBMatFieldDatePicker(context)
                FormsFieldType.TIME -> newField = GBMatFieldTimePicker(context)
                FormsFieldType.PRICE -> newField = GBMatFieldPrice(context)
                FormsFieldType.ADDRESS -> newField = GBMatFieldAddress(context)
                FormsFieldType.FILES -> newField = GBMatFieldFile(context).apply { setFormFieldListener(formFileFieldListener) }
                else -> newField = GBFieldEmpty(context)
            }
            // initField receives the same section and field ids used to choose the type, so the
            // view loads settings for the field it was built for.
            newField.initField(sectionId, fieldId)
            // The first field keeps its left and right padding, but its top and bottom are set to
            // 0 so the form starts flush.
            if(isFirstField){
                newField.setPadding(newField.paddingLeft, 0, newField.paddingRight, 0)
            }
            return newField
        }

        /**
         * Prefills an empty name or mail field with the logged-in user's data
         * @param formField field concerned
         */
        fun setDefaultFieldValue(formField: View) {
            // Only basic input fields are prefilled; any other view is left unchanged.
            if(formField is GBMatFieldBasic){
                val currentValue = formField.getBasicEditText().text.toString()
                val gbApiUserManager = GBApiUserManager.instance()
                // The prefill happens only for a logged-in user whose field fails
                // Utils.isStringValid, so text already typed is never overwritten.
                if (gbApiUserManager.isLoggedIn && !Utils.isStringValid(currentValue)) {
                    // Only NAME and MAIL get a value; the other basic types, such as PHONE, stay
                    // as they are.
                    when (formField.formsFieldType) {
                        FormsFieldType.NAME -> { formField.setText(GBAppUser.instance().displayName) }
                        FormsFieldType.MAIL -> { formField.setText(GBAppUser.instance().email) }
                    }
                }
            }
        }

        fun refreshDisplayedContent(formField: View) {
            // Views that are not common material fields fall through without any action.
            when(formField){
                is GBMatFieldCommon -> {
                    formField.refreshDisplayedContent()
                }
            }
        }
    }
}
