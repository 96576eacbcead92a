/*
 * Shows a full-screen summary of the in-game order held in InGameInvoice.currentInvoice, which
 * must be filled before the dialog opens, then fetches the signed-in user's balance from the
 * backend. The submit button gets its handler only once that balance response arrives. On submit,
 * if the known balance is below the amount, the user is sent to recharge, and a recharge callback
 * restarts the in-game payment. Otherwise the payment is posted to the backend; a "1" reply
 * notifies the game through CallbackManager and records the purchase in Google Analytics and
 * AppsFlyer. Every way out goes through TTDialogManager and re-shows the floating button.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InGameCurrencyPaymentSummaryDialogFragment extends DialogFragment {
    /**
     * The root view is kept in a field so onDismiss can find the layout to unbind after the view
     * is built.
     */
    private View view, loadingPanel;
    private TextView eEmail, eProductName, eAmount, eBalance;
    private Button eSubmit;
    private ImageView overlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen style is set in onCreate so it is in place before the dialog and its window
        // are created.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured once as a final local so the nested HTTP and click callbacks
        // can use it for toasts, recharge, analytics and relaunching the payment.
        final Activity activity = this.getActivity();
        view = inflater.inflate(R.layout.dialog_fragment_ingame_currency_payment_sumary, container, false);

        overlay = (ImageView) view.findViewById(R.id.overlay);
        loadingPanel = view.findViewById(R.id.loadingPanel);
        eEmail = (TextView) view.findViewById(R.id.email);
        eProductName = (TextView) view.findViewById(R.id.productName);
        eAmount = (TextView) view.findViewById(R.id.amount);
        eBalance = (TextView) view.findViewById(R.id.balancePow);
        eSubmit = (Button) view.findViewById(R.id.submit);

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through TTDialogManager by tag rather than dismiss(), matching how
                // the dialog was shown; the floating button is then shown again.
                TTDialogManager.getInstance(getFragmentManager()).dismiss("InGameCurrencyPaymentSummaryDialogFragment");
                FloatingButton.getInstance().show();
            }
        });
        eEmail.setText(User.loadSigninUser().getIdentity());
        eProductName.setText(InGameInvoice.currentInvoice.productName);
        // The amount is shown as is and again times 100 in VND; "#,###,###" groups thousands and
        // drops fractions with half-even rounding, so an amount of 1234.5 shows as "1,234 (123,450
        // VND)".
        String amountView = (new DecimalFormat("#,###,###")).format(InGameInvoice.currentInvoice.amount) + " (" + (new DecimalFormat("#,###,###")).format(InGameInvoice.currentInvoice.amount * 100) + " VND)";
        eAmount.setText(amountView);
        // api/user_info
        loadingPanel.setVisibility(View.VISIBLE);
        // HttpHandler builds its request in getHttpRequestMethod and hands the response body to
        // onResponse; nothing is sent until execute() is called.
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GET_USER);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
                nameValuePair.add(new BasicNameValuePair("accessToken", User.loadSigninUser().getToken()));

                try {
                    // UrlEncodedFormEntity without a charset encodes as ISO-8859-1; if encoding
                    // fails, the stack trace is printed and the POST goes out with no body.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return httpPost;
            }
            @Override
            public void onResponse(String data) {
                android.util.Log.d("YWDebug", "Response from api/user_info: " + data);
                loadingPanel.setVisibility(View.GONE);
                String userPow = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // userPow is read as a string, so it stays null when the body is not JSON or
                    // lacks the key; the null then drives both the display and the submit branch
                    // below.
                    userPow = jsonObject.getString("userPow");
                } catch (JSONException e) {
                    android.util.Log.d("YWDebug", "JSONException");
                }
                // The balance is copied to a final local so the submit listener created below can
                // read it.
                final String _userPow = userPow;
                // The balance is formatted the same way as the amount, with the VND figure at 100
                // times the balance. Without a userPow it stays unshown.
                if (_userPow != null) {
                    String viewBalance = (new DecimalFormat("#,###,###")).format(Double.parseDouble(_userPow)) + " (" + (new DecimalFormat("#,###,###")).format(Double.parseDouble(_userPow) * 100) + " VND)";
                    eBalance.setText(viewBalance);
                }

                // The listener is attached only inside the balance response, so until that
                // response arrives, a tap on submit does nothing from this class.
                eSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed first on both branches, so recharge or the loading
                        // state happen after it is gone from the manager.
                        TTDialogManager.getInstance(getFragmentManager()).dismiss("InGameCurrencyPaymentSummaryDialogFragment");
                        // When the balance is below the invoice amount, the user recharges first.
                        // The callback is registered before recharge is launched, so it is in
                        // place when recharge reports success. An unknown balance goes on to the
                        // server, whose answer decides.
                        if(_userPow != null && InGameInvoice.currentInvoice.amount > Double.parseDouble(_userPow)) {
                            YW.registerRechargeCallback(new RechargeCallback() {
                                @Override
                                public void onSuccessfulRecharge(String paymentMethod) {
                                    android.util.Log.d("YWDebug", "onSuccessfulRecharge: " + paymentMethod);
                                    // The JSON rebuilt here has the shape launchInGamePayment
                                    // parses; because that method divides amount by 100, the
                                    // amount is multiplied back and rounded, so 50.0 is sent as
                                    // "5000" and reads back as 50.0. JSONObject.quote escapes the
                                    // string fields.
                                    YW.launchInGamePayment(activity, "{\"orderId\": "+JSONObject.quote(InGameInvoice.currentInvoice.orderId)+", \"amount\": \""+String.valueOf(Math.round(InGameInvoice.currentInvoice.amount *100))+"\", \"productName\": "+JSONObject.quote(InGameInvoice.currentInvoice.productName)+", \"productId\": "+JSONObject.quote(InGameInvoice.currentInvoice.productId)+"}");
                                }
                            });
                            YW.launchRecharge(activity);
                        } else {
                            // xu ly thanh toan
                            eSubmit.setEnabled(false);
                            loadingPanel.setVisibility(View.VISIBLE);
                            new HttpHandler() {
                                @Override
                                public HttpUriRequest getHttpRequestMethod() {
                                    // The payment request sends the game, server, user, order and
                                    // access token; amount is the invoice amount times 100 rounded
                                    // to a whole number, so 12.345 becomes 1235.
                                    HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.PAY_FOR_IN_GAME_PRODUCT);
                                    android.util.Log.d("YWDebug", "send payment:************************");
                                    android.util.Log.d("YWDebug", "gameId: "+Setting.getInstance().GAME_ID);
                                    android.util.Log.d("YWDebug", "serverId: "+User.loadSigninUser().getServerId());
                                    android.util.Log.d("YWDebug", "userId: "+User.loadSigninUser().getId());
                                    android.util.Log.d("YWDebug", "orderId: "+InGameInvoice.currentInvoice.orderId);
                                    android.util.Log.d("YWDebug", "amount: "+String.valueOf(Math.round(InGameInvoice.currentInvoice.amount *100)));
                                    android.util.Log.d("YWDebug", "*************************************");
                                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                                    nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                                    nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
                                    nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
                                    nameValuePair.add(new BasicNameValuePair("orderId", InGameInvoice.currentInvoice.orderId));
                                    nameValuePair.add(new BasicNameValuePair("amount", String.valueOf(Math.round(InGameInvoice.currentInvoice.amount *100))));
                                    nameValuePair.add(new BasicNameValuePair("accessToken", User.loadSigninUser().getToken()));

                                    try {
                                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    return httpPost;
                                }
                                @Override
                                public void onResponse(String data) {
                                    android.util.Log.d("YWDebug", "*************************************");
                                    android.util.Log.d("YWDebug", "Response from " + Setting.getInstance().backendURI.PAY_FOR_IN_GAME_PRODUCT);
                                    android.util.Log.d("YWDebug", data);
                                    android.util.Log.d("YWDebug", "*************************************");
                                    // The reply body is compared as plain text: "1" takes the
                                    // success path, "-1" signs the user out, and any other body
                                    // shows a toast.
                                    if(data.equals("1")) {
                                        FloatingButton.getInstance().show();
                                        // The game's in-game payment callback gets the order ID
                                        // before analytics runs, so a failure in the tracking
                                        // blocks below cannot hold back the notification.
                                        CallbackManager.onSuccessfulInGamePayment(InGameInvoice.currentInvoice.orderId);
                                        /** google analytic */
                                        try {
                                            // The product ID is prefixed with "IN_GAME", the
                                            // category carries the user's server ID, and the price
                                            // uses the same times-100 VND figure as the payment
                                            // request.
                                            Product product = (new Product())
                                                    .setId("IN_GAME" + InGameInvoice.currentInvoice.productId)
                                                    .setName(InGameInvoice.currentInvoice.productName)
                                                    .setCategory(User.loadSigninUser().getServerId())
                                                    .setBrand("2T")
                                                    .setVariant("")
                                                    .setPrice(InGameInvoice.currentInvoice.amount*100)
                                                    .setCouponCode("")
                                                    .setQuantity(1);
                                            // The purchase transaction ID is the order ID with the
                                            // same "IN_GAME" prefix, and revenue equals the
                                            // product price with no tax or shipping.
                                            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                                                    .setTransactionId("IN_GAME" + InGameInvoice.currentInvoice.orderId)
                                                    .setTransactionAffiliation("2T")
                                                    .setTransactionRevenue(InGameInvoice.currentInvoice.amount*100)
                                                    .setTransactionTax(0.0d)
                                                    .setTransactionShipping(0.0d)
                                                    .setTransactionCouponCode("");
                                            HitBuilders.ScreenViewBuilder builder = (new HitBuilders.ScreenViewBuilder())
                                                    .addProduct(product)
                                                    .setProductAction(productAction);
                                            // This needs the application object to be an
                                            // AnalyticsApplication; a ClassCastException or any
                                            // other error lands in the catch-all, so analytics can
                                            // never change the payment outcome.
                                            Tracker t = ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();
                                            t.setScreenName(Setting.getInstance().KEYWORD_COLLECTION_ECOMMERCE_IN_GAME);
                                            t.send(builder.build());
                                        } catch (Exception e) {
                                            android.util.Log.d("YWDebug", "Google analytic failed");
                                        }
                                        /** google analytic */
                                        /** appsflyer */
                                        try {
                                            // The AppsFlyer purchase event repeats the analytics
                                            // data: price times 100 in VND, server ID as content
                                            // type, and the "IN_GAME" product ID.
                                            Map<String, Object> event = new HashMap<>();
                                            event.put("af_price",  InGameInvoice.currentInvoice.amount * 100);
                                            event.put("af_content_type", User.loadSigninUser().getServerId());
                                            event.put("af_content_id", "IN_GAME" + InGameInvoice.currentInvoice.productId);
                                            event.put("af_currency", "VND");
                                            event.put("af_quantity", 1);
                                            AppsFlyerLib.trackEvent(Register.CONTEXT, "af_purchase", event);
                                        } catch (Exception e) {
                                            android.util.Log.d("YWDebug", "AppsFlyer failed");
                                        }
                                        /** appsflyer */
                                    } else if (data.equals("-1")) {
                                        // On "-1" the user is signed out and the floating button
                                        // is not shown again here; the loading panel is still
                                        // hidden below.
                                        User.signout();
                                    } else {
                                        try {
                                            // The toast is guarded because the activity may be
                                            // detached or lack resources by the time the reply
                                            // arrives; either exception is only logged.
                                            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.message24), Toast.LENGTH_SHORT).show();
                                        } catch (IllegalStateException e) {
                                            android.util.Log.d("YWDebug", "IllegalStateException");
                                        } catch (NullPointerException e) {
                                            android.util.Log.d("YWDebug", "NullPointerException");
                                        }
                                        FloatingButton.getInstance().show();
                                    }
                                    // The loading panel is hidden after every branch, including
                                    // sign-out.
                                    loadingPanel.setVisibility(View.GONE);
                                }
                            }.execute();
                        }
                    }
                });
            }
        }.execute();
        // end api/user_info

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here, before DialogFragment sets the dialog's content, because
        // window features must be requested before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel by back press is routed through the manager by tag, like the overlay tap, and
        // the floating button comes back.
        TTDialogManager.getInstance(getFragmentManager()).dismiss("InGameCurrencyPaymentSummaryDialogFragment");
        FloatingButton.getInstance().show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drawable callbacks are detached from the whole layout tree on dismiss, then System.gc()
        // is requested as a hint to reclaim the freed views.
        unbindDrawables(view.findViewById(R.id.layout));
        System.gc();
    }

    /**
     * Clears each view's background callback so the drawable no longer refers to its view,
     * recursing into ViewGroup children before removing them. AdapterView is skipped because its
     * removeAllViews throws UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
