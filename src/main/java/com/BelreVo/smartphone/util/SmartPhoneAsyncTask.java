/*
 * Wraps AsyncTask so a camera request returns either its result or one of four checked exceptions
 * as a single Object, which onPostExecute sorts on the UI thread. The loading options are fixed at
 * construction. onPreExecute opens the spinner, and onPostExecute and onCancelled both close it
 * through dismissLoading, so these UI-thread callbacks share the dialog field. Subclasses
 * implement the typed doInBackground and doOnSuccess and may override handleException,
 * getErrorCode, onFinishHandle and quit.
 */
package com.BelreVo.smartphone.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.ErrorResponse;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

/**
 * A camera request run off the UI thread. doInBackground(Params) makes the request with the first
 * parameter (or null). onPostExecute receives its result, or the exception it threw: a result goes
 * to doOnSuccess, an exception (thrown, or returned as the result) to handleException, and
 * onFinishHandle runs after either. While the task runs, a loading dialog may be shown.
 */
public abstract class SmartPhoneAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Object> {
    private static final String TAG = "SmartPhoneAsyncTask";

    /**
     * Subclasses read it too; a null or finishing activity suppresses every dialog in this class.
     */
    protected Activity activity;
    private boolean showLoading;
    private boolean cancelable;
    private String loadingText;
    /**
     * Set only in onPreExecute and cleared by dismissLoading; it stays null when no spinner was
     * shown.
     */
    private Dialog loadingDialog;

    /**
     * With showLoading, a loading dialog is shown until the task ends; the user may cancel it,
     * which cancels the task.
     */
    public SmartPhoneAsyncTask(Activity activity, boolean showLoading) {
        this(activity, showLoading, true);
    }

    /**
     * cancelable tells whether the user may cancel the loading dialog, and so the task.
     */
    public SmartPhoneAsyncTask(Activity activity, boolean showLoading, boolean cancelable) {
        this(activity, showLoading, cancelable, null);
    }

    /**
     * loadingText is the loading dialog's message; null shows the "waiting" text.
     */
    public SmartPhoneAsyncTask(Activity activity, boolean showLoading, boolean cancelable, String loadingText) {
        this.activity = activity;
        this.showLoading = showLoading;
        this.cancelable = cancelable;
        this.loadingText = loadingText;
    }

    /**
     * The request itself, on the worker thread.
     */
    protected abstract Result doInBackground(Params params)
            throws ConnectionException, ResponseException, InvalidNetworkException, InterruptedException;

    /**
     * The request's result, on the UI thread.
     */
    protected abstract void doOnSuccess(Result result);

    @Override
    protected void onPreExecute() {
        // A finishing activity gets no spinner, and the task still runs without one.
        if (showLoading && activity != null && !activity.isFinishing()) {
            String text = loadingText != null ? loadingText : activity.getString(R.string.waiting);
            loadingDialog = ItemUtil.showLoading(activity, cancelable, text);
            // Cancelling the spinner calls quit first, so subclasses that override it can end
            // their loops; cancel(true) follows, so the task is cancelled even if an override does
            // not call super.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    quit();
                    cancel(true);
                }
            });
        }
    }

    /**
     * Returns the request's result, or the exception the request threw.
     */
    @Override
    protected final Object doInBackground(Params... params) {
        // Only the first parameter is used; execute() with no arguments passes null to the
        // request.
        Params param = (params != null && params.length > 0) ? params[0] : null;
        try {
            return doInBackground(param);
        } catch (ConnectionException e) {
            // Exceptions are returned rather than thrown, so they reach onPostExecute on the UI
            // thread, where dialogs can be shown.
            return e;
        } catch (ResponseException e) {
            return e;
        } catch (InvalidNetworkException e) {
            return e;
        } catch (InterruptedException e) {
            return e;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        dismissLoading();
        // A null result goes to doOnSuccess; a subclass whose Result is itself an Exception would
        // always be routed to handleException instead.
        if (result instanceof Exception) {
            handleException((Exception) result);
        } else {
            doOnSuccess((Result) result);
        }
        onFinishHandle();
    }

    @Override
    protected void onCancelled() {
        dismissLoading();
    }

    /**
     * Reports a failed request. A ResponseException goes to getErrorCode with the camera's error
     * code; any other exception shows the connection alert. Subclasses handle what they can
     * themselves and pass the rest here. Returns true when the error was reported, false when the
     * activity is finishing and nothing can be shown any more.
     */
    protected boolean handleException(Exception ex) {
        Log.i(TAG, "handleException: " + ex);
        if (ex instanceof ResponseException) {
            ErrorResponse errorResponse = ((ResponseException) ex).getErrorResponse();
            // A response without an error body passes null, which maps to the generic
            // connection-problems message.
            getErrorCode(errorResponse != null ? errorResponse.getErrorCode() : null);
            // getErrorCode as shown skips its alert when the activity is finishing, and this
            // return value mirrors that check.
            return activity != null && !activity.isFinishing();
        }
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        // Repeated failures share one alert through showConnectionAlert, and the null listener
        // only closes it.
        ItemUtil.showConnectionAlert(activity, activity.getString(R.string.connect_fail_label), null);
        return true;
    }

    /**
     * Shows the message for an error code the camera answered with.
     */
    protected void getErrorCode(String errorCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only codes listed in messageForErrorCode get their own text: "-6" shows memory_full,
        // while "-7" or null shows connect_problems_label.
        ItemUtil.showAlert(activity, activity.getString(messageForErrorCode(errorCode)), null);
    }

    /**
     * Runs last in onPostExecute, after doOnSuccess or handleException.
     */
    protected void onFinishHandle() {
    }

    /**
     * Stops the task. Tasks that loop in doInBackground also end their loop here.
     */
    public void quit() {
        cancel(true);
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            // The field is cleared either way, so a second call, from onPostExecute after
            // onCancelled for instance, does nothing.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    private static int messageForErrorCode(String errorCode) {
        // Codes are compared as exact strings, so "-1" matches but "-01" or " -1" falls through to
        // the default.
        if ("-1".equals(errorCode)) {
            return R.string.wrong_password;
        } else if ("-6".equals(errorCode)) {
            return R.string.memory_full;
        } else if ("-8".equals(errorCode)) {
            return R.string.no_sd_card;
        } else if ("-9".equals(errorCode)) {
            return R.string.camera_occupied2;
        } else if ("-10".equals(errorCode)) {
            return R.string.camera_recording;
        } else if ("-13".equals(errorCode)) {
            return R.string.no_enough_space;
        }
        return R.string.connect_problems_label;
    }
}
