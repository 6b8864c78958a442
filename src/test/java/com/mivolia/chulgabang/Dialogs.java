package com.mivolia.chulgabang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** The alert a screen shows last, as the user reads and answers it. */
public final class Dialogs {

    private Dialogs() {
    }

    /** The showing dialog's message, or null when none shows. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the showing alert and lets its click run. */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
