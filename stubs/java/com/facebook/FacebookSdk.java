/*
 * Stand-in for the Facebook SDK (a sign-in service that can't be had here): initialisation only
 * remembers the application context.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "initialised for " + applicationContext.getPackageName());
    }
}
