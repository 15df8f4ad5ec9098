package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, a Play services client: its trackers only log.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
