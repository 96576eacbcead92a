package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

/**
 * Main class for YW Android SDK. Provides various method for User
 * authentication and payment process.
 * 
 */
public class YW {

    /**
     * Performs initialization of YW Android SDK
     * 
     * @param context Application context
     */
    public static void initialize(Context context) {
		// Registers the context before tracking starts. The currency code and key are set before
		// sendTracking so that the tracking call carries both.
		Register.registerContext(context);
    	AppsFlyerLib.setCurrencyCode("VND");
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		AppsFlyerLib.sendTracking(context);
    }

    /**
     * Registers callback to be fired after authentication is finished.
     * 
     * @param authCallback authentication callback
     */
	public static void registerAuthCallback(AuthCallback authCallback) {
		Register.registerAuthCallback(authCallback);
	}

    /**
     * Launches the authentication flow.
     * 
     * @param activity activity to start authentication from
     */
	public static void launchAuth(Activity activity) {
		// Results go to the callback set by registerAuthCallback, so register that callback before
		// launching.
		Invocation.launchAuth(activity);
	}

    /**
     * Sets activity that will be used to display Floating Button
     * 
     * @param activity activity that Floating Button will be displayed in
     */
	public static void setupFloatingButton(Activity activity) {
		Register.registerFloatingButtonActivity(activity);
	}

    /**
     * Shows Floating Button SDK user interface element.
     */
	public static void showFloatingButton() {
		Invocation.showFloatingButton();
	}

    /**
     * Hides Floating Button SDK user interface element
     */
	public static void hideFloatingButton() {
		Invocation.hideFloatingButton();
	}

    /**
     * Sets callback to be called after payment is done with {@link
     * YW#launchInGamePayment(Activity, String)}
     * 
     * @param inGamePaymentCallback InGamePaymentCallback
     */
	public static void registerInGamePaymentCallback(InGamePaymentCallback inGamePaymentCallback) {
		Register.registerInGamePaymentCallback(inGamePaymentCallback);
	}

    /**
     * Registers callback to be fired after a payment is done.
     *
     * @param paymentCallback payment callback
     */
    public static void registerPaymentCallback(PaymentCallback paymentCallback) {
        Register.registerPaymentCallback(paymentCallback);
    }

    /**
     * Launches the in-game payment. After the purchase,
     * {@link InGamePaymentCallback} will be called.
     * 
     * @param activity activity to start the payment from
     * @param json JSON string with the order data
     */
	public static void launchInGamePayment(Activity activity, String json) {
		// The json is passed on as given. Callers build it themselves, as LittleGame.pay does with
		// the orderId, amount, productName and productId keys.
		Invocation.launchInGamePayment(activity, json);
	}

    /**
     * Registers callback to be fired after recharge is finished.
     * 
     * @param rechargeCallback recharge callback
     */
	public static void registerRechargeCallback(RechargeCallback rechargeCallback) {
		Register.registerRechargeCallback(rechargeCallback);
	}

    /**
     * Launches the recharge flow.
     * 
     * @param activity activity to start recharge from
     */
	public static void launchRecharge(Activity activity) {
		Invocation.launchRecharge(activity);
	}

    /**
     * Passes activity results on to the Google purchase process.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	// The host activity must forward its onActivityResult here, or the Google purchase process
    	// does not receive the purchase result.
    	GooglePurchaseProcess.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Dispose Google Play Billing API IAB helper class.
	 */
	public static void disposeIABHelper() {
		// Meant for the host's onDestroy, which is where LittleGame calls it.
		GooglePurchaseProcess.getInstance().dispose();
	}
}
