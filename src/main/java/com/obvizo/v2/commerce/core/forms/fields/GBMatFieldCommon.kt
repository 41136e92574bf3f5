package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.core.forms.fields.GBFieldCommon

/**
 * Class that inherits from [GBFieldCommon].
 *
 * Material theme to override in form's fields standard style.
 */

abstract class GBMatFieldCommon : GBFieldCommon {

    /**
     * Only forwards to the base constructors and adds no state of its own.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Subclasses redraw their visible value from their current state here.
     */
    abstract fun refreshDisplayedContent()
}
