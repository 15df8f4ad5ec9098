package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API of Play services (not on this device).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
