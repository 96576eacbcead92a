/*
 * Callback for Google sign-in: success with the account, failure, or sign-out.
 */
package com.yw.hoa.ywsdk;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleSignInCallback {
    void onSuccess(GoogleSignInAccount account);
    void onFailure();
    void onSignout();
}
