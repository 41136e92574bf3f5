/*
 * A list cell that shows a title and a customer note inside CommonCell2's content area. Its layout
 * is inflated at construction; init then applies fonts, background and padding from the order UI
 * parameters, and the two setters write the text.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.CommonCell2

class OrderDetailCustomerNoteCell : CommonCell2 {

  constructor(context: Context?) : super(context)

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  init {
    // The init block runs after every constructor's super call, so each of the three constructors
    // attaches the layout to the inherited mContent.
    LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)
  }

  fun init(uiParams: OrderUIParameters) {
    initUI(uiParams)
    findViewById<GBTextView>(CommerceR.id.order_details_customer_note_title).setGBSettingsFont(uiParams.mSubtitleFont)
    findViewById<GBTextView>(CommerceR.id.order_details_customer_note_text).setGBSettingsFont(uiParams.mInfosFont)

    // The transparent background is set after initUI, so it is the last background applied in this
    // method.
    setBackgroundColor(Color.TRANSPARENT)
    // One dimension serves both axes: with 16px the cell gets 16px left and right, and mContent
    // gets 16px top and bottom.
    val lateralCellPadding = resources.getDimensionPixelOffset(R.dimen.profile_order_cell_padding)
    setPadding(lateralCellPadding, 0, lateralCellPadding, 0)
    mContent.setPadding(0, lateralCellPadding, 0, lateralCellPadding)
  }

  /**
   * The title view is looked up on each call, so the setters do not depend on init having run
   * first.
   */
  fun setCustomerNoteTitle(title: String) {
    findViewById<GBTextView>(CommerceR.id.order_details_customer_note_title).text = title
  }

  fun setCustomerNoteText(text: String) {
    findViewById<GBTextView>(CommerceR.id.order_details_customer_note_text).text = text
  }
}
