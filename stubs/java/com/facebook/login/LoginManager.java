/*
 * Stand-in for the Facebook SDK (a sign-in service). Login starts Facebook's login screen for a
 * result; the result the host delivers decides: RESULT_OK with the account's "id" and "name"
 * extras is a success (the current Profile is set after onSuccess, as when a profile loads late),
 * an "error" extra is an error, anything else a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.action.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Routing) callbackManager).register(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
                    callback.onSuccess(new LoginResult());
                    // The SDK loads the profile from the network, but here it comes from the
                    // result's extras.
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("name")));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> readPermissions) {
        // A new login replaces the account of an earlier one.
        Profile.setCurrentProfile(null);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("permissions", readPermissions.toArray(new String[0]));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
