/*
 * Drives the SDK's sign-in flows end to end inside the game host: a stored account with a live or
 * rejected token, the sign-in choice screen, quick signup, the 2T form, and the Facebook and
 * Google processes. It also covers the game activity's buttons, the token task and error
 * reporting. Each test reaches a screen by starting the game or an activity, clicking a label
 * found by its text, and building whatever was started next with follow. settle runs after each
 * step so background tasks and posted main-thread work finish before assertions. Success is judged
 * by the login callback line printed on the game side and by the user User.loadSigninUser reads
 * back; failure is judged by the toast and by that line being absent.
 */
package com.yw.hoa.ywsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.yw.hoa.ywsdk.token_task.TokenHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import yw.game.dday.GameTestCase;

public class SignInTest extends GameTestCase {
    /**
     * Toast text every sign-in path shows when it ends without an account, whether by back, cancel
     * or a refused result.
     */
    private static final String BACK_TOAST = "the back button is press";

    /** The game asks for a login while nobody valid is stored: the sign-in choice opens. */
    private AuthActivity signInChoice() {
        startGame();
        // login(1) makes the SDK check the stored user; when there is none, or its token is
        // rejected, the check starts AuthActivity from the game, which follow then builds and
        // resumes.
        helper.login(1);
        settle();
        return follow(game);
    }

    /**
     * Opens the sign-in choice, clicks the entry showing the given label and returns the screen it
     * started; the caller's type must match that screen, since the unchecked cast in follow fails
     * only at the assignment.
     */
    private <T extends Activity> T choose(int label) {
        AuthActivity auth = signInChoice();
        click(auth.findViewById(R.id.main_layout), string(label));
        return follow(auth);
    }

    /**
     * The id must name a TextView or subclass in that activity, otherwise the cast or a null view
     * throws.
     */
    private static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the EditText's whole text at once rather than typing it key by key.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The exact line printed when the SDK reports a successful login for that id; for id "42" it
     * gives game: loginCallback(1, "", "42").
     */
    private String loginCallback(String id) {
        return "game: loginCallback(1, \"\", \"" + id + "\")";
    }

    @Test
    public void storedUserWithAValidTokenIsSignedInAtOnce() {
        // newAccount returns {id, token, phone}; the stored identity is left empty, so the phone
        // asserted below is not something this test stored.
        String[] account = newAccount();
        store(new String[] {account[0], account[1], ""});
        startGame();
        helper.login(1);
        settle();
        assertTrue(printed().contains(loginCallback(account[0])));
        assertEquals(account[2], User.loadSigninUser().getPhone());
        // GameTestCase resets Setting.onAuthentication to false before every test, so true here
        // shows this login set it.
        assertTrue(Setting.onAuthentication);
    }

    @Test
    public void storedUserWithAStaleTokenIsClearedAndTheSignInChoiceOpens() {
        String[] account = newAccount();
        // A token the backend never issued, so the stored-user check rejects it.
        store(new String[] {account[0], "stale", account[2]});
        assertTrue(signInChoice() instanceof AuthActivity);
        // The rejected user is wiped, its id reading back as empty, and no login reaches the game.
        assertEquals("", User.loadSigninUser().getId());
        assertFalse(printed().contains("loginCallback"));
    }

    @Test
    public void signInChoiceOpensEachWayAndBackReportsFailure() {
        // labels and screens are parallel arrays: the entry clicked at index i must start the
        // activity at index i.
        int[] labels = {R.string.quick_signup, R.string.signin_2t, R.string.signin_facebook, R.string.signin_google};
        Class<?>[] screens = {QuickSignupFormActivity.class, TTSigninFormActivity.class, FacebookProcessActivity.class, GoogleProcessActivity.class};
        for (int i = 0; i < labels.length; i++) {
            // A fresh choice screen for every entry, because each click finishes the screen it was
            // made on.
            AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
            click(auth.findViewById(R.id.main_layout), string(labels[i]));
            assertTrue(auth.isFinishing());
            assertEquals(screens[i].getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        }

        // Back on the choice screen reports failure with the same toast; settle lets queued work
        // run before the toast is read.
        signInChoice().onBackPressed();
        settle();
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInChoiceWithoutNetworkSaysSoAndClosesCleanly() {
        // With no active network, AuthActivity shows the reconnect toast while being set up and
        // never shows its sign-in layout, so bg_1 is absent.
        setNetwork(false);
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class).setup();
        assertEquals("Network is not available! Try to reconnect!", ShadowToast.getTextOfLatestToast());
        assertNull(auth.get().findViewById(R.id.bg_1));
        // Back and a full teardown must still work without that layout; isDestroyed confirms the
        // lifecycle completed.
        auth.get().onBackPressed();
        auth.pause().stop().destroy();
        assertTrue(auth.get().isDestroyed());
    }

    @Test
    public void quickSignupThenPlayNowSignsTheNewAccountIn() {
        QuickSignupFormActivity form = choose(R.string.quick_signup);
        // 0912 plus the last six digits of nanoTime, zero-padded: nanoTime 123456789012 gives
        // 0912789012; newAccount's numbers begin 0900 for any small counter, so the two do not
        // collide.
        String phone = "0912" + String.format("%06d", System.nanoTime() % 1000000);
        type(form, R.id.phone, phone);
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.submit).performClick();
        settle();
        // Registration success opens SuccessfulRegistrationActivity; Play now finishes it and
        // signs the new user in, whose id is read back from storage to build the expected
        // callback.
        SuccessfulRegistrationActivity done = follow(form);
        click(done.findViewById(R.id.layout), string(R.string.play_now));
        assertTrue(done.isFinishing());
        assertTrue(printed().contains(loginCallback(User.loadSigninUser().getId())));
        // The typed phone is also what RecommendationEngine records as the latest signed-in
        // identity.
        assertEquals(phone, RecommendationEngine.getLatestSignedInIdentity());
    }

