/*
 * A notice dialog that shows the payment_done string and closes like any other notice.
 */
package com.yw.hoa.ywsdk;

/**
 * Shown once a shop package has been paid.
 */
public class SuccessfulPaymentDialogFragment extends NoticeDialogFragment {
    public SuccessfulPaymentDialogFragment() {
        super(R.string.payment_done);
    }
}
