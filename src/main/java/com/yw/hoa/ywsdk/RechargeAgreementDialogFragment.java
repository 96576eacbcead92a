/*
 * Asks whether to recharge before a purchase. Agreeing dismisses this dialog, registers a recharge
 * callback and starts the recharge flow. That callback later launches the payment of
 * TTProduct.currentProduct again.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown when the balance does not cover the package being bought. Agreeing goes on to recharge,
 * and a successful recharge resumes the payment of TTProduct.currentProduct.
 */
public class RechargeAgreementDialogFragment extends FullscreenDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured now because the callback runs after this fragment has been
        // dismissed, when getActivity may return null.
        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.dialog_fragment_recharge_agreement, container, false);

        view.findViewById(R.id.overlay).setOnClickListener(close);

        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTDialogManager.getInstance(getFragmentManager()).dismiss("RechargeAgreementDialogFragment");
                // The callback is registered before launchRecharge, so it is in place when the
                // recharge reports success. TTProduct.currentProduct is read only at that moment,
                // so whichever product is current then is the one paid for.
                YW.registerRechargeCallback(new RechargeCallback() {
                    @Override
                    public void onSuccessfulRecharge(String paymentMethod) {
                        android.util.Log.d("YWDebug", "onSuccessfulRecharge: " + paymentMethod);
                        Invocation.launchPayment(activity, TTProduct.currentProduct);
                    }
                });
                YW.launchRecharge(activity);
            }
        });

        return view;
    }
}
