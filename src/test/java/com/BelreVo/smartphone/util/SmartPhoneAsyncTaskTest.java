/*
 * Checks which of SmartPhoneAsyncTask's hooks run, and in what order, when doInBackground returns
 * or throws. One factory builds a task whose background step returns or throws the given outcome
 * and whose hooks append to the shared calls list. Each test then compares the whole call sequence
 * at once.
 */
package com.BelreVo.smartphone.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmartPhoneAsyncTaskTest {
    private final List<String> calls = new ArrayList<>();

    /** Runs doInBackground on this thread, then onPostExecute on the main looper. */
    private void run(SmartPhoneAsyncTask<Void, Void, String> task) {
        // With Runnable::run as the executor, the background step runs at once on the test thread;
        // the posted result is delivered only when the main looper is idled.
        task.executeOnExecutor(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SmartPhoneAsyncTask<Void, Void, String> task(final Object outcome) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new SmartPhoneAsyncTask<Void, Void, String>(activity, false) {
            @Override
            protected String doInBackground(Void params) throws ResponseException {
                if (outcome instanceof ResponseException) {
                    throw (ResponseException) outcome;
                }
                return (String) outcome;
            }

            @Override
            protected void doOnSuccess(String result) {
                calls.add("success:" + result);
            }

            @Override
            protected boolean handleException(Exception ex) {
                calls.add("exception:" + ex.getClass().getSimpleName());
                // Calling super is what turns a ResponseException into a getErrorCode call with
                // its code, as the second test expects.
                return super.handleException(ex);
            }

            @Override
            protected void getErrorCode(String errorCode) {
                calls.add("code:" + errorCode);
            }

            @Override
            protected void onFinishHandle() {
                calls.add("finish");
            }
        };
    }

    @Test
    public void resultGoesToDoOnSuccessThenFinish() {
        run(task("OK"));
        assertEquals(List.of("success:OK", "finish"), calls);
    }

    @Test
    public void thrownResponseExceptionGoesToHandleExceptionWithItsErrorCode() {
        ErrorResponse error = new ErrorResponse();
        error.setErrorCode("-6");
        run(task(new ResponseException(error)));
        // The expected order is handleException, then getErrorCode with the ErrorResponse's code,
        // then onFinishHandle; doOnSuccess does not run.
        assertEquals(List.of("exception:ResponseException", "code:-6", "finish"), calls);
    }
}
