/*
 * Robolectric tests that use the floating button and the menu, shop, payment, recharge, event,
 * gift and profile dialogs as a user would. Afterwards they check which dialogs are open, the
 * latest toast, what the game printed, and the balance the backend reports. Each test begins with
 * playing() from GameTestCase and calls settle() before checking the results of taps. The helpers
 * look up dialogs by tag, open menu items, fill in the mobile card form and read the balance
 * through a direct user_info post.
 */
package com.yw.hoa.ywsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.yw.hoa.ywsdk.google_billling_util.IabHelper;
import com.yw.hoa.ywsdk.google_billling_util.SkuDetails;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import yw.game.dday.GameTestCase;

public class PaymentTest extends GameTestCase {
    /**
     * Dialog tags indexed by menu item minus one. Item 1 has no tag here, which is why fromMenu is
     * only called with items 2 to 5.
     */
    private static final String[] MENU = {null, "ShopDialogFragment", "EventDialogFragment", "GiftcodeDialogFragment", "ProfileDialogFragment"};
    /**
     * View ids of the five menu entries, in the same order as MENU.
     */
    private static final int[] MENU_ITEMS = {R.id.menuItem1, R.id.menuItem2, R.id.menuItem3, R.id.menuItem4, R.id.menuItem5};

    private void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event goes straight to the button's
        // content view without passing through the window, and is then recycled.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        floatingButton().getContentView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tapFloatingButton() {
        // A down and an up at the same point, with no move between them, count as a tap; the menu
        // test shows that a tap hides the button and opens the menu.
        touch(MotionEvent.ACTION_DOWN, 20, 200);
        touch(MotionEvent.ACTION_UP, 20, 200);
        settle();
    }

    /** Opens menu item 1 to 5 from the floating button and returns the dialog it shows. */
    private View fromMenu(int item) {
        tapFloatingButton();
        // MENU_ITEMS[item - 1] maps item 2 to R.id.menuItem2, and the returned view is the dialog
        // tagged MENU[1], ShopDialogFragment.
        dialog("MenuDialogFragment").findViewById(MENU_ITEMS[item - 1]).performClick();
        settle();
        return dialog(MENU[item - 1]);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static long balance(String[] account) {
        try {
            // Reads userPow straight from the backend, with account[0] as the user id and the
            // signed-in user's token, so the check does not depend on what the dialogs display.
            return new JSONObject(post("user_info", "userId", account[0], "accessToken", User.loadSigninUser().getToken())).getLong("userPow");
        } catch (JSONException e) {
            // A reply that is not JSON, or that has no userPow, fails the test instead of being
            // ignored.
            throw new AssertionError(e);
        }
    }

    /** Recharges through the payment methods and the mobile card form; cardType1 is type "2", cardType2 "1". */
    private void payByCard(int cardType, String number, String serial) {
        // PaymentMethodDialogFragment must already be showing; its mobile card entry opens
        // MCSPaymentDialogFragment.
        click(dialog("PaymentMethodDialogFragment"), string(R.string.mobile_card));
        View card = dialog("MCSPaymentDialogFragment");
        card.findViewById(cardType).performClick();
        type(card, R.id.code, number);
        type(card, R.id.series, serial);
        card.findViewById(R.id.submit).performClick();
        settle();
    }

    @Test
    public void gameInfoShowsTheButtonForTheSignedInUserOnItsServer() {
        playing();
        assertTrue(floatingButton().isShowing());
        // The button's window must use the game's decor view window token.
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) floatingButton().getContentView().getRootView().getLayoutParams();
        assertSame(game.getWindow().getDecorView().getWindowToken(), window.token);
        assertEquals("12", User.loadSigninUser().getServerId());
        // The fourth argument, 13, is the server id the stored user moves to; the button stays
        // visible through the change.
        helper.createRole(8, "Hero", 1, 13, "Server 13");
        settle();
        assertEquals("13", User.loadSigninUser().getServerId());
        assertTrue(floatingButton().isShowing());
    }

    @Test
    public void floatingButtonSnapsToTheNearestEdgeAndFadesWhenIdle() {
        playing();
        View button = floatingButton().getContentView();
        // A drag from 120,300 to 130,320 moves the window by the same 10 and 20, so position
        // follows the finger's movement from 0,0.
        touch(MotionEvent.ACTION_DOWN, 120, 300);
        touch(MotionEvent.ACTION_MOVE, 130, 320);
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
        assertEquals(10, position.x);
        assertEquals(20, position.y);
        touch(MotionEvent.ACTION_UP, 40, 320);
        settle();
        // Releasing at x 40 puts the button at x 0. y becomes 320 minus 23.33dp scaled by the
        // display density and rounded, so at density 1.5 that is 320 - 35 = 285. A drag opens no
        // menu.
        int half = Math.round(23.33f * button.getResources().getDisplayMetrics().density);
        assertEquals(0, position.x);
        assertEquals(320 - half, position.y);
        assertNull(dialog("MenuDialogFragment"));

        // The button stays fully opaque for 4 idle seconds and is at 0.3 alpha one second later,
        // so the fade completes between 4 and 5 seconds after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1.0f, button.getAlpha(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.3f, button.getAlpha(), 0);
    }

    @Test
    public void menuOpensItsDialogsAndItsOverlayBringsTheButtonBack() {
        playing();
        // Items 2 to 5 each open their dialog and close the menu; dismissAll clears the screen
        // before the next item is tried.
        for (int item = 2; item <= 5; item++) {
            assertNotNull(MENU[item - 1], fromMenu(item));
            assertNull(dialog("MenuDialogFragment"));
            TTDialogManager.getInstance(game.getFragmentManager()).dismissAll();
            settle();
        }
        // While the menu is open the button is hidden; tapping the menu's overlay closes the menu
        // and brings the button back.
        tapFloatingButton();
        assertFalse(floatingButton().isShowing());
        dialog("MenuDialogFragment").findViewById(R.id.overlay).performClick();
        settle();
        assertNull(dialog("MenuDialogFragment"));
        assertTrue(floatingButton().isShowing());
    }

    @Test
    public void shopListsItsSectionsAndAPaidPackageReachesTheGame() {
        String[] account = playing();
        // This recharge leaves a balance of 500, shown below as "500 (50,000 VND)", which is 100
        // VND per POW; paying 100 leaves 500 - 100 = 400.
        recharge(account, "123456789014", "100000000003", "1");
        View shop = fromMenu(2);
        ViewGroup gold = shop.findViewById(R.id.goldPackageList);
        // Three gold packages, one package in each other section, and the first gold row's image
        // has already loaded.
        assertEquals(3, gold.getChildCount());
        assertEquals(1, ((ViewGroup) shop.findViewById(R.id.publicBuyPackageList)).getChildCount());
        assertEquals(1, ((ViewGroup) shop.findViewById(R.id.saleOffPackageList)).getChildCount());
        assertEquals(1, ((ViewGroup) shop.findViewById(R.id.eventPackageList)).getChildCount());
        assertNotNull(((ImageView) gold.getChildAt(0).findViewById(R.id.imageUrl)).getDrawable());

        // Tapping the "100 POW" price opens the summary for that package.
        click(shop, "100 POW");
        View summary = dialog("PaymentSummaryDialogFragment");
        assertEquals("Gold Pouch", text(summary, R.id.productName));
        assertEquals("100 (10,000 VND)", text(summary, R.id.price));
        assertEquals("500 (50,000 VND)", text(summary, R.id.balancePow));
        summary.findViewById(R.id.submit).performClick();
        settle();
        assertNotNull(dialog("SuccessfulPaymentDialogFragment"));
        // The paid callback reaches the game, which prints payCallback2().
        assertTrue(printed().contains("game: payCallback2()"));
        assertEquals(400, balance(account));
    }

    @Test
    public void shopListsRowsWithMissingFieldsAndTheirPricesDoNothing() throws JSONException {
        playing();
        // Appends a row that has only a name to each backend section to show that incomplete
        // packages still render; the finally block removes those rows so other tests see the
        // original lists.
        JSONObject packages = Backend.packages();
        String[] sections = {"gold", "publicBuy", "saleOff", "event"};
        for (String section : sections) {
            packages.getJSONArray(section).put(new JSONObject().put("name", "Half a package"));
        }
        try {
            View shop = fromMenu(2);
            int[] lists = {R.id.goldPackageList, R.id.publicBuyPackageList, R.id.saleOffPackageList, R.id.eventPackageList};
            // Each section gains exactly one row: gold goes from 3 to 4, and the others from 1 to
            // 2.
            int[] rows = {4, 2, 2, 2};
            for (int i = 0; i < lists.length; i++) {
                assertEquals(rows[i], ((ViewGroup) shop.findViewById(lists[i])).getChildCount());
            }
            // An incomplete row's price shows as "null POW", and tapping it leaves the shop open
            // with no summary.
            click(shop, "null POW");
            assertNotNull(dialog("ShopDialogFragment"));
            assertNull(dialog("PaymentSummaryDialogFragment"));
        } finally {
            for (String section : sections) {
                packages.getJSONArray(section).remove(packages.getJSONArray(section).length() - 1);
            }
        }
    }

    @Test
    public void tooLowABalanceRechargesFirstAndThenResumesThePayment() {
        String[] account = playing();
        // This card does not cover the 2000 POW package, so submit replaces the summary with the
        // recharge agreement.
        recharge(account, "123456789012", "100000000001", "1");
        click(fromMenu(2), "2000 POW");
        dialog("PaymentSummaryDialogFragment").findViewById(R.id.submit).performClick();
        settle();
        assertNull(dialog("PaymentSummaryDialogFragment"));
        click(dialog("RechargeAgreementDialogFragment"), string(R.string.recharge));
        // After the cardType1 recharge, the registered callback reopens the summary for the same
        // product, now showing a balance of 2,100.
        payByCard(R.id.cardType1, "2234567890125", "2000000000003");

        View summary = dialog("PaymentSummaryDialogFragment");
        assertEquals("Dragon Hoard", text(summary, R.id.productName));
        assertEquals("2,100 (210,000 VND)", text(summary, R.id.balancePow));
        summary.findViewById(R.id.submit).performClick();
        settle();
        assertNotNull(dialog("SuccessfulPaymentDialogFragment"));
        // 2,100 - 2,000 = 100 is left after paying.
        assertEquals(100, balance(account));
    }

    @Test
    public void shopDetailHelpBackQuitAndARefusedPayment() {
        String[] account = playing();
        View shop = fromMenu(2);
        View saleOff = ((ViewGroup) shop.findViewById(R.id.saleOffPackageList)).getChildAt(0);
        // The countdown text is not zero-padded, so it reads 48:0:0.
        assertEquals("48:0:0", text(saleOff, R.id.countDown));
        // Every row's help button opens the one help panel in the shop with that row's text; the
        // overlay sets it to INVISIBLE, not GONE.
        saleOff.findViewById(R.id.help).performClick();
        View help = (View) shop.findViewById(R.id.textHelp).getParent();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals("Each account can buy this bundle while the sale lasts.", text(shop, R.id.textHelp));
        help.findViewById(R.id.overlay).performClick();
        assertEquals(View.INVISIBLE, help.getVisibility());
        ((ViewGroup) shop.findViewById(R.id.publicBuyPackageList)).getChildAt(0).findViewById(R.id.help).performClick();
        assertEquals("The price drops as more players buy before the countdown ends.", text(shop, R.id.textHelp));

        // Detail replaces the shop with PackageDetailDialogFragment, whose three rows read "name
        // xquantity".
        saleOff.findViewById(R.id.detail).performClick();
        settle();
        View detail = dialog("PackageDetailDialogFragment");
        assertNull(dialog("ShopDialogFragment"));
        assertNotNull(find(detail, "Moon Cake x10"));
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.itemList)).getChildCount());
        detail.findViewById(R.id.back).performClick();
        settle();
        shop = dialog("ShopDialogFragment");

        // The shop's back button returns to the menu, while quit closes the shop and shows the
        // floating button again.
        shop.findViewById(R.id.back).performClick();
        settle();
        assertNotNull(dialog("MenuDialogFragment"));
        TTDialogManager.getInstance(game.getFragmentManager()).dismiss("MenuDialogFragment");
        settle();
        shop = fromMenu(2);
        shop.findViewById(R.id.quit).performClick();
        settle();
        assertNull(dialog("ShopDialogFragment"));
        assertTrue(floatingButton().isShowing());

        // A new login from outside the SDK leaves its stored token stale. The balance then shows
        // empty, and the refused payment shows message18 without the game's callback being called.
        post("login", "identity", account[2], "password", "secret1");
        click(fromMenu(2), "100 POW");
        View summary = dialog("PaymentSummaryDialogFragment");
        assertEquals("", text(summary, R.id.balancePow));
        summary.findViewById(R.id.submit).performClick();
        // Tapping the overlay right after submit and then flushing pending transactions checks
        // that the refusal toast still appears after the summary has closed.
        summary.findViewById(R.id.overlay).performClick();
        game.getFragmentManager().executePendingTransactions();
        settle();
        assertEquals(string(R.string.message18), ShadowToast.getTextOfLatestToast());
        assertFalse(printed().contains("payCallback2"));
    }

    /**
     * Has the game helper request a payment of price for orderNum and returns the summary it
     * opens; the last argument, 3, later appears in payCallback(3).
     */
    private View inGamePayment(String orderNum, double price) {
        helper.pay(price, 1, "Gem Pack", "o-" + orderNum, orderNum, "Hero", "60", "2026-12-15 10:00", 3);
        settle();
        return dialog("InGameCurrencyPaymentSummaryDialogFragment");
    }

    @Test
    public void inGamePaymentFromTheBalanceReachesTheGame() {
        String[] account = playing();
        recharge(account, "123456789015", "100000000004", "1");
        View summary = inGamePayment("ORD-1", 20000);
        assertEquals("Gem Pack", text(summary, R.id.productName));
        // 20000 VND is 200 POW at 100 VND each, and 1,000 - 200 = 800 remains after paying.
        assertEquals("200 (20,000 VND)", text(summary, R.id.amount));
        assertEquals("1,000 (100,000 VND)", text(summary, R.id.balancePow));
        summary.findViewById(R.id.submit).performClick();
        settle();
        assertTrue(printed().contains("game: payCallback(3)"));
        assertEquals(800, balance(account));

        // A JSON order that carries only an order id and a product name opens no summary.
        YW.launchInGamePayment(game, "{\"orderId\": \"ORD-9\", \"productId\": \"Gem Pack\"}");
        settle();
        assertNull(dialog("InGameCurrencyPaymentSummaryDialogFragment"));

        // Paying ORD-1 a second time is refused with message24, and the balance stays at 800.
        inGamePayment("ORD-1", 20000).findViewById(R.id.submit).performClick();
        settle();
        assertEquals(string(R.string.message24), ShadowToast.getTextOfLatestToast());
        assertEquals(800, balance(account));
    }

    @Test
    public void inGamePaymentRechargesFirstWhenTheBalanceIsShortAndThenPays() {
        playing();
        // Without a recharge the balance is 0, so submit goes to the recharge flow. A cardType3
        // card then brings the summary back with a balance of exactly 200, the price.
        inGamePayment("ORD-2", 20000).findViewById(R.id.submit).performClick();
        settle();
        assertNull(dialog("InGameCurrencyPaymentSummaryDialogFragment"));
        payByCard(R.id.cardType3, "32345678901234", "30000000000001");
        View summary = dialog("InGameCurrencyPaymentSummaryDialogFragment");
        assertEquals("200 (20,000 VND)", text(summary, R.id.balancePow));
        summary.findViewById(R.id.submit).performClick();
        settle();
        assertTrue(printed().contains("game: payCallback(3)"));
    }

    @Test
    public void inGamePaymentWithAStaleTokenSignsOut() {
        String[] account = playing();
        recharge(account, "2234567890123", "2000000000001", "2");
        post("login", "identity", account[2], "password", "secret1");
        // With a stale token the summary shows no balance, and submit signs the user out: the
        // game's clearSessionCallback runs and the stored user id becomes empty.
        View summary = inGamePayment("ORD-3", 10000);
        assertEquals("", text(summary, R.id.balancePow));
        summary.findViewById(R.id.submit).performClick();
        settle();
        assertTrue(printed().contains("game: clearSessionCallback()"));
        assertEquals("", User.loadSigninUser().getId());
    }

    /**
     * Payment methods reported by the recharge callback, in order; JUnit creates a new instance
     * for each test, so each test starts with an empty list.
     */
    private final List<String> recharges = new ArrayList<>();

    /**
     * Registers a callback that records each method, starts a recharge from the game and returns
     * the payment method dialog.
     */
    private View rechargeMethods() {
        YW.registerRechargeCallback(new RechargeCallback() {
            @Override
            public void onSuccessfulRecharge(String paymentMethod) {
                recharges.add(paymentMethod);
            }
        });
        YW.launchRecharge(game);
        settle();
        return dialog("PaymentMethodDialogFragment");
    }

    @Test
    public void mobileCardRechargeCreditsTheBalance() {
        String[] account = playing();
        rechargeMethods();
        // A cardType2 card adds 200 POW and reports its method as "MSC".
        payByCard(R.id.cardType2, "123456789013", "100000000002");
        assertEquals(List.of("MSC"), recharges);
        assertEquals(200, balance(account));
    }

    @Test
    public void mobileCardChecksItsFieldsAndShowsRefusalsAndBack() {
        String[] account = playing();
        click(rechargeMethods(), string(R.string.mobile_card));
        View card = dialog("MCSPaymentDialogFragment");
        // A code containing letters is rejected straight away with message20; no settle is needed
        // before the toast appears.
        type(card, R.id.code, "12AB");
        type(card, R.id.series, "100000000002");
        card.findViewById(R.id.submit).performClick();
        assertEquals(string(R.string.message20), ShadowToast.getTextOfLatestToast());

        // Back closes the card form. An unknown card number is then refused, so the failure dialog
        // shows and nothing is credited.
        card.findViewById(R.id.back).performClick();
        settle();
        assertNull(dialog("MCSPaymentDialogFragment"));
        payByCard(R.id.cardType2, "999999999999", "100000000002");
        assertNotNull(dialog("FailedRechargeDialogFragment"));
        assertTrue(recharges.isEmpty());
        assertEquals(0, balance(account));
    }

    @Test
    public void googlePlayOffersNothingWhileBillingIsUnavailable() {
        playing();
        // With no products offered through IabHelper the list is empty, and pay shows message23
        // without starting a purchase activity.
        click(rechargeMethods(), string(R.string.google_play));
        View google = dialog("GooglePaymentDialogFragment");
        assertEquals(0, ((ViewGroup) google.findViewById(R.id.productList)).getChildCount());
        google.findViewById(R.id.pay).performClick();
        assertEquals(string(R.string.message23), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void googlePlayPurchaseIsConsumedOnceAndCreditsTheBalance() {
        String[] account = playing();
        // Two SKUs priced at 20000 and 50000 VND.
        IabHelper.offerProducts(new SkuDetails("product_6", 20000), new SkuDetails("product_8", 50000));
        click(rechargeMethods(), string(R.string.google_play));
        View google = dialog("GooglePaymentDialogFragment");
        assertEquals(2, ((ViewGroup) google.findViewById(R.id.productList)).getChildCount());
        // Opening the value picker and choosing the 50,000 VND entry selects product_8, which the
        // purchase intent carries as its sku.
        google.findViewById(R.id.value).performClick();
        click(google, "\u20ab50,000 VND");
        google.findViewById(R.id.pay).performClick();

        // The purchase data names product_8 and a purchase token unique to this account.
        Intent purchase = new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, "{\"productId\":\"product_8\",\"purchaseToken\":\"token-" + account[0] + "\"}")
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature");
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals("product_8", request.getStringExtra("sku"));
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, purchase);
        settle();
        assertEquals(List.of("Google"), recharges);
        // The 50,000 VND purchase credits 500 POW, reports "Google" and then shows the shop.
        assertEquals(500, balance(account));
        assertNotNull(dialog("ShopDialogFragment"));

        TTDialogManager.getInstance(game.getFragmentManager()).dismissAll();
        settle();
        click(rechargeMethods(), string(R.string.google_play));
        dialog("GooglePaymentDialogFragment").findViewById(R.id.pay).performClick();
        // Delivering the same purchase token a second time credits nothing: there is still one
        // recharge and the balance is still 500.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, purchase);
        settle();
        assertEquals(1, recharges.size());
        assertEquals(500, balance(account));
    }

    @Test
    public void eventsPreselectTheLastEntryAndShowTheTappedOne() {
        playing();
        View events = fromMenu(3);
        ViewGroup list = events.findViewById(R.id.eventList);
        assertEquals(3, list.getChildCount());
        assertEquals("Three Kingdoms Tournament", text(list.getChildAt(0), R.id.title));
        // The description is captured before the tap and compared with the one after tapping the
        // third event, showing that the tap changes it.
        String shown = text(events, R.id.description);
        list.getChildAt(2).findViewById(R.id.eventItem).performClick();
        assertTrue(shown.startsWith("Fight in the arena f"));
        assertTrue(text(events, R.id.description).startsWith("Log in each day of t"));
    }

    @Test
    public void giftsAreReceivedAndCodesAcceptedOnce() {
        playing();
        View gifts = fromMenu(4);
        ViewGroup list = gifts.findViewById(R.id.itemList);
        assertEquals(3, list.getChildCount());
        // Receiving the first gift removes it, which leaves two rows.
        list.getChildAt(0).findViewById(R.id.receive).performClick();
        settle();
        assertEquals(2, ((ViewGroup) dialog("GiftcodeDialogFragment").findViewById(R.id.itemList)).getChildCount());

        gifts = dialog("GiftcodeDialogFragment");
        // A code is accepted once with message22 and the field is cleared.
        type(gifts, R.id.code, "GIFT2024A");
        gifts.findViewById(R.id.receive).performClick();
        settle();
        assertEquals(string(R.string.message22), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(gifts, R.id.code));
        // Reusing the code gives message19, even when the dialog is closed right after the tap.
        type(gifts, R.id.code, "GIFT2024A");
        gifts.findViewById(R.id.receive).performClick();
        gifts.findViewById(R.id.overlay).performClick();
        game.getFragmentManager().executePendingTransactions();
        settle();
        assertEquals(string(R.string.message19), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsUpdatesActivatesAndSignsOut() {
        String[] account = playing();
        View profile = fromMenu(5);
        assertEquals(account[2], text(profile, R.id.phone));
        assertEquals(string(R.string.message13), text(profile, R.id.activation));

        // A two-letter username and an empty full name each get their own field message, and the
        // summary message is collapsed to zero height.
        type(profile, R.id.username, "ab");
        type(profile, R.id.fullname, "");
        profile.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(string(R.string.message9), text(profile, R.id.usernameMessage));
        assertEquals(string(R.string.message10), text(profile, R.id.fullnameMessage));
        assertEquals(0, profile.findViewById(R.id.summaryMessage).getLayoutParams().height);

        // A username unique to the account and a non-empty full name are saved, and message7
        // confirms it.
        type(profile, R.id.username, "lan_" + account[0]);
        type(profile, R.id.fullname, "Lan Nguyen");
        profile.findViewById(R.id.submit).performClick();
        settle();
        assertEquals(string(R.string.message7), text(profile, R.id.summaryMessage));

        // Activation starts an ACTION_SEND intent that carries text.
        profile.findViewById(R.id.activation).performClick();
        Intent sms = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertNotNull(sms.getStringExtra(Intent.EXTRA_TEXT));

        // Sign-out runs the game's clearSessionCallback and closes the profile, and the backend
        // then answers "0" for the old token.
        profile.findViewById(R.id.signout).performClick();
        settle();
        assertTrue(printed().contains("game: clearSessionCallback()"));
        assertNull(dialog("ProfileDialogFragment"));
        assertEquals("0", post("validToken", "id", account[0], "accessToken", account[1]));
    }
}
