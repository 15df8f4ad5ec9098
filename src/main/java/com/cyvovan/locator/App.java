/*
 * Holds the one Application object for the process and builds two shared objects only when first
 * asked for: the dependency-injection component, wired with an ApplicationModule around this
 * context, and the analytics tracker named after the package. Both getters are synchronized, so
 * two threads asking at the same moment still get a single instance.
 */
package com.cyvovan.locator;

import android.app.Application;

import com.cyvovan.locator.di.AppComponent;
import com.cyvovan.locator.di.ApplicationModule;
import com.cyvovan.locator.di.DaggerAppComponent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class App extends Application {

    private static App sInstance;
    private AppComponent mAppComponent;
    private Tracker mTracker;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null to any caller that runs before onCreate.
        sInstance = this;
    }

    /**
     * Built on the first call: Android creates the content provider, which injects itself here,
     * before onCreate runs.
     */
    public synchronized AppComponent getAppComponent() {
        if (mAppComponent == null) {
            mAppComponent = DaggerAppComponent.builder()
                    .applicationModule(new ApplicationModule(this))
                    .build();
        }
        return mAppComponent;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
