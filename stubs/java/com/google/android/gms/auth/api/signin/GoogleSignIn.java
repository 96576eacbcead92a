/*
 * Stand-in for Google Sign-In (a sign-in service). The sign-in screen's result carries the
 * account's "id" and "displayName" extras; a result without an id is a failed sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    /**
     * Both arguments are ignored, so every client is alike.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            // A failed task here carries no exception, unlike the library's, which holds an
            // ApiException.
            return new Task<>(null);
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName")));
    }
}
