/*
 * Shows a full-screen shop dialog. It posts the signed-in user's game, server and user ids to the
 * backend package-list address, then fills four sections (gold, public buy, sale off, event) with
 * one row per package from the JSON reply. The loading panel is shown before the request and
 * hidden once the reply has been handled, even when parsing failed. Each row's pay button builds a
 * TTProduct from values captured when the row was built; if the product is valid, the dialog is
 * dismissed and payment starts. Detail buttons pass the package id through the static
 * TTProduct.currentProduct and swap dialogs through TTDialogManager, help buttons fill one shared
 * help panel, and on dismiss the view tree is unbound and emptied.
 */
package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yw.hoa.ywsdk.http.HttpHandler;
import com.yw.hoa.ywsdk.http.UrlImageView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are looked up once in onCreateView and kept in fields because the response callback, the
 * click listeners and onDismiss reach them later through the enclosing instance rather than by
 * looking them up again.
 */
public class ShopDialogFragment extends DialogFragment {

    /**
     * Row containers, one per section. Rows are always inserted at index 0, so the last package in
     * each JSON array is shown first.
     */
    private ViewGroup goldPackageList;
    private ViewGroup publicBuyPackageList;
    private ViewGroup eventPackageList;
    private ViewGroup saleOffPackageList;

    /**
     * Loading panel
     */
    private View loadingPanel;

    /**
     * The help panel: helpText receives a row's help_info, helpLayout is made visible, and a click
     * on helpOverlay hides it again. All rows of all sections share these three views.
     */
    private TextView helpText;
    private View helpOverlay;
    private RelativeLayout helpLayout;

    private Button back;
    private Button quit;

