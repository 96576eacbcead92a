/*
 * Interface the host implements to receive data after a successful recharge.
 */
package com.yw.hoa.ywsdk;

public interface RechargeCallback {

	public void onSuccessfulRecharge(final String data);
}
