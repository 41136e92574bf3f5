package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * Map view of the app (Google Maps MapView), declared in layouts by this class name.
 */
public class GBMapView extends MapView {

    /**
     * These constructors only pass through; the map's lifecycle calls still have to be forwarded
     * by the caller.
     */
    public GBMapView(Context context) {
        super(context);
    }

    public GBMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
