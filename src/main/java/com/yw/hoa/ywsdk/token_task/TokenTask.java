package com.yw.hoa.ywsdk.token_task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Fetches a Google OAuth token off the main thread and passes it to the TokenHandler.
 */
public class TokenTask extends AsyncTask {

    Context          mContext;
    String           mEmail;
    String           mScope;
    TokenHandler     tokenHandler;

    TokenTask(final Context context, final String email, final String scope, final TokenHandler tokenHandler) {
        this.mContext = context;
        this.mScope = scope;
        this.mEmail = email;
        this.tokenHandler = tokenHandler;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        try {
            final String token = fetchToken();
            // onResponse runs on the background thread, and only when a token came back. On any
            // failure the handler is never called.
            if (token != null) {
            	tokenHandler.onResponse(token);
            }
        } catch (IOException e) {
            // The fetchToken() method handles Google-specific exceptions,
            // so this indicates something went wrong at a higher level.
        }
        return null;
    }

    /**
     * Google auth failures give null. A recoverable one first opens Google's screen where the user
     * grants the access, so a later request gets the token. Only IOException reaches the caller.
     */
    protected String fetchToken() throws IOException {
        try {
            return GoogleAuthUtil.getToken(mContext, mEmail, mScope);
        } catch (UserRecoverableAuthException userRecoverableException) {
            mContext.startActivity(userRecoverableException.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (GoogleAuthException fatalException) {
            // ignored, no token is returned
        }
        return null;
    }
}
