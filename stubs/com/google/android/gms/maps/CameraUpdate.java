package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Google Maps API of Play services (not on this device): where to move the
 * camera.
 */
public final class CameraUpdate {

    private final CameraPosition mCameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    CameraPosition getCameraPosition() {
        return mCameraPosition;
    }
}
