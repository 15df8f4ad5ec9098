package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps API of Play services (not on this device).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