    @Test
    public void quickSignupShowsTheFormAndServerMessages() {
        QuickSignupFormActivity form = choose(R.string.quick_signup);
        // Both fields fail local checks before any request, a six-digit phone giving message1 and
        // a five-character password message2, which is why no settle is needed.
        type(form, R.id.phone, "091234");
        type(form, R.id.password, "12345");
        form.findViewById(R.id.submit).performClick();
        assertEquals(string(R.string.message1), field(form, R.id.phoneMessage));
        assertEquals(string(R.string.message2), field(form, R.id.passwordMessage));

        // A well-formed phone that newAccount already registered; the server's refusal shows as
        // message5 under the phone.
        type(form, R.id.phone, newAccount()[2]);
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(string(R.string.message5), field(form, R.id.phoneMessage));

        // A phone containing letters is refused with message1, the same text as the too-short
        // phone.
        type(form, R.id.phone, "phone12345");
        form.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(string(R.string.message1), field(form, R.id.phoneMessage));

        // The back entry returns to the choice screen.
        click(form.findViewById(R.id.layout), string(R.string.back));
        assertTrue(follow(form) instanceof AuthActivity);
    }

    @Test
    public void twoTSignInSignsInAndPrefillsTheNextForm() {
        String[] account = newAccount();
        TTSigninFormActivity form = choose(R.string.signin_2t);
        type(form, R.id.identity, account[2]);
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.submit).performClick();
        settle();
        // Success finishes the form and reports the account's id to the game.
        assertTrue(form.isFinishing());
        assertTrue(printed().contains(loginCallback(account[0])));

