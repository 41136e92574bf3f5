/*
 * Binds a GBWidgetVariant to a WCatalogSlideshowCell in a recycler-based widget list. getViewCell
 * creates the cell and getUIParameters builds its display settings from the section and widget
 * ids. initCell and refreshCell then apply those settings to the cell. refreshCell also fills in
 * the title, summary, thumbnail and optional action button from the variant's product. Tapping the
 * title or the button opens the product detail screen for that variant alone.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetsSettings

class GBWidgetCatalogSlideshowIndicator(widgetItem: GBWidgetItem) : WidgetBaseIndicator(widgetItem) {

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<*>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CommonListCellBaseUIParameters?,
        position: Int,
        columnPosition: Int
    ) {
        // The base refresh runs first. The casts below assume the holder's view is a
        // WCatalogSlideshowCell and the parameters are CatalogSlideshowCellUIparams.
        super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition)

        val cell = viewHolder?.itemView as WCatalogSlideshowCell
        // objectData goes through getObjectData, which is narrowed to GBWidgetVariant at the end
        // of this class.
        val variant = objectData.variant

        // mainTitle
        val title = variant.product?.title

        val viewTextTitle = cell.getViewTextTitle()
        // The cell's text views are nullable and are only filled when present. A variant without a
        // product leaves the title and summary text null.
        viewTextTitle?.let { textView ->
            textView.visibility = View.VISIBLE
            textView.text = title

            // The listener captures this variant, so the extra carries its id, its product id and
            // the widget's section id, and its variant list holds only this variant.
            textView.setOnClickListener { view ->
                val extra = CatalogProductDetailActivity.ProductDetailsDataExtra(variant.id, (variant.product as AbsCommerceBaseModel).id, WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.widgetId))
                    .setVariants(listOf(variant))
                CatalogProductDetailActivity.startActivity(view.context, extra)
            }
        }

        val summary = variant.product?.summary

        val viewTextSubtitle = cell.getViewTextSubtitle()
        viewTextSubtitle?.let { textView ->
            textView.visibility = View.VISIBLE
            textView.text = summary
        }

        // This null branch handles a variant without a product.
        variant.product?.let {
            // access to thumbnail image
            val urlThumbnail = it.getMainThumbnail((uiParameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams).mThumbFormat, if (viewWidth == 1f) CommonConstants.ImageSize.FULLSCREEN_WIDTH else CommonConstants.ImageSize.HALFSCREEN_WIDTH)

            // The loader is given the URL, target view, fallback bitmap, caching and two image
            // plugins before loadImage starts the request.
            GBImageLoader.init().run {
                url(urlThumbnail)
                displayInto(cell.getViewImageThumbnail())
                defaultBitmap(uiParameters.mDefaultBitmap)
                useCache()
                addImagePlugin(FocalPointImagePlugin())
                addImagePlugin(FadeDisplayImagePlugin())
                loadImage()
            }
        } ?: run {
            // Clearing the bitmap stops a reused cell from showing the thumbnail of the item it
            // showed before.
            cell.getViewImageThumbnail().setImageBitmap(null)
        }

        // The button is only made visible when the widget setting allows it. When the setting is
        // off, this method leaves the button's visibility unchanged.
        if (WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetItem.widgetId)) {
            cell.getViewButton()?.let { viewButton ->
                viewButton.visibility = View.VISIBLE

                viewButton.setOnClickListener { view ->
                    val extra = CatalogProductDetailActivity.ProductDetailsDataExtra(variant.id, (variant.product as AbsCommerceBaseModel).id, WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.widgetId))
                        .setVariants(listOf(variant))
                    CatalogProductDetailActivity.startActivity(view.context, extra)
                }
            }
        }

        // The UI parameters are applied after the content is bound, with the same call that
        // initCell makes.
        cell.initUI(uiParameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): View {
        return WCatalogSlideshowCell(context)
    }

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters {
        val uiParam = WCatalogSlideshowCell.CatalogSlideshowCellUIparams()
        uiParam.generateWidgetParameters_2(sectionId, widgetItem.widgetId)

        return uiParam
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<View>?, cellUIparameters: CommonListCellBaseUIParameters?) {
        val cell = viewHolder?.itemView as WCatalogSlideshowCell
        cell.initUI(cellUIparameters as WCatalogSlideshowCell.CatalogSlideshowCellUIparams)
    }

    override fun getObjectData(): GBWidgetVariant {
        // Narrows the base object to GBWidgetVariant, and throws ClassCastException if the widget
        // holds any other type.
        return super.getObjectData() as GBWidgetVariant
    }
}
