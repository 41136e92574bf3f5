/*
 * Shows the store's pickup location under the pickup shipping option. On creation it inflates its
 * layout, places a titled marker for the commerce on a map, zooms to it and then stays hidden.
 * Selecting the radio option shows both this view and its parent container, and the description
 * text takes the selected color.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bpm.sushibox.GBCommerceModule.R
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonBaseExtraView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.views.GBMapView
import com.obvizo.v2.core.common.views.GBTextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class CommerceFastCheckoutPickupExtraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CommerceCheckoutRadioButtonBaseExtraView(context, attrs, defStyleAttr) {

    /**
     * The view is looked up by id on every access instead of being cached, like the other view
     * getters here.
     */
    private val view_pickup_map: GBMapView
        get() = findViewById(CommerceR.id.view_pickup_map)

    private val view_pickup_description: GBTextView
        get() = findViewById(CommerceR.id.view_pickup_description)

    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_pickup, this, true)

        view_pickup_map.run {
            // MapView needs its lifecycle forwarded, and onCreate must run before getMapAsync can
            // deliver a map.
            onCreate(null)
            getMapAsync { map ->
                if (map != null) {
                    // If commerce infos are not loaded yet, the map is left without a marker and
                    // nothing runs this callback again.
                    val commerce = CommerceRepository.getInstance().commerceInfos.value ?: return@getMapAsync
                    val latLng = LatLng(commerce.geo_code.lat, commerce.geo_code.lng)
                    val subtitle = commerce.commerce_address.toString()

                    val markerOptions = MarkerOptions().apply {
                        position(latLng)
                        title(commerce.legal_name)
                        snippet(subtitle)
                        flat(true)
                    }

                    map.addMarker(markerOptions).showInfoWindow()

                    map.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                        latLng,
                        16f
                    ))
                }
            }
        }

        // The view starts hidden until setRadioSelected(true) is called.
        visibility = View.GONE
    }

    override fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(uiParams)
        view_pickup_description.setGBSettingsFont(uiParams.subtitleFont)
    }

    override fun setRadioSelected(selected: Boolean) {
        visibility = if (selected) View.VISIBLE else View.GONE
        (parent as ViewGroup).visibility = visibility
        view_pickup_description.useSelectedColor(selected)
    }

}
