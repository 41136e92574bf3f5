/*
 * Shows the bag subtotal label and value for the bag reminder and keeps the value in step with the
 * live bag. Each constructor inflates the layout with horizontal bag item padding. initUI then
 * styles both texts for the section and observes the bag repository's live bag. It uses the
 * context it is given as the lifecycle owner, so updates follow that owner's lifecycle.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import bpm.sushibox.GBCommerceModule.R

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.bag_reminder_subtotal_layout.view.*

class BagReminderSubtotalContainer : RelativeLayout {

    // Created in initUI; each further initUI call replaces it and registers yet another observer.
    private var obsLiveBag: Observer<GBBag>? = null

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_subtotal_layout, this, true)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_subtotal_layout, this, true)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_subtotal_layout, this, true)
        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        setPadding(padding, 0, padding, 0)
    }

    fun initUI(sectionId: String, context: Context?) {
        view_tv_subtotal_label.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        view_tv_subtotal_value.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        view_tv_subtotal_label.text = Languages.getCommerceBagSubtotal()

        obsLiveBag = Observer {
            // Each bag emission rewrites the formatted subtotal; a null bag or a null subtotal
            // throws NullPointerException.
            view_tv_subtotal_value.text = CommerceUtils.getFormattedPrice(it?.subtotalValue!!)
        }

        // The context parameter, not the view's own context, must implement LifecycleOwner, or the
        // cast throws ClassCastException.
        CommerceRepository.getInstance().bagRepository.gbBagLive.observe(context as LifecycleOwner, obsLiveBag!!)
    }

}
