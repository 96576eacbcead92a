/*
 * Stand-in for AppsFlyer (an analytics service): logs what it is given.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Only logs; AppsFlyer's SDK sends tracking and events to its service.
 */
public class AppsFlyerLib {
    private static String currencyCode;
    private static String key;

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static void setAppsFlyerKey(String appsFlyerKey) {
        key = appsFlyerKey;
    }

    public static void sendTracking(Context context) {
        Log.i("AppsFlyer", "tracking " + context.getPackageName() + " key=" + key + " currency=" + currencyCode);
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "event " + eventName + " " + eventValues);
    }
}
