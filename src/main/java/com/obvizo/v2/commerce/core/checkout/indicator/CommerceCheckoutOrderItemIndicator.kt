/*
 * Binds one ordered product variant to a row of the checkout order list. initCell runs once per
 * view: it applies the UI parameters and sets a background colour that depends on the section,
 * read from the commerce bag design settings. refreshCell runs on each bind and fills the title,
 * price, quantity, option summary and thumbnail from the variant. Prices are formatted with the
 * commerce infos currently held by the repository. The image is loaded at quarter-screen width in
 * the thumbnail format from the UI parameters.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemView.UIParameters
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.PercentageImageView
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

/**
 * mSectionId selects which section's design settings give the row background.
 */
class CommerceCheckoutOrderItemIndicator(item: GBVariantOrder, private val mSectionId: String) : GBRecyclerViewIndicator<CommerceCheckoutOrderItemView, GBVariantOrder, CommerceCheckoutOrderItemView.UIParameters>(item) {
    override fun getViewCell(context: Context, viewGroup: ViewGroup): CommerceCheckoutOrderItemView {
        // The cell is built from the parent ViewGroup's context rather than from the context
        // argument.
        return CommerceCheckoutOrderItemView(viewGroup.context)
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>, uiParameters: UIParameters) {
        gbRecyclerViewHolder.view.initUI(uiParameters)
        // The section's list background colour and its opacity are merged by UiUtils.addOpacity
        // into the single colour set on the row.
        gbRecyclerViewHolder.view.setBackgroundColor(
                UiUtils.addOpacity(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                                mSectionId,
                                DesignType.COMMERCE_BAG),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
                                mSectionId,
                                DesignType.COMMERCE_BAG)))
    }

    override fun refreshCell(gbRecyclerViewHolder: GBRecyclerViewHolder<CommerceCheckoutOrderItemView>, gbBaseRecyclerAdapter: GBBaseRecyclerAdapter<*>, uiParameters: UIParameters, position: Int, viewType: Int) {
        // Read once from the LiveData's current value, so it is null until commerce infos have
        // been loaded, and setPrice receives it as is.
        val commerceInfos = CommerceRepository.getInstance().commerceInfos.value

        gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_order_details_item_title).text = objectData.product.title
        gbRecyclerViewHolder.view.setPrice(objectData.totalPrice, objectData.totalStrikePrice, commerceInfos)
        // A quantity of 3, for example, is shown as "x3".
        gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_order_details_item_quantity).text = "x" + objectData.quantity

        // Options
        val options = objectData.nameToValueOptionMap
        // The infos text is set only when options exist. With no options, the infos text is cleared.
        if (options != null && !options.isEmpty()) {
            val infos = StringBuilder()
            var isFirst = true
            // Options Size=M and Color=Red give "Size: M | Color: Red", in the map's iteration
            // order; the separator goes before every entry except the first.
            for ((key, value1) in options) {
                if (!isFirst) {
                    infos.append(" | ")
                }
                infos.append(key).append(": ").append(value1)
                isFirst = false
            }
            (gbRecyclerViewHolder.view.findViewById<View>(R.id.view_order_details_item_infos) as GBTextView).text = infos
        } else {
            (gbRecyclerViewHolder.view.findViewById<View>(R.id.view_order_details_item_infos) as GBTextView).text = ""
        }

        // Image
        val mainImage = objectData.media
        // Both branches set the container's visibility, so a reused row view does not keep the
        // image state of the item it showed before.
        if (mainImage != null) {
            gbRecyclerViewHolder.view.findViewById<FrameLayout>(R.id.order_details_item_image_container).visibility = View.VISIBLE
            DataManager.instance().loadItemImage(mainImage.getMediaUrl(uiParameters.mThumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH),
                    gbRecyclerViewHolder.view.findViewById<PercentageImageView>(R.id.view_order_details_item_image),
                    null)
        } else {
            gbRecyclerViewHolder.view.findViewById<FrameLayout>(R.id.order_details_item_image_container).visibility = View.GONE
        }
    }

    override fun getUIParameters(sectionId: String): UIParameters {
        // Returns a new UIParameters on which generateParameters_2 has been called with the
        // section id.
        return UIParameters().apply { generateParameters_2(sectionId) }
    }
}
