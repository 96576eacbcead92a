/*
 * A notice dialog that shows the recharge_done string; closing it restores the floating button.
 */
package com.yw.hoa.ywsdk;

/**
 * Tells the user a recharge went through.
 */
public class SuccessfulRechargeDialogFragment extends NoticeDialogFragment {
    public SuccessfulRechargeDialogFragment() {
        super(R.string.recharge_done);
    }
}
