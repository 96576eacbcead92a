package com.yw.hoa.ywsdk.token_task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public abstract class TokenHandler {
	public void execute(final Context context, final String email, final String scope) {
		new TokenTask(context, email, scope, this).execute();
	}
	/**
	 * Uses the first Google account with the profile scope. Without a Google account on the
	 * device there is no token to ask for, and onResponse is not called.
	 */
	public void execute(final Context context) {
		AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
		Account[] accounts = am.getAccountsByType("com.google");
		if (accounts.length > 0) {
			new TokenTask(context, accounts[0].name, "oauth2:https://www.googleapis.com/auth/userinfo.profile", this).execute();
		}
	}
	public abstract void onResponse(final String token);
}
