package com.yw.hoa.ywsdk;

/**
 * Callback for validating the signed in user.
 */
public interface OnSignedInUserValidation {
    /*
    * Called when the signed in user is valid
    */
    void onValid();

    /*
    * Called when the signed in user is invalid
    */
    void onInvalid();
}
