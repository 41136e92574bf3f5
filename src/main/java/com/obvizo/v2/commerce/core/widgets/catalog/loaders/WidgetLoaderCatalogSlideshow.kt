/*
 * Turns a list of catalog variants into one full-screen, pager-style banner item that holds one
 * slideshow cell per variant, then tells the listener the data changed. The input is first cut to
 * at most mNbItems entries. Each entry becomes a GBWidgetVariant tagged with this widget's id and
 * section id. The cells are wrapped in a single GBWidgetBannerItem, which replaces whatever
 * mWidgetItems held before.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders

import android.content.Context

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetUtils
import com.obvizo.v2.core.widgets.WidgetsSettings

class WidgetLoaderCatalogSlideshow(context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener) : WidgetLoaderContentCommerce(context, widgetId, listener) {

    override fun createGBWidgetItemsFromDataList(itemsList: MutableList<GBVariant>?) {
        val slideshowItemsList: MutableList<GBWidgetItem> = ArrayList()

        // A null list throws here. The cut keeps the first mNbItems entries: 7 variants with
        // mNbItems 5 gives 5 cells, and 3 variants gives 3.
        val displayedVariants = itemsList!!.subList(0, minOf(itemsList.size, mNbItems))
        // Cleared before rebuilding so a refresh replaces the previous banner instead of adding a
        // second one.
        mWidgetItems.clear()

        displayedVariants
                .mapNotNull {
                    if (it is GBVariant)
                        // 85: item type of a catalog slideshow cell
                        GBWidgetVariant.Builder(mWidgetId, 85).apply {
                            setVariant(it)
                            id = it.id
                            parentWidgetSectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId)
                        }.build()
                    else null
                }
                .forEach { slideshowItemsList.add(it) }
        // The banner is only added when there is at least one cell, so an empty input leaves
        // mWidgetItems empty.
        if (slideshowItemsList.isNotEmpty()) {
            // 20: banner item type, wrapping the slideshow cells in a pager
            val gbWidgetSlideshowItem = GBWidgetBannerItem.Builder(mWidgetId, 20).apply {
                onlyVerticalMargin = false
                widgetItemsList = slideshowItemsList
                displayPagerIndicator = true
                swipeHorizontalEffect = GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT
                // The height and shouldBeginUnderNavbar both read the same isUnderNavbarEnabled(0)
                // flag, which keeps the sizing consistent with where the banner starts.
                widgetHeight = WidgetUtils.getHeightForFullScreenWidget(mContext, !isUnderNavbarEnabled(0), mParentSectionWidgetId)
                shouldBeginUnderNavbar = isUnderNavbarEnabled(0)
                spanWidth = 1.0f
                // The suffix keeps the banner's id apart from the cell ids, which reuse the
                // variant ids.
                id = mWidgetId + "_BANNER"
                shoulApplyMarginBottom = true
                shoulApplyMarginTop = true
                parentWidgetSectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId)
            }.build()
            mWidgetItems.add(gbWidgetSlideshowItem)
        }
        // Runs even when nothing was built, so listeners also see the cleared state.
        notifyDataRefreshed()
    }

    override fun applyTopBorderToHeader(): Boolean {
        return true
    }
}
