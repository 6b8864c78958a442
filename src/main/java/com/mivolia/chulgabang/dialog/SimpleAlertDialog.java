/*
 * Static helpers that build an AlertDialog and show it at once: one-button, two-button, plain list
 * and single-choice forms. Each wraps building and showing in a try block; any Exception passes
 * its message to Logger with Log.DEBUG, and the method returns without a dialog. Overloads without
 * a title argument use the app name string and the launcher icon. Default button labels come from
 * alert_confirm_btn and alert_cancel_btn, read through the application context. The button dialogs
 * call setCancelable(false), so Back or an outside touch can't close them. The two TimeOver
 * variants show their title argument as the body and add the message in red only outside a fixed
 * weekly hour window.
 */
package com.mivolia.chulgabang.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.log.Logger;

import java.util.Calendar;

public class SimpleAlertDialog {

    /**
     * One confirm button whose handler only dismisses through DialogDismisser, so nothing is
     * reported back to the caller.
     */
    public static void singleClick(Context context, String title, String message) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getApplicationContext().getString(R.string.alert_confirm_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                        }
                    }
            );
            builder.show();

        } catch (Exception e) {
            // Failures are logged at debug level and swallowed, e.g. the token error when showing
            // on a finished Activity.
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * Same as the titled form, but the title is the app name string and the launcher icon is
     * shown.
     */
    public static void singleClick(Context context, String message) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getApplicationContext().getString(R.string.app_name));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getApplicationContext().getString(R.string.alert_confirm_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogDismisser.dismiss(dialog);
                        }
                    }
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * The caller's listener receives the confirm click with which set to
     * DialogInterface.BUTTON_POSITIVE; AlertDialog closes itself after a button click, with or
     * without a listener.
     */
    public static void singleClick(Context context, String message, DialogInterface.OnClickListener onClickListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getApplicationContext().getString(R.string.app_name));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getApplicationContext().getString(R.string.alert_confirm_btn),
                    onClickListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * Puts the caller's label in the neutral button slot rather than the positive one, so its
     * listener gets which == DialogInterface.BUTTON_NEUTRAL.
     */
    public static void singleClick(Context context, String message, String btnMsg, DialogInterface.OnClickListener onClickListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getApplicationContext().getString(R.string.app_name));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setNeutralButton(
                    btnMsg,
                    onClickListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * Caller-supplied title and button label, with no icon.
     */
    public static void singleClick(Context context, String title, String message, String btnMsg, DialogInterface.OnClickListener onClickListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    btnMsg,
                    onClickListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * The title argument is shown as the dialog body under the app-name title, and the message
     * argument is only added as a separate red view outside the hour window below.
     */
    public static void singleClickTimeOver(Context context, String title, String message, String btnMsg, DialogInterface.OnClickListener onClickListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getApplicationContext().getString(R.string.app_name));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(title);
            builder.setCancelable(false);
            builder.setPositiveButton(btnMsg, onClickListener);

            /*처리시간 넣기 */
            Calendar calendar = Calendar.getInstance();
            // HOUR_OF_DAY runs 0 to 23 and DAY_OF_WEEK runs SUNDAY = 1 to SATURDAY = 7, both read
            // in the device's default time zone.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int day = calendar.get(Calendar.DAY_OF_WEEK);

            // A null message skips the extra view at any hour.
            if (message != null) {
                // The window covers weekdays from 10:00 to 21:59 and weekends from 12:00 to 21:59,
                // since hour <= 21 takes in the whole 21st hour. Inside it the empty branch adds
                // nothing. Example: Saturday 11:30 gives hour 11 < 12, so the red text appears;
                // Tuesday 21:45 gives hour 21, so it doesn't.
                if ((day != Calendar.SATURDAY && day != Calendar.SUNDAY && (hour >= 10 && hour <= 21))
                        || ((day == Calendar.SATURDAY || day == Calendar.SUNDAY) && (hour >= 12 && hour <= 21))) {
                } else {
                    TextView textView = new TextView(context);
                    textView.setText(message);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                    // Converts 15dp to pixels for the current density, e.g. 30 px at density 2.0;
                    // the cast drops any fraction.
                    int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
                    textView.setPadding(dp, dp, dp, dp);
                    // SP units make the 18-size text follow the user's font scale.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    // The custom view is placed in the dialog's content area, together with the
                    // message set above.
                    builder.setView(textView);
                }
            }
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * Confirm and cancel buttons with default labels under the app-name title and icon; each
     * listener sees its own BUTTON_POSITIVE or BUTTON_NEGATIVE value.
     */
    public static void doubleClick(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getApplicationContext().getString(R.string.app_name));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getApplicationContext().getString(R.string.alert_confirm_btn),
                    positiveListener
            );
            builder.setNegativeButton(
                    context.getApplicationContext().getString(R.string.alert_cancel_btn),
                    negativeListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * Caller's title and no icon, but default confirm and cancel labels.
     */
    public static void doubleClick(Context context, String title, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getApplicationContext().getString(R.string.alert_confirm_btn),
                    positiveListener
            );
            builder.setNegativeButton(
                    context.getApplicationContext().getString(R.string.alert_cancel_btn),
                    negativeListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * Title, both labels and both listeners all come from the caller.
     */
    public static void doubleClick(Context context, String title, String message, String positiveMessage, String negativeMessage, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    positiveMessage,
                    positiveListener
            );
            builder.setNegativeButton(
                    negativeMessage,
                    negativeListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * 더블버튼 시간포함.
     */
    public static void doubleClickTimeOver(Context context, String title, String message, String positiveMessage, String negativeMessage, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Two-button form of singleClickTimeOver: the same title-as-body layout and the same hour
        // window for the red message.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getApplicationContext().getString(R.string.app_name));
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage(title);
            builder.setCancelable(false);
            builder.setPositiveButton(positiveMessage, positiveListener);
            builder.setNegativeButton(negativeMessage, negativeListener);

            /*처리시간 넣기 */
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int day = calendar.get(Calendar.DAY_OF_WEEK);

            if (message != null) {
                // This copy of the window test must be kept in step with the one in
                // singleClickTimeOver, since the two are written out separately.
                if ((day != Calendar.SATURDAY && day != Calendar.SUNDAY && (hour >= 10 && hour <= 21))
                        || ((day == Calendar.SATURDAY || day == Calendar.SUNDAY) && (hour >= 12 && hour <= 21))) {
                } else {
                    TextView textView = new TextView(context);
                    textView.setText(message);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.textcolor_error));
                    int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
                    textView.setPadding(dp, dp, dp, dp);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    builder.setView(textView);
                }
            }
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * The message argument becomes the title. Tapping a row passes its array index as which and
     * closes the dialog. With no buttons and no setCancelable call, Back can close it.
     */
    public static void items(Context context, String message, String[] array, DialogInterface.OnClickListener clickListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message);
            builder.setItems(array, clickListener);
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * checkedItem is the preselected index, and -1 preselects nothing. Tapping a row reports its
     * index to clickListener but leaves the dialog open. The dialog has no buttons and stays
     * cancelable.
     */
    public static void choice(Context context, String message, String[] array, int checkedItem, DialogInterface.OnClickListener clickListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message);
            builder.setSingleChoiceItems(array, checkedItem, clickListener);
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * Adds a cancel button with the default label to the single-choice list.
     */
    public static void choice(Context context, String message, String[] array, int checkedItem, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener negativeListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message);
            builder.setSingleChoiceItems(array, checkedItem, clickListener);
            builder.setNegativeButton(
                    context.getApplicationContext().getString(R.string.alert_cancel_btn),
                    negativeListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }

    /**
     * positiveListener only receives BUTTON_POSITIVE, not the chosen row, so the caller has to
     * keep the last index that clickListener reported.
     */
    public static void choice(Context context, String message, String[] array, int checkedItem, DialogInterface.OnClickListener clickListener, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(message);
            builder.setSingleChoiceItems(array, checkedItem, clickListener);
            builder.setPositiveButton(
                    context.getApplicationContext().getString(R.string.alert_confirm_btn),
                    positiveListener
            );
            builder.setNegativeButton(
                    context.getApplicationContext().getString(R.string.alert_cancel_btn),
                    negativeListener
            );
            builder.show();

        } catch (Exception e) {
            Logger.log(Log.DEBUG, "e = " + e.getMessage());
        }
    }
}
