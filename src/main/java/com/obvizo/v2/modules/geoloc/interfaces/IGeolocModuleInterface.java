package com.obvizo.v2.modules.geoloc.interfaces;

/**
 * Interface of the geolocation module bridge.
 */
public interface IGeolocModuleInterface {

    /**
     * Tells the user that the location permission is needed.
     */
    void showToastForLocationPermission();
}
