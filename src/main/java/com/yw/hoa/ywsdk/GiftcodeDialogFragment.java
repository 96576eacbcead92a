/*
 * Shows a fullscreen dialog for claiming gifts. A code typed by the user can be posted to the
 * backend, and a list of gifts, fetched as soon as the view is built, gives each gift its own
 * claim button. Each request is an HttpHandler subclass: getHttpRequestMethod builds a
 * form-encoded POST carrying the game id and the signed-in user's server id and user id, and
 * onResponse updates the views. TTDialogManager, keyed by the tag "GiftcodeDialogFragment", closes
 * the dialog, and after a list claim it reopens the dialog. On dismiss, the drawable callbacks in
 * the view tree are cleared and its children are removed.
 */
package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftcodeDialogFragment extends DialogFragment {

    private String input;

    /**
     * The inflated root is kept in a field so that the click handlers and onDismiss can look up
     * child views later.
     */
    private View view;

    private ImageView overlay;
    private Button receive;
    /**
     * One panel is shared by the code claim and every list claim; each one shows it when it starts
     * and hides it in its own response.
     */
    private View loadingPanel;
    private ViewGroup itemList;

    public GiftcodeDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL combined with the FullscreenDialog theme; the title bar is removed
        // separately in onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        view = inflater.inflate(R.layout.dialog_fragment_giftcode, container, false);

        loadingPanel = view.findViewById(R.id.loadingPanel);
        overlay = (ImageView) view.findViewById(R.id.overlay);
        // Dismissing through the manager does not call onCancel, so this handler has to show the
        // floating button itself.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTDialogManager.getInstance(GiftcodeDialogFragment.this.getFragmentManager())
                        .dismiss("GiftcodeDialogFragment");
                FloatingButton.getInstance().show();
            }
        });

        receive = (Button) view.findViewById(R.id.receive);
        receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is looked up on each click, but its text is read only later, when
                // getHttpRequestMethod builds the POST.
                final EditText code = (EditText) view.findViewById(R.id.code);
                loadingPanel.setVisibility(View.VISIBLE);

                new HttpHandler() {
                    @Override
                    public HttpUriRequest getHttpRequestMethod() {
                        // The keys here (game_id, server_id, identity, gift_code) use a different
                        // style from the camelCase keys of the list and claim requests, so each
                        // request has its own key names.
                        HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GET_GIFT_BY_CODE);
                        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                        nameValuePair.add(new BasicNameValuePair("game_id", Setting.getInstance().GAME_ID));
                        nameValuePair.add(new BasicNameValuePair("server_id", User.loadSigninUser().getServerId()));
                        nameValuePair.add(new BasicNameValuePair("identity", User.loadSigninUser().getId()));
                        nameValuePair.add(new BasicNameValuePair("gift_code", code.getText().toString()));

                        try {
                            // If encoding fails, the stack trace is printed and the POST is
                            // returned and sent without a body.
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return httpPost;
                    }

                    @Override
                    public void onResponse(final String data) {
                        Log.d("YWDebug", "Response from " + Setting.getInstance().backendURI.GET_GIFT_BY_CODE + ": " + data);

                        // The code defaults to 0, so an unparseable body or a missing key falls
                        // into the failure branch. Only 1 counts as success and clears the input.
                        // The toast uses the app's context, as the dialog may be closed by now.
                        int resultCode = 0;
                        try {
                            JSONObject json= new JSONObject(data);
                            resultCode = json.getInt("result_code");
                        } catch (JSONException e) {
                            Log.e("YWDebug", "JSONException");
                        }

                        if (resultCode == 1) {
                            Toast.makeText(Register.CONTEXT, Register.CONTEXT.getResources().getString(R.string.message22), Toast.LENGTH_SHORT).show();
                            code.setText("");
                        } else {
                            Toast.makeText(Register.CONTEXT, Register.CONTEXT.getResources().getString(R.string.message19), Toast.LENGTH_SHORT).show();
                        }
                        loadingPanel.setVisibility(View.GONE);
                    }
                }.execute();
            }
        });
        // Rows are added to this group as the gift list arrives.
        itemList = (ViewGroup) view.findViewById(R.id.itemList);
        // The list request starts while the view is still being created, without waiting for any
        // user action.
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GET_GIFT_LIST);
                // The 2 is only an initial capacity; the list grows to hold the three pairs added
                // below.
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

                nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
                nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return httpPost;
            }

            @Override
            public void onResponse(final String data) {
                Log.d("YWDebug", "Response from " + Setting.getInstance().backendURI.GET_GIFT + ": " + data);
                // If the body is not a JSON array, giftcodes stays null, the call to length()
                // throws a NullPointerException, the outer catch handles it, and no rows are
                // added.
                JSONArray giftcodes = null;
                try {
                    giftcodes = new JSONArray(data);
                } catch (JSONException e1) {
                    Log.d("YWDebug", "JSONException threw");
                }
                try {
                    LayoutInflater inflater = null;
                    try {
                        // getActivity() is null once the fragment is detached. The NPE is caught,
                        // inflater stays null and no rows are added.
                        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    } catch (NullPointerException e1) {
                        Log.d("YWDebug", "NullPointerException");
                    }
                    if (inflater != null) {
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each array element becomes one row, with its name as the title and its
                        // gift_id as the id that row's button sends.
                        for (int i = 0; i < giftcodes.length(); i++) {
                            View itemView = inflater.inflate(R.layout.g_item, null);

                            // If a key is missing, the value stays null and the row is still
                            // added, with a null title or a null giftId.
                            String name = null;
                            String code = null;
                            try {
                                name = giftcodes.getJSONObject(i).getString("name");
                                code = giftcodes.getJSONObject(i).getString("gift_id");
                            } catch (JSONException e1) {
                                Log.d("YWDebug", "JSONException threw");
                            }

                            TextView title = (TextView) itemView.findViewById(R.id.title);
                            title.setText(name);

                            // The value is copied into a final local because code is reassigned
                            // above, and the anonymous listener can only capture a final or
                            // effectively final variable.
                            final String finalCode = code;
                            Button receive = (Button) itemView.findViewById(R.id.receive);
                            receive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The panel is hidden again in this claim's onResponse.
                                    loadingPanel.setVisibility(View.VISIBLE);
                                    new HttpHandler() {
                                        @Override
                                        public HttpUriRequest getHttpRequestMethod() {
                                            HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GET_GIFT);
                                            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                                            nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                                            nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
                                            nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
                                            nameValuePair.add(new BasicNameValuePair("giftId", finalCode));

                                            try {
                                                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            return httpPost;
                                        }

                                        @Override
                                        public void onResponse(final String data) {
                                            Log.d("YWDebug", "Response from " + Setting.getInstance().backendURI.GET_GIFT + ": " + data);
                                            loadingPanel.setVisibility(View.GONE);
                                            // The manager is captured before the dismiss, because
                                            // the posted runnable runs after this fragment has
                                            // been removed and must not ask the fragment for its
                                            // manager then.
                                            final FragmentManager fragmentManager = GiftcodeDialogFragment.this.getFragmentManager();
                                            TTDialogManager.getInstance(fragmentManager)
                                                    .dismiss("GiftcodeDialogFragment");
                                            // Shown again after the dismissal has gone through, or the old
                                            // dialog's dismiss would close the new one.
                                            new Handler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TTDialogManager.getInstance(fragmentManager)
                                                            .show("GiftcodeDialogFragment");
                                                }
                                            });
                                        }
                                    }.execute();
                                }
                            });

                            // Each row is inserted at index 0, so the rows appear in reverse array
                            // order: an array A, B, C shows as C, B, A.
                            itemList.addView(itemView, 0, layoutParams);
                        }
                    }
                } catch (NullPointerException e) {
                    Log.d("YWDebug", "NullPointerException");
                }
            }
        }.execute();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling by back press or by touching outside restores the floating button, just as
        // the overlay tap does.
        FloatingButton.getInstance().show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismiss runs after both a cancel and a manager dismiss, so the cleanup happens on
        // either path; System.gc() is only a request to the runtime.
        unbindDrawables(view.findViewById(R.id.layout));
        System.gc();
    }

    /**
     * Walks the tree depth-first and detaches each background drawable's callback, so the drawable
     * no longer refers back to its view.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because it does not support removeAllViews and throws if that is
        // called.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            // The children are visited before removeAllViews runs, because after that the group
            // has no children left to walk.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