    /**
     * Root of the inflated layout. onDismiss uses it to find the subtree to unbind, so it has to
     * be set by onCreateView before the dialog can be dismissed.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate rather than in onCreateView or later.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view itself;
        // attaching it here as well would give the view two parents.
        view = inflater.inflate(R.layout.dialog_fragment_shop, container, false);

        // The views are looked up by id in this layout; back and quit are used right away, so both
        // ids must exist in dialog_fragment_shop.
        loadingPanel = view.findViewById(R.id.loadingPanel);
        goldPackageList = (ViewGroup) view.findViewById(R.id.goldPackageList);
        publicBuyPackageList = (ViewGroup) view.findViewById(R.id.publicBuyPackageList);
        saleOffPackageList = (ViewGroup) view.findViewById(R.id.saleOffPackageList);
        eventPackageList = (ViewGroup) view.findViewById(R.id.eventPackageList);

        helpLayout = (RelativeLayout) view.findViewById(R.id.help);
        helpOverlay = view.findViewById(R.id.overlay);
        helpText = (TextView) view.findViewById(R.id.textHelp);

        back = (Button) view.findViewById(R.id.back);
        // Back dismisses this dialog first and then asks TTDialogManager to show the dialog
        // registered as "MenuDialogFragment". The floating button is not shown on this path.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("MenuDialogFragment");
            }
        });

        quit = (Button) view.findViewById(R.id.quit);
        // dismiss() does not go through onCancel, so the floating button that onCancel would show
        // has to be shown here directly.
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Show the floating button
                FloatingButton.getInstance().show();
            }
        });

        // Turn on loading
        loadingPanel.setVisibility(View.VISIBLE);
        // The anonymous HttpHandler supplies the request through getHttpRequestMethod and receives
        // the reply body through onResponse. The loading panel made visible above is hidden only
        // at the end of onResponse, after all four sections have been built.
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                // Builds a POST to the package-list endpoint held in Setting. The three form
                // fields identify the game, the server and the signed-in user;
                // User.loadSigninUser() is called once for each of the two user fields.
                HttpPost httppost = new HttpPost(Setting.getInstance().backendURI.GET_PACKAGE_LIST);

                // Add your data
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
                nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));

                try {
                    // UrlEncodedFormEntity without a charset uses the HTTP default encoding. If it
                    // throws, only the stack trace is printed and the request is returned without
                    // a body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                return httppost;

            }

            @Override
            public void onResponse(String response) {
                // The raw body is logged directly after the label, with no separator.
                Log.d("YWDebug", "Response from api/get_package" + response);

                // All four arrays start null. getJSONArray throws on the first missing or
                // non-array key, so that key and every key after it stay null. For example, if
                // "publicBuy" is missing, only gold is set, and the loops for the other three
                // sections throw NullPointerException on length() and are skipped by their own
                // catch blocks. A body that is not a JSON object leaves all four null.
                JSONArray goldPackageArray = null;
                JSONArray publicBuyPackageArray = null;
                JSONArray saleOffPackageArray = null;
                JSONArray eventPackageArray = null;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    goldPackageArray = jsonObject.getJSONArray("gold");
                    publicBuyPackageArray = jsonObject.getJSONArray("publicBuy");
                    saleOffPackageArray = jsonObject.getJSONArray("saleOff");
                    eventPackageArray = jsonObject.getJSONArray("event");

                } catch (JSONException e) {
                    Log.d("YWDebug", "JSONException threw");
                }

                LayoutInflater inflater = null;
                try {
                    // getActivity() returns null once the fragment is no longer attached, and the
                    // call on it then throws NullPointerException. The catch leaves inflater null,
                    // every section is skipped, and only the loading panel is hidden.
                    inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                } catch (NullPointerException ex) {
                    Log.d("YWDebug", "NullPointerException");
                }
                if (inflater != null) {
                    // A single wrap-content params object is shared by every addView call in all
                    // four sections.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                    /*---------------------GOLD PACKAGE--------------------------*/
                    try {
                        // Each gold row shows the gold amount with a fixed second line of text,
                        // the image, the description, and a button labelled with the POW amount. A
                        // JSONException stops reading at the missing key, so that field and every
                        // field read after it stay null for this row.
                        for (int i = 0; i < goldPackageArray.length(); i++) {
                            // Inflating with a null parent drops the layout attributes of the
                            // item's root, which is why explicit params are passed to addView
                            // below.
                            View goldPackage = inflater.inflate(R.layout.gold_item, null);

                            String packageId = null;
                            String name = null;
                            String imageUrl = null;
                            String note = null;
                            String powAmount = null;
                            String packageName = null;
                            // url stays null when image_url is missing or cannot be parsed, and
                            // that null is still passed to setImageURL.
                            URL url = null;
                            try {
                                // The title is gold_amount plus a fixed line of text. The
                                // package's own "name" is read separately and is only used as
                                // productName when paying.
                                name = goldPackageArray.getJSONObject(i).getString("gold_amount");
                                name += "\nKIM C\u01af\u01a0NG";
                                imageUrl = goldPackageArray.getJSONObject(i).getString("image_url");
                                note = goldPackageArray.getJSONObject(i).getString("description");
                                powAmount = goldPackageArray.getJSONObject(i).getString("pow_amount");
                                packageId = goldPackageArray.getJSONObject(i).getString("package_id");
                                // package_id and name are read last in this section, so a gap in
                                // any earlier key also leaves the row without an id and a product
                                // name.
                                packageName = goldPackageArray.getJSONObject(i).getString("name");

                            } catch (JSONException e) {
                                Log.d("YWDebug", "JSONException");
                            }
                            try {
                                url = new URL(imageUrl);

                            } catch (MalformedURLException ex) {
                                Log.d("YWDebug", "MalformedURLException threw");
                            }
                            TextView title = (TextView) goldPackage.findViewById(R.id.name);
                            title.setText(name);

                            UrlImageView icon = (UrlImageView) goldPackage.findViewById(R.id.imageUrl);
                            icon.setImageURL(url);

                            TextView noteTextView = (TextView) goldPackage.findViewById(R.id.note);
                            noteTextView.setText(note);

                            Button amount = (Button) goldPackage.findViewById(R.id.amount);
                            amount.setText(powAmount + " POW");
                            // Copies into final locals so the anonymous click listener can capture
                            // them. Each loop pass creates its own copies, so every row keeps its
                            // own values.
                            final String goldPackageId = packageId;
                            final String _packageName = packageName;
                            // The POW amount is parsed once, while the row is built. The click
                            // handler charges this value, not the button text. A row without one
                            // has no amount, so its product is not valid.
                            final Double _amount = powAmount == null ? null : Double.parseDouble(powAmount);
                            // A new TTProduct is built on every click. The dialog is dismissed and
                            // payment launched only when isValid() accepts it; otherwise the click
                            // has no effect.
                            amount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Package info
                                    TTProduct item = new TTProduct();
                                    item.productId = goldPackageId;
                                    item.amount = _amount;
                                    item.productName = _packageName;

                                    if (item.isValid()) {
                                        dismiss();
                                        Invocation.launchPayment(getActivity(), item);
                                    }
                                }
                            });

                            // Index 0 puts each new row on top, so array element 0 ends up at the
                            // bottom of the gold section.
                            goldPackageList.addView(goldPackage, 0, params);

                        }

                    } catch (NullPointerException ex) {
                        // A null gold array makes length() throw here. The same catch also ends
                        // the loop partway if a later row throws NullPointerException, and the
                        // rows already added stay in place.
                        Log.d("YWDebug", "Gold package is null" + ex.getMessage());
                    }


                    /*---------------------PUBLIC BUY PACKAGE--------------------------*/
                    try {
                        // Public-buy rows show the name, image, both prices, a countdown, the
                        // served count and the description. price2 is the amount charged; price1
                        // is only displayed.
                        for (int i = 0; i < publicBuyPackageArray.length(); i++) {
                            View publicBuyPackage = inflater.inflate(R.layout.public_buy_item, null);

                            String packageName = null, imageUrl = null, price1 = null,
                                    price2 = null, countdown = null, served = null, description = null, helpString = null;
                            String packageId = null;
                            try {
                                packageName = publicBuyPackageArray.getJSONObject(i).getString("name");
                                imageUrl = publicBuyPackageArray.getJSONObject(i).getString("image_url");
                                price1 = publicBuyPackageArray.getJSONObject(i).getString("price1");
                                price2 = publicBuyPackageArray.getJSONObject(i).getString("price2");
                                countdown = publicBuyPackageArray.getJSONObject(i).getString("countingDown");
                                served = publicBuyPackageArray.getJSONObject(i).getString("noServed");
                                description = publicBuyPackageArray.getJSONObject(i).getString("description");
                                helpString = publicBuyPackageArray.getJSONObject(i).getString("help_info");
                                // package_id is read last here, so any missing key before it
                                // leaves the row's id null for both the book and detail buttons.
                                packageId = publicBuyPackageArray.getJSONObject(i).getString("package_id");

                            } catch (JSONException e) {
                                Log.d("YWDebug", "JSONException");
                            }
                            TextView packageNameTextView = (TextView) publicBuyPackage.findViewById(R.id.packageName);
                            packageNameTextView.setText(packageName);
                            // Both catches keep the row: a bad or absent image_url, or a missing
                            // image view, is logged and the row is added without an image.
                            try {
                                URL url = new URL(imageUrl);
                                UrlImageView imageView = (UrlImageView) publicBuyPackage.findViewById(R.id.imageUrl);
                                imageView.setImageURL(url);
                            } catch (MalformedURLException ex) {
                                Log.d("YWDebug", "Image url is malform - " + ex.getMessage());
                            } catch (NullPointerException ex) {
                                Log.d("YWDebug", "Can not set image by url - " + ex.getMessage());
                            }
                            TextView price1TextView = (TextView) publicBuyPackage.findViewById(R.id.price1);
                            price1TextView.setText(price1 + " POW");


                            TextView price2Textview = (TextView) publicBuyPackage.findViewById(R.id.price2);
                            price2Textview.setText(price2 + " POW");

                            // showCountdown turns countingDown, a number of seconds, into the
                            // countdown text. A missing or non-numeric value leaves the view as
                            // inflated.
                            showCountdown((TextView) publicBuyPackage.findViewById(R.id.countDown), countdown);

                            TextView servedTextView = (TextView) publicBuyPackage.findViewById(R.id.served);
                            servedTextView.setText(served);

                            TextView descriptionTextView = (TextView) publicBuyPackage.findViewById(R.id.description);
                            descriptionTextView.setText(description);

                            Button book = (Button) publicBuyPackage.findViewById(R.id.book);
                            final String finalPackageId = packageId;
                            final String _packageName = packageName;
                            final Double _amount = price2 == null ? null : Double.parseDouble(price2);
                            book.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Package info
                                    TTProduct item = new TTProduct();
                                    item.productId = finalPackageId;
                                    item.amount = _amount;
                                    item.productName = _packageName;

                                    if (item.isValid()) {
                                        dismiss();
                                        Invocation.launchPayment(getActivity(), item);
                                    }
                                }
                            });

                            // The id is written to the static TTProduct.currentProduct before the
                            // detail dialog is shown, because that static is the only channel in
                            // this class that carries the chosen package. This dialog is then
                            // dismissed by name through the manager rather than with dismiss().
                            Button detail = (Button) publicBuyPackage.findViewById(R.id.detail);
                            detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TTProduct.currentProduct.productId = finalPackageId;
                                    TTDialogManager.getInstance(getFragmentManager()).show("PackageDetailDialogFragment");
                                    TTDialogManager.getInstance(getFragmentManager()).dismiss("ShopDialogFragment");

                                }
                            });

                            // helpText is one view shared by every item in every section, so each
                            // help button puts its own item's help_info in it when clicked.
                            final String rowHelp = helpString;
                            Button help = (Button) publicBuyPackage.findViewById(R.id.help);
                            help.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helpText.setText(rowHelp);
                                    helpLayout.setVisibility(View.VISIBLE);
                                }
                            });

                            // The shared overlay gets a fresh listener for every row of every
                            // section. Each one only hides helpLayout, so whichever is set last
                            // behaves like the others. INVISIBLE keeps the panel's layout space,
                            // unlike GONE.
                            helpOverlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helpLayout.setVisibility(RelativeLayout.INVISIBLE);
                                }
                            });

                            // As with gold, each row is inserted on top, so the first public-buy
                            // package ends up last.
                            publicBuyPackageList.addView(publicBuyPackage, 0, params);
                        }

                    } catch (NullPointerException ex) {
                        Log.d("YWDebug", "Public Buy Package is null" + ex.getMessage());
                    }


                    /*---------------------SALE OFF PACKAGE--------------------------*/
                    try {
                        // Sale-off rows show the name, image, price1, a countdown and the
                        // description. price2 is both the label and the charged amount of the pay
                        // view.
                        for (int i = 0; i < saleOffPackageArray.length(); i++) {
                            View saleOffPackage = inflater.inflate(R.layout.sale_off_item, null);

                            String packageId = null;
                            String packageName = null, imageUrl = null, price1 = null,
                                    price2 = null, countdown = null, description = null, helpString = null;

                            try {
                                // package_id is the first key read in this section, so a gap in a
                                // later key still leaves the id set for pay and detail.
                                packageId = saleOffPackageArray.getJSONObject(i).getString("package_id");
                                packageName = saleOffPackageArray.getJSONObject(i).getString("name");
                                imageUrl = saleOffPackageArray.getJSONObject(i).getString("image_url");
                                price1 = saleOffPackageArray.getJSONObject(i).getString("price1");
                                price2 = saleOffPackageArray.getJSONObject(i).getString("price2");
                                countdown = saleOffPackageArray.getJSONObject(i).getString("countingDown");
                                description = saleOffPackageArray.getJSONObject(i).getString("description");
                                helpString = saleOffPackageArray.getJSONObject(i).getString("help_info");

                            } catch (JSONException e) {
                                Log.d("YWDebug", "JSONException threw");
                            }
                            TextView packageNameTextView = (TextView) saleOffPackage.findViewById(R.id.packageName);
                            packageNameTextView.setText(packageName);
                            try {
                                URL url = new URL(imageUrl);
                                UrlImageView imageView = (UrlImageView) saleOffPackage.findViewById(R.id.imageUrl);
                                imageView.setImageURL(url);
                            } catch (MalformedURLException ex) {
                                Log.d("YWDebug", "Image url is malform - " + ex.getMessage());
                            } catch (NullPointerException ex) {
                                Log.d("YWDebug", "Can not set image by url - " + ex.getMessage());
                            }


                            TextView price1TextView = (TextView) saleOffPackage.findViewById(R.id.price1);
                            price1TextView.setText(price1 + " POW");

                            // payButton and pay below are the same R.id.pay view: it is cast to
                            // TextView for its label and then to Button for its listener.
                            TextView payButton = (TextView) saleOffPackage.findViewById(R.id.pay);
                            payButton.setText(price2 + " POW");


                            showCountdown((TextView) saleOffPackage.findViewById(R.id.countDown), countdown);

                            TextView descriptionTextView = (TextView) saleOffPackage.findViewById(R.id.description);
                            descriptionTextView.setText(description);

                            final String finalPackageId = packageId;
                            final String _packageName = packageName;
                            // Like the other sections, the charged amount is price2, parsed once
                            // here while the row is built.
                            final Double _amount = price2 == null ? null : Double.parseDouble(price2);
                            Button pay = (Button) saleOffPackage.findViewById(R.id.pay);
                            pay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Package info
                                    TTProduct item = new TTProduct();
                                    item.productId = finalPackageId;
                                    item.amount = _amount;
                                    item.productName = _packageName;

                                    if (item.isValid()) {
                                        dismiss();
                                        Invocation.launchPayment(getActivity(), item);
                                    }
                                }
                            });

                            Button detail = (Button) saleOffPackage.findViewById(R.id.detail);
                            // Same hand-off as the public-buy detail button: the id goes into
                            // TTProduct.currentProduct, the detail dialog is shown, and this one
                            // is dismissed by name.
                            detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TTProduct.currentProduct.productId = finalPackageId;
                                    TTDialogManager.getInstance(getFragmentManager()).show("PackageDetailDialogFragment");
                                    TTDialogManager.getInstance(getFragmentManager()).dismiss("ShopDialogFragment");
                                }
                            });

                            final String rowHelp = helpString;
                            Button help = (Button) saleOffPackage.findViewById(R.id.help);
                            help.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helpText.setText(rowHelp);
                                    helpLayout.setVisibility(View.VISIBLE);
                                }
                            });

                            helpOverlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helpLayout.setVisibility(RelativeLayout.INVISIBLE);
                                }
                            });

                            // Inserted on top, so the sale-off section also lists its packages in
                            // reverse array order.
                            saleOffPackageList.addView(saleOffPackage, 0, params);

                        }
                    } catch (NullPointerException ex) {
                        Log.d("YWDebug", "Saleoff Package is null" + ex.getMessage());
                    }


                    /*---------------------EVENT PACKAGE--------------------------*/
                    try {

                        // Event rows show only one price, price2, and have no served count.
                        for (int i = 0; i < eventPackageArray.length(); i++) {
                            View eventPackage = inflater.inflate(R.layout.event_item, null);

                            String packageName = null, packageId = null,
                                    urlString = null, price2 = null,
                                    countDownTime = null, note = null, helpString = null;
                            try {
                                packageId = eventPackageArray.getJSONObject(i).getString("package_id");
                                packageName = eventPackageArray.getJSONObject(i).getString("name");
                                urlString = eventPackageArray.getJSONObject(i).getString("image_url");
                                // price1 is read and then discarded. Because getString throws on a
                                // missing key, an event without price1 also loses price2,
                                // countingDown, description and help_info for that row, while
                                // package_id, name and image_url are kept.
                                eventPackageArray.getJSONObject(i).getString("price1");
                                price2 = eventPackageArray.getJSONObject(i).getString("price2");
                                countDownTime = eventPackageArray.getJSONObject(i).getString("countingDown");
                                note = eventPackageArray.getJSONObject(i).getString("description");
                                helpString = eventPackageArray.getJSONObject(i).getString("help_info");
                            } catch (JSONException e) {
                                Log.d("YWDebug", "JSONException threw");
                            }
                            TextView titleView = (TextView) eventPackage.findViewById(R.id.packageName);
                            titleView.setText(packageName);
                            try {
                                URL url = new URL(urlString);
                                UrlImageView icon = (UrlImageView) eventPackage.findViewById(R.id.imageUrl);
                                icon.setImageURL(url);
                            } catch (MalformedURLException ex) {
                                Log.d("YWDebug", "MalformedURLException");
                            } catch (NullPointerException ex) {
                                Log.d("YWDebug", "Can not set image by url - " + ex.getMessage());
                            }

                            // priceTextView and pay below are the same R.id.pay view: the label is
                            // set through the TextView cast and the click handler through the
                            // Button cast.
                            TextView priceTextView = (TextView) eventPackage.findViewById(R.id.pay);
                            priceTextView.setText(price2 + " POW");

                            showCountdown((TextView) eventPackage.findViewById(R.id.countDown), countDownTime);

                            TextView detailTextView = (TextView) eventPackage.findViewById(R.id.description);
                            detailTextView.setText(note);

                            final String finalPackageId = packageId;
                            final String _packageName = packageName;
                            final Double _amount = price2 == null ? null : Double.parseDouble(price2);
                            Button pay = (Button) eventPackage.findViewById(R.id.pay);
                            pay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Package info
                                    TTProduct item = new TTProduct();
                                    item.productId = finalPackageId;
                                    item.amount = _amount;
                                    item.productName = _packageName;

                                    if (item.isValid()) {
                                        dismiss();
                                        Invocation.launchPayment(getActivity(), item);
                                    }
                                }
                            });

                            Button detail = (Button) eventPackage.findViewById(R.id.detail);
                            // Same id hand-off and dialog swap as the detail buttons of the other
                            // sections.
                            detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TTProduct.currentProduct.productId = finalPackageId;
                                    TTDialogManager.getInstance(getFragmentManager()).show("PackageDetailDialogFragment");
                                    TTDialogManager.getInstance(getFragmentManager()).dismiss("ShopDialogFragment");
                                }
                            });

                            final String rowHelp = helpString;
                            Button help = (Button) eventPackage.findViewById(R.id.help);
                            help.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helpText.setText(rowHelp);
                                    helpLayout.setVisibility(View.VISIBLE);
                                }
                            });

                            helpOverlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    helpLayout.setVisibility(RelativeLayout.INVISIBLE);
                                }
                            });

                            // Inserted on top, like every other section.
                            eventPackageList.addView(eventPackage, 0, params);

                        }
                    } catch (NullPointerException ex) {
                        Log.d("YWDebug", "Event Package is null" + ex.getMessage());
                    }
                }

                // Reached after all four sections, including when the JSON could not be parsed or
                // no inflater was available, because each section catches its own
                // NullPointerException.
                loadingPanel.setVisibility(View.GONE);
            }
        }.execute();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature has to come before the dialog's content is set, which
        // DialogFragment does after onCreateDialog returns. Dropping the title bar here lets the
        // layout use the whole fullscreen style.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel, such as the back key, ends in a dismiss too, so onDismiss also runs
        // afterwards. Only the cancel path shows the floating button from here, which is why the
        // quit button shows it itself.
        FloatingButton.getInstance().show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears drawable callbacks and empties every ViewGroup under the root layout, so
        // background drawables no longer point back at their views. System.gc() afterwards is only
        // a request to the runtime.
        unbindDrawables(view.findViewById(R.id.layout));

        System.gc();
    }


    /**
     * countingDown is a number of seconds, split into H:M:S with no zero padding. For example,
     * 3725 seconds shows as "1:2:5" and 59 seconds shows as "0:0:59". Without a number the
     * countdown stays blank.
     */
    private void showCountdown(TextView countDown, String countdown) {
        int countdownS, countdownM, countdownH;
        try {
            // The same string is parsed three times, so the first parse throws before any text is
            // set. Hours are not wrapped at 24: 90000 seconds gives S = 0, M = 1500 % 60 = 0 and H
            // = 1500 / 60 = 25, shown as "25:0:0". Integer.parseInt(null) also throws
            // NumberFormatException, so a missing countingDown ends up in the catch.
            countdownS = Integer.parseInt(countdown) % 60;
            countdownM = Integer.parseInt(countdown) / 60;
            countdownM = countdownM % 60;
            countdownH = (Integer.parseInt(countdown) / 60) / 60;

            countDown.setText(countdownH + ":" + countdownM + ":" + countdownS);
        } catch (NumberFormatException ex) {
            Log.d("YWDebug", "Countdown is not a number - " + ex.getMessage());
        }
    }

    /**
     * Works depth-first: each view's background callback is cleared before its children are
     * visited, and a group is emptied only after all its children have been processed. AdapterView
     * is excluded from the recursion and from removeAllViews because AdapterView throws
     * UnsupportedOperationException from removeAllViews; its children are left as they are.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            // getChildCount() is read on each pass, but children are removed only after the loop,
            // so the count does not change while iterating.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
