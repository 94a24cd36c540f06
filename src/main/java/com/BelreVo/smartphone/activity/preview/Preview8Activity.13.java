package com.BelreVo.smartphone.activity.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DateUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements
        Runnable, RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener {

	/**
	 * While either flag is set, showRecordVideoTimeUi leaves the progress bar, record light and
	 * time text untouched.
	 */
	private boolean isPressLoopStop,isPressVideoStop;

	public boolean isTablet(Context context) {
        // The value 4 is SCREENLAYOUT_SIZE_XLARGE. Only extra-large screens count as tablets. The
        // other three flags are computed just for the log line.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL);
        Log.i("ModaLog", "DebugLog: rotation: xlarge=" + xlarge + " large=" + large + " normal=" + normal + " small=" + small);
        return xlarge;
    }//isTablet

    /**
     * Read the integer part of the BogoMIPS value from /proc/cpuinfo
     *
     * @return BogoMIPS, or 0 if it cannot be read
     */
    private int getCpuBogoMIPSInfo() {
        int Cont_len_num = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(
                        "/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n"); // read Content
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String str = sb.toString();
        int str_index, str_index_End;
        String substr, trimSubstr;
        try {
            str_index = str.indexOf("BogoMIPS");
            // The dot search starts at the BogoMIPS key, so earlier dots in the file are ignored
            // and the fractional part is dropped, e.g. 38.40 becomes 38.
            str_index_End = str.indexOf(".", str_index); // contain dot
            if (str_index_End == -1) {
                // If no dot follows the key, the value runs to the end of its line instead.
                str_index_End = str.indexOf("\n", str_index);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return Cont_len_num;
        }
        // For "BogoMIPS\t: 38.40", the 8-character key plus tab and colon make 10, so the
        // substring is " 38" and trim gives "38".
        try {
            // skip "BogoMIPS" and the following separator
            substr = str.substring(str_index + 10, str_index_End);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return Cont_len_num;
        }

        trimSubstr = substr.trim();
        try {
            // A value that does not parse leaves the result at 0, the documented fallback.
            Cont_len_num = Integer.parseInt(trimSubstr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return Cont_len_num;
    }

    /**
     * Read Total CPU numbers
     *
     * @return CPU numbers
     */
    private int getAvaiProceNumInfo() {
        return (Runtime.getRuntime().availableProcessors());
    }

    /**
     * Show Record Video Time on a Text View
     */
    private void showRecordVideoTimeUi() {
        Log.i("ModaLog","Record Time is"+time);
		if (!isPressVideoStop && !isPressLoopStop) {
            mProgressBar.setVisibility(View.INVISIBLE);
			// On the first call the counter starts from time rather than zero, and later calls
			// keep counting from there.
			if (isFirstEnterRecordTimer) {
                time_timer = time;
				isFirstEnterRecordTimer = false;
            }
            // Each call advances the shown time by one second, so the caller must invoke this once
            // per second for the display and the blink to stay in step.
            time_timer++;
            time_timer_temp = time_timer;
            // blink the record light every other second
            if (time_timer % 2 == 1) {
                mBarRecordLight.setVisibility(View.VISIBLE);

            } else {
                mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            if (loop == 1) {
                mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer_temp));

            } else {
				mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer));
            }
        }
    }

    /**
     * This only starts an asynchronous fetch. The text changes later, when updateDisplay runs on
     * success.
     */
    private void showCarCamSysTimeUi() {
        getTimeSetting();
    }

    private void callSetCarCamVoiceRecordingApi() {

        mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException, InvalidNetworkException {

                StringBuilder sb = new StringBuilder();
                // The request body carries only the voice recording value, read from carCamGenSet
                // when the background task runs.
                sb.append("<CameraSetup>");
				sb.append("<VOICE_RECORDING>")
				.append(carCamGenSet.getCarCamGeneralSetting().getVoiceRecording())
				.append("</VOICE_RECORDING>");
                sb.append("</CameraSetup>");
                String strXML = sb.toString();

                mBaseResponse = mCameraService
                        .setCameraGeneralSetup(strXML);

                return mBaseResponse;

            }

            @Override
            protected void doOnSuccess(BaseResponse result) {

                result.getResultStatus().equals("OK");
            }

            @Override
            protected boolean handleException(Exception ex) {

                return super.handleException(ex);
            }
        };
        mSetCameraSetupTask.execute();
    }


    private CarCamcorderGeneralSetting carCamGenSet;
    private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	private CameraTimeSetting  timeSetting;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;


	private void getTimeSetting() {
        mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(this, true) {
            @Override
            protected CameraTimeSetting doInBackground(Void params)
                    throws ConnectionException, ResponseException, InvalidNetworkException {

				// The result is kept in timeSetting as well as returned to doOnSuccess.
				timeSetting = mCameraService.getCameraTimeSetting();

                Log.i("ModaLog", "getTimeSetting" + String.valueOf(timeSetting));
                return timeSetting;

            }

            @Override
            protected void doOnSuccess(CameraTimeSetting result) {

                if (result != null) {
                    mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());
                    // The month is stored zero-based, and updateDisplay adds one back before
                    // formatting.
                    mMonth = Integer.valueOf(result.getCameraTimeSetting().getMonth()) - 1;
                    mDay = Integer.valueOf(result.getCameraTimeSetting().getDay());
                    mHour = Integer.valueOf(result.getCameraTimeSetting().getHour());
                    mMinute = Integer.valueOf(result.getCameraTimeSetting().getMinute());

                    updateDisplay();

                }
            }

        };

        mGetTimeSettingTask.execute();
    }

    /**
     * Formats the fetched fields as year/MM/dd HH:mm, padding single digits with a leading zero,
     * e.g. hour 9 and minute 5 give "09:05".
     */
    private void updateDisplay() {


        StringBuilder sb = new StringBuilder();


        // mMonth is changed in place, so each fetch must be followed by exactly one call here, or
        // the month shown drifts upward.
        mMonth++;
        sb.append(mYear).append("/");
        if (mMonth >= 10) {
            sb.append(mMonth).append("/");

        } else {
            sb.append("0").append(mMonth).append("/");
        }
        if (mDay >= 10) {
            sb.append(mDay).append(" ");

        } else {
            sb.append("0").append(mDay).append(" ");
        }
        if (mHour >= 10) {
            sb.append(mHour).append(":");

        } else {
            sb.append("0").append(mHour).append(":");
        }
        if (mMinute >= 10) {
            sb.append(mMinute);

        } else {
            sb.append("0").append(mMinute);
        }


        carCamSysTime.setText(sb.toString());
    }

	private ProgressBar mProgressBar;
    private int loop;
    private int time;
    private int time_timer,time_timer_temp;
    private boolean isFirstEnterRecordTimer;
    private ImageView mBarRecordLight;
    private TextView mBarRecordingTime,carCamSysTime;
	private CameraService mCameraService;
    private BaseResponse mBaseResponse;

    /**
     * The decoder is static and needs no instance. The other native entry points are instance
     * methods.
     */
    public static native int CFFMPEGDecoder(byte[] buffer, int size);
    public native int CFFMPEGInitial();
    public native int CFFMPEGRelease();
    public native int CPlatformControl(int handle, int value);
    public native int CPlatformPushAudio(short[] shortArray, int dataLength);
    public native int CRecordStart();
    public native int CRecordStop();
    public native int CPlatformInitial();
    public native int CPlatformRelease();
    public native int CPlatformCallOut(String sipServer, String sipUser,
                                       String sipPassWord, String sipDisplayName, String sipCallFrom,
                                       int sipCallFromSipPort, String sipCallTo, String sipCallToP2pUrl,
                                       String sipCallToUrl, int sipCallToSipPort);
    public native int CPlatformCallStop();


}
