/*
 * A selectable checkout row that shows a radio image, optional icon, title, subtitle and an extra
 * container, and restyles them when its selection changes. initUI stores the group handler and
 * style params and draws the unselected look. setContent fills in the text and icon. A tap goes
 * through onClick to selectRadioButton, which hands this row to the group handler.
 * changeSelectState, the interface callback, goes through setSelected. Call order matters: initUI
 * must run before setIconDrawable or a tap, and setContent must run before getRadioButtonID,
 * because those paths use !! on fields that start out null.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

import kotlinx.android.synthetic.main.commerce_checkout_radiobutton_layout.view.*

open class CommerceCheckoutRadioButtonView : RelativeLayout,
    GBRadioGroupHandler.RadioButtonInterface, View.OnClickListener {
    // Set by initUI, setGroupHandler or setRadioGroupHandler; selectRadioButton throws while it is
    // still null.
    private var groupHandler: GBRadioGroupHandler? = null
    var uiParams: UIParams? = null
    // Filled only by setContent; getRadioButtonID throws until then.
    var itemID: String? = null

    constructor(context: Context?) : super(context) {
        // Every constructor inflates the same layout into this view, gives the row a 50dp minimum
        // height, and registers the row as its own click listener, so a tap anywhere on it selects
        // it.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)
        minimumHeight = UiUtils.convertDpToPixel(50f)
        setOnClickListener(this)
    }

    // Must run before setIconDrawable, which reads uiParams with !! and throws until it is set.
    open fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        this.groupHandler = groupHandler
        this.uiParams = uiParams

        // Unselected look: the plain background fill with the border colour. setSelected redraws
        // it with the same border.
        background = UiUtils.createRectangleBackground(
            uiParams.backgroundColor,
            0,
            uiParams.borderColor
        )
        // The radio drawable gets three colours. It does not need its own selected flag, because
        // super.setSelected in setSelected passes selection down to the child views.
        view_iv_radio_button.setImageDrawable(
            UiUtils.generateRadioButtonStyle(
                uiParams.radioButtonColor,
                uiParams.selectedRadioButtonColor,
                uiParams.borderRadioButtonColor
            )
        )

        view_tv_title.setGBSettingsFont(uiParams.titleFont)
        view_tv_subtitle.setGBSettingsFont(uiParams.subtitleFont)

        // The extra container gets the same params so it matches the row's styling.
        view_extra_container.initUI(uiParams)
    }

    fun setIconDrawable(iconDrawable: Drawable?) {
        iconDrawable?.let {
            // A null drawable leaves the icon untouched. Otherwise hasIcon decides whether the
            // icon shows.
            view_iv_icon.visibility = if (uiParams!!.hasIcon) VISIBLE else GONE
            view_iv_icon.setImageDrawable(it)
        }
    }

    open fun setContent(itemID: String, titleText: String, subtitleText: String?, iconURL: String?) {
        this.itemID = itemID

        view_tv_title.text = titleText

        // When the subtitle fails Utils.isStringValid it is hidden, but its text is still
        // assigned.
        view_tv_subtitle.visibility = if (Utils.isStringValid(subtitleText)) VISIBLE else GONE
        view_tv_subtitle.text = subtitleText

        // Unlike setIconDrawable, this path ignores hasIcon: a valid URL always shows the icon and
        // hands loading to DataManager.
        if (Utils.isStringValid(iconURL)) {
            view_iv_icon.visibility = View.VISIBLE
            DataManager.instance().loadItemImage(iconURL, view_iv_icon, null)
        } else {
            view_iv_icon.visibility = View.GONE
        }
    }

    fun getGroupHandler(): GBRadioGroupHandler? {
        return groupHandler
    }

    fun setGroupHandler(groupHandler: GBRadioGroupHandler?) {
        this.groupHandler = groupHandler
    }

    // Throws a NullPointerException if no group handler has been set yet.
    fun selectRadioButton() {
        groupHandler!!.dispatchRadioButtonClick(this)
    }

    override fun onClick(view: View?) {
        selectRadioButton()
    }

    override fun changeSelectState(isSelected: Boolean) {
        setSelected(isSelected)
    }

    // The row restyles through this override, whether changeSelectState is called or setSelected
    // is called directly.
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        // The icon gets its selected flag explicitly, and the title and subtitle switch to their
        // selected text colour.
        view_iv_icon.isSelected = selected
        view_tv_title.useSelectedColor(selected)
        view_tv_subtitle.useSelectedColor(selected)

        // Only the fill colour changes with selection; the border colour stays the same. Before
        // initUI there are no colours yet, and initUI draws the background.
        uiParams?.let {
            background = if (selected)
                UiUtils.createRectangleBackground(it.selectedBackgroundColor, 0, it.borderColor)
            else
                UiUtils.createRectangleBackground(it.backgroundColor, 0, it.borderColor)
        }

        // The extra container also follows the row's selection.
        view_extra_container.isSelected = selected
    }

    override fun setRadioGroupHandler(radioGroupHandler: GBRadioGroupHandler) {
        groupHandler = radioGroupHandler
    }

    override fun getRadioButtonID(): String {
        return itemID!!
    }

    // With the default colours the fill is white in both states, so selection shows only through
    // the radio image and the text colours. sectionId and hasRadioButton are never read in this
    // class.
    data class UIParams(
            val sectionId: String,
            val titleFont: GBSettingsFont,
            val subtitleFont: GBSettingsFont,
            val borderColor: Int = Color.GRAY,
            val backgroundColor: Int = Color.WHITE,
            val selectedBackgroundColor: Int = Color.WHITE,
            val radioButtonColor: Int = 0,
            val selectedRadioButtonColor: Int = Color.BLACK,
            val borderRadioButtonColor: Int = Color.BLACK,
            var hasIcon: Boolean = true,
            var hasRadioButton: Boolean = true)
}
