/*
 * Adapts the commerce form-field interface onto FormFactory's static helpers. Each call passes its
 * arguments through unchanged, so ICommerceFormFactory callers reach field creation, default
 * values and refresh through this one class.
 */
package com.obvizo.v2.commerce.module.implementations

import android.content.Context
import android.view.View

import com.obvizo.v2.commerce.core.forms.utils.FormFactory
import com.obvizo.v2.core.forms.fields.GBFieldCommon
import com.obvizo.v2.core.forms.fields.GBFieldFile
import com.obvizo.v2.modules.commerce.interfaces.ICommerceFormFactory

class GBCommerceFormFactory : ICommerceFormFactory {
    override fun createCommerceFormField(
        context: Context,
        sectionId: String,
        fieldId: String,
        formFileFieldListener: GBFieldFile.FormFileFieldListener,
        isFirstField: Boolean,
        index: Int
    ): GBFieldCommon {
        // The !! turns a null result from createField into a NullPointerException, so callers
        // always receive a non-null field.
        return  FormFactory.createField(context, sectionId, fieldId, formFileFieldListener, isFirstField, index)!!
    }

    /**
     * formField must be non-null here and in refreshDisplayedContent, since the !! throws
     * otherwise.
     */
    override fun setDefaultFieldValue(formField: View?) {
        FormFactory.setDefaultFieldValue(formField!!)
    }

    override fun refreshDisplayedContent(formField: View?) {
        FormFactory.refreshDisplayedContent(formField!!)
    }
}
