/*
 * Runs the Facebook login flow, reports its outcome to this package's CallbackManager and then
 * closes itself. onCreate initializes the Facebook SDK, registers a login callback and starts a
 * login asking for public_profile, email and user_friends. The login screen's result comes back
 * through onActivityResult, which hands it to the Facebook callback manager so the registered
 * callback fires. Success waits for the profile if it is not loaded yet, while cancel, error and
 * the back key all report failure.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookProcessActivity extends Activity {

    /**
     * Fully qualified because the unqualified CallbackManager in this package is the class that
     * receives the results.
     */
    private com.facebook.CallbackManager callbackManager;
    ProfileTracker profileTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_process);

        // Must precede the callback manager and LoginManager calls below, which need an
        // initialized SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = com.facebook.CallbackManager.Factory.create();
// Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("YWDebug", "Facebook User is successful");

                // Right after login the current profile can still be null; the tracker then
                // reports the first profile it sees and stops, so success is reported once.
                if (Profile.getCurrentProfile() == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(
                                Profile oldProfile,
                                Profile currentProfile) {
                            Log.d("YWDebug", "Facebook is onCurrentProfileChanged");
                            CallbackManager.onSuccessfulFacebookAuthentication(currentProfile);
                            profileTracker.stopTracking();
                            finish();
                        }
                    };
                    profileTracker.startTracking();
                } else {
                    CallbackManager.onSuccessfulFacebookAuthentication(Profile.getCurrentProfile());
                    finish();
                }
            }

            @Override
            public void onCancel() {
                Log.d("YWDebug", "Facebook User cancel");
                CallbackManager.onFailedFacebookAuthentication();
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("YWDebug", "Facebook occurs errors");
                CallbackManager.onFailedFacebookAuthentication();
                finish();
            }
        });

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, none of the registered login callbacks would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the profile arrived: the tracker no longer holds on to this screen.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // Reports failure through the callback field directly rather than through the static
        // helper used for cancel and error.
        CallbackManager.facebookLoginCallback.onFailure();
    }
}
