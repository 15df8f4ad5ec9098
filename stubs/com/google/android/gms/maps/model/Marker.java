package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps API of Play services (not on this device): a marker on the map.
 */
public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;

    public Marker(LatLng position, String title) {
        mPosition = position;
        mTitle = title;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }
}
