/*
 * Sends an error message to the backend's POST_ERROR endpoint along with the device's Android ID
 * and model, the game ID and the OS name. It is an eagerly created singleton with a private
 * constructor, so every caller shares one instance. The reply is only logged.
 */
package com.yw.hoa.ywsdk;

import android.os.Build;
import android.provider.Settings;

import com.yw.hoa.ywsdk.http.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class Log {
    /**
     * The instance is created when the class loads, so getInstance never returns null.
     */
    private static Log ourInstance = new Log();

    public static Log getInstance() {
        return ourInstance;
    }

    private Log() {
    }

    public void postError(final String message) {
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.POST_ERROR);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                // Needs Register.CONTEXT to be set before postError runs; the Android ID is sent
                // under "ip_device" and the model under "deviceId".
                nameValuePair.add(new BasicNameValuePair("ip_device", Settings.Secure.getString(
                        Register.CONTEXT.getContentResolver(), Settings.Secure.ANDROID_ID)));
                nameValuePair.add(new BasicNameValuePair("deviceId", Build.MODEL));
                nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                nameValuePair.add(new BasicNameValuePair("os", "Android"));
                nameValuePair.add(new BasicNameValuePair("message", message));

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return httpPost;
            }

            @Override
            public void onResponse(String data) {
                // The reply body is not examined and there is no retry, so a lost error report is
                // not noticed here.
                android.util.Log.d("YWDebug", "post error!");
            }
        }.execute();
    }
}
