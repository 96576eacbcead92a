/*
 * Base for the package's full-screen dialogs. It applies the FullscreenDialog theme before the
 * dialog is built and removes the title bar. A cancel and the shared close listener both end by
 * showing the floating button again.
 */
package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A DialogFragment in the FullscreenDialog style with no title. A cancel, and the close listener,
 * close it and bring the floating button back.
 */
public abstract class FullscreenDialogFragment extends DialogFragment {

    /**
     * Subclasses attach this listener to overlays and close buttons, so one tap dismisses the
     * dialog and restores the floating button.
     */
    protected final View.OnClickListener close = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            FloatingButton.getInstance().show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog, or the theme
        // never reaches it.
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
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
