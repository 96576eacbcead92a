/*
 * Shows a full-screen card recharge form where the user picks one of three card types, enters a
 * card number and serial, and submits them. Submit checks both fields against a numeric pattern,
 * stores the chosen type, then posts the form through an HttpHandler. Its onResponse either fires
 * the recharge-success callback or shows the failed-recharge dialog. Navigation goes through
 * TTDialogManager by tag: back and cancel return to PaymentMethodDialogFragment, while the overlay
 * returns to the floating button. The inflated view is kept so onDismiss can walk it and detach
 * drawable callbacks.
 */
package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MCSPaymentDialogFragment extends DialogFragment {

    private String input;
    /**
     * Root of the inflated layout, kept so onDismiss can reach R.id.layout after onCreateView has
     * built it.
     */
    private View view;

    /*
    * For recharge
    */
    private Button back, submit;
    private EditText cardNumber, cardSerial;
    private ImageView cardType1, cardType2, cardType3, overlay;
    /**
     * Card type code sent to the server. The "2" default is replaced in onCreateView by the latest
     * stored type, and later by whichever card image is tapped.
     */
    private String cardTypeString = "2";
    /**
     * Made visible when submit starts a request and hidden again at the end of onResponse.
     */
    private View loadingPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is created, for the FullscreenDialog
        // style to take effect.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_fragment_mcs_payment,
                container, false);

        loadingPanel = view.findViewById(R.id.loadingPanel);
        cardNumber = (EditText) view.findViewById(R.id.code);
        cardSerial = (EditText) view.findViewById(R.id.series);

        //Get latest card_tye
        cardTypeString = RecommendationEngine.getLatestCardType();

        // Each card image's listener marks itself selected and resets the other two to their
        // unselected drawables. The codes map as follows: cardType1 sends "2", cardType2 sends "1"
        // and cardType3 sends "3".
        cardType1 = (ImageView) view.findViewById(R.id.cardType1);
        cardType1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                cardType1.setBackgroundResource(R.drawable.btn_42);
                cardType2.setBackgroundResource(R.drawable.btn_43);
                cardType3.setBackgroundResource(R.drawable.btn_45);
                cardTypeString = "2";
            }
        });

        cardType2 = (ImageView) view.findViewById(R.id.cardType2);
        cardType2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                cardType2.setBackgroundResource(R.drawable.btn_44);
                cardType1.setBackgroundResource(R.drawable.btn_41);
                cardType3.setBackgroundResource(R.drawable.btn_45);
                cardTypeString = "1";
            }
        });

        cardType3 = (ImageView) view.findViewById(R.id.cardType3);
        cardType3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                cardType3.setBackgroundResource(R.drawable.btn_46);
                cardType1.setBackgroundResource(R.drawable.btn_41);
                cardType2.setBackgroundResource(R.drawable.btn_43);
                cardTypeString = "3";
            }
        });

        // Highlights the image that matches the restored type before any tap. It must come after
        // the three lookups above, since each case uses a field assigned there. A value other than
        // "1", "2" or "3" leaves all three images at their layout backgrounds, and that value is
        // what submit sends.
        switch (cardTypeString){
            case "1": cardType2.setBackgroundResource(R.drawable.btn_44); break;
            case "2": cardType1.setBackgroundResource(R.drawable.btn_42); break;
            case "3": cardType3.setBackgroundResource(R.drawable.btn_46); break;
        }

        overlay = (ImageView) view.findViewById(R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the form closes this dialog and brings back the floating button
                // rather than the payment-method list.
                TTDialogManager.getInstance(getFragmentManager()).dismiss("MCSPaymentDialogFragment");
                FloatingButton.getInstance().show();
            }
        });

        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Each field must be an optional minus sign, then digits, then an optional decimal
                // part. "12345" passes, while "12a45", "" or "1." fails and shows the message20
                // toast without sending anything.
                if(cardNumber.getText().toString().matches("-?\\d+(\\.\\d+)?") && cardSerial.getText().toString().matches("-?\\d+(\\.\\d+)?")){ //Kiem tra re-patern (expression)

                    loadingPanel.setVisibility(View.VISIBLE);

                    //Save latest card_type
                    Collection.store("LATEST", "LATEST_CARD_TYPE", cardTypeString);

                    // The card fields and cardTypeString are read inside getHttpRequestMethod, so
                    // the request carries the inputs as they are when HttpHandler builds it.
                    new HttpHandler(){

                        @Override
                        public HttpUriRequest getHttpRequestMethod() {
                            Log.d("YWDebug", "send payment (recharge):************************");
                            Log.d("YWDebug", "gameId: " + Setting.getInstance().GAME_ID);
                            Log.d("YWDebug", "cardType: " + cardTypeString);
                            Log.d("YWDebug", "*************************************");

                            // Posts the URL-encoded form fields cardNumber, cardSerial, cardType,
                            // gameId and userId to the MSC_RECHARGE endpoint. userId is taken from
                            // the signed-in user.
                            HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.MSC_RECHARGE);
                            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                            nameValuePair.add(new BasicNameValuePair("cardNumber", cardNumber.getText().toString()));
                            nameValuePair.add(new BasicNameValuePair("cardSerial", cardSerial.getText().toString()));
                            nameValuePair.add(new BasicNameValuePair("cardType",cardTypeString));
                            nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                            nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));

                            try {
                                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            return httpPost;
                        }

                        @Override
                        public void onResponse(String data) {
                            Log.d("YWDebug", "*************************************");
                            Log.d("YWDebug", "Response from " + Setting.getInstance().backendURI.MSC_RECHARGE);
                            Log.d("YWDebug", data);
                            Log.d("YWDebug", "*************************************");

                            double amount = 0.0;
                            int resultCode = 0;
                            JSONObject jObject;

                            // resultCode stays 0 unless it is parsed, so unreadable JSON or a
                            // missing resultCode goes to the failure branch. If resultCode is read
                            // but amount is missing, the exception comes after the assignment, so
                            // a 1 still counts as success.
                            try {
                                jObject = new JSONObject(data);
                                resultCode = jObject.getInt("resultCode");
                                amount = jObject.getDouble("amount");
                            } catch (JSONException e) {
                                Log.e("YWDebug", "JSONException");
                            }
                            // Only resultCode 1 counts as success. The inputs are cleared and
                            // CURRENT_PAYMENT_METHOD is set before the callback fires, so the
                            // callback runs with PAYMENT_METHOD_1 already set.
                            if (resultCode == 1){
                                cardNumber.setText("");
                                cardSerial.setText("");

                                //fire onSuccessfulRecharge callback interface
                                Setting.CURRENT_PAYMENT_METHOD = Setting.getInstance().PAYMENT_METHOD_1;
                                CallbackManager.onSuccessfulRecharge(Setting.getInstance().PAYMENT_METHOD_1);
                            } else {
                                //Show failed recharge dialog
                                TTDialogManager.getInstance(getFragmentManager()).show("FailedRechargeDialogFragment");
                            }

                            // Both outcomes close this dialog and hide the loading panel, so the
                            // form does not stay open after a response.
                            TTDialogManager.getInstance(getFragmentManager()).dismiss("MCSPaymentDialogFragment");

                            loadingPanel.setVisibility(View.GONE);

                        }
                    }.execute();

                }
                else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.message20),Toast.LENGTH_SHORT).show();

                }
            }
        });

        back = (Button) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Back replaces this dialog with the payment-method chooser, dismissing this one
                // first.
                TTDialogManager.getInstance(getFragmentManager()).dismiss("MCSPaymentDialogFragment");
                TTDialogManager.getInstance(getFragmentManager()).show("PaymentMethodDialogFragment");
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling also reopens the payment-method chooser, but it shows the chooser before
        // dismissing this dialog.
        TTDialogManager.getInstance(getFragmentManager()).show("PaymentMethodDialogFragment");
        TTDialogManager.getInstance(getFragmentManager()).dismiss("MCSPaymentDialogFragment");

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        //Unbinding bitmaps
        unbindDrawables(view.findViewById(R.id.layout));
        // Only requests a collection, made after the drawable callbacks have been cleared.
        System.gc();

    }

    /**
     * Walks the tree depth-first and clears each background drawable's callback so it no longer
     * points back at its view. Each ViewGroup is emptied after its children have been handled.
     * AdapterView is not emptied because its removeAllViews throws UnsupportedOperationException,
     * though its own background is still cleared.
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
