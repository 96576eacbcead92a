/*
 * Runs Google sign-in with the default options. onCreate launches the sign-in intent at once. The
 * sign-in result, or a back press, finishes the activity and reports to CallbackManager, either as
 * a success carrying the account or as a failure.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

/**
 * Transparent host for the Google sign-in flow; it reports the result through this package's
 * CallbackManager and finishes itself.
 */
public class GoogleProcessActivity extends Activity {
    /**
     * Request code that lets onActivityResult pick out the sign-in result from other results.
     */
    private static final int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_process);
        startActivityForResult(GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The task built from the result intent is already complete, so isSuccessful can be
            // read straight away; a cancelled or failed sign-in leaves it unsuccessful.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The activity is finished before either callback runs, so CallbackManager is notified
            // while this activity is already closing.
            finish();
            if (task.isSuccessful()) {
                Log.d("YWDebug", "Google account signed in");
                CallbackManager.onSuccessfulGoogleAuthentication(task.getResult());
            } else {
                Log.d("YWDebug", "Google sign-in failed");
                CallbackManager.onFailedGoogleAuthentication();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // Leaving by back counts as a failed sign-in, so the caller still receives an outcome.
        CallbackManager.onFailedGoogleAuthentication();
    }
}
