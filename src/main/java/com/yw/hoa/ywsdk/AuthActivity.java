/*
 * Shows the sign-in screen and starts one of four flows: quick sign-up, the TTSigninFormActivity
 * form, Facebook or Google. Each social flow registers a provider listener, closes this screen and
 * launches the provider. When the provider succeeds, HttpHandler sends a form POST to the
 * SOCIAL_SIGNIN endpoint. The result_code array in the JSON reply then decides whether a User is
 * saved and passed to CallbackManager.onSuccessfulAuthentication, or
 * CallbackManager.onFailedAuthentication is called. Layout setup runs in both onCreate and
 * onResume and depends on the network, and onDestroy detaches drawables from the layout tree.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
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

public class AuthActivity extends Activity {
    /**
     * The field is static, so it outlives this activity and the move_up intro animation starts
     * only on the first creation within the process.
     */
    public static boolean isFirstStarted = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network only a toast is shown and no layout is set. The screen stays empty
        // until a later onResume finds the network available.
        if (Network.isAvailable(getBaseContext())) {
            setContentView(R.layout.main_layout);
            if (isFirstStarted) {
                Log.d("YWDebug", "Setup animation for the first launch");
                ImageView ttBackground = (ImageView) findViewById(R.id.bg_1);
                Animation animation = AnimationUtils.loadAnimation(
                        getBaseContext(), R.anim.move_up);
                ttBackground.startAnimation(animation);
                // The image ends hidden in both branches; the only difference is whether move_up
                // is started first.
                ttBackground.setVisibility(View.INVISIBLE);
                isFirstStarted = false;
            } else {
                ImageView ttBackground = (ImageView) findViewById(R.id.bg_1);
                ttBackground.setVisibility(View.INVISIBLE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available! Try to reconnect!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Network.isAvailable(getBaseContext())) {
            // Android calls onResume right after onCreate and again on every return, so the layout
            // is set again each time. onCreate clears isFirstStarted whenever it had a network, so
            // the animated branch here runs only if creation happened offline.
            setContentView(R.layout.main_layout);
            if (isFirstStarted) {
                ImageView ttBackground = (ImageView) findViewById(R.id.bg_1);
                Animation animation = AnimationUtils.loadAnimation(
                        getBaseContext(), R.anim.move_up);
                ttBackground.startAnimation(animation);
                ttBackground.setVisibility(View.INVISIBLE);
                isFirstStarted = false;
            } else {
                ImageView ttBackground = (ImageView) findViewById(R.id.bg_1);
                ttBackground.setVisibility(View.INVISIBLE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available! Try to reconnect!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the button as pressed with a new background and white text, closes this screen and
     * opens QuickSignupFormActivity. finish() only schedules the close, so startActivity still
     * runs from this instance.
     */
    public void signupQuickly(View view) {
        view.setBackgroundResource(R.drawable.visited_quick_register_button);
        ((Button) view).setTextColor(getResources().getColor(R.color.white));
        finish();
        Intent intent = new Intent(getBaseContext(), QuickSignupFormActivity.class);
        startActivity(intent);
    }

    public void click2TSignin(View view) {
        view.setBackgroundResource(R.drawable.btn_2);
        // Closing first means this screen is not on the back stack once TTSigninFormActivity is
        // shown.
        finish();
        Intent intent = new Intent(this, TTSigninFormActivity.class);
        startActivity(intent);
    }

    public void clickFacebookSignin(View view) {
        Log.d("YWDebug", "clickFacebookSignin");
        view.setBackgroundResource(R.drawable.btn_4);
        finish();
        // The listener is registered before Invocation.launchFacebookLogin is called, so a login
        // result has somewhere to go.
        Register.registerFacebookLoginCallback(new FacebookLoginCallback() {

            @Override
            public void onSuccess(final Profile profile) {
                Log.d("YWDebug", "Facebook Login is on success");
                // With a null profile no request is sent and no outcome reaches CallbackManager.
                if (profile != null) {
                    new HttpHandler() {

                        @Override
                        public HttpUriRequest getHttpRequestMethod() {
                            HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.SOCIAL_SIGNIN);
                            List<NameValuePair> nameValuePair = new ArrayList<>();
                            nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                            nameValuePair.add(new BasicNameValuePair("social_ID", profile.getId()));
                            nameValuePair.add(new BasicNameValuePair("social_type", "facebook"));
                            nameValuePair.add(new BasicNameValuePair("fullName", profile.getName()));
                            // ip_device carries the Settings.Secure.ANDROID_ID value and device
                            // carries Build.MODEL.
                            nameValuePair.add(new BasicNameValuePair("ip_device", Settings.Secure.getString(AuthActivity.this.getBaseContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID)));
                            nameValuePair.add(new BasicNameValuePair("device", Build.MODEL));
                            try {
                                // If form encoding fails, the exception is only logged and the
                                // POST is returned without a body.
                                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            return httpPost;
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("YWDebug", "Response from api/socialsigin (Facebook) received");
                            // valid becomes false on any result code 2 and is checked once, after
                            // the loop.
                            boolean valid = true;
                            try {
                                JSONObject jObject = new JSONObject(response);
                                JSONArray codeList = jObject.getJSONArray("result_code");
                                // The first code 1 saves the user, reports success and stops the
                                // scan. For example, [1] reports success, [2] shows a toast and
                                // reports failure, and [] or [3] report nothing at all.
                                for (int i = 0; i < codeList.length(); i++) {
                                    if (codeList.getInt(i) == 1) {
                                        Log.d("YWDebug", "Save user info");
                                        User user = new User();
                                        user.setId(jObject.getString("id"));
                                        user.setIdentity(profile.getName());
                                        user.setFacebookLinked(true);
                                        user.setToken(jObject.getString("accessToken"));
                                        // The listener receives the user as reloaded by
                                        // User.loadSigninUser after the save, not this local
                                        // object.
                                        user.saveSigninUser();
                                        CallbackManager.onSuccessfulAuthentication(User.loadSigninUser());
                                        break;
                                    } else if (codeList.getInt(i) == 2) {
                                        valid = false;
                                    }
                                }
                                if (valid == false) {
                                    Toast.makeText(AuthActivity.this.getApplicationContext(), "Login failed!", Toast.LENGTH_SHORT).show();
                                    CallbackManager.onFailedAuthentication();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or that lacks result_code, id or
                                // accessToken, ends up here and is reported as a failure.
                                Log.e("YWDebug", "JSONException");
                                CallbackManager.onFailedAuthentication();
                            }

                        }
                    }.execute();
                }
            }

            @Override
            public void onFailure() {
                Log.d("YWDebug", "Facebook Login is on failure");
                CallbackManager.onFailedAuthentication();
            }

            @Override
            public void onSignout() {
                Log.d("YWDebug", "Facebook Login is on signout");
                CallbackManager.onSignoutAuthentication();
            }

        });
        Invocation.launchFacebookLogin(this);
    }

    public void clickGoogleSignin(View view) {
        Log.d("YWDebug", "clickGoogleSignin");
        view.setBackgroundResource(R.drawable.btn_6);
        finish();
        // Same flow as Facebook, except that the account is not checked for null and no toast is
        // shown on failure.
        Register.registerGoogleSignInCallback(new GoogleSignInCallback() {

            @Override
            public void onSuccess(final GoogleSignInAccount account) {
                Log.d("YWDebug", "Google Sign-In is on success");
                new HttpHandler() {

                    @Override
                    public HttpUriRequest getHttpRequestMethod() {
                        HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.SOCIAL_SIGNIN);
                        List<NameValuePair> nameValuePair = new ArrayList<>();
                        nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                        nameValuePair.add(new BasicNameValuePair("social_ID", account.getId()));
                        nameValuePair.add(new BasicNameValuePair("social_type", "google"));
                        nameValuePair.add(new BasicNameValuePair("fullName", account.getDisplayName()));
                        nameValuePair.add(new BasicNameValuePair("ip_device", Settings.Secure.getString(AuthActivity.this.getBaseContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID)));
                        nameValuePair.add(new BasicNameValuePair("device", Build.MODEL));
                        try {
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        return httpPost;
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("YWDebug", "Response from api/socialsigin (Google) received");
                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray codeList = jObject.getJSONArray("result_code");
                            // Each code 2 reports a failure on the spot, so [2, 2] calls
                            // onFailedAuthentication twice. A 1 saves the user and ends the loop,
                            // and any other code produces no report.
                            for (int i = 0; i < codeList.length(); i++) {
                                if (codeList.getInt(i) == 1) {
                                    Log.d("YWDebug", "Save user info");
                                    User user = new User();
                                    user.setId(jObject.getString("id"));
                                    user.setIdentity(account.getDisplayName());
                                    user.setGoogleLinked(true);
                                    user.setToken(jObject.getString("accessToken"));
                                    user.saveSigninUser();
                                    CallbackManager.onSuccessfulAuthentication(User.loadSigninUser());
                                    break;
                                } else if (codeList.getInt(i) == 2) {
                                    Log.d("YWDebug", "Google Sign-In Failed");
                                    CallbackManager.onFailedAuthentication();
                                }
                            }

                        } catch (JSONException e) {
                            // Missing keys or a non-JSON reply are reported as a failure here.
                            Log.d("Exception", "JSONException");
                            CallbackManager.onFailedAuthentication();
                        }

                    }
                }.execute();
            }

            @Override
            public void onFailure() {
                Log.d("YWDebug", "Google Sign-In is on failure");
                CallbackManager.onFailedAuthentication();
            }

            @Override
            public void onSignout() {
                Log.d("YWDebug", "Google Sign-In is on signout");
                CallbackManager.onSignoutAuthentication();
            }
        });
        Invocation.launchGoogleSignIn(this);

    }

    @Override
    public void onBackPressed() {
        // Leaving with the back button is reported to the host as a failed authentication, after
        // the default handling has finished the activity.
        super.onBackPressed();
        CallbackManager.onFailedAuthentication();
    }

    // Handling the memory problem after finishing the Activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a network the layout was never set, so there is nothing to unbind.
        View mainLayout = findViewById(R.id.main_layout);
        if (mainLayout != null) {
            unbindDrawables(mainLayout);
        }
        System.gc();
    }

    /**
     * Walks the view tree depth-first, clearing each background drawable's callback so the
     * drawable no longer refers to its view. Each ViewGroup is emptied only after all its children
     * are processed.
     */
    private void unbindDrawables(View view) {
        Log.d("YWDebug", "unbindDrawables");
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException,
        // so its children are left untouched.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
