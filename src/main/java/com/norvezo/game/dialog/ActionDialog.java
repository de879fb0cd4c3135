/*
 * A dialog that records an exit code and delivers it to an optional listener when it is dismissed.
 * Callers call exit with a code, which stores it and dismisses, and the dismiss callback installed
 * in onCreate then forwards that code.
 */
package com.norvezo.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Registers itself as its own dismiss listener, so every dismissal path ends in onDismiss.
 */
public class ActionDialog extends Dialog implements DialogInterface.OnDismissListener {
    public static final int ACTION_CANCEL = -1;
    public static final int ACTION_OK = 0;

    public interface OnActionListener {
        public void onExit(int nActionid);
    }

    private OnActionListener mOnActionListener;
    /**
     * Starts as ACTION_CANCEL, so a dismissal that does not go through exit reports cancel. It is
     * never reset, so a reused dialog keeps its last code.
     */
    private int mnExitCode = ACTION_CANCEL;

    public ActionDialog(Context ctx) {
        super(ctx);
    }

    public ActionDialog(Context ctx, int theme) {
        super(ctx, theme);
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces any dismiss listener a caller set before the dialog was first created.
        setOnDismissListener(this);
    }

    public void exit(int id) {
        // The code must be stored before dismiss, because onDismiss reads it.
        mnExitCode = id;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnActionListener != null) {
            mOnActionListener.onExit(mnExitCode);
        }
    }
}
