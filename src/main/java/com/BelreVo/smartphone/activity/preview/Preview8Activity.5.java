package com.BelreVo.smartphone.activity.preview;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements
        Runnable, RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener {

    private int screenHeight, screenWidth;
    private ImageView[] mCamerView4in1;
    private Bitmap[] bitmap4in1;
    static boolean isTcpStreamFlag = false;
    static boolean is4in1TcpStreamFlag = false;
    private int rotate;
    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
    private int cur4in1, totalCams;
    private CameraService mCameraService;
    private int current4in1_Index;
    private int curCfgCameraIdx, cfgOKCameraIdx;
    private static boolean[] cur4in1_InverseFlag = new boolean[4];
    int [] map4in1_R1;
    int [] map4in1_R3;
    private boolean isStreaming;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mStartStream;
    private void start4in1TcpStream() {
        mStart4in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(
                this, false) {
            private boolean done = false;

            @Override
            protected Void doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {

                // These static flags mark 4in1 TCP mode as active in place of single TCP
                // streaming.
                isTcpStreamFlag = false;
                is4in1TcpStreamFlag = true;
                cur4in1 = 0;
                int iconCnt = 0;
                System.currentTimeMillis();
                // Cycle through the cameras, fetching one icon each, until quit
                while (!done) {
                    Log.i("ModaLog", "+++ in start4in1TcpStream()" + ", iconCnt:" +
                            iconCnt + ", ip(" + cur4in1 + "): " + ApiConstant.SP_4in1IP[cur4in1]);
                    bitmap4in1[cur4in1] = mCameraService
                            .getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1]);
                    // Only the index is handed to the UI thread. onProgressUpdate reads whatever
                    // bitmap4in1 holds for that slot when it runs.
                    publishProgress(new Integer[] { cur4in1 });
                    iconCnt++;
                    // Advance round-robin over the cameras. With totalCams 3 the index runs 0, 1,
                    // 2, 0, and so on. totalCams must be above zero or the modulo throws.
                    cur4in1 = (cur4in1 + 1) % totalCams;
                }
                Log.i("ModaLog_leave_loop", "+++ in start4in1TcpStream()");
                // The 4in1 socket is reset only after the loop ends, which happens only after
                // quit() or onCancelled() sets done.
                mCameraService.resetTcpStream4in1Socket();
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                int cur = values[0];
                Log.i("ModaLog","bitmap4in1["+cur+"]: "+String.valueOf(bitmap4in1[cur]));
                // A null icon (a failed fetch) leaves that tile and its progress bar unchanged.
                if (bitmap4in1[cur] != null) {
                    current4in1_Index = cur;
                    Log.i("ModaLog","+++++ start4in1TcpStream"+", onProgressUpdate"+", curCfgCameraIdx: "+ curCfgCameraIdx+", cfgOKCameraIdx: "+ cfgOKCameraIdx);
                    // For rotate 1 and 3, the camera index is mapped to a different tile through
                    // map4in1_R1 or map4in1_R3. The size is half the screen minus 4, so a
                    // screenHeight of 1080 gives 536.
                    if (rotate == 1) {
                        setProgressBar4in1Visibility(map4in1_R1[cur], View.INVISIBLE);
                        mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cur]));
                    } else if (rotate == 3) {
                        setProgressBar4in1Visibility(map4in1_R3[cur], View.INVISIBLE);
                        mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cur]));
                    } else {
                        // For any other rotation, tile index equals camera index and the size
                        // comes from the view itself.
                        setProgressBar4in1Visibility(cur, View.INVISIBLE);
                        mCamerView4in1[cur].setImageBitmap(setImageViewScale(
                                mCamerView4in1[cur].getWidth(),
                                mCamerView4in1[cur].getHeight(), rotate,
                                bitmap4in1[cur],cur4in1_InverseFlag[cur]));
                    }
                }
                super.onProgressUpdate(values);
            }

            @Override
            public void quit() {
                done = true;
            }

            @Override
            protected void onCancelled() {
                done = true;
                super.onCancelled();
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

            }

        };
        mStart4in1TcpStream.execute(new Void[0]);
    }
    private void startStream() {
        mStartStream = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
                false) {

            @Override
            protected BaseResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // Failures are only printed, so this task never rethrows them and always returns
                // null.
                try {
                    mCameraService.startStreaming();
                    // The listener is set after startStreaming() returns.
                    mCameraService.setOnRTPReceiverDataListener(Preview8Activity.this);
                    Log.i("ModaLog", "Debuglog: startStream");
                } catch (ResponseException e) {
                    e.printStackTrace();
                } catch (ConnectionException e) {
                    e.printStackTrace();
                } catch (InvalidNetworkException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                isStreaming = true;
            }
        };
        mStartStream.execute(new Void[0]);
    }

    private void remoteControl(Constants.RemoteControlAction action) {
        // An empty string is the default argument for actions that take none.
        remoteControl(action, "");
    }
}
