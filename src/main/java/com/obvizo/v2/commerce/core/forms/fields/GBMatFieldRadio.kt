/*
 * Radio field variant that runs the base radio initialization, then widens all four paddings by
 * the material edit-text border padding dimension.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import bpm.sushibox.R

import com.obvizo.v2.core.forms.fields.GBFieldRadio

class GBMatFieldRadio: GBFieldRadio {
    
    constructor(context: Context): super(context)
    
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)
    
    constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle)
    
    override fun initField(sectionId: String, fieldId: String) {
        super.initField(sectionId, fieldId)
        // The dimension is added on top of the current paddings, so each extra call to initField
        // widens them again.
        val padding_field = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)
        this.setPadding(this.getPaddingLeft() + padding_field,
                this.getPaddingTop() + padding_field,
                this.getPaddingRight() + padding_field,
                this.getPaddingBottom() + padding_field)
    }
}
