/*
 * Shows the contents of the chosen package. onCreateView inflates the layout, shows the loading
 * panel, and posts gameId, serverId, userId and packageId to the item-list endpoint through an
 * HttpHandler. Each object in the JSON array that comes back becomes one text row, and then the
 * panel is hidden. The back button and a cancel both reopen the shop through TTDialogManager.
 * TTProduct.currentProduct must be set before this dialog is created, because its productId goes
 * into the request.
 */
package com.yw.hoa.ywsdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

/**
 * Full-screen dialog listing the items of the package whose id the shop put in
 * TTProduct.currentProduct. Back returns to the shop.
 */
public class PackageDetailDialogFragment extends FullscreenDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_package_detail, container, false);
        final View loadingPanel = view.findViewById(R.id.loadingPanel);
        final ViewGroup itemList = (ViewGroup) view.findViewById(R.id.itemList);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop is shown and this dialog is dismissed, both by tag. The inherited close
                // listener is not used here, so the floating button stays hidden.
                TTDialogManager.getInstance(getFragmentManager()).show("ShopDialogFragment");
                TTDialogManager.getInstance(getFragmentManager()).dismiss("PackageDetailDialogFragment");
            }
        });

        loadingPanel.setVisibility(View.VISIBLE);
        // The form values are read inside getHttpRequestMethod, so they are the signed-in user and
        // product current at the moment the handler builds the request.
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.GET_ITEM_LIST);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                nameValuePair.add(new BasicNameValuePair("serverId", User.loadSigninUser().getServerId()));
                nameValuePair.add(new BasicNameValuePair("userId", User.loadSigninUser().getId()));
                nameValuePair.add(new BasicNameValuePair("packageId", TTProduct.currentProduct.productId));
                try {
                    // The pairs are sent as an application/x-www-form-urlencoded body.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return httpPost;
            }

            @Override
            public void onResponse(String data) {
                Log.d("YWDebug", "Response from api/getItemList: " + data);
                // Once the dialog is gone there is nothing to fill.
                if (getActivity() != null) {
                    try {
                        // Expects a top-level array of objects, each with a name string and a
                        // quantity int; for example {"name":"Apple","quantity":3} becomes the row
                        // "Apple x3".
                        JSONArray items = new JSONArray(data);
                        for (int i = 0; i < items.length(); i++) {
                            TextView item = new TextView(getActivity());
                            item.setText(items.getJSONObject(i).getString("name") + " x" + items.getJSONObject(i).getInt("quantity"));
                            itemList.addView(item);
                        }
                    } catch (JSONException e) {
                        Log.d("YWDebug", "JSONException");
                    }
                }
                // This runs on every response, including when the activity is gone or parsing
                // failed, so any response clears the spinner.
                loadingPanel.setVisibility(View.GONE);
            }
        }.execute();

        return view;
    }

    /**
     * A cancel returns to the shop rather than bringing the floating button back.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        TTDialogManager.getInstance(getFragmentManager()).show("ShopDialogFragment");
    }
}
