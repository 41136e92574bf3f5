/*
 * Shows a collection list in the visual design. It builds on the shared base fragment setup and
 * tints the list container with the section's visual list background color, combined with its
 * visual list opacity setting.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings

class CollectionListVisualFragment : CollectionListBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This call must come first, because it creates mViewMainContainer, which the background
        // lookup below needs. The color is applied again on every call, including when the base
        // class reuses cached views.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST), DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST))
        mViewMainContainer?.findViewById<FrameLayout>(R.id.view_container)?.setBackgroundColor(backgroundColor)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(sectionId: String, subsectionId: Int): SimpleNavbarFragment {
            val fragment = CollectionListVisualFragment()
            fragment.createBundle(sectionId, subsectionId)
            return fragment
        }

    }

}
