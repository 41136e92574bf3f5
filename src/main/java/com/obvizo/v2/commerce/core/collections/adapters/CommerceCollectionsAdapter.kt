/*
 * Builds a single-column list of collections for one section. The init block reads the section's
 * design template and its target ids, and it makes one CollectionItem per target from that
 * target's pretty title and collection image. It then passes the items to addListData. That method
 * wraps each item in an indicator chosen by the template and hands the indicators to the base
 * adapter.
 */
package com.obvizo.v2.commerce.core.collections.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListClassicIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListVisualIndicator
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.TemplateType

import java.util.ArrayList

class CommerceCollectionsAdapter(
    c: Context,
    sectionId: String,
) : GBBaseRecyclerAdapter<CommerceCollectionsAdapter.CollectionItem>(c, sectionId)
{
    private val template : TemplateType
    private val listItems = ArrayList<CollectionItem>()

    init
    {
        // This must be assigned before addListData runs below, because generateIndicator reads
        // template for every item.
        template = DesignSettings.getGbsettingsSectionsDesignTemplate(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)

        for (targetId in Settings.getGbsettingsSectionsTargets(mSectionId))
        {
            val title = Settings.getGbsettingsSectionsPrettytitle(targetId)
            val image = Settings.getGbsettingsSectionsCollectionimage(targetId)
            listItems.add(CollectionItem(targetId, title, image))
        }
        // Passing true clears any indicators already held before the new ones are added.
        addListData(listItems, true)
    }

    override fun addListData(listData: MutableList<CollectionItem>?, clearListFirst: Boolean)
    {
        val list = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
        // A null list adds nothing, but addGBListIndicators is still called, so with
        // clearListFirst true the list ends up empty.
        if (listData != null)
        {
            for (item in listData)
            {
                list.add(generateIndicator(item))
            }
        }
        addGBListIndicators(list, clearListFirst)
    }

    fun generateIndicator(item: CollectionItem): GBRecyclerViewIndicator<*, *, *>
    {
        // Any template other than the visual one gets the classic indicator.
        return when (template)
        {
            TemplateType.COMMERCE_COLLECTIONS_VISUAL -> CollectionListVisualIndicator(item)
            TemplateType.COMMERCE_COLLECTIONS_CLASSIC -> CollectionListClassicIndicator(item)
            else -> CollectionListClassicIndicator(item)      // COMMERCE_COLLECTIONS_CLASSIC is the default value
        }
    }

    override fun getLayoutManagerType(): GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType = GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT

    /**
     * A single column, matching the linear layout manager.
     */
    override fun getGBColumnsCount(): Int
    {
        return 1       // Nb of columns
    }

    data class CollectionItem(
        val sectionId: String,
        val title: String,
        val collectionImage: GBSettingsImage,
    )
}
