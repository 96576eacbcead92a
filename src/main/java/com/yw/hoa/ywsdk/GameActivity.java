/*
 * Runs the game screen and passes its lifecycle on to the YW helper. onCreate initializes YW,
 * installs the floating button and registers a payment listener. onPause hides the button and
 * closes the open TT dialogs, and onResume shows the button again. onDestroy and onActivityResult
 * hand off to YW. The public methods that take a View have the shape of layout click handlers, and
 * each registers its callback before it launches the matching flow.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // YW is initialized first, with the application context rather than the activity, before
        // the button and the listener are set up.
        YW.initialize(getApplicationContext());
        YW.setupFloatingButton(this);
        YW.registerPaymentCallback(new PaymentCallback() {

            @Override
            public void onPaid() {
                Log.d("YWDebug", "onPaid");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("YWDebug", "onPause GameActivity");
        // A static flag, so its value is shared by every user of FloatingButton rather than held
        // by this activity.
        FloatingButton.hasJustBeenPaused = true;
        YW.hideFloatingButton();
        TTDialogManager.getInstance(getFragmentManager()).dismissAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        YW.showFloatingButton();
    }

    public void buy(View v) {
        // The callback is registered before the payment is launched, so it is already in place
        // when a result arrives.
        YW.registerInGamePaymentCallback(new InGamePaymentCallback() {

            @Override
            public void onPaid(String orderId) {
                Log.d("YWDebug", "onPaid");
            }

        });
        String orderNum = "61059998";
        String price = "20000";
        String name = "Product Name";
        // The request is passed as one JSON string built from the three locals, and the product
        // name fills both productName and productId.
        YW.launchInGamePayment(this, "{\"orderId\": \"" + orderNum + "\", \"amount\": \"" + price + "\", \"productName\": \""
                + name + "\", \"productId\": \"" + name + "\"}");
    }

    public void recharge(View v) {
        YW.registerRechargeCallback(new RechargeCallback() {

            @Override
            public void onSuccessfulRecharge(String paymentMethod) {
                Log.d("YWDebug", "onPaid");
                // A successful recharge brings the floating button back.
                YW.showFloatingButton();
            }

        });
        YW.launchRecharge(this);
    }

    public void test(View v) {
        startActivity(new Intent(getApplicationContext(), TTSigninFormActivity.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("YWDebug", "onStop GameActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("YWDebug", "onDestroy GameActivity");
        YW.disposeIABHelper();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YW.handleActivityResult(requestCode, resultCode, data);
    }
}
