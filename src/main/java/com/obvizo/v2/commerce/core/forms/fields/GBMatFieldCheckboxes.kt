package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import bpm.sushibox.R

import com.obvizo.v2.core.forms.fields.GBFieldCheckboxes

/**
 * Class that inherits from [GBFieldCheckboxes].
 *
 * Material theme to override in form's fields standard style.
 * Just manage fields UI borders in this class.
 */

class GBMatFieldCheckboxes : GBFieldCheckboxes {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Runs the base setup first, then insets the whole field by the material border padding on all
     * four sides.
     */
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        val paddingOffset = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        // The border padding is added to whatever padding the view already has rather than
        // replacing it, so calling initField twice would add it twice.
        setPadding(paddingLeft + paddingOffset, paddingTop + paddingOffset, paddingRight + paddingOffset, paddingBottom + paddingOffset)
    }

}
