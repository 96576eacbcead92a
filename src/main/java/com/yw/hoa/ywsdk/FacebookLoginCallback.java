package com.yw.hoa.ywsdk;

import com.facebook.Profile;

/**
 * Receives Facebook sign-in outcomes; onSuccess gets the loaded profile.
 */
public interface FacebookLoginCallback {

    /**
     * Execute after user is authenticated successfully.
     * @param profile the signed-in Facebook profile
     */
    public void onSuccess(Profile profile);
    /**
     * Execute while user couldn't be authenticated.
     */
    public void onFailure();
    /**
     * Execute while user sign out.
     */
    public void onSignout();

}
