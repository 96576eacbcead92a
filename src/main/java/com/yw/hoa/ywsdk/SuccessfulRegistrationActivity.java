/*
 * Shows the registration confirmation layout; submit completes the sign-in and closes the
 * activity.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shown after a quick signup; its button completes the sign-in of the new account.
 */
public class SuccessfulRegistrationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successful_registration);
    }

    public void submit(View view) {
        // The stored user is updated first, so loadSigninUser gives the callback the new account;
        // only then does the activity close.
        User.updateSignedInUser();
        CallbackManager.onSuccessfulAuthentication(User.loadSigninUser());
        finish();
    }
}
