/*
 * Stand-in for the geolocation module. Device location is an outside device service that this app
 * does not include: the module is never activated and has no bridge, so callers fall back to their
 * "no location fix" path.
 */
package com.obvizo.v2.modules.geoloc;

import com.obvizo.v2.modules.geoloc.interfaces.IGeolocModuleInterface;

/**
 * Manager of the geolocation module, which is not part of this app.
 */
public class GBGeolocModuleManager {

    private static GBGeolocModuleManager instance;

    /**
     * Lazily created once; synchronized, so callers racing on the first call still share one
     * instance.
     */
    public static synchronized GBGeolocModuleManager getInstance() {
        if (instance == null) {
            instance = new GBGeolocModuleManager();
        }
        return instance;
    }

    /**
     * Always false: no geolocation module is present.
     */
    public boolean isModuleActivated() {
        return false;
    }

    /**
     * Always null, since the module has no bridge; only read after isModuleActivated() is true.
     */
    public IGeolocModuleInterface getBridgeImplementation() {
        // Any call on this result without the isModuleActivated() check throws
        // NullPointerException.
        return null;
    }
}
