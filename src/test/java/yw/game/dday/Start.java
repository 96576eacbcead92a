/*
 * Starts Backend and points the JVM's HTTPS proxy at it, then runs the nested Robolectric test
 * through JUnit and exits with its outcome. The test fakes a connected Wi-Fi network, drives the
 * activity to visible, prints its content views depth first, and reports whether a popup appeared.
 */
package yw.game.dday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The program's start: the backend stand-in on a free loopback port, the standard proxy setting
 * pointed at it, and LittleGame run in Robolectric (the Android host) through create, start and
 * resume, printing what the host shows.
 */
public class Start {

    public static void main(String[] args) {
        int port = Backend.start();
        // These are set before the run, so HTTPS connections that use the JVM's proxy settings
        // during the test reach Backend's port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        System.out.println("backend stand-in on 127.0.0.1:" + port + " (the HTTPS proxy of this run)");
        // Running Host through JUnitCore lets its RobolectricTestRunner set up the Android
        // environment, which calling run() directly would not do.
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Keeps Robolectric from installing Conscrypt as a security provider, so TLS stays with the
     * JDK's own providers.
     */
    @ConscryptMode(ConscryptMode.Mode.OFF)
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() {
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is done before the activity is built, so its create step already sees a
            // connected Wi-Fi network.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // visible() attaches the activity's window, so its views can be laid out and report
            // sizes.
            LittleGame game = Robolectric.buildActivity(LittleGame.class).create().start().resume().visible().get();
            System.out.println("host shows " + game.getClass().getName() + ", resumed:");
            // android.R.id.content holds the activity's own layout, so the dump leaves out the
            // decor's system views.
            print(game.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
            // The latest popup window is null when no PopupWindow was shown in this run.
            System.out.println("floating button: " + (shadowOf(app).getLatestPopupWindow() == null ? "hidden (nobody is signed in)" : "shown"));
        }

        private static void print(View view, String indent) {
            // NO_ID is skipped because looking up its entry name would throw; a view with
            // android.R.id.content prints as " #content".
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
