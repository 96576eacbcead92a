/*
 * Keeps one Google Analytics tracker for the whole process. getDefaultTracker creates it on the
 * first call and returns that same tracker to every later caller.
 */
package com.yw.hoa.ywsdk;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class, named in the manifest. It holds the Google Analytics tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * The tracker is made on first use and shared afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so two threads making the first call at once still build
        // only one tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
        }
        return mTracker;
    }
}
