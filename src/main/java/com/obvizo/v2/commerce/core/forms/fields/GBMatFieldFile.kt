package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import bpm.sushibox.R

import com.obvizo.v2.core.forms.fields.GBFieldFile

/**
 * Class that inherits from [GBFieldFile].
 *
 * Material theme to override in form's fields standard style.
 * Just manage fields UI borders in this class.
 */

class GBMatFieldFile : GBFieldFile {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Keeps all file field behaviour from the base class and only insets the view for the material
     * border.
     */
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        val paddingOffset = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        // The border padding is added on top of the existing padding on every side, so repeated
        // initField calls would grow it each time.
        setPadding(paddingLeft + paddingOffset, paddingTop + paddingOffset, paddingRight + paddingOffset, paddingBottom + paddingOffset)
    }
}
