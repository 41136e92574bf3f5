/*
 * Builds the shared screen for a commerce collection list. The view hierarchy is inflated on the
 * first onCreateView call and kept in fields, so later calls reuse it instead of inflating again.
 * The list gets a CommerceCollectionsAdapter for the current section, scrolls together with the
 * navbar and is padded below it. Subclasses call this first and then style mViewMainContainer.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bpm.sushibox.GBCommerceModule.R
import com.obvizo.v2.commerce.R as CommerceR

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

abstract class CollectionListBaseFragment : SimpleNavbarFragment() {

    /**
     * Inflated list layout. It is non-null after the first onCreateView, and both the reuse check
     * and the subclasses rely on that.
     */
    protected var mViewMainContainer: ViewGroup? = null
        private set
    private var mViewParentContainer: ViewGroup? = null
    private lateinit var mAdapter: CommerceCollectionsAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Runs only on the first call. Later calls skip all of this and return the cached parent
        // container.
        if (mViewMainContainer == null) {
            mViewParentContainer = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?
            mViewMainContainer = inflater.inflate(R.layout.commerce_collection_list, contentView, true) as ViewGroup

            mAdapter = CommerceCollectionsAdapter(context!!, mSectionId)
            mViewMainContainer?.findViewById<GBRecyclerView>(CommerceR.id.view_list)?.setGBAdapter(mAdapter)

            attachNavbarToScroll(mViewMainContainer?.findViewById<GBRecyclerView>(CommerceR.id.view_list))

            // Top padding equal to the navbar height keeps the first row from starting beneath the
            // navbar.
            val navbarHeight = mNavbar.getNavBarHeight()
            mViewMainContainer?.findViewById<GBRecyclerView>(CommerceR.id.view_list)?.setPadding(0, navbarHeight, 0, 0)

            // Root sections get no title from here.
            if (!Settings.isSectionOnRoot(mSectionId)) {
                mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) === HorizontalAlign.CENTER)
            }
        }

        // This runs on every onCreateView, unlike the setup above, so each view creation tracks
        // the list view again. It is skipped when there is no commerce Firebase manager or no
        // section title.
        if (StatsManager.getInstance().getCommerceFirebaseManager() != null && Settings.getGbsettingsSectionsTitle(mSectionId) != null) {
            StatsManager.getInstance().getCommerceFirebaseManager()!!.trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId))
        }

        return mViewParentContainer
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
