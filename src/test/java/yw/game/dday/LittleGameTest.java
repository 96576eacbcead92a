/*
 * Checks the game activity's lifecycle and the helper calls the game makes: start-up wiring, the
 * floating button and dialogs across pause and resume, the logout confirmation, session clearing,
 * page opening, and the device identity and OBB path helpers. Each test starts the game through
 * GameTestCase, makes a call and settles before asserting.
 */
package yw.game.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.yw.hoa.ywsdk.GooglePurchaseProcess;
import com.yw.hoa.ywsdk.Register;
import com.yw.hoa.ywsdk.TTDialogManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

public class LittleGameTest extends GameTestCase {

    @Test
    public void startInitialisesTheSdkShowsTheGameViewAndNoButtonWhileNobodyIsSignedIn() {
        startGame();
        // Register.CONTEXT holds the application context, not the activity.
        assertSame(game.getApplicationContext(), Register.CONTEXT);
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof LuaGLSurfaceView);
        // Nobody is stored, so no popup window has ever been shown.
        assertNull(floatingButton());
    }

    @Test
    public void pauseHidesTheButtonAndClosesDialogsResumeShowsItAndDestroyDisposesBilling() {
        // playing signs an account in, so the floating button shows.
        playing();
        assertTrue(floatingButton().isShowing());
        TTDialogManager.getInstance(game.getFragmentManager()).show("ShopDialogFragment");
        settle();
        assertNotNull(dialog("ShopDialogFragment"));
        // Sets up billing so that destroying the game has a helper to dispose.
        GooglePurchaseProcess.getInstance().setupRecharge();

        // Pause hides the button and closes the open dialog; resume shows the button again.
        controller.pause();
        settle();
        assertFalse(floatingButton().isShowing());
        assertNull(dialog("ShopDialogFragment"));
        controller.resume();
        settle();
        assertTrue(floatingButton().isShowing());
        controller.pause().stop().destroy();
        // Destroyed here, so controller is cleared to keep stopHost from destroying it a second
        // time.
        controller = null;
        assertNull(GooglePurchaseProcess.getInstance().iabHelper);
    }

    @Test
    public void logoutAsksBeforeEndingTheProcess() {
        startGame();
        helper.logout();
        settle();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit Game?", shadowOf(alert).getMessage().toString());
        // No closes the dialog and the process lives; the second logout answers Yes and the
        // process is killed.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(alert.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        helper.logout();
        settle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the killed flag so later tests start from a live process.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void clearSessionHidesTheButton() {
        playing();
        helper.clearSession();
        settle();
        assertFalse(floatingButton().isShowing());
    }

    @Test
    public void openPageAimsTheUrlAtTheStockBrowserOrElseTheDefaultOne() {
        startGame();
        helper.openPage("http://news.example/today");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://news.example/today", intent.getDataString());
        // No browser resolves the URL yet, so the intent names the stock browser activity
        // directly.
        assertEquals("com.android.browser.BrowserActivity", intent.getComponent().getClassName());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/today")), browser);
        // checkActivities makes starting an unresolvable activity throw; finally turns it off
        // again so it does not carry into later tests.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            helper.openPage("http://news.example/today");
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
        intent = shadowOf(game).getNextStartedActivity();
        assertEquals("http://news.example/today", intent.getDataString());
        // Once a browser resolves the VIEW intent, it goes out with no component, leaving the
        // choice to the system.
        assertNull(intent.getComponent());
    }

    @Test
    public void macAddressFallsBackToTheDeviceIdAndPathNamesTheObb() {
        startGame();
        // With the default Wi-Fi info this MAC comes back as is.
        assertEquals("02:00:00:00:00:00", LittleGameHelper.getMacAddress());

        WifiInfo noMac = ShadowWifiInfo.newInstance();
        // Once Wi-Fi reports no MAC, the helper falls back to the device id, prefixed IMEI:, which
        // requires READ_PHONE_STATE to be granted.
        shadowOf(noMac).setMacAddress(null);
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(noMac);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("IMEI:356938035643809", LittleGameHelper.getMacAddress());

        // External storage, then Android/obb/<package>/main.1.<package>.obb, with package
        // yw.game.dday.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Android/obb/yw.game.dday/main.1.yw.game.dday.obb",
                LittleGameHelper.getPath());
    }
}
