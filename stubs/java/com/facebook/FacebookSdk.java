/*
 * Stand-in for the Facebook SDK (a sign-in service that can't be had here): initialisation only
 * logs the application it is for.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    /**
     * This only logs, while the SDK sets itself up here.
     */
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "initialised for " + context.getApplicationContext().getPackageName());
    }
}
