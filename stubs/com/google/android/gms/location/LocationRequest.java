package com.google.android.gms.location;

/**
 * Stand-in for Google Play services (not on this device): the wished-for update rate. The
 * stand-in client sends no updates, so it is only taken.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
