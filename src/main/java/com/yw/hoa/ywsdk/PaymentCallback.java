/*
 * Single-method callback that the payment flow calls after a shop package has been paid.
 */
package com.yw.hoa.ywsdk;

/**
 * Registered through YW.registerPaymentCallback; called once a shop package has been paid.
 */
public interface PaymentCallback {
    public void onPaid();
}
