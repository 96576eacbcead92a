/*
 * Static entry point where the host app hands the SDK its Context and callbacks. registerContext
 * sets CONTEXT, which RecommendationEngine and the signup screen's AppsFlyer call read. Each
 * callback method overwrites one CallbackManager field, so a later registration replaces the
 * earlier one. registerFloatingButtonActivity passes the activity to the FloatingButton
 * singleton's setup.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Context;

public class Register {
	/**
	 * Null until registerContext runs, so any reader that comes first gets no context.
	 */
	public static Context CONTEXT;
	public static void registerContext (Context context) {
		CONTEXT = context;
	}
	
	public static void registerAuthCallback (AuthCallback authCallback) {
		CallbackManager.authCallback = authCallback;
	}

	public static void registerFloatingButtonActivity (Activity activity) {
		FloatingButton.getInstance().setup(activity);
	}
	
	public static void registerInGamePaymentCallback (InGamePaymentCallback inGamePaymentCallback) {
		CallbackManager.inGamePaymentCallback = inGamePaymentCallback;
	}
	
	public static void registerPaymentCallback (PaymentCallback paymentCallback) {
		CallbackManager.paymentCallback = paymentCallback;
	}

	public static void registerRechargeCallback (RechargeCallback rechargeCallback) {
		CallbackManager.rechargeCallback = rechargeCallback;
	}
	
	public static void registerGoogleSignInCallback (GoogleSignInCallback googleSignInCallback) {
		CallbackManager.googleSignInCallback = googleSignInCallback;
	}
	
	public static void registerFacebookLoginCallback (FacebookLoginCallback facebookLoginCallback) {
		CallbackManager.facebookLoginCallback = facebookLoginCallback;
	}
}
