package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API of Play services (not on this device): a point in degrees. It
 * also serves android-maps-utils, which reads the two fields.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
