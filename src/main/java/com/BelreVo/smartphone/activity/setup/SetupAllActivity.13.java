package com.BelreVo.smartphone.activity.setup;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Locale;

/**
 * Setup screen whose toggle buttons get per-language backgrounds and whose label sizes are fitted
 * to the available space.
 */
public class SetupAllActivity extends SmartphoneActivity {

    private ToggleButton sound_tbtn;
    private ToggleButton new_account_ustream_btn;
    private ToggleButton light_tbtn, time_lapse_tbtn, self_timer_tbtn,
            slow_motion_tbtn, auto_recording_tbtn,
            motion_detector_tbtn, night_mode_tbtn, delayed_shutdown_tbtn;
    private CameraService mCameraService;
    private CameraStatus mCameraStatus;
    /**
     * Gate for GetCameraStatus: it must be true when a task is built, doInBackground clears it,
     * and onFinishHandle sets it again.
     */
    private boolean loadCameraStatu;
    private PhoneMainActivity mPhoneMainActivity;

    private void setOnOffIconByLanguage() {

        // The whole locale string must match, such as "de", "zh_CN" or "zh_TW". A value with a
        // country part that is not listed, for example "de_DE", matches no branch, and the buttons
        // keep their current backgrounds.
        String language = Locale.getDefault().toString();
        Log.i("ModaLog", "SetupAllActivity: language=" + language);

        // Every button field used below must already be assigned, or this throws a
        // NullPointerException. delayed_shutdown_tbtn and new_account_ustream_btn take their own
        // drawables; the other toggles share the on/off drawable.
        if (language.equals("ar")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ar);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ar);
        } else if (language.equals("de")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_de);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_de);
        } else if (language.equals("es")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_es);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_es);
        } else if (language.equals("fr")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_fr);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_fr);
        } else if (language.equals("it")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_it);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_it);
        } else if (language.equals("ja")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ja);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ja);
        } else if (language.equals("ko")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ko);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ko);
        } else if (language.equals("nl")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_nl);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_nl);
        } else if (language.equals("pl")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_pl);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_pl);
        } else if (language.equals("pt")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_pt);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_pt);
        } else if (language.equals("ru")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ru);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ru);
        } else if (language.equals("tr")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_tr);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_tr);
        } else if (language.equals("zh_CN")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_zh_rcn);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_zh_rcn);
        } else if (language.equals("zh_TW")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_zh_rtw);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_zh_rtw);
        }
    }

    /**
     * Measures str with the button's typeface and sets the button's text size. The fitted size is
     * multiplied by Scalefactor, so a factor below 1 leaves room inside heightToFit and
     * widthToFit.
     */
    void tuneMaxSizetoFit(Button btn, String str, int heightToFit,
            int widthToFit, float Scalefactor) {
        // Grows the font size until the text no longer fits, then applies the scaled size
        int x, y;
        float maxsize;
        float scaledDensity;
        int n;
        WindowManager windowManager = getWindowManager();
        Display dd = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        dd.getMetrics(dm);
        scaledDensity = dm.scaledDensity;
        n = 2;
        Rect bounds = new Rect();
        Paint mPaint = new Paint();
        mPaint.setTypeface(btn.getTypeface());
        x = 0;
        y = 0;
        maxsize = 1;

        // The loop stops once either dimension comes within n (2) pixels of its limit. With
        // heightToFit 30 and widthToFit 200, it measures while height < 28 and width < 198. If
        // either limit is 2 or less, the loop never runs and maxsize - 2 becomes -1. str must not
        // be empty: its bounds would stay zero and the loop would not end.
        while (y < heightToFit - n && x < widthToFit - n) {
            mPaint.setTextSize(maxsize);
            mPaint.getTextBounds(str, 0, str.length(), bounds);
            // left plus width is the right edge, so any left offset of the glyphs counts against
            // widthToFit.
            x = bounds.left + bounds.width();
            // top is negative above the baseline, so bottom - top is the full ink height in
            // pixels.
            y = bounds.bottom - bounds.top;
            Log.i("ModaLog", "SetupAllActivity:  bounds.top=" + -bounds.top
                    + " bounds.bottom=" + bounds.bottom + " maxFont=" + maxsize
                    + " btn.getTextSize=" + btn.getTextSize());
            Log.i("ModaLog", "SetupAllActivity:  bounds.right="
                    + bounds.right + " bounds.left=" + bounds.left
                    + " bounds.width()=" + bounds.width() + " width=" + x
                    + " height=" + y + " str.length()=" + str.length());
            maxsize += 1;
        }
        // The loop exits one step past the last measured size, and that measured size already
        // reached the limit, so subtracting 2 gives the last size that fitted. For example, if
        // size 24 is the first to reach the bounds, maxsize is 25 on exit and 23 is used before
        // scaling. With Scalefactor 0.8 this sets 18.4 px.
        maxsize = (float) ((maxsize - 2) * Scalefactor);
        // Paint measured in pixels, so the size is applied in pixels too and is not scaled again
        // by the display density.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxsize);
        Log.i("ModaLog", "SetupAllActivity: tuneMaxSizetoFit maxFont="
                + maxsize + " Scale maxFont=" + maxsize
                + " btn.getHeight()=" + btn.getHeight() + " btn.getWidth()="
                + btn.getWidth());
    }

    /**
     * Returns the fitted size without changing the button, so callers can compare or scale it
     * themselves. Only the button's typeface is read, and the text bounds decide the result.
     */
    float getTuneMaxSize(Button btn, String str, int heightToFit,
            int widthToFit) {
        // Returns the largest font size whose text bounds still fit the given size
        int x, y;
        float maxsize;
        float scaledDensity;
        int n;
        WindowManager windowManager = getWindowManager();
        Display dd = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        dd.getMetrics(dm);
        scaledDensity = dm.scaledDensity;
        n = 2;
        Rect bounds = new Rect();
        Paint mPaint = new Paint();
        mPaint.setTypeface(btn.getTypeface());
        x = 0;
        y = 0;
        maxsize = 1;

        // This uses the same stopping rule as tuneMaxSizetoFit, within n (2) pixels of either
        // limit. A limit of 2 or less skips the loop and returns -1. If size 1 already reaches a
        // limit, it returns 0. An empty str never ends the loop.
        while (y < heightToFit - n && x < widthToFit - n) {
            mPaint.setTextSize(maxsize);
            mPaint.getTextBounds(str, 0, str.length(), bounds);
            x = bounds.left + bounds.width();
            y = bounds.bottom - bounds.top;
            Log.i("ModaLog", "SetupAllActivity:  bounds.top=" + -bounds.top
                    + " bounds.bottom=" + bounds.bottom + " maxFont=" + maxsize
                    + " btn.getTextSize=" + btn.getTextSize());
            Log.i("ModaLog", "SetupAllActivity:  bounds.right="
                    + bounds.right + " bounds.left=" + bounds.left
                    + " bounds.width()=" + bounds.width() + " width=" + x
                    + " height=" + y + " str.length()=" + str.length());
            maxsize += 1;
        }
        Log.i("ModaLog", "SetupAllActivity: getTuneMaxSize maxFont="
                + (maxsize - 2) + " btn.getHeight()=" + btn.getHeight()
                + " btn.getWidth()=" + btn.getWidth());

        // maxsize is one past the size that first reached a limit, so minus 2 is the last size
        // that fitted. For example, if size 24 first reaches a limit, this returns 23. The value
        // is in pixels, like the Paint text size it was measured with.
        return (maxsize - 2);
    }

    /**
     * Fetches the camera status in the background and keeps the result in mCameraStatus.
     * loadCameraStatu guards against starting a fetch while another is in progress.
     */
    protected class GetCameraStatus extends
            SmartPhoneAsyncTask<Void, Void, CameraStatus> {

        public GetCameraStatus(Activity context) {
            super(context, false);
            // The task starts cancelled unless loadCameraStatu is true. doInBackground clears the
            // flag and onFinishHandle sets it again, so a task built between those two points is
            // cancelled at once. The field's default is false, so it must be set true before the
            // first task is built.
            if (!loadCameraStatu) {
                this.cancel(true);
            }
        }

        @Override
        protected void doOnSuccess(CameraStatus result) {
        }

        @Override
        protected CameraStatus doInBackground(Void params)
                throws ConnectionException, ResponseException,
                InvalidNetworkException {

            // The flag is cleared before the service call, so tasks created while this fetch runs
            // cancel themselves.
            loadCameraStatu = false;
            // The result is kept in mCameraStatus as well as returned; doOnSuccess does nothing
            // with it. mCameraService must be set before the task executes.
            mCameraStatus = mCameraService.getCameraStatus();

            return mCameraStatus;
        }

        @Override
        protected boolean handleException(Exception ex) {
            if (ex instanceof ResponseException) {
                ResponseException responseException = (ResponseException) ex;
                // Calls equals on the error code, so the error response and its code must be
                // non-null for a ResponseException to reach this point.
                if (responseException.getErrorResponse().getErrorCode()
                        .equals("-10")) {
                    // Error code "-10" shows the camera_recording message. Pressing its button
                    // switches tabs through mPhoneMainActivity, which must be set by the time the
                    // dialog is clicked.
                    ItemUtil.showAlert(SetupAllActivity.this,
                            SetupAllActivity.this.getString(R.string.camera_recording),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mPhoneMainActivity.changeTabToView();
                                }
                            });
                    // Returning false here skips the superclass handling for this code, so it
                    // shows no second message.
                    return false;
                }
            }
            // Every other exception, and every other ResponseException code, goes to the base
            // handling.
            return super.handleException(ex);
        }

        @Override
        protected void onFinishHandle() {
            // Loading is re-enabled before the base handling runs, so the next GetCameraStatus
            // built afterwards is not cancelled.
            loadCameraStatu = true;
            super.onFinishHandle();
        }
    }
}
