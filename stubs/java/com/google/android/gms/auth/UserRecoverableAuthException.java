/*
 * Stand-in for Google auth (a sign-in service): a token the user could still grant.
 */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
