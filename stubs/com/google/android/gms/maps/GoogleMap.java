package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps API of Play services (not on this device): it draws nothing and
 * keeps the markers and the camera it is given. getMarkers lists what a real map would show.
 */
public class GoogleMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        mMarkers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * The stand-in draws nothing, so there is no location layer to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }
}
