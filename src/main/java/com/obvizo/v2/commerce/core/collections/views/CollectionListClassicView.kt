/*
 * Inflates the classic collection cell layout into this RelativeLayout and styles it from a
 * UIParams holder. Callers fill a UIParams and then call initUI, which applies the background,
 * title font, bottom separator color and image radius.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.ColorInt

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants
import kotlinx.android.synthetic.main.commerce_collection_list_classic_cell.view.*

class CollectionListClassicView : RelativeLayout {
    // Every constructor inflates the same layout into this view, so the children that initUI uses
    // exist whichever constructor the framework calls.
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
    }

    // Can only be created within this module; titleFont must be assigned before initUI, or reading
    // the unset lateinit throws.
    class UIParams internal constructor() : BaseUIParameters() {
        @get:ColorInt
        var listBackgroundColor = 0
            /**
             * Only code inside UIParams can write this, so it keeps its default 0 unless that code
             * changes it.
             */
            private set
        lateinit var titleFont: GBSettingsFont
        @ColorInt
        var separatorColor = Color.WHITE
        var thumbFormat: SettingsConstants.ThumbFormat = SettingsConstants.ThumbFormat.SQUARE
    }

    fun initUI(uiParams: UIParams) {
        setBackgroundColor(uiParams.listBackgroundColor)
        view_title.setGBSettingsFont(uiParams.titleFont)
        view_separator_bottom.setBackgroundColor(uiParams.separatorColor)
        // CIRCLE maps to radius 1f; SQUARE and any other format use 0f.
        when (uiParams.thumbFormat) {
            SettingsConstants.ThumbFormat.CIRCLE -> view_image.setImageRadius(1f)
            SettingsConstants.ThumbFormat.SQUARE -> view_image.setImageRadius(0f)
            else -> view_image.setImageRadius(0f)
        }
    }
}
