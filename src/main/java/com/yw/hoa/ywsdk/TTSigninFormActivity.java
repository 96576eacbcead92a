/*
 * Shows a sign-in form for an account entered as an identity and password, plus Facebook and
 * Google sign-in buttons. On the form path, submit calls validate, which refills the messages
 * list. It then posts the credentials through an HttpHandler. When result_code is 1, the reply's
 * id and token go into the YW_USER preferences, the identity is stored as the latest one,
 * User.updateSignedInUser refreshes the profile, and CallbackManager is told of the success. The
 * social buttons close this screen, register a callback with Register and launch the provider
 * flow. A provider success leads to a second post to the social sign-in endpoint, whose reply is
 * saved as a User. Error text is shown by setting the message frame's height to wrap-content and
 * hidden by setting it to zero.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class TTSigninFormActivity extends Activity{
    /**
     * Made visible when a form sign-in request starts and hidden again in onResponse.
     */
    private View loadingPanel;
    private TextView identity;
    private EditText password;
    private Button submit;
    /**
     * Panel that appears when note4 is tapped and disappears when the overlay is tapped.
     */
    private RelativeLayout forgotPassword;
    /**
     * Shown and hidden only through its layout height (0 or wrap-content); its visibility is never
     * changed.
     */
    private LinearLayout messageFrame;
    private TextView message;
    /**
     * Validation errors from the latest validate call, at most one per failing field.
     */
    private List<FormMessage> messages = new ArrayList<>();

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ttsignin_form);

        loadingPanel = findViewById(R.id.loadingPanel);

        identity = (TextView) findViewById(R.id.identity);
        password = (EditText) findViewById(R.id.password);
        submit = (Button) findViewById(R.id.submit);
        messageFrame = (LinearLayout) findViewById(R.id.messageFrame);
        message = (TextView) findViewById(R.id.message);

        String latestIdentity;
        // Prefills the identity field. When no identity was recorded by an earlier sign-in, the
        // device's line-1 number from TelephonyManager is used instead.
        if (RecommendationEngine.getLatestSignedInIdentity().equals("")){
            TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            latestIdentity = tMgr.getLine1Number();
        }else{
            latestIdentity = RecommendationEngine.getLatestSignedInIdentity();
        }
        identity.setText(latestIdentity);
        // The button is enabled from the start, so all checking happens in validate when it is
        // tapped.
        submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.primary_button));
        submit.setEnabled(true);

        forgotPassword = (RelativeLayout) findViewById(R.id.forgotPassword);
        View overlay = findViewById(com.yw.hoa.ywsdk.R.id.overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword.setVisibility(View.INVISIBLE);
            }
        });

        TextView note4 = (TextView) findViewById(R.id.note4);
        note4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                forgotPassword.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Returns true only when the identity text is non-empty and the password has at least 6
     * characters. Both checks always run, so a blank identity with a 5-character password adds two
     * messages and returns false.
     */
    public boolean validate(){
        boolean valid = true;
        // Clearing first keeps messages from earlier taps from piling up.
        messages.clear();
        if (identity.getText().toString().equals("")){
            valid = false;
            appendMessage("identity", getResources().getString(R.string.message1));
        }
        if (password.getText().length() < 6){
            valid = false;
            appendMessage("password", getResources().getString(R.string.message2));
        }
        return valid;
    }

    public void appendMessage(String field, String message){
        messages.add(new FormMessage(field, message));
    }
    public List<FormMessage> getMessages(){
        return messages;
    }
    /**
     * Returns the message of the first entry whose field matches, or an empty string when none
     * does.
     */
    public String getMessage(String field){
        String message = "";
        for (int i = 0; i < messages.size(); i++){
            if (messages.get(i).getField() == field){
                message = messages.get(i).getMessage();
                return message;
            }
        }
        return message;
    }

    /**
     * Click handler for the submit button; it takes the clicked View so the layout can bind it by
     * name. A failed validate shows the general message4 text rather than the per-field messages.
     */
    public void submit(View v){
        if (validate()){
            // Hides any earlier error before the request starts.
            message.setText("");
            messageFrame.getLayoutParams().height = 0;
            messageFrame.requestLayout();
            loadingPanel.setVisibility(View.VISIBLE);
            new HttpHandler(){

                @Override
                public HttpUriRequest getHttpRequestMethod() {
                    HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.SIGNIN);
                    List<NameValuePair> nameValuePair = new ArrayList<>(2);
                    nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                    nameValuePair.add(new BasicNameValuePair("identity", identity.getText().toString()));
                    nameValuePair.add(new BasicNameValuePair("password", password.getText().toString()));
                    // The ANDROID_ID is sent under the key ip_device, next to the device model.
                    nameValuePair.add(new BasicNameValuePair("ip_device", Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
                    nameValuePair.add(new BasicNameValuePair("device", Build.MODEL));
                    // If encoding fails, the request is still returned, only without a body.
                    try {
                        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return httpPost;
                }
                @Override
                public void onResponse(String data) {
                    Log.d("YWDebug", "Response from api/login");
                    try {
                        JSONObject jObject = new JSONObject(data);
                        // getInt throws JSONException when result_code is missing or not a number.
                        // The catch below then shows the same message6 text as any code other than
                        // 1.
                        int code = jObject.getInt("result_code");
                        if (code == 1) {
                            Log.d("YWDebug", "Successful sign in with 2T account");
                            SharedPreferences user = getSharedPreferences("YW_USER", MODE_PRIVATE);
                            SharedPreferences.Editor edit = user.edit();
                            edit.putString("id", jObject.getString("id"));
                            edit.putString("identity", identity.getText().toString());
                            // The password key is written empty, so only id, identity and token
                            // are kept for the session.
                            edit.putString("password", "");
                            edit.putString("token", jObject.getString("accessToken"));
                            // The commit must come before updateSignedInUser, which reads the id
                            // and token back through loadSigninUser. An empty stored id would make
                            // it skip its request.
                            edit.commit();

                            Collection.store("LATEST", "LATEST_SIGNED_IN_IDENTITY", identity.getText().toString());
                            User.updateSignedInUser();
                            // The callback receives the user as stored at this point, rebuilt from
                            // the prefs just committed.
                            CallbackManager.onSuccessfulAuthentication(User.loadSigninUser());
                            finish();
                        }
                        if (code != 1){
                            message.setText(getResources().getString(R.string.message6));
                            messageFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            messageFrame.requestLayout();
                        }
                    }
                    catch(JSONException e){
                        Log.e("YWDebug", "JSONException");
                        message.setText(getResources().getString(R.string.message6));
                        messageFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        messageFrame.requestLayout();
                    }
                    // Runs after success, failure and parse errors alike, so the loading panel
                    // always clears once a response arrives.
                    loadingPanel.setVisibility(View.GONE);
                }
            }.execute();
        }else {
            message.setText(getResources().getString(R.string.message4));
            messageFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            messageFrame.requestLayout();
        }
    }

    /**
     * Facebook button on click handler
     */
    public void clickFacebookSignin(View v){
        Log.d("YWDebug", "clickFacebookSignin");
        v.setBackgroundResource(R.drawable.btn_22);
        // finish only schedules the close, so the callback registration and the launch below still
        // run with this activity.
        finish();
        // This callback, not the activity, reports the Facebook outcome to CallbackManager.
        Register.registerFacebookLoginCallback(new FacebookLoginCallback() {
            @Override
            public void onSuccess(Profile profile) {
                Log.d("YWDebug", "Facebook Login is on success");
                // A null profile ends the flow without a request or any callback.
                if (profile != null) {
                    new HttpHandler() {
                        @Override
                        public HttpUriRequest getHttpRequestMethod() {
                            HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.SOCIAL_SIGNIN);
                            Log.d("YWDebug", "send facebook login:************************");
                            Log.d("YWDebug", "gameId: "+Setting.getInstance().GAME_ID);
                            Log.d("YWDebug", "social_ID: "+profile.getId());
                            Log.d("YWDebug", "social_type: facebook");
                            Log.d("YWDebug", "fullName: "+profile.getName());
                            Log.d("YWDebug", "ip_device: "+Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                            Log.d("YWDebug", "device: "+Build.MODEL);
                            Log.d("YWDebug", "********************************************");
                            List<NameValuePair> nameValuePair = new ArrayList<>();
                            nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                            nameValuePair.add(new BasicNameValuePair("social_ID", profile.getId()));
                            // social_type tells the shared SOCIAL_SIGNIN endpoint which provider
                            // the social_ID belongs to.
                            nameValuePair.add(new BasicNameValuePair("social_type", "facebook"));
                            nameValuePair.add(new BasicNameValuePair("fullName", profile.getName()));
                            nameValuePair.add(new BasicNameValuePair("ip_device", Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
                            nameValuePair.add(new BasicNameValuePair("device", Build.MODEL));
                            try {
                                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            return httpPost;
                        }

                        @Override
                        public void onResponse(String data) {
                            Log.d("YWDebug", "Response from api/socialsigin (Facebook)");
                            try {
                                JSONObject jObject = new JSONObject(data);
                                // Here result_code is an array, unlike the form sign-in reply. The
                                // first 1 saves the user and stops the loop; a 2 only marks the
                                // attempt as failed for the log line below.
                                JSONArray codeList = jObject.getJSONArray("result_code");
                                Boolean valid = true;
                                for (int i = 0; i < codeList.length(); i++) {
                                    if (codeList.getInt(i) == 1) {
                                        Log.d("YWDebug", "Save user info");
                                        User user = new User();
                                        user.setId(jObject.getString("id"));
                                        user.setIdentity(profile.getName());
                                        user.setFacebookLinked(true);
                                        user.setToken(jObject.getString("accessToken"));
                                        // saveSigninUser writes every key, so fields not set here
                                        // are stored empty, replacing earlier values. Identity is
                                        // the Facebook display name.
                                        user.saveSigninUser();

                                        CallbackManager.onSuccessfulAuthentication(User.loadSigninUser());
                                        break;
                                    }
                                    if (codeList.getInt(i) == 2) {
                                        valid = false;
                                    }
                                }//for loop ends
                                // A failure here, or a JSONException, is only logged;
                                // CallbackManager is not called.
                                if (!valid) {
                                    Log.d("YWDebug", "Login failed");
                                }
                            } catch (JSONException e) {
                                Log.e("YWDebug", "JSONException");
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

    /**
     * Google button on click handler
     */
    public void clickGoogleSignin(View v){
        Log.d("YWDebug", "clickGoogleSignin");
        v.setBackgroundResource(R.drawable.btn_24);
        // As with Facebook, the screen closes while the Google flow is launched from it below.
        finish();
        Register.registerGoogleSignInCallback(new GoogleSignInCallback() {
            @Override
            public void onSuccess(GoogleSignInAccount account) {
                Log.d("YWDebug", "Google Sign-In is on success");
                new HttpHandler(){
                    @Override
                    public HttpUriRequest getHttpRequestMethod() {
                        final HttpPost httpPost = new HttpPost(Setting.getInstance().backendURI.SOCIAL_SIGNIN);
                        List<NameValuePair> nameValuePair = new ArrayList<>();
                        nameValuePair.add(new BasicNameValuePair("gameId", Setting.getInstance().GAME_ID));
                        nameValuePair.add(new BasicNameValuePair("social_ID", account.getId()));
                        nameValuePair.add(new BasicNameValuePair("social_type", "google"));
                        nameValuePair.add(new BasicNameValuePair("fullName", account.getDisplayName()));
                        nameValuePair.add(new BasicNameValuePair("ip_device", Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID)));
                        nameValuePair.add(new BasicNameValuePair("device", Build.MODEL));
                        try {
                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return httpPost;
                    }

                    @Override
                    public void onResponse(String data) {
                        Log.d("YWDebug", "Response from api/socialsigin (Google)");
                        try {
                            JSONObject jObject = new JSONObject(data);
                            // Same array handling as the Facebook reply, except that a 2 shows a
                            // toast through the application context and the loop continues.
                            JSONArray codeList = jObject.getJSONArray("result_code");
                            for (int i = 0; i < codeList.length(); i++) {
                                if (codeList.getInt(i) == 1) {
                                    Log.d("YWDebug", "Save user info");
                                    User user = new User();
                                    user.setId(jObject.getString("id"));
                                    // Identity is the Google display name, and only the Google
                                    // link flag is set.
                                    user.setIdentity(account.getDisplayName());
                                    user.setGoogleLinked(true);
                                    user.setToken(jObject.getString("accessToken"));
                                    user.saveSigninUser();

                                    CallbackManager.onSuccessfulAuthentication(User.loadSigninUser());
                                    break;
                                }
                                if (codeList.getInt(i) == 2) {
                                    Toast.makeText(getApplicationContext(), "Failed while connecting google!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch(JSONException e){
                            Log.d("Exception", "JSONException");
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

    /**
     * Replaces this screen with a new AuthActivity.
     */
    public void back(View v){
        finish();
        Intent intent = new Intent(getBaseContext(), AuthActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, a fresh AuthActivity is started so back behaves like
        // the back(View) handler.
        super.onBackPressed();
        finish();
        Intent intent = new Intent(getBaseContext(), AuthActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Breaks drawable-to-view links under R.id.layout when the activity is destroyed.
        unbindDrawables(findViewById(R.id.layout));
        System.gc();
    }

    /**
     * Walks the tree depth-first: it clears each background's callback, recurses into the
     * children, then removes them. AdapterView is not recursed into or emptied because it does not
     * support removeAllViews.
     */
    private void unbindDrawables(View view){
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
