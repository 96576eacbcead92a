/*
 * Shows a full-screen dialog listing events fetched from the backend, with a detail panel for the
 * selected event. onCreateView inflates the layout and wires the overlay and close button to
 * dismiss through TTDialogManager and bring the floating button back. It then posts the game,
 * server and user IDs and fills the list when the JSON array reply arrives. A loading panel stays
 * visible from the request until the reply has been handled. Cancelling does the same dismissal as
 * the buttons, and dismissal clears drawable callbacks and detaches every view below the root
 * layout.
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
import android.widget.ImageView;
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

public class EventDialogFragment extends DialogFragment {
    private String input;
    private ImageView overlay;
    private Button close;
    private View view;
    private TextView title;
    private TextView shortDescription;
    private TextView description;
    /**
     * Looked up only when the reply arrives; each event row is inserted into it.
     */
    private ViewGroup eventList;
    private View loadingPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run in onCreate, before the dialog is built, for the full-screen style to apply to
        // it.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the returned view itself; the view is kept
        // in a field so the reply handler and onDismiss can reach it later.
        view = inflater.inflate(R.layout.dialog_fragment_event, container, false);

        //=== Overlay ===
        overlay = (ImageView) view.findViewById(R.id.overlay);
        // Tapping the overlay and pressing close lead to the same dismissal by the tag
        // "EventDialogFragment", followed by showing the floating button again.
        overlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TTDialogManager.getInstance(getFragmentManager()).dismiss("EventDialogFragment");
                FloatingButton.getInstance().show();
            }
        });

        //=== Back ===
        close = (Button) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TTDialogManager.getInstance(getFragmentManager()).dismiss("EventDialogFragment");
                FloatingButton.getInstance().show();
            }
        });
        title = (TextView) view.findViewById(R.id.title);
        shortDescription = (TextView) view.findViewById(R.id.shortDescription);
        description = (TextView) view.findViewById(R.id.description);

        loadingPanel = view.findViewById(R.id.loadingPanel);
        // Hidden again at the end of onResponse, whether or not the list could be built.
        loadingPanel.setVisibility(View.VISIBLE);

        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                // Form-encoded POST carrying gameId, serverId and userId, with the server and user
                // taken from the signed-in user.
                HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GET_EVENT_LIST);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
                nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));

                // If encoding fails, the trace is printed and the POST goes out without a body.
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return httpPost;
            }

            @Override
            public void onResponse(String data) {
                // If the reply is not a JSON array, parsed stays null, and the first list.length()
                // call throws inside the loop's NullPointerException catch, so no rows are added
                // but the loading panel is still hidden.
                JSONArray parsed = null;
                try {
                    parsed = new JSONArray(data);
                } catch (JSONException e1) {
                    Log.d("YWDebug", "JSONException");
                }
                // A final copy so the click listeners below can read the array.
                final JSONArray list = parsed;
                LayoutInflater inflater = null;
                // getActivity() is null once the fragment has left its activity, which leaves
                // inflater null and skips all view work.
                try {
                    inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                } catch (NullPointerException ex) {
                    Log.d("YWDebug", "NullPointerException");
                }
                if (inflater != null) {
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final List<View> eventViews = new ArrayList<View>();
                    final List<ViewGroup> items = new ArrayList<ViewGroup>();

                    eventList = (ViewGroup) view.findViewById(R.id.eventList);
                    try {
                        for (int i = 0; i < list.length(); i++) {
                            // Each row is inflated with no parent and gets its layout parameters
                            // when it is added below.
                            View child = inflater.inflate(R.layout.e_item, null);
                            eventViews.add(child);

                            String _title = null;
                            String _imageUrl = null;
                            String _shortDescription = null;
                            String _description = null;
                            // getString throws on a missing key, so every field after the first
                            // missing one stays null; with no "imageUrl", for example, the title
                            // is set but both descriptions stay null.
                            try {
                                _title = list.getJSONObject(i).getString("title");
                                _imageUrl = list.getJSONObject(i).getString("imageUrl");
                                _shortDescription = list.getJSONObject(i).getString("shortDescription");
                                _description = list.getJSONObject(i).getString("description");
                            } catch (JSONException e) {
                                Log.d("YWDebug", "JSONException" + e.getMessage());
                            }

                            final ViewGroup item = (ViewGroup) child.findViewById(R.id.eventItem);
                            items.add(item);

                            // The last array entry is highlighted and fills the detail panel, so
                            // it starts as the selected event.
                            if (i == list.length() - 1) {
                                item.setBackgroundResource(R.drawable.bg_event_5);
                                title.setText(_title);
                                shortDescription.setText(_shortDescription);
                                description.setText(_description);
                            }
                            // A bad image URL is logged and the row is still added, only without
                            // its picture.
                            try {
                                URL url = new URL(_imageUrl);
                                UrlImageView imageUrl = (UrlImageView) child.findViewById(R.id.imageUrl);
                                imageUrl.setImageURL(url);
                            } catch (MalformedURLException e) {
                                Log.d("YWException", "Image Url is malform" + e.getMessage());
                            } catch (NullPointerException e) {
                                Log.d("YWDebug", "Image is null - " + e.getMessage());
                            }
                            TextView _titleView = (TextView) child.findViewById(R.id.title);
                            _titleView.setText(_title);
                            TextView _sdView = (TextView) child.findViewById(R.id.shortDescription);
                            _sdView.setText(_shortDescription);
                            // Index 0 inserts each row above the earlier ones, so the list shows
                            // the array in reverse: with three entries, entry 2 sits on top and is
                            // the one highlighted above.
                            eventList.addView(child, 0, lp);
                        }
                    } catch (NullPointerException ex) {
                        Log.d("YWDebug", "NullPointerException");
                    }

                    try {
                        // Listeners go on each row's eventItem; a click resets every row to
                        // bg_event_2, highlights the clicked row and reloads the detail panel from
                        // the same array entry.
                        for (int i = 0; i < eventViews.size(); i++) {
                            ViewGroup child = (ViewGroup) eventViews.get(i).findViewById(R.id.eventItem);
                            // j fixes the position for the listener. The same index addresses
                            // items, eventViews and the JSON list because all three were filled
                            // in the same order.
                            final int j = i;
                            child.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    for (int i = 0; i < items.size(); i++) {
                                        items.get(i).setBackgroundResource(R.drawable.bg_event_2);
                                    }
                                    items.get(j).setBackgroundResource(R.drawable.bg_event_5);
                                    try {
                                        title.setText(list.getJSONObject(j).getString("title"));
                                        shortDescription.setText(list.getJSONObject(j).getString("shortDescription"));
                                        description.setText(list.getJSONObject(j).getString("description"));
                                    } catch (JSONException e1) {
                                        Log.e("Exception", "Failed at parsing the json string: " + e1.toString());
                                    }
                                }
                            });
                        }
                    } catch (NullPointerException ex) {
                        Log.d("YWDebug", "NullPointerException");
                    }
                }
                loadingPanel.setVisibility(View.GONE);
            }
        }.execute();

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super creates the dialog before any content is set, which requestWindowFeature needs.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside cancels the dialog, and this path repeats the buttons'
        // dismissal and floating-button show.
        TTDialogManager.getInstance(getFragmentManager()).dismiss("EventDialogFragment");
        FloatingButton.getInstance().show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Starts from the layout root so every background drawable below it drops its callback and
        // the views are detached; System.gc only requests a collection.
        unbindDrawables(view.findViewById(R.id.layout));
        System.gc();
    }

    /**
     * Depth first: children are visited before removeAllViews empties the group, and AdapterView
     * is left out of the removal because its removeAllViews throws UnsupportedOperationException.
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
