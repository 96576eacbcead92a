/*
 * A notice dialog that shows the recharge_failed string and closes like any other notice.
 */
package com.yw.hoa.ywsdk;

/**
 * Shown when the recharge server refuses a card.
 */
public class FailedRechargeDialogFragment extends NoticeDialogFragment {
    public FailedRechargeDialogFragment() {
        super(R.string.recharge_failed);
    }
}
