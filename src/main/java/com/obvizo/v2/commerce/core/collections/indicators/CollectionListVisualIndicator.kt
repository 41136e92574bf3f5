/*
 * Binds one collection entry to a visual list row made of a picture and a title. getUIParameters
 * gathers the section's visual design settings, and initCell applies them to a new
 * CollectionListVisualView. refreshCell sets the title, picture, row spacing and click handler for
 * the row's item. Tapping a row either hands the section to the click-to link handling or opens it
 * in a new HomeRootActivity with a lateral animation.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import bpm.sushibox.GBCommerceModule.R
import com.obvizo.v2.commerce.R as CommerceR

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

class CollectionListVisualIndicator
constructor(dataObject: CommerceCollectionsAdapter.CollectionItem) : GBRecyclerViewIndicator<CollectionListVisualView, CommerceCollectionsAdapter.CollectionItem, CollectionListVisualView.UIParams>(dataObject) {

    override fun getViewCell(context: Context, container: ViewGroup?): CollectionListVisualView {
        return CollectionListVisualView(context)
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<CollectionListVisualView>?, uiParams: CollectionListVisualView.UIParams?) {
        // Applies the list background color, title font and image effect settings when the cell is
        // created. uiParams must not be null here.
        viewHolder?.view?.initUI(uiParams!!)
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<CollectionListVisualView>?, adapter: GBBaseRecyclerAdapter<*>?, uiParams: CollectionListVisualView.UIParams?, position: Int, columnPosition: Int) {
        viewHolder?.view?.findViewById<GBTextView>(CommerceR.id.view_title)?.text = objectData.title
        viewHolder?.view?.findViewById<GBImageView>(CommerceR.id.view_picture)?.setGBSettingsImage(objectData.collectionImage, false)

        //margin
        val padding = viewHolder!!.view.resources.getDimensionPixelSize(R.dimen.collection_list_visual_padding)
        // Only the first row gets the full top padding; every other row gets half at the top, and
        // every row gets half at the bottom, so neighbouring rows are a full padding apart. For
        // example, with 16 px, row 0 has 16 on top and 8 below, and row 1 has 8 on top, giving 8 +
        // 8 = 16 between them. Each row also has 16 on both sides. Padding is set on every refresh
        // because a recycled row can move to or from position 0.
        viewHolder.view?.setPadding(padding, if (position == 0) padding else padding / 2, padding, padding / 2)

        // The listener is replaced on each refresh, so a recycled row opens the section of its
        // current item.
        viewHolder.view?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val context = v.context
                val sectionId = this@CollectionListVisualIndicator.objectData.sectionId
                // CLICKTO sections go to GBLinksManager instead of opening a screen.
                if (Settings.getGbsettingsSectionsType(sectionId) === ModuleType.CLICKTO) {
                    GBLinksManager.instance().manageClickToCallLink(context, sectionId)
                } else {
                    val intent = Intent(context, HomeRootActivity::class.java)
                    intent.putExtra("sectionId", sectionId)
                    context.startActivity(intent)
                    if (context is Activity) {
                        // Only an Activity can override the pending transition; other contexts
                        // keep the default animation.
                        context.overridePendingTransition(bpm.sushibox.R.anim.activity_forward_enter_lateral_animation, bpm.sushibox.R.anim.activity_forward_exit_lateral_animation)
                    }
                }

            }
        })
    }

    /**
     * Returns the UI params used for this cell (for example colors)
     */
    override fun getUIParameters(sectionId: String?): CollectionListVisualView.UIParams {
        val uiParams = CollectionListVisualView.UIParams()
        // This is the same color and opacity combination that the visual fragment paints on its
        // container, here handed to the cell as its list background.
        uiParams.setListBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST), DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)))
        uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignVisualTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.effectImage = DesignSettings.getGbsettingsSectionsDesignVisualEffectimage(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        uiParams.effectImageGradient = DesignSettings.getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(sectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
        return uiParams
    }
}