        // A newly built form shows the identity last signed in with, read from storage.
        TTSigninFormActivity next = Robolectric.buildActivity(TTSigninFormActivity.class).setup().get();
        assertEquals(account[2], field(next, R.id.identity));
    }

    @Test
    public void twoTSignInRefusalsAndForgottenPassword() {
        TTSigninFormActivity form = choose(R.string.signin_2t);
        // An empty identity is rejected locally with message4, without a request.
        type(form, R.id.identity, "");
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.submit).performClick();
        assertEquals(string(R.string.message4), field(form, R.id.message));

        // Wrong password for a real account: the server refusal shows as message6 and the form
        // stays open.
        type(form, R.id.identity, newAccount()[2]);
        type(form, R.id.password, "wrong-password");
        form.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(string(R.string.message6), field(form, R.id.message));
        assertFalse(form.isFinishing());

        View forgot = form.findViewById(R.id.forgotPassword);
        // note4 reveals the forgotPassword panel; tapping its overlay hides it again as INVISIBLE,
        // not GONE.
        form.findViewById(R.id.note4).performClick();
        assertEquals(View.VISIBLE, forgot.getVisibility());
        forgot.findViewById(R.id.overlay).performClick();
        assertEquals(View.INVISIBLE, forgot.getVisibility());

        form.onBackPressed();
        assertTrue(follow(form) instanceof AuthActivity);
    }

    /**
     * Reaches FacebookProcessActivity from the sign-in choice; by then it has started the Facebook
     * login for a result, which deliver answers.
     */
    private FacebookProcessActivity facebookLogin() {
        AuthActivity auth = signInChoice();
        click(auth.findViewById(R.id.main_layout), string(R.string.signin_facebook));
        return follow(auth);
    }

    /**
     * Answers the activity the host last started for a result: receiveResult feeds the code and
     * data to the host's onActivityResult, and settle lets any resulting backend call finish.
     * Taking the pending start consumes it, so each host can be answered once; if nothing was
     * started for a result, .intent throws NullPointerException.
     */
    private static void deliver(Activity host, int resultCode, Intent data) {
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, resultCode, data);
        settle();
    }

    @Test
    public void facebookSignInSignsTheAccountIn() {
        FacebookProcessActivity process = facebookLogin();
        // peek rather than get leaves the pending start for deliver to consume.
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(process).peekNextStartedActivityForResult().intent.getAction());
        // nanoTime makes the id unique per run, so the account is new to the backend.
        deliver(process, Activity.RESULT_OK, new Intent().putExtra("id", "fb-" + System.nanoTime()).putExtra("name", "Lan Nguyen"));
        assertTrue(process.isFinishing());
        User user = User.loadSigninUser();
        assertTrue(user.getFacebookLinked());
        // The name passed in the result becomes the user's identity.
        assertEquals("Lan Nguyen", user.getIdentity());
        assertTrue(printed().contains(loginCallback(user.getId())));
    }

    @Test
    public void facebookCancelErrorAndBackReportFailure() {
        // Three failure paths in turn: a cancelled result, an OK result carrying an error extra,
        // and back. ShadowToast.reset between them ensures each check sees only the toast from its
        // own path.
        deliver(facebookLogin(), Activity.RESULT_CANCELED, null);
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        deliver(facebookLogin(), Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        facebookLogin().onBackPressed();
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        // None of the three may have reported a login to the game.
        assertFalse(printed().contains("loginCallback"));
    }

    private GoogleProcessActivity googleSignIn() {
        AuthActivity auth = signInChoice();
        click(auth.findViewById(R.id.main_layout), string(R.string.signin_google));
        return follow(auth);
    }

    @Test
    public void googleSignInSignsTheAccountIn() {
        GoogleProcessActivity process = googleSignIn();
        // As with Facebook, the process has already started the sign-in for a result before
        // deliver answers it.
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(process).peekNextStartedActivityForResult().intent.getAction());
        deliver(process, Activity.RESULT_OK, new Intent().putExtra("id", "g-" + System.nanoTime()).putExtra("displayName", "Minh Tran"));
        User user = User.loadSigninUser();
        assertTrue(user.getGoogleLinked());
        assertTrue(printed().contains(loginCallback(user.getId())));
    }

    @Test
    public void googleSignInFailureRefusalAndBackReportFailure() {
        deliver(googleSignIn(), Activity.RESULT_CANCELED, null);
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An OK result with an empty id counts as failure as well.
        deliver(googleSignIn(), Activity.RESULT_OK, new Intent().putExtra("id", "").putExtra("displayName", "Minh Tran"));
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        googleSignIn().onBackPressed();
        assertEquals(BACK_TOAST, ShadowToast.getTextOfLatestToast());
        assertFalse(printed().contains("loginCallback"));
    }

    @Test
    public void gameActivityButtonsBuyRechargeAndTest() {
        // Stores a fresh account as signed in before GameActivity is built.
        store(newAccount());
        GameActivity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        View root = host.findViewById(android.R.id.content);
        click(root, string(R.string.buy));
        // Buy opens the payment summary, found by its fragment tag; dialog gives null unless that
        // dialog is showing.
        View summary = dialog(host, "InGameCurrencyPaymentSummaryDialogFragment");
        assertEquals("Product Name", ((TextView) summary.findViewById(R.id.productName)).getText().toString());
        assertEquals("200 (20,000 VND)", ((TextView) summary.findViewById(R.id.amount)).getText().toString());
        // dismissAll closes it before the next button is tried, and settle finishes the dismissal.
        TTDialogManager.getInstance(host.getFragmentManager()).dismissAll();
        settle();

        click(root, string(R.string.recharge));
        assertTrue(dialog(host, "PaymentMethodDialogFragment") != null);
        TTDialogManager.getInstance(host.getFragmentManager()).dismissAll();
        settle();

        // The test button starts the 2T sign-in form.
        click(root, string(R.string.test));
        assertEquals(TTSigninFormActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleTokenIsTheOneTheDeviceHolds() {
        startGame();
        AccountManager accounts = AccountManager.get(game);
        Account account = new Account("lan@gmail.example", "com.google");
        final List<String> tokens = new ArrayList<>();
        // Collects every token onResponse receives.
        TokenHandler handler = new TokenHandler() {
            @Override
            public void onResponse(String token) {
                tokens.add(token);
            }
        };
        handler.execute(game);
        settle();
        shadowOf(accounts).addAccount(account);
        handler.execute(game);
        settle();
        // Neither earlier run delivered a token.
        assertTrue(tokens.isEmpty());
        Intent consent = shadowOf(game).getNextStartedActivity();
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.getAction());
        assertEquals(account.name, consent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

        // The token type here must match what the handler requests from AccountManager, or the
        // third run finds no token.
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.profile", "ya29.token");
        handler.execute(game);
        settle();
        assertEquals(List.of("ya29.token"), tokens);
    }

    @Test
    public void errorReportReachesTheBackend() {
        startGame();
        // postError sends the message in the background; settle waits for it, and the backend
        // prints what it received.
        Log.getInstance().postError("java.lang.NullPointerException: userPow");
        settle();
        assertTrue(printed().contains("backend: error report: java.lang.NullPointerException: userPow"));
    }
}
