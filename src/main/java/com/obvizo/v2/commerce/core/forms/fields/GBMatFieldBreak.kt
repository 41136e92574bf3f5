/*
 * A form break that, after the base break initialization, adds the material edit text border
 * padding on all four sides on top of the padding it already has.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import bpm.sushibox.R

import com.obvizo.v2.core.forms.fields.GBFieldBreak

class GBMatFieldBreak : GBFieldBreak {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun initField(sectionId: String?, fieldId: String?) {
        super.initField(sectionId, fieldId)

        val padding = resources.getDimensionPixelSize(R.dimen.gb_matedittext_border_padding)

        // The padding is added to the current value, not set to it, so each further initField call
        // on the same view grows the padding again.
        setPadding(
                this.paddingLeft + padding,
                this.paddingTop + padding,
                this.paddingRight + padding,
                this.paddingBottom + padding)
    }
}
