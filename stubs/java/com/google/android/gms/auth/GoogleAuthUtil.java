/*
 * Stand-in for Google auth (a sign-in service): the token is the one the device's AccountManager
 * holds for that Google account and scope. A Google account on the device without one has not
 * granted that scope yet: the user grants it on the consent screen. No such account: no token.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Account account = new Account(accountName, GOOGLE_ACCOUNT_TYPE);
        AccountManager accounts = AccountManager.get(context);
        // This only reads a token the AccountManager already caches, while the library fetches one
        // from Google Play services, so IOException is never thrown here.
        String token = accounts.peekAuthToken(account, scope);
        if (token == null && Arrays.asList(accounts.getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new UserRecoverableAuthException("consent needed for " + scope, new Intent(ACTION_CONSENT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName).putExtra("scope", scope));
        }
        if (token == null) {
            throw new GoogleAuthException("no token for " + accountName + " and " + scope);
        }
        return token;
    }
}
