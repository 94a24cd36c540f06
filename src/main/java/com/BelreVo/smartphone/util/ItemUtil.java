/*
 * Builds and shows the app's alert and spinner dialogs, and returns each shown Dialog so the
 * caller can dismiss it. The one-button alert is the base: the message-only overload and the
 * connection alert both go through it. The connection alert also keeps the last alert it opened in
 * a static field, so repeated calls do not stack duplicates.
 */
package com.BelreVo.smartphone.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.BelreVo.smartphone.R;

/**
 * The app's message and loading dialogs. Alerts cannot be cancelled with the back key: their
 * buttons always run, and a null listener just closes the alert.
 */
public class ItemUtil {
    /**
     * The last connection alert opened, shared process-wide by every caller and replaced only once
     * it has stopped showing.
     */
    private static Dialog connectionAlert;

    public static Dialog showAlert(Context context, String message, DialogInterface.OnClickListener okListener) {
        return showAlert(context, null, message, okListener);
    }

    public static Dialog showAlert(Context context, String title, String message,
            DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With no title the builder sets none, so the alert shows only the message.
        if (title != null) {
            builder.setTitle(title);
        }
        // setCancelable(false) blocks the back key, and the OK label is read from resources so it
        // follows the app's language.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.ok_label), okListener);
        // show() both creates and displays the dialog, then returns it.
        return builder.show();
    }

    /**
     * Cancel and OK buttons, cancelListener for the first and okListener for the second.
     */
    public static Dialog showTwoButtonAlert(Context context, String message,
            DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.cancel_label), cancelListener)
                .setPositiveButton(context.getString(R.string.ok_label), okListener);
        return builder.show();
    }

    /**
     * An alert about the connection to the camera. Requests that keep failing would stack one
     * such alert per failure, so while one is showing no other is opened and that one is returned.
     */
    public static Dialog showConnectionAlert(Context context, String message,
            DialogInterface.OnClickListener okListener) {
        // A dismissed alert is no longer showing, so the next failure opens a fresh one; while the
        // first alert stays up, a repeat call's okListener is dropped.
        if (connectionAlert != null && connectionAlert.isShowing()) {
            return connectionAlert;
        }
        connectionAlert = showAlert(context, message, okListener);
        return connectionAlert;
    }

    /**
     * The "waiting" spinner, which the user cannot cancel; the caller dismisses it.
     */
    public static Dialog showLoading(Context context) {
        return showLoading(context, false, context.getString(R.string.waiting));
    }

    /**
     * A spinner with text; the caller dismisses it.
     */
    public static Dialog showLoading(Context context, boolean cancelable, String text) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        // Touching outside never closes it, even when cancelable is true; in that case only the
        // back key cancels.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
