/*
 * Declares one hook, onPaid, which takes an order ID string.
 */
package com.yw.hoa.ywsdk;

public interface InGamePaymentCallback {
    public void onPaid(String orderId);
}
