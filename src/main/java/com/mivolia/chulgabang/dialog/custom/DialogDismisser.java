/*
 * Closes dialogs without letting errors reach the caller. The single-argument dismiss checks the
 * concrete dialog type and dismisses only a dialog that is currently showing. Any exception is
 * logged at debug level. The two-argument form applies the same steps to each argument in turn.
 */
package com.mivolia.chulgabang.dialog.custom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.mivolia.chulgabang.log.Logger;

/**
 * 다이얼로그 이벤트
 */
public class DialogDismisser {

    /**
     * AlertDialog를 Dismiss 한다.
     *
     * @param dialogInterface AlertDialog
     */
    public static void dismiss(DialogInterface dialogInterface) {
        // A null argument is a no-op. A DialogInterface that is not a Dialog matches none of the
        // branches and is left untouched.
        if (dialogInterface != null) {
            try {
                if (dialogInterface instanceof AlertDialog) {
                    // Checking isShowing first means a hidden or already dismissed dialog is
                    // skipped rather than dismissed again.
                    if (((AlertDialog) dialogInterface).isShowing()) {
                        ((AlertDialog) dialogInterface).dismiss();
                    }
                } else if (dialogInterface instanceof ProgressDialog) {
                    if (((ProgressDialog) dialogInterface).isShowing()) {
                        ((ProgressDialog) dialogInterface).dismiss();
                    }
                } else if (dialogInterface instanceof Dialog) {
                    if (((Dialog) dialogInterface).isShowing()) {
                        ((Dialog) dialogInterface).dismiss();
                    }
                }
            } catch (Exception e) {
                // Any exception is logged at debug level and swallowed, so callers never see it.
                Logger.log(Log.DEBUG, "dismiss() = " + e.getMessage());
            }
        }
    }

    /**
     * AlertDialog를 Dismiss 한다.
     *
     * @param dialogInterface1 AlertDialog
     * @param dialogInterface2 AlertDialog
     */
    public static void dismiss(DialogInterface dialogInterface1, DialogInterface dialogInterface2) {
        // The two calls are independent: a null or failing first argument does not stop the
        // second, because each call catches its own exceptions.
        dismiss(dialogInterface1);
        dismiss(dialogInterface2);
    }
}
