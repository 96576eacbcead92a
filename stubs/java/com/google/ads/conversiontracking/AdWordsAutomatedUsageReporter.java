/*
 * Stand-in for AdWords conversion tracking (an ad service): logs what it is given.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
    /**
     * This only logs the id and ignores the context, instead of turning usage reporting on.
     */
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i("AdWords", "usage reporting on for " + conversionId);
    }

    public static void disableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i("AdWords", "usage reporting off for " + conversionId);
    }
}
