/*
 * Shows a dialog where the user picks one of five in-app products, buys it through Google Play
 * billing and reports the purchase to a backend. onCreate puts an inventory listener on the shared
 * GooglePurchaseProcess and asks it to query the five SKUs; when the reply arrives, one row per
 * product found is added to productList and the first product is preselected. onCreateView wires
 * the views: tapping value shows the list, tapping a row selects that product and hides the list,
 * and pay starts the purchase flow. A successful purchase of the selected SKU is consumed, then
 * posted to the recharge endpoint; a reply of "1" fires the success callback. The overlay and
 * cancel go back to the payment-method dialog, while a successful purchase moves on to the shop
 * dialog.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yw.hoa.ywsdk.google_billling_util.IabHelper;
import com.yw.hoa.ywsdk.google_billling_util.IabResult;
import com.yw.hoa.ywsdk.google_billling_util.Inventory;
import com.yw.hoa.ywsdk.google_billling_util.Purchase;
import com.yw.hoa.ywsdk.google_billling_util.SkuDetails;
import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class GooglePaymentDialogFragment extends DialogFragment {

    /**
     * Captured in onCreate and used as the context for product rows, for launching the purchase
     * flow and for the toast.
     */
    private Activity activity;
    private View view;
    private ImageView overlay;
    private Button pay;
    private TextView value;
    private String input;
    private LinearLayout productList;
    /**
     * Null until the inventory reply holds at least one product; while it stays null, pay shows a
     * toast instead of buying.
     */
    private SkuDetails selectedProduct;
    /**
     * Filled only by the inventory callback, in the fixed order PRODUCT_1 to PRODUCT_5, and only
     * with products the inventory actually has.
     */
    private List<SkuDetails> skuDetailses;
    /**
     * SKU ids that are both sent in the inventory query and looked up in its reply.
     */
    public static final String PRODUCT_1 = "product_6";
    public static final String PRODUCT_2 = "product_7";
    public static final String PRODUCT_3 = "product_8";
    public static final String PRODUCT_4 = "product_9";
    public static final String PRODUCT_5 = "product_10";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // setStyle has to run before the dialog is built in onCreateDialog, so it is called here.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialog);

        skuDetailses = new ArrayList<>();

        // This must be assigned before setupRecharge runs, because that method's setup callback
        // and its direct query both read the listener from this singleton field.
        GooglePurchaseProcess.getInstance().queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // On failure nothing is added, so the list stays empty and selectedProduct stays
                // null.
                if (result.isFailure()) {
                    Log.d("YWDebug", "Query occur error!");
                } else {
                    if (result.isSuccess()) {
                        Log.d("YWDebug", "Successful query!");
                        // Each SKU is checked on its own and missing ones are skipped; for
                        // example, if only product_7 and product_9 are returned, the list becomes
                        // [product_7, product_9] and product_7 is preselected.
                        if (inv.hasDetails(PRODUCT_1)) {
                            skuDetailses.add(inv.getSkuDetails(PRODUCT_1));
                        }
                        if (inv.hasDetails(PRODUCT_2)) {
                            skuDetailses.add(inv.getSkuDetails(PRODUCT_2));
                        }
                        if (inv.hasDetails(PRODUCT_3)) {
                            skuDetailses.add(inv.getSkuDetails(PRODUCT_3));
                        }
                        if (inv.hasDetails(PRODUCT_4)) {
                            skuDetailses.add(inv.getSkuDetails(PRODUCT_4));
                        }
                        if (inv.hasDetails(PRODUCT_5)) {
                            skuDetailses.add(inv.getSkuDetails(PRODUCT_5));
                        }
                    }
                    Log.d("YWDebug", "Number of products: " + skuDetailses.size());

                    if (skuDetailses.size() > 0) {
                        // Preselecting the first product lets pay work even if the user never
                        // opens the list.
                        selectedProduct = skuDetailses.get(0);
                        for (int i = 0; i < skuDetailses.size(); i++) {
                            // Each row spans the full width, is 100 pixels tall and has a 1-pixel
                            // margin on every side.
                            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
                            lparams.setMargins(1, 1, 1, 1);
                            // A final copy is kept for each iteration so that each row's click
                            // listener selects its own product.
                            final SkuDetails skuDetails = skuDetailses.get(i);
                            // The callback can arrive asynchronously; if productList or value is
                            // still null, the NullPointerException is caught and only logged, so
                            // that row is not shown.
                            try {
                                final TextView option = new TextView(activity);
                                // The label is the price string from Play with " VND" appended,
                                // and the click handler copies this same text into value.
                                option.setText(skuDetails.getPrice() + " VND");
                                option.setBackgroundColor(getResources().getColor(R.color.bg3));
                                option.setLayoutParams(lparams);
                                option.setGravity(Gravity.CENTER);
                                option.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        value.setText(option.getText().toString());
                                        selectedProduct = skuDetails;
                                        productList.setVisibility(View.INVISIBLE);
                                    }
                                });
                                productList.addView(option);
                            } catch (NullPointerException e) {
                                Log.d("YWDebug", "NullPointerException");
                            }
                        }
                    }
                }
            }
        };

        // This local list shadows the productList field and only carries the SKU ids for the
        // query.
        List<String> productList = new ArrayList<>();
        productList.add(PRODUCT_1);
        productList.add(PRODUCT_2);
        productList.add(PRODUCT_3);
        productList.add(PRODUCT_4);
        productList.add(PRODUCT_5);
        GooglePurchaseProcess.getInstance().setupRecharge(GooglePurchaseProcess.getInstance().queryInventoryFinishedListener, productList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_fragment_google_payment, container, false);

        // Tapping the overlay works like a back action, with the same dismiss-then-show sequence
        // as onCancel.
        overlay = (ImageView) view.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TTDialogManager.getInstance(getFragmentManager()).dismiss("GooglePaymentDialogFragment");
                TTDialogManager.getInstance(getFragmentManager()).show("PaymentMethodDialogFragment");
            }
        });

        productList = (LinearLayout) view.findViewById(R.id.productList);

        value = (TextView) view.findViewById(R.id.value);
        // value is the collapsed selector; tapping it reveals the row list that a row tap hides
        // again.
        value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productList.setVisibility(View.VISIBLE);
            }
        });

        pay = (Button) view.findViewById(R.id.pay);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("YWDebug", "Click pay");
                if (selectedProduct != null) {
                    Log.d("YWDebug", "Select product: " + selectedProduct.getSku());
                    Log.d("YWDebug", "Launch purchase: " + selectedProduct.getSku() + "-" + selectedProduct.getPrice());
                    // A new purchase listener replaces the singleton's previous one on every tap
                    // and is passed to launchPurchaseFlow below.
                    GooglePurchaseProcess.getInstance().onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            // This try only guards the logging for the case where result or info
                            // is null.
                            try {
                                Log.d("YWDebug", "Purchase finished");
                                Log.d("YWDebug", "Result: " + result.toString());
                                Log.d("YWDebug", "Purchase: " + info.toString());
                            } catch (NullPointerException npe) {
                                Log.d("YWDebug", "Purchase finished with null");
                            }
                            // A failed purchase is only logged and the dialog stays open.
                            if (result.isFailure()) {
                                Log.d("YWDebug", "Purchase failed");
                            } else {
                                Log.d("YWDebug", "Recharge succeeded");
                                Log.d("YWDebug", "Product: " + info.getSku());
                                // The product is consumed only when the returned SKU equals the
                                // one currently selected; otherwise the code goes straight to the
                                // dialog switch below.
                                if (selectedProduct.getSku().equals(info.getSku())) {
                                    Log.d("YWDebug", "Launch consumption");
                                    // Like the other listeners, this one is stored on the
                                    // singleton and then handed to consumeAsync.
                                    GooglePurchaseProcess.getInstance().onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(final Purchase purchase, IabResult result) {
                                            try {
                                                Log.d("YWDebug", "Consumption finished");
                                                Log.d("YWDebug", "Result: " + result.toString());
                                                Log.d("YWDebug", "Purchase: " + purchase.toString());
                                            } catch (NullPointerException npe) {
                                                Log.d("YWDebug", "Purchase finished with null");
                                            }
                                            // The backend is only called after consumption
                                            // succeeds; a failed consumption is only logged.
                                            if (result.isSuccess()) {
                                                Log.d("YWDebug", "Consumption succeeded");
                                                // The amount is taken from the selected product's
                                                // price by dropping its first character and removing
                                                // commas; for example, "₫22,000" becomes "22000".
                                                final String amount = selectedProduct.getPrice().substring(1).replaceAll(",", "");
                                                Log.d("YWDebug", "Amount: " + amount);
                                                Log.d("YWDebug", "Call backend for consuming product");
                                                // getHttpRequestMethod builds the request, execute
                                                // runs the handler, and onResponse receives the
                                                // reply body as a string.
                                                new HttpHandler() {
                                                    @Override
                                                    public HttpUriRequest getHttpRequestMethod() {
                                                        Log.d("YWDebug", "send payment (recharge):************************");
                                                        Log.d("YWDebug", "gameId: " + Setting.getInstance().GAME_ID);
                                                        Log.d("YWDebug", "serverId: " + User.loadSigninUser().getServerId());
                                                        Log.d("YWDebug", "userId: " + User.loadSigninUser().getId());
                                                        Log.d("YWDebug", "amount: " + amount);
                                                        Log.d("YWDebug", "data: " + purchase.getOriginalJson());
                                                        Log.d("YWDebug", "signature: " + purchase.getSignature());
                                                        Log.d("YWDebug", "*************************************");
                                                        // The form carries the game id, the signed-in user's
                                                        // server and user ids, the amount, and the
                                                        // purchase's original JSON with its Play signature.
                                                        HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GOOGLE_RECHARGE);
                                                        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                                                        nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                                                        nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
                                                        nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
                                                        nameValuePair.add(new BasicNameValuePair("amount", amount));
                                                        nameValuePair.add(new BasicNameValuePair("data", purchase.getOriginalJson()));
                                                        nameValuePair.add(new BasicNameValuePair("signature", purchase.getSignature()));
                                                        try {
                                                            // If the encoding is unsupported, the stack trace is
                                                            // printed and the POST is returned without a body.
                                                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                                                        } catch (UnsupportedEncodingException e) {
                                                            e.printStackTrace();
                                                        }
                                                        return httpPost;
                                                    }

                                                    @Override
                                                    public void onResponse(String data) {
                                                        Log.d("YWDebug", "*************************************");
                                                        Log.d("YWDebug", "Response from " + Setting.getInstance().backendURI.GOOGLE_RECHARGE);
                                                        Log.d("YWDebug", data);
                                                        Log.d("YWDebug", "*************************************");
                                                        // Only an exact reply of "1" counts as success; any
                                                        // other reply is only logged, and no callback is
                                                        // fired.
                                                        if (data.equals("1")) {
                                                            Log.d("YWDebug", "Successful Backend Recharge");
                                                            // Payment method 3 is recorded as the current one,
                                                            // and the same value is passed to the success
                                                            // callback.
                                                            Setting.CURRENT_PAYMENT_METHOD = Setting.getInstance().PAYMENT_METHOD_3;
                                                            CallbackManager.onSuccessfulRecharge(Setting.getInstance().PAYMENT_METHOD_3);
                                                        }
                                                    }
                                                }.execute();
                                            }
                                            else {
                                                Log.d("YWDebug", "Consume errored");
                                            }
                                        }
                                    };
                                    // Consuming the purchase lets Play sell the same managed
                                    // product again.
                                    GooglePurchaseProcess.getInstance().iabHelper.consumeAsync(info, GooglePurchaseProcess.getInstance().onConsumeFinishedListener);
                                }
                                // This switch happens for every successful purchase, whether or
                                // not consumption was started, and before the async consume and
                                // backend call finish.
                                TTDialogManager.getInstance(getFragmentManager()).dismiss("GooglePaymentDialogFragment");
                                TTDialogManager.getInstance(getFragmentManager()).show("ShopDialogFragment");
                            }
                        }
                    };
                    // The result comes back to the host activity under request code 10001 and
                    // reaches the listener only after it is handed to
                    // GooglePurchaseProcess.handleActivityResult.
                    GooglePurchaseProcess.getInstance().iabHelper.launchPurchaseFlow(activity, selectedProduct.getSku(), 10001,
                            GooglePurchaseProcess.getInstance().onIabPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                } else {
                    // Reached when nothing is selected, for example when the inventory query
                    // failed or returned none of the five products.
                    Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.message23), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature is requested here, before any content is set, so the dialog has no
        // title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or an outside tap follows the same path as the overlay and returns to the
        // payment-method dialog.
        super.onCancel(dialog);
        TTDialogManager.getInstance(getFragmentManager()).dismiss("GooglePaymentDialogFragment");
        TTDialogManager.getInstance(getFragmentManager()).show("PaymentMethodDialogFragment");
    }
}
