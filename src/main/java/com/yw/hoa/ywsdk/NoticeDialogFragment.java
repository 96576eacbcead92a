/*
 * Base for one-message notices. A subclass passes a string resource id to the constructor, and the
 * shared layout shows that text. The overlay and the close button are both wired to the inherited
 * close listener.
 */
package com.yw.hoa.ywsdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Full-screen dialog with one message. Its close button and the overlay close it and bring the
 * floating button back.
 */
public abstract class NoticeDialogFragment extends FullscreenDialogFragment {
    /**
     * This is a string resource id, not text; setText(int) resolves it when the view is built.
     */
    private final int message;

    protected NoticeDialogFragment(int message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_notice, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        view.findViewById(R.id.overlay).setOnClickListener(close);
        view.findViewById(R.id.close).setOnClickListener(close);
        return view;
    }
}
