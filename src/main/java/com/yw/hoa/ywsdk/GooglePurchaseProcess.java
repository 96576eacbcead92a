/*
 * Holds one shared IabHelper and the listeners its async calls report to, so the dialogs and the
 * host activity use the same billing connection. Both setupRecharge overloads build the helper
 * only when none exists, choosing the public key by package name and starting setup. The
 * two-argument form then queries the given SKUs, either from the setup callback or at once if the
 * helper already exists. Listeners are read from the public fields when a call is made, so callers
 * assign them first. handleActivityResult forwards purchase results to the helper, and dispose
 * releases it so the next setup builds a new one.
 */
package com.yw.hoa.ywsdk;

import android.content.Intent;
import android.util.Log;

import com.yw.hoa.ywsdk.google_billling_util.IabHelper;
import com.yw.hoa.ywsdk.google_billling_util.IabResult;

import java.util.List;

public class GooglePurchaseProcess {

    /**
     * The instance is created eagerly, so getInstance never returns null.
     */
    private static GooglePurchaseProcess ourInstance = new GooglePurchaseProcess();
    /**
     * Null before the first setup and again after dispose; the null check in setupRecharge depends
     * on this.
     */
    public IabHelper iabHelper;
    public IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener;
    /**
     * Callers set these public fields before each async call; the query, purchase and consume
     * calls are given these fields as their listeners.
     */
    public IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener;
    public IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener;
    public IabHelper.OnConsumeFinishedListener onConsumeFinishedListener;

    public static GooglePurchaseProcess getInstance() {
        return ourInstance;
    }

    private GooglePurchaseProcess() {
    }

    /**
     * Only connects to billing, without querying inventory; calling it again while a helper exists
     * does nothing.
     */
    public void setupRecharge() {
        if (iabHelper == null) {

            String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqNgIQTKN22MXFbuft22Yxr2eboSpGvgAonMsvFEiT08wF778vzzMLeCPs7aFeLUijeSwlCI1rhW7jCI10Fu4MdvYNgPxJUkTgw48HUEScpgJn6anDNsyttw6zVPSU8OsAaznVGHU39K9o8C4UngsTpynt8770MogrVTUbM1MsMxkCQzFoQOVOd5sjQDGfMrriBXg4cCpRY11dw8faY1q5EgjbC9ILdtfqFqa+eIeCbdvjPqsIlAp76gbC2D0uuYw/Ri32PzlfmQS8gcy7cfwkvhw/dPVbrCH4xek8+ap+EptuyDcGzNi6u/aUrP4dn9tJHd/pZIpTQULhjXjefkY4wIDAQAB";
            // When the app's package name matches the test package, a different public key is
            // used.
            if (Register.CONTEXT.getPackageName().equals("com.hoa.test1")) {
                // Test package uses its own key
                PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi8lTA/1uuqKu4yRRLVsYzL/Wzz81MPCyAureyrQiDfdg6QFzJD1b483vym7RmqhPZnyg8P9cSNcLBaXJRoYb43Znc++SR80M8Uo/dI8AXN/KC7Vp3cPhL3V33bZj2Qy0kJ2PtsaeCFfraKGGoWKxi1FahoBeMMCNwmdNzs1ejFFdfvebE19XlKdoJSicL0Q3akCI5qbxLfGy0VbC2/3qj7b3320uxqihgkKAkPfiC5agN7P40bZIjLIy1296fadFSDDd1nUILHwHTHbtEk4faz3S8iEjhJ9B/B8pgNmSDOIB43c1FOgY3BmUm09bNGDzbC8jyAbW/XKDb37Mpr9KnwIDAQAB";
            }
            Log.d("YWDebug", "Public key: " + PUBLIC_KEY);

            iabHelper = new IabHelper(Register.CONTEXT, PUBLIC_KEY);

            onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d("YWDebug", "IAB is not set up!");
                    }
                }
            };
            // getInstance returns this same object, so the listener passed here is the one just
            // assigned.
            iabHelper.startSetup(GooglePurchaseProcess.getInstance().onIabSetupFinishedListener);
        }
    }

    /**
     * Runs the inventory query for additionalSkuList, and first sets up the helper if none exists
     * yet.
     */
    public void setupRecharge(final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener, final List additionalSkuList) {
        if (iabHelper == null) {

            String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqNgIQTKN22MXFbuft22Yxr2eboSpGvgAonMsvFEiT08wF778vzzMLeCPs7aFeLUijeSwlCI1rhW7jCI10Fu4MdvYNgPxJUkTgw48HUEScpgJn6anDNsyttw6zVPSU8OsAaznVGHU39K9o8C4UngsTpynt8770MogrVTUbM1MsMxkCQzFoQOVOd5sjQDGfMrriBXg4cCpRY11dw8faY1q5EgjbC9ILdtfqFqa+eIeCbdvjPqsIlAp76gbC2D0uuYw/Ri32PzlfmQS8gcy7cfwkvhw/dPVbrCH4xek8+ap+EptuyDcGzNi6u/aUrP4dn9tJHd/pZIpTQULhjXjefkY4wIDAQAB";
            if (Register.CONTEXT.getPackageName().equals("com.hoa.test1")) {
                // Test package uses its own key
                PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi8lTA/1uuqKu4yRRLVsYzL/Wzz81MPCyAureyrQiDfdg6QFzJD1b483vym7RmqhPZnyg8P9cSNcLBaXJRoYb43Znc++SR80M8Uo/dI8AXN/KC7Vp3cPhL3V33bZj2Qy0kJ2PtsaeCFfraKGGoWKxi1FahoBeMMCNwmdNzs1ejFFdfvebE19XlKdoJSicL0Q3akCI5qbxLfGy0VbC2/3qj7b3320uxqihgkKAkPfiC5agN7P40bZIjLIy1296fadFSDDd1nUILHwHTHbtEk4faz3S8iEjhJ9B/B8pgNmSDOIB43c1FOgY3BmUm09bNGDzbC8jyAbW/XKDb37Mpr9KnwIDAQAB";
            }
            Log.d("YWDebug", "Public key: " + PUBLIC_KEY);

            iabHelper = new IabHelper(Register.CONTEXT, PUBLIC_KEY);

            onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d("YWDebug", "IAB is not set up!");
                    }
                    // The query is issued whether or not setup succeeded; a setup failure is only
                    // logged. Passing true asks for SKU details such as price.
                    iabHelper.queryInventoryAsync(true, additionalSkuList, GooglePurchaseProcess.getInstance().queryInventoryFinishedListener);
                }
            };
            iabHelper.startSetup(GooglePurchaseProcess.getInstance().onIabSetupFinishedListener);
        } else {
            // The helper already exists, so setup is skipped and the query runs directly.
            iabHelper.queryInventoryAsync(true, additionalSkuList, GooglePurchaseProcess.getInstance().queryInventoryFinishedListener);
        }
    }

    /**
     * The helper must already exist; it handles only results for its own pending purchase, which
     * it matches by request code.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("YWDebug", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("YWDebug", "onActivityResult handled by IABUtil.");
        }
    }

    public void dispose() {
        if (iabHelper != null)
            iabHelper.dispose();
        // The field is cleared even when it was already null, so the next setupRecharge always
        // builds and sets up a new helper.
        iabHelper = null;
    }
}
