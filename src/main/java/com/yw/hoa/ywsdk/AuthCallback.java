package com.yw.hoa.ywsdk;

/** AuthCallback - an interface contains methods for checking the authentication state of the user. */
public interface AuthCallback {
    /** Called when the user is successfully logged in. */
    public void onSuccess(User user);

    /** Called when the login is not successful. */
    public void onFailure();

    /** Called when the user is signed out from the application. */
    public void onSignout();

    /** Called when an authentication error occurs. */
    public void onError(YWException e);
}
