/*
 * Stand-in for Google Sign-In (a sign-in service): what a sign-in asks for; only the default.
 */
package com.google.android.gms.auth.api.signin;

/**
 * There is no Builder, only the default.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
