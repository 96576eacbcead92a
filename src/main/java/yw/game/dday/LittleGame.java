/*
 * A Cocos2d-x activity that loads the native "game" library and connects the game to the YW SDK.
 * Entry points such as login, pay, logout and sendGameInfo post their work to mHandler, so SDK and
 * dialog calls run on the main thread whatever thread calls them. Each flow registers its YW
 * callback before it launches, and results go back through LittleGameHelper. The lifecycle methods
 * initialize the SDK, show and hide the floating button, forward activity results to billing, and
 * dispose billing on destroy.
 */
package yw.game.dday;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.yw.hoa.ywsdk.AuthCallback;
import com.yw.hoa.ywsdk.FloatingButton;
import com.yw.hoa.ywsdk.InGamePaymentCallback;
import com.yw.hoa.ywsdk.PaymentCallback;
import com.yw.hoa.ywsdk.TTDialogManager;
import com.yw.hoa.ywsdk.User;
import com.yw.hoa.ywsdk.YW;
import com.yw.hoa.ywsdk.YWException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class LittleGame extends Cocos2dxActivity {


    public LittleGame() {
        super();

    }

    static {
        // Runs once when the class loads, so the native code is available before any instance or
        // GL surface is created.
        System.loadLibrary("game");
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper and
     * posted Runnables run there.
     */
    public Handler mHandler = new Handler();
    /**
     * Set by pay and read by the payment callback when it fires, so a second pay call before the
     * first one finishes changes the client that is reported.
     */
    public int mPayClient = 0;
    public int mLoginClient = 0;
    /**
     * Receives this activity in onCreate, and every login, payment and sign-out result is passed
     * back through it.
     */
    LittleGameHelper mLittleHelper = new LittleGameHelper();
    


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLittleHelper.setActivityInstance(this);
        mLittleHelper.setLittleGame(this);
        // Uses the application context, which YW registers and also hands to AppsFlyer tracking.
        YW.initialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(this,"YOUR_CONVERSION_ID");

    }

    public void reLogin() {

        mHandler.post(new Runnable(){
            @Override
            public void run() {
            }
        });

    }

    /**
     * Posted because hiding the button touches views, which must happen on the main thread.
     */
    public void clearSession() {

        mHandler.post(new Runnable(){
            @Override
            public void run() {
                FloatingButton.getInstance().hide();
            }
        });

    }

    public void openPage(String returnUrl) {
        Uri uri = Uri.parse(returnUrl);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Aimed at the stock browser activity. On a device without it, the device's default
        // browser opens the url.
        it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            // Without a component the intent is implicit, so the system resolves ACTION_VIEW from
            // the uri alone.
            it.setComponent(null);
            startActivity(it);
        }

    }

    public void logout() {

        mHandler.post(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(LittleGame.this);
                dialog.setTitle("Alert！");
                dialog.setMessage("Exit Game?");
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process at once, without finishing the activity or
                        // calling onDestroy.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.create();
                dialog.show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume, so the button belongs to the current instance of the
        // activity.
        YW.setupFloatingButton(this);
        YW.showFloatingButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YW.hideFloatingButton();
        // Set after hiding so the FloatingButton code can tell that the activity was paused;
        // dialogs are then dismissed so none stays attached to a paused activity.
        FloatingButton.hasJustBeenPaused = true;
        TTDialogManager.getInstance(getFragmentManager()).dismissAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper that handleActivityResult relies on.
        YW.disposeIABHelper();
        AppEventsLogger.deactivateApp(this);
        AdWordsAutomatedUsageReporter.disableAutomatedUsageReporting(this,"YOUR_CONVERSION_ID");

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that purchase flows started from this activity can finish in
        // GooglePurchaseProcess.
        YW.handleActivityResult(requestCode, resultCode, data);
    }

    public void login(final int client) {
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                mLoginClient = client;
                // Registered before launchAuth so that the auth result reaches this callback.
                YW.registerAuthCallback(new AuthCallback() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(getApplicationContext(),"the back button is press", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(User user) {
                        // Reports the captured client, an empty second argument and the user id as
                        // a string.
                        mLittleHelper.loginCallback(client, "", user.getId().toString());

                    }

                    @Override
                    public void onError(YWException e) {
                        Toast.makeText(getApplicationContext(),"Error!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSignout() {
                        mLittleHelper.clearSessionCallback();
                    }
                });
                YW.launchAuth(LittleGame.this);
            }
        });
    }

    /**
     * Left empty because the SDK is already initialized in onCreate.
     */
    public void initSDK() {
    }

    /**
     * Only price, name, orderNum and client are read; the other parameters are ignored.
     */
    public void pay(final double price, final String name, final String orderId, final String orderNum, final String roleName, final int client, final  String diamond, final String submitTime) {

        mHandler.post(new Runnable(){
            @Override
            public void run() {
                mPayClient = client;
                YW.registerInGamePaymentCallback(new InGamePaymentCallback() {

                    @Override
                    public void onPaid(String orderId) {
                        mLittleHelper.payCallback(mPayClient);

                    }
                });
                // JSONObject.quote adds the quotes and escapes the strings, while price is joined
                // as text, so 10.0, "Gem", "A1" gives {"orderId": "A1", "amount": "10.0",
                // "productName": "Gem", "productId": "Gem"}.
                YW.launchInGamePayment(LittleGame.this, "{\"orderId\": " + JSONObject.quote(orderNum) + ", \"amount\": \"" + price + "\", \"productName\": " + JSONObject.quote(name) + ", \"productId\": " + JSONObject.quote(name) + "}");
            }
        });
    }
	

    @Override
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        // Supplies the Lua-specific GL surface in place of the default one.
        return new LuaGLSurfaceView(this);
    }

    public void sendGameInfo(final int roleId, final String roleName, final int roleLevel, final int serverId, final String serverName) {

        mHandler.post(new Runnable(){
            @Override
            public void run() {
                // Only serverId is used, passed on to User as a string.
                User.updateServerId(String.valueOf(serverId));
                // Cleared right before the button is shown again for the newly selected server.
                FloatingButton.started = false;
                YW.showFloatingButton();
                YW.registerPaymentCallback(new PaymentCallback() {
                    @Override
                    public void onPaid() {
                        mLittleHelper.payCallback2();
                    }
                });
            }
        });
    }
    public void levelUp(int roleId, String roleName, int roleLevel, int serverId, String serverName) {

    }

    public void createRole(int roleId, String roleName, int roleLevel, int serverId, String serverName) {
    }


}
