package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Full-screen dialog that starts a recharge: by mobile card or through Google Play.
 */
public class PaymentMethodDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_payment_method, container, false);

        view.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTDialogManager.getInstance(getFragmentManager()).dismiss("PaymentMethodDialogFragment");
                FloatingButton.getInstance().show();
            }
        });

        view.findViewById(R.id.mobileCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FloatingButton.getInstance().show();
    }
}
