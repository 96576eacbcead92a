/*
 * Stand-in for the Google Play billing client (a billing service that can't be had here). It
 * answers unpaid: billing is unavailable, no product is offered and nothing is bought. Only a
 * test's own call to offerProducts makes it offer products; then a purchase starts Google Play's
 * purchase screen for a result, handleActivityResult turns the result the host delivers into the
 * Purchase, and each purchase consumes once. Results come back on the main thread, as the billing
 * service answers after it is bound.
 */
package com.yw.hoa.ywsdk.google_billling_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final List<SkuDetails> offered = new ArrayList<>();
    private static final Set<String> consumed = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The products Google Play offers from now on; none unless a test's own call offers them.
     */
    public static void offerProducts(SkuDetails... products) {
        offered.clear();
        offered.addAll(Arrays.asList(products));
    }

    /**
     * Both arguments are ignored, so unlike the sample helper it never checks a purchase's
     * signature against the key.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                // Setup succeeds only while products are offered, while the sample helper succeeds
                // whenever the device's billing service supports purchases.
                setupDone = !offered.isEmpty();
                listener.onIabSetupFinished(setupDone
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List moreSkus, final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                // The inventory holds product details only, never owned purchases, which the
                // sample helper also queries.
                Inventory inventory = new Inventory();
                if (!setupDone) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), inventory);
                    return;
                }
                for (SkuDetails details : offered) {
                    if (moreSkus.contains(details.getSku())) {
                        inventory.addSkuDetails(details);
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone) {
            // This reports a failed result, where the sample helper throws IllegalStateException
            // when it is not set up.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up."), null);
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra("sku", sku);
        intent.putExtra("developerPayload", extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns whether the result was the purchase screen's; only then is the purchase listener told.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // A missing data intent counts as a cancel here, while the sample helper reports a bad
        // response for it.
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                boolean owned;
                synchronized (consumed) {
                    owned = consumed.add(purchase.getToken());
                }
                listener.onConsumeFinished(purchase, owned
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                        : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        setupDone = false;
        // This only clears state, since there is no service connection to unbind.
        purchaseListener = null;
    }
}
