/*
 * Stand-in for the Facebook SDK's app events (an analytics service): logs what it is given.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    /**
     * This only logs, unlike the SDK, which records the activation.
     */
    public static void activateApp(Context context) {
        Log.i("AppEventsLogger", "activateApp " + context.getClass().getName());
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp " + context.getClass().getName());
    }
}
