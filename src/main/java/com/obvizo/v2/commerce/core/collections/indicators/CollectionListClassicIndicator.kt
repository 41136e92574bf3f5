/*
 * Binds one collection entry to a classic list row. getUIParameters reads the section's classic
 * design settings into UIParams, and initCell applies them to a newly created
 * CollectionListClassicView. refreshCell then fills in the title and image for the row's item and
 * installs the click handler. Tapping a row either hands the section to the click-to link handling
 * or opens it in a new HomeRootActivity.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import bpm.sushibox.R
import com.obvizo.v2.commerce.R as CommerceR

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.RoundedImageView
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

class CollectionListClassicIndicator
/**
 * Each instance holds one CommerceCollectionsAdapter.CollectionItem, reached as objectData.
 */
constructor(dataObject: CommerceCollectionsAdapter.CollectionItem) : GBRecyclerViewIndicator<CollectionListClassicView, CommerceCollectionsAdapter.CollectionItem, CollectionListClassicView.UIParams>(dataObject) {

    override fun getViewCell(context: Context, container: ViewGroup?): CollectionListClassicView {
        return CollectionListClassicView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CollectionListClassicView>?, uiParams: CollectionListClassicView.UIParams?) {
        // Applies the per-section separator color, thumb format and title font to the cell.
        // uiParams must not be null here.
        viewHolder?.view?.initUI(uiParams!!)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CollectionListClassicView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CollectionListClassicView.UIParams?, position: Int, columnPosition: Int) {
        viewHolder?.view?.findViewById<GBTextView>(CommerceR.id.view_title)?.text = objectData.title
        // A fixed light grey background is set behind the image. It is a rectangle with corner
        // radius 0 when the thumb format is SQUARE, and an oval for any other format, so the empty
        // shape follows the thumbnail format.
        viewHolder?.view?.findViewById<RoundedImageView>(CommerceR.id.view_image)?.background = (if (uiParams?.thumbFormat === ThumbFormat.SQUARE)
            UiUtils.createRectangleBackground(Color.parseColor("#F1F1F1"), 0)
        else
            UiUtils.createOvalBackground(Color.parseColor("#F1F1F1")))
        viewHolder?.view?.findViewById<RoundedImageView>(CommerceR.id.view_image)?.setGBSettingsImage(objectData.collectionImage, true)

        // The listener is replaced on each refresh, so a recycled row always opens the section of
        // the item it currently shows.
        viewHolder?.view?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val context = v.context
                val sectionId = this@CollectionListClassicIndicator.objectData.sectionId
                // CLICKTO sections are not opened as screens; GBLinksManager handles them from the
                // section id.
                if (Settings.getGbsettingsSectionsType(sectionId) === ModuleType.CLICKTO) {
                    GBLinksManager.instance().manageClickToCallLink(context, sectionId)
                } else {
                    val intent = Intent(context, HomeRootActivity::class.java)
                    // The target section is passed to HomeRootActivity as the "sectionId" extra.
                    intent.putExtra("sectionId", sectionId)
                    context.startActivity(intent)
                    // overridePendingTransition exists only on Activity, so when the view's
                    // context is not an Activity the default transition is kept.
                    if (context is Activity) {
                        context.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation)
                    }
                }

            }
        })
    }

    /**
     * Returns the UI params used for this cell (for example colors)
     */
    override fun getUIParameters(sectionId: String?): CollectionListClassicView.UIParams {
        // Every value is looked up for the given section with the COMMERCE_COLLECTIONLIST design
        // type. The thumbFormat stored here is the value refreshCell compares against SQUARE.
        val uiParams = CollectionListClassicView.UIParams()
        uiParams.separatorColor = DesignSettings.getGbsettingsSectionsDesignClassicSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.thumbFormat = DesignSettings.getGbsettingsSectionsDesignClassicThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignClassicTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        return uiParams
    }
}
