package com.mivolia.chulgabang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.List;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowDialog;

/** The alert a screen shows last, as the user reads and answers it; a loading dialog above it is passed over. */
public final class Dialogs {

    private Dialogs() {
    }

    /** The showing dialog's message, or null when none shows. */
    public static String message() {
        Dialog dialog = newest(d -> d.findViewById(android.R.id.message) != null);
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the showing alert and lets its click run. */
    public static void press(int which) {
        ((AlertDialog) newest(d -> d instanceof AlertDialog)).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog newest(Predicate<Dialog> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && kind.test(shown.get(i))) return shown.get(i);
        }
        return null;
    }
}
