/*
 * Keeps one shared instance of each of fifteen dialog fragments and opens or closes them by a
 * string key that matches the fragment's class name. A caller first gets the singleton through
 * getInstance, which stores the FragmentManager that every later show uses, and then calls show or
 * dismiss with a key, or dismissAll to close every fragment. Fragment state and the manager are
 * shared by all callers, since both live in the one instance and a static field. Exceptions never
 * leave these methods; they are logged under the tag sdkdebug.
 */
package com.yw.hoa.ywsdk;

import android.app.FragmentManager;
import android.util.Log;

public class TTDialogManager {

    /**
     * Created eagerly when the class is initialised, so all fifteen fragments are constructed at
     * that time, before any dialog is requested.
     */
    private static TTDialogManager ourInstance = new TTDialogManager();
    /**
     * Static and overwritten on every getInstance call, so the manager passed most recently
     * decides where every later show attaches its dialog, whichever caller asks.
     */
    private static FragmentManager fragmentManager;

    /**
     * Each fragment object is built once with the singleton and reused for every show and dismiss
     * of its key, so a dismissed dialog is shown again from the same object rather than a new one.
     */
    private MenuDialogFragment menuDialogFragment = new MenuDialogFragment();
    private ShopDialogFragment shopDialogFragment = new ShopDialogFragment();
    private PackageDetailDialogFragment packageDetailDialogFragment = new PackageDetailDialogFragment();
    private SuccessfulPaymentDialogFragment successfulPaymentDialogFragment = new SuccessfulPaymentDialogFragment();
    private PaymentSummaryDialogFragment paymentSummaryDialogFragment = new PaymentSummaryDialogFragment();
    private RechargeAgreementDialogFragment rechargeAgreementDialogFragment = new RechargeAgreementDialogFragment();
    private PaymentMethodDialogFragment paymentMethodDialogFragment = new PaymentMethodDialogFragment();
    private MCSPaymentDialogFragment mcsPaymentDialogFragment = new MCSPaymentDialogFragment();
    private SuccessfulRechargeDialogFragment successfulRechargeDialogFragment = new SuccessfulRechargeDialogFragment();
    private FailedRechargeDialogFragment failedRechargeDialogFragment = new FailedRechargeDialogFragment();
    private GiftcodeDialogFragment giftcodeDialogFragment = new GiftcodeDialogFragment();
    private GooglePaymentDialogFragment googlePaymentDialogFragment = new GooglePaymentDialogFragment();
    private EventDialogFragment eventDialogFragment = new EventDialogFragment();
    private InGameCurrencyPaymentSummaryDialogFragment inGameCurrencyPaymentSummaryDialogFragment = new InGameCurrencyPaymentSummaryDialogFragment();
    private ProfileDialogFragment profileDialogFragment = new ProfileDialogFragment();

    public static TTDialogManager getInstance(FragmentManager fragManager) {
        // The manager is replaced before the instance is returned, so even a caller that only
        // needs the instance changes the shared manager; passing null leaves later show calls
        // without a manager, and their exceptions are then caught and logged.
        fragmentManager = fragManager;
        return ourInstance;
    }

    /**
     * Private so that ourInstance is the only instance and all callers share the same fragments.
     */
    private TTDialogManager() {
    }

    /**
     * The key is matched by exact, case-sensitive comparison against each fragment's class name;
     * an unknown key matches no branch and shows nothing, and a null key throws on the first
     * equals and is caught below.
     */
    public void show(String dialog) {

        try {
            // The tests are separate ifs rather than else-ifs, so every comparison runs, but
            // because the fifteen keys are distinct at most one branch can fire per call.
            if (dialog.equals("MenuDialogFragment")) {
                // The tag given to the FragmentManager is the same string as the key, so the
                // fragment can be looked up under its class name once added.
                menuDialogFragment.show(fragmentManager, "MenuDialogFragment");
            }

            if (dialog.equals("ShopDialogFragment")) {
                shopDialogFragment.show(fragmentManager, "ShopDialogFragment");
            }

            if (dialog.equals("PackageDetailDialogFragment")) {
                packageDetailDialogFragment.show(fragmentManager, "PackageDetailDialogFragment");
            }

            if (dialog.equals("SuccessfulPaymentDialogFragment")) {
                successfulPaymentDialogFragment.show(fragmentManager, "SuccessfulPaymentDialogFragment");
            }

            if (dialog.equals("PaymentSummaryDialogFragment")) {
                paymentSummaryDialogFragment.show(fragmentManager, "PaymentSummaryDialogFragment");
            }

            if (dialog.equals("RechargeAgreementDialogFragment")) {
                rechargeAgreementDialogFragment.show(fragmentManager, "RechargeAgreementDialogFragment");
            }

            if (dialog.equals("PaymentMethodDialogFragment")) {
                paymentMethodDialogFragment.show(fragmentManager, "PaymentMethodDialogFragment");
            }

            if (dialog.equals("MCSPaymentDialogFragment")) {
                mcsPaymentDialogFragment.show(fragmentManager, "MCSPaymentDialogFragment");
            }

            if (dialog.equals("SuccessfulRechargeDialogFragment")) {
                successfulRechargeDialogFragment.show(fragmentManager, "SuccessfulRechargeDialogFragment");
            }

            if (dialog.equals("FailedRechargeDialogFragment")) {
                failedRechargeDialogFragment.show(fragmentManager, "FailedRechargeDialogFragment");
            }

            if (dialog.equals("GiftcodeDialogFragment")) {
                giftcodeDialogFragment.show(fragmentManager, "GiftcodeDialogFragment");
            }

            if (dialog.equals("GooglePaymentDialogFragment")) {
                googlePaymentDialogFragment.show(fragmentManager, "GooglePaymentDialogFragment");
            }

            if (dialog.equals("EventDialogFragment")) {
                eventDialogFragment.show(fragmentManager, "EventDialogFragment");
            }

            if (dialog.equals("InGameCurrencyPaymentSummaryDialogFragment")) {
                inGameCurrencyPaymentSummaryDialogFragment.show(fragmentManager, "InGameCurrencyPaymentSummaryDialogFragment");
            }

            if (dialog.equals("ProfileDialogFragment")) {
                profileDialogFragment.show(fragmentManager, "ProfileDialogFragment");
            }

        } catch(Exception e) {
            // The same message text is logged for any exception type, not only for null
            // references, and the method returns normally.
            Log.d("sdkdebug","Null object - " + e.getMessage());
        }
    }

