/*
 * Passes authentication, payment and recharge results from the SDK's flows to listeners stored in
 * public static fields. The host must set each field before its event can occur. Sign-in success
 * and sign-out first send a Google Analytics event and an AppsFlyer event, each in its own try, so
 * a tracking failure is only logged. They then call authCallback and update the shared
 * Setting.onAuthentication flag. The other methods pass straight through to their listener.
 */
package com.yw.hoa.ywsdk;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Profile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

/** Callback for the login library
 *  see AuthCallback class. */
public class CallbackManager {
    /**
     * Every on* method uses its field without a null check, so an event that arrives before its
     * listener is set throws NullPointerException.
     */
    public static AuthCallback authCallback;
    public static PaymentCallback paymentCallback;
    public static InGamePaymentCallback inGamePaymentCallback;
    public static RechargeCallback rechargeCallback;

    /**
     * Provider-level listeners for Google and Facebook results, kept apart from the app-facing
     * authCallback.
     */
    public static GoogleSignInCallback googleSignInCallback;
    public static FacebookLoginCallback facebookLoginCallback;

    public static void onSuccessfulAuthentication(User user) {
        // ---------------------------------------------------------------------
        // make a tracking here
        try {
            // The application behind Register.CONTEXT must be an AnalyticsApplication. Otherwise
            // the cast throws, the exception is caught and only a log line is written.
            AnalyticsApplication application = (AnalyticsApplication) Register.CONTEXT.getApplicationContext();
            Tracker tracker = application.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("AUTH").setAction(Setting.getInstance().KEYWORD_COLLECTION_EVENT_SIGN_IN)
                    .build());
        } catch (Exception e) {
            Log.d("YWDebug", "Google Analytic failed");
        }
        // THIS CODE IS USING FOR APPSFLYER EVENT
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.trackEvent(Register.CONTEXT, "af_login", eventValue);
        } catch (Exception e) {
            Log.d("YWDebug", "AppsFlyer failed");
        }
        // ---------------------------------------------------------------------
        authCallback.onSuccess(user);
        // The flag is set only after onSuccess returns, so code inside onSuccess still sees its
        // earlier value.
        Setting.onAuthentication = true;
    }

    public static void onFailedAuthentication() {
        authCallback.onFailure();
    }

    public static void onSignoutAuthentication() {

        // ---------------------------------------------------------------------
        // make a tracking here
        try {
            AnalyticsApplication application = (AnalyticsApplication) Register.CONTEXT.getApplicationContext();
            Tracker tracker = application.getDefaultTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("AUTH").setAction(Setting.getInstance().KEYWORD_COLLECTION_EVENT_SIGN_OUT)
                    .build());
        } catch (Exception e) {
            Log.d("YWDebug", "Google Analytic failed");
        }
        // THIS CODE IS USING FOR APPSFLYER EVENT
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.trackEvent(Register.CONTEXT, "SIGN_OUT", eventValue);
        } catch (Exception e) {
            Log.d("YWDebug", "AppsFlyer failed");
        }
        // ---------------------------------------------------------------------
        Setting.onAuthentication = false;
        // Here the order is reversed: the flag is already false when onSignout runs.
        authCallback.onSignout();
    }

    public static void onSuccessfulPayment() {
        paymentCallback.onPaid();
    }

    /**
     * The order ID of the in-game purchase is passed through unchanged.
     */
    public static void onSuccessfulInGamePayment(String orderId) {
        inGamePaymentCallback.onPaid(orderId);
    }

    public static void onSuccessfulRecharge(String paymentMethod) {
        rechargeCallback.onSuccessfulRecharge(paymentMethod);
    }

    /**
     * The six provider methods below hand Google or Facebook results to whichever listener is
     * stored, with no tracking and no change to the authentication flag.
     */
    public static void onSuccessfulGoogleAuthentication(GoogleSignInAccount account) {
        googleSignInCallback.onSuccess(account);
    }

    public static void onFailedGoogleAuthentication() {
        googleSignInCallback.onFailure();
    }

    public static void onSignoutGoogleAuthentication() {
        googleSignInCallback.onSignout();
    }

    public static void onSuccessfulFacebookAuthentication(Profile profile) {
        facebookLoginCallback.onSuccess(profile);
    }

    public static void onFailedFacebookAuthentication() {
        facebookLoginCallback.onFailure();
    }

    public static void onSignoutFacebookAuthentication() {
        facebookLoginCallback.onSignout();
    }
}
