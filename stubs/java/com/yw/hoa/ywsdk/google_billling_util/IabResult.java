/*
 * Stand-in for the Google Play billing client (a billing service): the outcome of a billing call.
 */
package com.yw.hoa.ywsdk.google_billling_util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // This shows the numeric code, where the sample class shows the code's description.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
