package com.BelreVo.smartphone.activity.preview;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.GoCloudInfo;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.BelreVo.smartphone.util.SmartPhoneRunnable;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ntut.ntil.ffmpeg.FFMPEG;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
import ntut.ntil.viewer.NTILCore;

/**
 * Preview screen that also takes FFMPEG, NTIL and RTP callbacks. Much of its state is static, so
 * it is shared with and left over from earlier instances.
 */
public class Preview8Activity extends SmartphoneActivity implements
        FFMPEGListener, NTILCallback, RTSPClient.OnRTPReceiveDataListener, Runnable {

    static final int SAMPLE_RATE_IN = 44100;
    static final int SAMPLE_RATE_OUT = 12000;
    static int SAMPLE_RATE_GCD;
    static int SAMPLE_RATE_LCM;
    static int SAMPLE_RATE_IN_DIV_GCD;
    static int SAMPLE_RATE_OUT_DIV_GCD;
    static final int SAMPLE_SIZE = 2;
    static final int SAMPLE_INTERVAL = 3000;

    static final int SAMPLE_RATE_CAM = 48000;
    static final int SAMPLE_SIZE_CAM = 2;
    static final int SAMPLE_INTERVAL_CAM = 6000;

    /**
     * 44100 * 3000 / 1000 * 2 = 264600. Multiplying before dividing peaks at 132300000, which is
     * within int range.
     */
    static int BUF_SIZE_IN = ((SAMPLE_RATE_IN * SAMPLE_INTERVAL / 1000) * SAMPLE_SIZE);
    /**
     * 12000 * 3000 / 1000 * 2 = 72000.
     */
    static int BUF_SIZE_OUT = ((SAMPLE_RATE_OUT * SAMPLE_INTERVAL / 1000) * SAMPLE_SIZE);
    static int BUF_SIZE_CAM = 65536;

    static boolean bGoPlay = false;


    // UI
    private RelativeLayout mRecordLayout, mrlAudioButton,mrlMuteButton;
    private LinearLayout mCamViewLL, mZoomLayout, mCamerViewParentLayout, mCamerView4in1Layout,
            mCamerView4in1ParentLayout,mllCtrl_Cxx,mllCtrl_4in1;
    private RelativeLayout mrlscreen,mrlscreen1, mCamerViewLayout;
    private RelativeLayout mCamer4in1SsidLayout1, mCamer4in1SsidLayout2;
    private Button mScreenButton, mScreen1Button, mAudioButton, mMuteButton, mRefreshButton, mRecordButton, mCameraButton,
    mRecButton;
    private ToggleButton mReversionButton;
    private ItemButton mZoomWButton, mZoomTButton;
    private ImageView mBarWifi,mBarRecordMode, mBarRecordLight, mCamerView;
    private ImageView[] mCamerView4in1=new ImageView[4], mCamerNotFound4in1 = new ImageView[4];
    private RelativeLayout[] mCamerView4in1Layout_RL=new RelativeLayout[4];

    private TextView mCameraSsidText, mCameraSsidText4in1_1, mCameraSsidText4in1_2,
            mCameraSsidText4in1_3, mCameraSsidText4in1_4, mBarZoomText, mBarPower, mBarRecordingTime,
            mPreviewNoStreamText, mVideoRevolutionText, warningMessage;

    private ProgressBar mProgressBar;
    private ProgressBar mProgressBar4in1_1;
    private ProgressBar mProgressBar4in1_2;
    private ProgressBar mProgressBar4in1_3;
    private ProgressBar mProgressBar4in1_4;

    // stream

    private Thread sendDatagramPacketThread, receiveDatagramPacketThread;

    private Constants.RemoteControlAction mAction;

    private SmartPhoneRunnable refreshCameraListRunnable, receiveCameraListRunnable;

    private long timeStartFinder;

    private int screenWidth, screenHeight;

    private int Sd, mYear, mMonth, mDay, mHour, mMinute;

    private boolean receiveBroadcast;

    private Dialog dialog, dialogWarnMessage, dialog1;

    private SmartphoneApplication mSmartphoneApplication;

    private PhoneMainActivity mPhoneMainActivity;

    private CameraService mCameraService;

    private BaseResponse mBaseResponse;

    private CameraAP mCameraAP;

    private CameraGeneralSetting cameraSetting;

    private CxxGeneralSetting cxxSetting;

    static boolean is4in1TcpStreamFlag = false;

    private int streamMode, time, loop, mute, recording, zoomType, audio, inverter,inverter4in1temp,inverter4in1;

    private int adapter,mVideoStatu,mLoopRecStatu,mAudioStatu,mMuteStatu;

    private int videoRevolution;

    private int time_timer = 0, time_timer_temp = 0;
    
    private static boolean startAudio=false;

    private boolean ignoreCameraStatu;

    private Camera mCamera;

    private Camera mCamer;

    private String cameraRemainingTime, cameraRecordingTime, cameraBattery, cameraRSSI;

    private boolean isKeyBack;
    
    private boolean isFirst,isSearch,isPressAudio,isPressMute,isPressVideoStop,isPressLoopStop;
    
    private boolean isPressAudioStop,isPressMuteStop,isPressVideo,isPressLoop;

    private boolean isClickLoopRec, isClickVideo, isClickCamera, ischangeTab;

    private boolean isShowingActivity, isZoomTLongClick, isZoomWLongClick;

    /**
     * 1L widens to 1.0f.
     */
    private static float minZoom = 1L;

    private InputMethodManager imm;

    private WifiInfo wifiInfo;

    private Handler handler;

    private Timer timer, timerConnect, longTimer, timerConnect2, cameraStatusTimer,cameraStatus4in1Timer, cameraRecordTimer, carCamSystimer;

    private boolean isFirst4Tcpstream;

    private WifiReceiver receiverWifi;

    private WifiManager wifiManager;

    private Camera camera2;

    private String time_lapse,selftimer;

    private static List<Camera> mCameraList;

    private static List<Camera> mCfgCameraList;

    private List<CameraAP> mCameraAPList, mCameraAPListTmp;

    private CameraAP mCameraGroupAP;

    private LinearLayout mllCtrl;

    private boolean isLadscape, showError;

    private WindowManager mWm;

    private PowerManager.WakeLock wakeLock;

    private PowerManager mPowerManager;

    private int cfgOKCameraIdx, curCfgCameraIdx;

    private LoginResponse mLoginResponse;

    private CarCamcorderGeneralSetting carCamGenSet;

    private CameraTimeSetting timeSetting;

    private TextView carCamSysTime;

    private RelativeLayout mrlCarCamSysTime;

    private APModeInfo2 apModeInfo;

    // Server Task
    private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask,mAutoLoginCameraTask,mAutoLoginCamera4in1Task,
            mAutoLoginCamera4in1OnlyOneTask;
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote, mSetCameraSetupTask,mStartStream, mDismissCamera;
    private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask,mCameraStatus4in1Task;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream,mStartTcpAudioPost,mStartTcpAudioPlayStream,mStartTcpAudioGetStream,mStartH264Stream;
    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;

    // record
    private CameraStatus mCameraStatus;

    private GoCloudInfo goCloudStatusInfo;

    private int cloudErrorCode;

    private boolean isScanByApp;

    private boolean isFinderWorking;

    private boolean isApplyRefresh = true;

    private int cameraLoadingTime = 6 * 1000, autoSeachCameraTime = 10 * 1000;

    private int timeRemain;

    private float cameraZoom,maxCamerZoom;

    private boolean isClickInvertButton,isStreaming;

    private static FFMPEG ntilCodec;

    private static NTILCore ntilCore;

    Matrix matrix;

    AudioTrack track;

    FileOutputStream FOS;

    private byte[] getArray;

    private byte[] pcm16Array;

    private static boolean mScreenButton_ProgressbBarFlag = false;

    private boolean isClickVideoStop,isClickLoopRecStop,isPressInvert,isPressInvertStop;

    private ItemCamerView itemCamerView;

    private boolean startCamera,
            readyReceive,
            receiveRTPData;

    private static boolean firstEntryFlag = true;

    /**
     * Integer division truncates these to 33, 66, 100 and 200.
     */
    final int SLEEP_FPS30 = (int) (1000L / 30L), SLEEP_FPS15 = (int) (1000L / 15L),
            SLEEP_FPS10 = (int) (1000L / 10L), SLEEP_FPS05 = (int) (1000L / 5L);
    /**
     * Three slots of 311094 bytes each, 933282 bytes in total, are allocated with every instance.
     */
    final int VBuf_MAXNUM = 3, VBuf_MAXSIZE = 311094;
    byte VBuf[][] = new byte[VBuf_MAXNUM][VBuf_MAXSIZE];
    /**
     * VBufLen and VBufFull are parallel to VBuf, one entry per slot.
     */
    int VBufLen[] = new int[VBuf_MAXNUM];
    boolean VBufFull[] = new boolean[VBuf_MAXNUM];
    /**
     * These indices are static, so they keep their values across instances, while VBuf itself
     * belongs to each instance.
     */
    static int VBufPutIndex = 0, VBufPlayIndex = 0;

    private static final String mModelTypeR30 = "R30";
    private static final String mModelTypeU30 = "U30";
    private static final String mModelTypeC200 = "C200";
    private static final String mModelTypeUR30 = "U30R";
    private static final String mModelTypeU40 = "U40";
    private static final String mModelTypeC120 = "C120";

    private static final String mPnU30 = "A02";
    private static final String mPnCarCam = "A03";

    static final int fwForH264Ver = 0x02b7;
    private static boolean bH264Path = true;
    private static int cur4in1_Sel = 0,cur4in1_SelTemp=0;
    /**
     * Static arrays of four entries, matching the four 4-in-1 views, all false until set.
     */
    private static boolean[] cur4in1_InverseFlag = new boolean[4];

    private static String mFwVer;
    private static int mFwVernum = 0;
    private static String mModelType;
    private static String mPnVer;

    private int JD_count = 0;

    private String strEventShow = "";

    private static boolean[] mCamerNotFound4in1flag = new boolean[4];
    private static boolean[] mCamerNotFound4in1tempflag = new boolean[4];
    static boolean isFirstEnter = true;
    private boolean isFirstEnterRecordTimer= false;

    private boolean loadCameraStatu = true, loadCameraStatu4in1 = true;
    private boolean startRecord = false;
    private boolean isStreamChangeflag = true;
    private boolean isTabletFlag = false;
    private boolean isGoQuadView = false;

    static BigInteger b1 = new BigInteger(SAMPLE_RATE_IN + "");
    static BigInteger b2 = new BigInteger(SAMPLE_RATE_OUT + "");
    static BigInteger gcd = b1.gcd(b2);
    static {
        // Static initializers run in source order, so this block must stay below b1, b2 and gcd.
        // For 44100 and 12000 the GCD is 300.
        SAMPLE_RATE_GCD = gcd.intValue();
        // LCM = 44100 * 12000 / 300 = 1764000. The intermediate product 529200000 still fits in an
        // int.
        SAMPLE_RATE_LCM = (SAMPLE_RATE_IN * SAMPLE_RATE_OUT) / SAMPLE_RATE_GCD;
        // 44100 / 300 = 147 and 12000 / 300 = 40, the reduced ratio of the two rates.
        SAMPLE_RATE_IN_DIV_GCD = SAMPLE_RATE_IN / SAMPLE_RATE_GCD;
        SAMPLE_RATE_OUT_DIV_GCD = SAMPLE_RATE_OUT / SAMPLE_RATE_GCD;
    }

    private static final String TAG = "Preview8Activity";

    private boolean breverser_flag = false;
    private boolean breverser4in1temp_flag = false,notAllowOrientation=false;

    /**
     * 960 / 720 ≈ 1.333 and 1280 / 720 ≈ 1.778, the 4:3 and 16:9 ratios.
     */
    private static final float IMAGESCALE1 = 960f / 720f;
    private static final float IAMGESCALE2 = 1280f / 720f;
    private static final float IAMGESCALE3 = 1.8F;
    private static final float IAMGESCALE4 = 1.7666667F;

    private int cntGetCameraStatusFail = 0;
    boolean firstenter4invertflag=false,previewIsRecordingstatus=false;

    private int cur4in1 = 0,totalCams=4;
    private Bitmap bitmap,bitmap4in1[]=new Bitmap[4];
    private static final int P_FRAME = 1;
    private static final int I_FRAME = 0;
    private int rotate = 0;

    static boolean isTcpStreamFlag = false;
    private boolean b4in1=false;

    private int current4in1_Index=0;

    // camera index mappings for the 4-in-1 view when rotated
    int[] map4in1_R1 = {1, 3, 0, 2};
    /**
     * R3 is the inverse permutation of R1. R1 maps index 0 to 1 and R3 maps 1 back to 0, and the
     * same holds for every index.
     */
    int[] map4in1_R3 = {2, 0, 3, 1};

    private boolean isVideoNotAllowStreamMode = false, isAlreadyGetVideoPhotoMode = false;

    // switches tab only when no preview, recording or capture action is in progress
    private BroadcastReceiver ChangeTabReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Branches are tested in order and the first match wins. A request caught by an
            // earlier busy state never reaches the startCamera branch.
            if (isClickVideo && !startRecord) {
                Log.i("ModaLog", "ChangeTabReceive isClickVideo:" + isClickVideo + " startRecord:" + startRecord);
            } else if (b4in1 && mllCtrl_4in1.getVisibility() == View.VISIBLE) {
                Log.i("ModaLog", "ChangeTabReceive b4in1: " + b4in1 + " mllCtrl_4in1.getVisibility(): "
                        + mllCtrl_4in1.getVisibility());
            } else if (is4in1TcpStreamFlag) {
                Log.i("ModaLog", "ChangeTabReceive is4in1TcpStreamFlag: " + is4in1TcpStreamFlag);
            } else if (mScreenButton_ProgressbBarFlag) {
                Log.i("ModaLog", "ChangeTabReceive mScreenButton_ProgressbBarFlag: " + mScreenButton_ProgressbBarFlag);
            } else if (startAudio) {
                Log.i("ModaLog", "ChangeTabReceive startAudio: " + startAudio);
            } else if (startRecord) {
                Log.i("ModaLog", "ChangeTabReceive startRecord: " + startRecord);
            } else if (startCamera) {
                Log.i("ModaLog", "ChangeTabReceive startCamera: " + startCamera);
                // Only this busy state records the request, in ischangeTab. The other busy states
                // just log it.
                ischangeTab = true;
            } else if (!isClickCamera && !isClickVideoStop) {
                // In rotation 1 or 3 the request is dropped silently. The tab does not change,
                // nothing is logged and ischangeTab is left as it was.
                if (rotate != 1 && rotate != 3) {
                    Log.i("ModaLog", "ChangeTabReceive changeTab()");
                    mPhoneMainActivity.changeTab();
                }
            } else {
                Log.i("ModaLog", "ChangeTabReceive isClickCamera: " + isClickCamera
                        + " isClickVideoStop: " + isClickVideoStop);
            }
        }
    };

    /**
     * These are two independent locks. notRead may only be awaited or signalled while holding
     * lock, and notWrite only while holding lock2; otherwise the call throws
     * IllegalMonitorStateException.
     */
    final Lock lock = new ReentrantLock();
    final Condition notRead = lock.newCondition();
    final Lock lock2 = new ReentrantLock();
    final Condition notWrite = lock2.newCondition();

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is set before the dialog check, so it is true even when dealWithReceiver is
            // skipped because a dialog is showing. A null dialog counts as not showing.
            receiveBroadcast = true;
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dealWithReceiver();
                }
            } else {
                dealWithReceiver();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        Log.i("ModaLog","Debuglog: ==onCreate==");

        mPhoneMainActivity = getPhoneMainActivity();
        mSmartphoneApplication = (SmartphoneApplication) this.getApplication();

        // These fields are static, so each new instance overwrites them.
        mFwVer = mSmartphoneApplication.getFwVersion();
        mModelType = mSmartphoneApplication.getModel();
        mPnVer = mSmartphoneApplication.getPn();
        firstenter4invertflag = true;
        notAllowOrientation = true;
        // This static flag is re-read from the application on every onCreate, and the codec setup
        // below depends on it.
        if (mSmartphoneApplication.getH264Path() == true){
            bH264Path = true;
        }else{
            bH264Path = false;
        }

        Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() +" BogoMIPSInfo="+getCpuBogoMIPSInfo() + " bH264Path=" +bH264Path);

        // The codec and core are static, so they are built once and outlive this instance. They
        // are only built while the H.264 path is on, so a later onCreate with the path on still
        // creates them if they are null.
        if(ntilCodec == null && bH264Path)
        {
            ntilCore = new NTILCore(this);
            ntilCodec = new FFMPEG();
            ntilCodec.CFFMPEGInitial();
        }

        if (bH264Path){
            // This runs on every onCreate and re-points the shared codec's listener at the newest
            // instance.
            ntilCodec.setOnFFMPEGListener(this);
        }
        matrix = new Matrix();

        mCameraService = mSmartphoneApplication.getCameraService();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The connection info is read once here, at creation.
        wifiInfo = wifiManager.getConnectionInfo();
        isLadscape = false;
        setUpView();
        isStreaming = false;
    }
}
