package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Full-screen dialog with one message. Its close button, the overlay and a cancel close it and
 * bring the floating button back.
 */
public abstract class NoticeDialogFragment extends DialogFragment {
    private final int message;

    protected NoticeDialogFragment(int message) {
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_notice, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                FloatingButton.getInstance().show();
            }
        };
        view.findViewById(R.id.overlay).setOnClickListener(close);
        view.findViewById(R.id.close).setOnClickListener(close);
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
