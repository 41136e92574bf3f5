/*
 * Binds one bag variant as a row in a recycler list by building a BagReminderItemView, generating
 * per-section UI parameters for it and filling it on refresh. The data object supplies the
 * variant's media, options text, product title, quantity, totals, stock and offline flag. Each
 * refresh sets visibility on both branches of its media, subtitle and stock checks, and the bottom
 * separator is hidden for the final row.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.google.android.flexbox.FlexboxLayout

class BagReminderItemIndicator(dataObject: GBBagVariant) :
    GBRecyclerViewIndicator<BagReminderItemView, GBBagVariant, BagReminderItemView.BagReminderItemUIParams>(dataObject) {

    /**
     * Builds a new view from the context alone; the parent group is not used.
     */
    override fun getViewCell(context: Context, parent: ViewGroup): BagReminderItemView {
        return BagReminderItemView(context)
    }

    /**
     * Creates a fresh parameter set and fills it from the section id, so each section can give its
     * own thumbnail format and default bitmap.
     */
    override fun getUIParameters(sectionId: String): BagReminderItemView.BagReminderItemUIParams {
        return BagReminderItemView.BagReminderItemUIParams().apply {
            generateParameters(sectionId)
        }
    }

    override fun isViewAllowedReuse(): Boolean = false

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>, uiParameters: BagReminderItemView.BagReminderItemUIParams) {
        gbRecyclerViewHolder.view.initUI(uiParameters)
    }

    override fun refreshCell(gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>, adapter: GBBaseRecyclerAdapter<*>, uiParameters: BagReminderItemView.BagReminderItemUIParams, position: Int, columnPosition: Int) {
        // With media, the image container is shown and the image loads asynchronously; without it,
        // the whole container is collapsed with GONE.
        if (objectData.variant.media != null) {
            gbRecyclerViewHolder.view.findViewById<FrameLayout>(R.id.view_image_container).visibility = View.VISIBLE
            // The URL is built from the section's thumbFormat at quarter-screen width, and the
            // section's default bitmap goes with it to the loader.
            DataManager.instance().loadItemFocalImage(objectData.variant.media.getMediaUrl(uiParameters.thumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH),
                gbRecyclerViewHolder.view.findViewById(R.id.view_iv_image),
                uiParameters.mDefaultBitmap, true, true, false,
                object : DataManager.OnLoadItemImageListener {
                    override fun onImageLoadedSuccess() {
                        if (!objectData.variant.hasStock()) {
                            // The dimming happens in the success callback because the loaded
                            // drawable is only in place once loading finishes; 0.5f * 255 is
                            // 127.5, which toInt truncates to an alpha of 127.
                            gbRecyclerViewHolder.view.findViewById<ImageView>(R.id.view_iv_image).drawable.alpha = (0.5f * 255).toInt()
                        }
                    }

                    override fun onImageLoadedFailed() {

                    }
                })
        } else
            gbRecyclerViewHolder.view.findViewById<FrameLayout>(R.id.view_image_container).visibility = View.GONE


        // Subtitle is shown only when the options text passes Utils.isStringValid; in both
        // branches the title is capped at two lines.
        if (Utils.isStringValid(objectData.variant.optionsText)) {
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_subtitle).visibility = View.VISIBLE
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_subtitle).text = objectData.variant.optionsText
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_title).maxLines = 2
        } else {
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_subtitle).visibility = View.GONE
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_title).maxLines = 2
        }

        gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_title).text = objectData.variant.product.title
        // Quantity is prefixed with "x", so a quantity of 3 displays as "x3".
        gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_quantity).text = "x${objectData.quantity}"
        if (objectData.isOffline)
            gbRecyclerViewHolder.view.alpha = 0.6f
        else
            gbRecyclerViewHolder.view.alpha = 1f

        gbRecyclerViewHolder.view.invalidate()
        // The view receives the line totals, not unit prices.
        gbRecyclerViewHolder.view.setPrice(objectData.totalPrice, objectData.totalStrikePrice)

        // Out of stock shows the localized label, hides the quantity and price containers and dims
        // the row to 0.6; in stock reverses each of these and sets alpha back to 1.
        if (!objectData.variant.hasStock()) {
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_out_of_stock).visibility = View.VISIBLE
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_out_of_stock).text = Languages.getCommerceBagOutOfStock()
            gbRecyclerViewHolder.view.findViewById<LinearLayout>(R.id.view_container_quantity).visibility = View.GONE
            gbRecyclerViewHolder.view.findViewById<FlexboxLayout>(R.id.view_price_container).visibility = View.GONE
            gbRecyclerViewHolder.view.alpha = 0.6f
        } else {
            gbRecyclerViewHolder.view.findViewById<GBTextView>(R.id.view_tv_out_of_stock).visibility = View.GONE
            gbRecyclerViewHolder.view.findViewById<LinearLayout>(R.id.view_container_quantity).visibility = View.VISIBLE
            gbRecyclerViewHolder.view.findViewById<FlexboxLayout>(R.id.view_price_container).visibility = View.VISIBLE
            gbRecyclerViewHolder.view.alpha = 1f
        }

        // Only the row at the adapter's last index loses its bottom separator; with 5 items that
        // is position 4.
        if (position == adapter.itemCount - 1)
            gbRecyclerViewHolder.view.findViewById<View>(R.id.view_separator_bottom).visibility = View.GONE
    }
}
