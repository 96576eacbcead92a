/*
 * Provides static entry points that start SDK flows: authentication, floating button visibility,
 * in-game and regular payment, recharge, and Google or Facebook sign-in. The dialog flows put
 * their data in shared static fields, InGameInvoice.currentInvoice or TTProduct.currentProduct,
 * then ask TTDialogManager to show a dialog by tag. The sign-in flows start their own activities
 * instead.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Invocation {

    /**
     * Validate the signed-in user, or launch the main authentication views if it is invalid
     */
    public static void launchAuth(final Activity activity) {
        android.util.Log.d("YWDebug", "Start launching Auth");
        // The stored server ID is cleared before validation, so neither outcome below keeps the
        // previous one.
        User.clearServerId();
        User.validateSignedInUser(new OnSignedInUserValidation() {
            @Override
            public void onValid() {
                android.util.Log.d("YWDebug", "Signed-In User is valid");
                // A valid user is refreshed first, then passed to the game's authentication
                // callback.
                User.updateSignedInUser();
                CallbackManager.onSuccessfulAuthentication(User.loadSigninUser());
            }
            @Override
            public void onInvalid() {
                android.util.Log.d("YWDebug", "Signed-In User is invalid");
                // The stored user is cleared before AuthActivity opens, so the sign-in screens
                // start without the rejected session.
                User.clearSignedInUser();
                activity.startActivity(new Intent(activity.getApplicationContext(), AuthActivity.class));
            }
        });
    }

    public static void showFloatingButton() {
        FloatingButton.getInstance().show();
    }

    public static void hideFloatingButton() {
        FloatingButton.getInstance().hide();
    }

    /**
     * Expects a JSON object with orderId, amount, productId and productName, with amount 100 times
     * the displayed value; {"amount":"5000"} gives an invoice amount of 50.0. Any missing key
     * throws JSONException.
     */
    public static void launchInGamePayment(final Activity activity, String jsonProduct) {
        try {
            JSONObject product = new JSONObject(jsonProduct);
            Double amount = product.getDouble("amount");
            // On a JSONException the invoice starts over empty, so no field of the previous order
            // is left behind and isValid keeps the dialog closed.
            InGameInvoice.currentInvoice.amount = amount/100;
            InGameInvoice.currentInvoice.orderId = product.getString("orderId");
            InGameInvoice.currentInvoice.productId = product.getString("productId");
            InGameInvoice.currentInvoice.productName = product.getString("productName");
        } catch (JSONException e) {
            android.util.Log.e("Exception", "JSONException");
            InGameInvoice.currentInvoice = new InGameInvoice();
        }
        // The dialog opens only for a valid invoice, so empty orderId or productId strings are
        // rejected even when the JSON parsed.
        if(InGameInvoice.currentInvoice.isValid()) {
            TTDialogManager.getInstance(activity.getFragmentManager()).show("InGameCurrencyPaymentSummaryDialogFragment");
        } else {
            android.util.Log.d("YWDebug", "InGameInvoice is invalid");
        }
    }

    public static void launchPayment(Activity activity, TTProduct ttProduct) {
        // The product is stored in the static slot before the dialog is shown, so the dialog can
        // read it.
        TTProduct.currentProduct = ttProduct;
        TTDialogManager.getInstance(activity.getFragmentManager()).show("PaymentSummaryDialogFragment");
    }

    public static void launchRecharge(Activity activity) {
        // Recharge opens the dialog registered under the "PaymentMethodDialogFragment" tag.
        TTDialogManager.getInstance(activity.getFragmentManager()).show("PaymentMethodDialogFragment");
    }

    public static void launchGoogleSignIn(final Activity activity) {
        final Intent googleProcessActivityIntent = new Intent(activity, GoogleProcessActivity.class);
        activity.startActivity(googleProcessActivityIntent);
    }

    public static void launchFacebookLogin(final Activity activity) {
        final Intent facebookProcessActivityIntent = new Intent(activity, FacebookProcessActivity.class);
        activity.startActivity(facebookProcessActivityIntent);
    }
}
