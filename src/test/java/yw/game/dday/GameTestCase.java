/*
 * Base for the Robolectric tests: before each test it starts the backend, routes HTTPS through it
 * with the JVM proxy properties, runs AsyncTasks on real threads while counting them, tees
 * System.out into a buffer and resets SDK static flags. Tests drive screens with click, follow and
 * dialog, calling settle after each step so counted tasks and main-looper work finish before
 * assertions. Helpers arrange state on the backend directly: newAccount registers a user, store
 * writes it where the SDK reads it, playing signs it in, recharge credits it. Afterwards the game,
 * if started, is torn down and System.out restored.
 */
package yw.game.dday;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.yw.hoa.ywsdk.FloatingButton;
import com.yw.hoa.ywsdk.Setting;
import com.yw.hoa.ywsdk.google_billling_util.IabHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the program as the host does: LittleGame in Robolectric, the backend stand-in behind the
 * standard proxy setting and the native game stand-in printing what it receives.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    /**
     * AsyncTasks submitted through the overridden executor and not yet finished; settle waits for
     * zero.
     */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * A cached pool starts a thread for each task when none is idle, so tasks never queue behind
     * one another.
     */
    private static final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * Counter for newAccount's phone numbers; static and never reset, so numbers stay distinct
     * across all tests in one JVM.
     */
    private static int phones = 0;

    /**
     * Everything written to System.out during this test; each test instance gets its own buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    /**
     * Set by startGame; stopHost tears it down only when non-null, so a test that destroys the
     * game itself sets it to null.
     */
    protected ActivityController<LittleGame> controller;
    protected LittleGame game;
    protected LittleGameHelper helper;

    @Before
    public void startHost() {
        // Backend.start gives the port it listens on; the proxy properties send every HTTPS
        // connection there, whatever the URL's host.
        int port = Backend.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        // The counter is raised before submission and lowered in finally, so a throwing task still
        // lets settle finish.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        stdout = System.out;
        // Each byte goes both to the buffer behind printed() and to the real output; true makes
        // println flush.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                printed.write(b);
                stdout.write(b);
            }
        }, true));
        // Static SDK state outlives a test in the same JVM, so it is reset here: network on, not
        // authenticating, floating button neither started nor paused.
        setNetwork(true);
        Setting.onAuthentication = false;
        FloatingButton.started = false;
        FloatingButton.hasJustBeenPaused = false;
        IabHelper.offerProducts();
    }

    @After
    public void stopHost() {
        if (controller != null) {
            // Tearing the game down runs its cleanup; settle drains what that posts before the
            // next test.
            controller.pause().stop().destroy();
            settle();
        }
        // Restored last so output from teardown is still captured.
        System.setOut(stdout);
    }

    protected static void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi NetworkInfo when true, no active network at all (null) when false.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until no background task is left and nothing more is due. */
    protected static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every main-looper message due now, including results posted by finished tasks.
            main.idle();
            // Both must hold in the same pass, because a task ending during idle may post more
            // work.
            if (running.get() == 0 && main.isIdle()) {
                return;
            }
            // After 10,000 ms the test fails instead of hanging.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("background work did not finish");
            }
            try {
                // A short sleep gives background threads time to progress before the next pass.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected LittleGame startGame() {
        // Builds LittleGame up to resumed and keeps its controller for teardown; the helper is the
        // instance the activity made available, and settle lets start-up tasks finish.
        controller = Robolectric.buildActivity(LittleGame.class).setup();
        game = controller.get();
        helper = (LittleGameHelper) LittleGameHelper.getActivityInstance();
        settle();
        return game;
    }

    /** The floating button's popup window, once it has been shown. */
    protected static PopupWindow floatingButton() {
        // null if no popup has ever been shown; a non-null result is not proof the button is
        // visible, so callers check isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** What the native game stand-in (and the backend stand-in) printed so far. */
    protected String printed() {
        return printed.toString();
    }

    /** Builds, and runs up to resumed, the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        // getNextStartedActivity consumes the intent, so following the same activity twice fails
        // unless it started another.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The same intent is passed on, so the new activity sees the extras it was started
            // with; the cast to T is unchecked and fails only where the result is assigned.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T next = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the dialog shown under that tag, or null. */
    protected View dialog(String tag) {
        return dialog(game, tag);
    }

    protected static View dialog(Activity host, String tag) {
        DialogFragment fragment = (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
        // null when no fragment has the tag, when it has no dialog or when that dialog is not
        // showing; otherwise the fragment's content view.
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getView();
    }

    /** Clicks the view under root that shows this text. */
    protected static void click(View root, String text) {
        // Fails the test when no TextView under root shows exactly that text.
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        settle();
    }

    /**
     * Depth-first in child order, so when two views show the same text the one earlier in the tree
     * wins; buttons match too, being TextViews, and the comparison is exact and case-sensitive.
     */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A form POST to the backend, as the test's own arrangement. */
    protected static String post(String name, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            // fields alternates names and values and must have even length; only values are
            // URL-encoded, e.g. ("phone", "0900000001", "password", "secret1") gives
            // phone=0900000001&password=secret1.
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            // Goes through the proxy set in startHost, so it reaches the backend.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://mobile.backend.example/mobile_restful/api/" + name).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            // Reading the response completes the request; an error status makes getInputStream
            // throw IOException, which fails the test.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account on the backend: {id, token, phone}; its password is "secret1". */
    protected static String[] newAccount() {
        // Counter 1 gives 0900000001: 09, then the counter zero-padded to eight digits.
        String phone = String.format("09%08d", ++phones);
        try {
            JSONObject answer = new JSONObject(post("register", "phone", phone, "password", "secret1"));
            // Same order store expects: id, accessToken, then phone.
            return new String[] {answer.getString("id"), answer.getString("accessToken"), phone};
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the account as the signed-in user, as a sign-in screen does. */
    protected static void store(String[] account) {
        // commit writes synchronously, so the SDK finds the account as soon as the next step runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("YW_USER", Context.MODE_PRIVATE).edit()
                .putString("id", account[0]).putString("token", account[1]).putString("identity", account[2]).commit();
    }

    /** The game started, the account signed in through login and its game info sent. */
    protected String[] playing() {
        // The account is stored before the game starts so login finds it, and game info is sent
        // only after login has settled.
        String[] account = newAccount();
        store(account);
        startGame();
        helper.login(1);
        settle();
        helper.sendGameInfo(7, "Hero", 3, 12, "Server 12");
        settle();
        return account;
    }

    /** Credits the account with a seed recharge card. */
    protected static void recharge(String[] account, String number, String serial, String type) {
        // Game id 1; the response is ignored, so only a transport failure fails the test.
        post("payment", "cardNumber", number, "cardSerial", serial, "cardType", type, "gameId", "1", "userId", account[0]);
    }
}
