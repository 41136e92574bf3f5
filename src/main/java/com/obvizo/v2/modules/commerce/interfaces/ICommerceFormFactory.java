package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.core.forms.fields.GBFieldCommon;
import com.obvizo.v2.core.forms.fields.GBFieldFile;

/**
 * Builds the fields of the app's form sections.
 */
public interface ICommerceFormFactory {

    /**
     * Creates the field fieldId of the form section sectionId.
     *
     * @param formFileFieldListener told when a file field asks for a file
     * @param isFirstField          whether the field is the first of the form
     * @param index                 position of the field in the form
     */
    GBFieldCommon createCommerceFormField(Context context, String sectionId, String fieldId, GBFieldFile.FormFileFieldListener formFileFieldListener, boolean isFirstField, int index);

    /**
     * Puts the field's default value back into it.
     */
    void setDefaultFieldValue(View formField);

    /**
     * Redraws the content the field shows.
     */
    void refreshDisplayedContent(View formField);
}
