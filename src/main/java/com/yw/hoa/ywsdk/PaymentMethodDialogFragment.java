/*
 * Offers two ways to recharge. Each button shows the next dialog by its tag through
 * TTDialogManager and then dismisses this one. A tap on the overlay closes this dialog and
 * restores the floating button.
 */
package com.yw.hoa.ywsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen dialog that starts a recharge: by mobile card or through Google Play.
 */
public class PaymentMethodDialogFragment extends FullscreenDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_payment_method, container, false);

        view.findViewById(R.id.overlay).setOnClickListener(close);

        view.findViewById(R.id.mobileCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown before this one is dismissed, so a dialog stays on
                // screen throughout. The floating button stays hidden because the close listener
                // is not used.
                TTDialogManager.getInstance(getFragmentManager()).show("MCSPaymentDialogFragment");
                TTDialogManager.getInstance(getFragmentManager()).dismiss("PaymentMethodDialogFragment");
            }
        });

        view.findViewById(R.id.googlePlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTDialogManager.getInstance(getFragmentManager()).show("GooglePaymentDialogFragment");
                TTDialogManager.getInstance(getFragmentManager()).dismiss("PaymentMethodDialogFragment");
            }
        });

        return view;
    }
}