    /**
     * Uses the same keys as show; a key that matches nothing dismisses nothing, but the garbage
     * collection request at the end still runs.
     */
    public void dismiss(String dialog) {

        // One try around all branches is enough because the keys are distinct and at most one
        // dismiss runs per call.
        try {

            if (dialog.equals("MenuDialogFragment")) {
                menuDialogFragment.dismiss();
            }

            if (dialog.equals("ShopDialogFragment")) {
                shopDialogFragment.dismiss();
            }

            if (dialog.equals("PackageDetailDialogFragment")) {
                packageDetailDialogFragment.dismiss();
            }

            if (dialog.equals("SuccessfulPaymentDialogFragment")) {
                successfulPaymentDialogFragment.dismiss();
            }

            if (dialog.equals("PaymentSummaryDialogFragment")) {
                paymentSummaryDialogFragment.dismiss();
            }

            if (dialog.equals("RechargeAgreementDialogFragment")) {
                rechargeAgreementDialogFragment.dismiss();
            }

            if (dialog.equals("PaymentMethodDialogFragment")) {
                paymentMethodDialogFragment.dismiss();
            }

            if (dialog.equals("MCSPaymentDialogFragment")) {
                mcsPaymentDialogFragment.dismiss();
            }

            if (dialog.equals("SuccessfulRechargeDialogFragment")) {
                successfulRechargeDialogFragment.dismiss();
            }

            if (dialog.equals("FailedRechargeDialogFragment")) {
                failedRechargeDialogFragment.dismiss();
            }

            if (dialog.equals("GiftcodeDialogFragment")) {
                giftcodeDialogFragment.dismiss();
            }

            if (dialog.equals("GooglePaymentDialogFragment")) {
                googlePaymentDialogFragment.dismiss();
            }

            if (dialog.equals("EventDialogFragment")) {
                eventDialogFragment.dismiss();
            }

            if (dialog.equals("InGameCurrencyPaymentSummaryDialogFragment")) {
                inGameCurrencyPaymentSummaryDialogFragment.dismiss();
            }

            if (dialog.equals("ProfileDialogFragment")) {
                profileDialogFragment.dismiss();
            }

        } catch(Exception e) {
            Log.d("sdkdebug","Null object - " + e.getMessage());
        }

        // Runs after every dismiss call, whether a fragment matched, nothing matched or an
        // exception was caught; System.gc only asks the runtime to collect and does not guarantee
        // it.
        System.gc();
    }

    /**
     * Closes all fifteen fragments in declaration order without taking a key, and unlike dismiss
     * it does not request garbage collection.
     */
    public void dismissAll() {
        // Each dismiss has its own try, so an exception from one fragment is logged and the
        // loop-like sequence continues with the next; for example, if the shop fragment throws,
        // the package detail fragment and all later ones are still dismissed.
        try {
            menuDialogFragment.dismiss();
        } catch (Exception e) {
            // The message names the fragment whose dismiss threw, so the log shows which of the
            // fifteen calls failed.
            Log.d("sdkdebug","Null menuDialogFragment - " + e.getMessage());
        }

        try {
            shopDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null shopDialogFragment - " + e.getMessage());
        }

        try {
            packageDetailDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null packageDetailDialogFragment - " + e.getMessage());
        }

        try {
            successfulPaymentDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null successfulPaymentDialogFragment - " + e.getMessage());
        }

        try {
            paymentSummaryDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null PaymentSummaryDialogFragment - " + e.getMessage());
        }

        try {
            rechargeAgreementDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null rechargeAgreementDialogFragment - " + e.getMessage());
        }

        try {
            paymentMethodDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null paymentMethodDialogFragment - " + e.getMessage());
        }

        try {
            mcsPaymentDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null mcsPaymentDialogFragment - " + e.getMessage());
        }

        try {
            successfulRechargeDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null successfulRechargeDialogFragment - " + e.getMessage());
        }

        try {
            failedRechargeDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null failedRechargeDialogFragment - " + e.getMessage());
        }

        try {
            giftcodeDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null giftcodeDialogFragment - " + e.getMessage());
        }

        try {
            googlePaymentDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null googlePaymentDialogFragment - " + e.getMessage());
        }

        try {
            eventDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null eventDialogFragment - " + e.getMessage());
        }

        try {
            inGameCurrencyPaymentSummaryDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null InGameCurrencyPaymentSummaryDialogFragment - " + e.getMessage());
        }

        try {
            // Last in the sequence; an exception here is logged like the others and the method
            // returns normally.
            profileDialogFragment.dismiss();
        } catch (Exception e) {
            Log.d("sdkdebug","Null profileDialogFragment - " + e.getMessage());
        }
    }
}
