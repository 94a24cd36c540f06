package com.BelreVo.smartphone.activity.preview;

import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import ntut.ntil.ffmpeg.FFMPEG;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

/**
 * Camera preview screen with a single-camera view and a 4-in-1 view.
 */
public class Preview8Activity extends SmartphoneActivity implements Runnable,
        RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener {

    private ItemCamerView itemCamerView;

    private ImageView mCamerView;
    private RelativeLayout mRecordLayout;
    private TextView mVideoRevolutionText;
    private LinearLayout mZoomLayout;
    private LinearLayout mCamViewLL;
    private LinearLayout mCamerViewParentLayout;
    private RelativeLayout mCamerViewLayout;
    private LinearLayout mCamerView4in1ParentLayout;
    private LinearLayout mCamerView4in1Layout;
    private RelativeLayout mCamer4in1SsidLayout1;
    private RelativeLayout mCamer4in1SsidLayout2;
    private RelativeLayout[] mCamerView4in1Layout_RL;

    // Record Bar
    private ImageView mBarRecordLight;
    private ImageView mBarRecordMode;
    private TextView mBarRecordingTime;
    private TextView mBarZoomText;
    private TextView mCameraSsidText;
    private TextView mCameraSsidText4in1_1;
    private TextView mCameraSsidText4in1_2;
    private TextView mCameraSsidText4in1_3;
    private TextView mCameraSsidText4in1_4;
    private TextView carCamSysTime;
    private TextView mPreviewNoStreamText;
    private ItemButton mZoomTButton;
    private ItemButton mZoomWButton;
    private Button mRecordButton;
    private Button mCameraButton;
    private Button mRecButton;
    private ToggleButton mReversionButton;
    private Button mAudioButton;
    private Button mMuteButton;

    private Button mScreenButton;
    private Button mRefreshButton;
    private Button mScreen1Button;
    private RelativeLayout mrlscreen;
    private RelativeLayout mrlCarCamSysTime;
    private RelativeLayout mrlAudioButton;
    private RelativeLayout mrlMuteButton;

    // Bar Icon
    private ImageView mBarWifi;
    // Bar Data
    private TextView mBarPower;

    private ProgressBar mProgressBar;
    private ProgressBar mProgressBar4in1_1;
    private ProgressBar mProgressBar4in1_2;
    private ProgressBar mProgressBar4in1_3;
    private ProgressBar mProgressBar4in1_4;
    private LinearLayout mllCtrl;
    private LinearLayout mllCtrl_4in1;
    private LinearLayout mllCtrl_Cxx;
    private Camera mCamer;
    private Camera mCamera;
    /**
     * Static, so the found-camera list is shared by every instance of this screen. Clearing it in
     * one instance empties it for all.
     */
    private static List<Camera> mCameraList;
    private List<CameraAP> mCameraAPList;
    private List<CameraAP> mCameraAPListTmp;
    /**
     * Static list of configured cameras, in tile order. It is compared by size and by name against
     * mCameraList.
     */
    private static List<Camera> mCfgCameraList;
    private CarCamcorderGeneralSetting carCamGenSet;
    private float maxCamerZoom;

    private boolean isClickVideo;
    private boolean isPressVideo;
    private boolean isClickVideoStop;
    private boolean isPressVideoStop;
    private boolean isClickLoopRec;
    private boolean isPressLoop;
    private boolean isClickLoopRecStop;
    private boolean isPressLoopStop;
    private boolean isClickCamera;
    private boolean isClickInvertButton;
    private boolean isPressInvert;
    private boolean isPressInvertStop;
    private boolean isZoomTLongClick;
    private boolean isZoomWLongClick;
    private boolean isPressAudio;
    private boolean isPressAudioStop;
    private boolean isPressMute;
    private boolean isPressMuteStop;

    private static boolean mScreenButton_ProgressbBarFlag = false;
    private boolean ignoreCameraStatu;

    /**
     * This is the zoom floor. Zoom out is refused at or below it.
     */
    private  static float minZoom= 1;

    private PhoneMainActivity mPhoneMainActivity;

    private boolean isShowingActivity;

    /**
     * Static ring positions for the video buffers. Both are reset to 0 whenever single view is
     * entered on the H.264 path.
     */
    static int VBufPutIndex = 0;
    static int VBufPlayIndex = 0;

    private float cameraZoom;
    private boolean receiveRTPData;
    private boolean isStreaming;

    private boolean isFirst;

    private boolean isSearch;

    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;

    private Timer cameraStatusTimer;
    private Timer cameraStatus4in1Timer;
    private Timer longTimer;
    private Timer carCamSystimer;
    private Constants.RemoteControlAction mAction;

    private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
    /**
     * One flag per 4-in-1 tile, indexes 0 to 3. Both arrays are static and are reset together when
     * entering 4-in-1 view.
     */
    private static boolean mCamerNotFound4in1flag[] = new boolean[4];
    private static boolean mCamerNotFound4in1tempflag[] = new boolean[4];
    static boolean is4in1TcpStreamFlag = false;
    /**
     * Selected tile, 0 to 3. It is static, so the highlight is restored by
     * DisplayCamerView4in1Layout_RL when the 4-in-1 view is shown again.
     */
    private static int cur4in1_Sel = 0;
    /**
     * Index into the found-camera list for the selected tile. It is only updated when the
     * configured and found lists differ in size.
     */
    private static int cur4in1_SelTemp = 0;

    private SmartphoneApplication mSmartphoneApplication;

    /**
     * Static and re-read from the application on every switch back to single view. It chooses the
     * H.264/RTP path or the other path throughout this class.
     */
    private static boolean bH264Path = true;

    private CameraService mCameraService;

    private static FFMPEG ntilCodec;

    /**
     * cur must be 0 to 3. All four tiles are set to the unselected colour first, so exactly one
     * tile ends up highlighted.
     */
    private void DisplayCamerView4in1Layout_RL(int cur) {
        for (int i = 0; i < 4; i++) {
            mCamerView4in1Layout_RL[i].setBackgroundColor(getResources().getColor(R.color.rect_unselected));
        }
        mCamerView4in1Layout_RL[cur].setBackgroundColor(getResources().getColor(R.color.rect_selected));
    }

    /**
     * This builds the preview screen. It looks up every view, chooses the button set for the
     * model, creates the camera view for the current stream path, and wires all handlers.
     */
    private void setUpView(){
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.page_preview_8);
        zoomType = 0;

        mCamerView = (ImageView)findViewById(R.id.PagePreview_CamerView);
        mCamerView4in1[0] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_1);
        mCamerView4in1[1] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_2);
        mCamerView4in1[2] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_3);
        mCamerView4in1[3] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_4);
        mCamerNotFound4in1[0] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_1);
        mCamerNotFound4in1[1] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_2);
        mCamerNotFound4in1[2] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_3);
        mCamerNotFound4in1[3] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_4);
        mRecordLayout = (RelativeLayout)findViewById(R.id.PagePreview_RelativeRecorderLayout);
        mVideoRevolutionText = (TextView)findViewById(R.id.PagePreview_VideoRevolution);
        mZoomLayout = (LinearLayout)findViewById(R.id.PagePreview_ZoomLayout);
        mCamViewLL = (LinearLayout)findViewById(R.id.ll_CamView);
        mCamerViewParentLayout = (LinearLayout)findViewById(R.id.PagePreview_CamerViewParentLayout);
        mCamerView4in1ParentLayout = (LinearLayout)findViewById(R.id.PagePreview_CamerView4in1ParentLayout);
        mCamerViewLayout = (RelativeLayout)findViewById(R.id.PagePreview_CamerViewLayout);
        mCamerView4in1Layout = (LinearLayout)findViewById(R.id.PagePreview_CamerView4in1Layout);
        mCamer4in1SsidLayout1 = (RelativeLayout)findViewById(R.id.PagePreview_RelativeSsidLayout1);
        mCamer4in1SsidLayout2 = (RelativeLayout)findViewById(R.id.PagePreview_RelativeSsidLayout2);
        mCamerView4in1Layout_RL[0] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_1);
        mCamerView4in1Layout_RL[1] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_2);
        mCamerView4in1Layout_RL[2] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_3);
        mCamerView4in1Layout_RL[3] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_4);

        mBarRecordLight = (ImageView)findViewById(R.id.PagePreview_BarRecorder_Light);
        mBarRecordMode = (ImageView)findViewById(R.id.PagePreview_Mode);
        mBarZoomText = (TextView)findViewById(R.id.PagePreview_BarZoomText);
        mBarRecordingTime = (TextView)findViewById(R.id.PagePreview_BarRecorder_Time);
        mBarWifi =(ImageView)findViewById(R.id.PagePreview_BarWifi);
        mBarPower = (TextView)findViewById(R.id.PagePreview_BarPower);
        mCameraSsidText = (TextView)findViewById(R.id.PagePreview_U2_Ssid);
        mCameraSsidText4in1_1 = (TextView)findViewById(R.id.PagePreview_U2_Ssid1);
        mCameraSsidText4in1_2 = (TextView)findViewById(R.id.PagePreview_U2_Ssid2);
        mCameraSsidText4in1_3 = (TextView)findViewById(R.id.PagePreview_U2_Ssid3);
        mCameraSsidText4in1_4 = (TextView)findViewById(R.id.PagePreview_U2_Ssid4);
        carCamSysTime = (TextView)findViewById(R.id.PagePreview_CarCamSysTime);
        mPreviewNoStreamText = (TextView)findViewById(R.id.PagePreview_NoStream_Message);
        // The C120 and C200 models use the _Cxx variants of the control buttons, except for mute.
        // Every other model, listed or not, uses the default IDs.
        if (mSmartphoneApplication.getModel().equals("U30") ||
                mSmartphoneApplication.getModel().equals("U30R") ||
                mSmartphoneApplication.getModel().equals("R30")) {
            mZoomTButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button)findViewById(R.id.PagePreview_RecordButton);
            mCameraButton = (Button)findViewById(R.id.PagePreview_CameraButton);
            mReversionButton = (ToggleButton)findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button)findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button)findViewById(R.id.PagePreview_MuteButton);
        } else if (mSmartphoneApplication.getModel().equals("C120") ||
                mSmartphoneApplication.getModel().equals("C200")) {
            mZoomTButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_TButton_Cxx);
            mZoomWButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_WButton_Cxx);
            mRecordButton = (Button)findViewById(R.id.PagePreview_RecordButton_Cxx);
            mCameraButton = (Button)findViewById(R.id.PagePreview_CameraButton_Cxx);
            mReversionButton = (ToggleButton)findViewById(R.id.PagePreview_ReversionButton_Cxx);
            mAudioButton = (Button)findViewById(R.id.PagePreview_AudioButton_Cxx);
            mMuteButton = (Button)findViewById(R.id.PagePreview_MuteButton);
        } else {
            mZoomTButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button)findViewById(R.id.PagePreview_RecordButton);
            mCameraButton = (Button)findViewById(R.id.PagePreview_CameraButton);
            mReversionButton = (ToggleButton)findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button)findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button)findViewById(R.id.PagePreview_MuteButton);
        }
        mRecButton = (Button)findViewById(R.id.PagePreview_RecButton);
        mScreenButton = (Button)findViewById(R.id.PagePreview_ScreenButton);

        mProgressBar = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar);
        mProgressBar4in1_1 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_1);
        mProgressBar4in1_2 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_2);
        mProgressBar4in1_3 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_3);
        mProgressBar4in1_4 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_4);

        mllCtrl = (LinearLayout)findViewById(R.id.ll_CTRL);
        mllCtrl_4in1 = (LinearLayout)findViewById(R.id.ll_CTRL_4in1);
        mllCtrl_Cxx = (LinearLayout)findViewById(R.id.ll_CTRL_CXX);

        mRefreshButton = (Button)findViewById(R.id.PagePreview_RefreshButton);
        mScreen1Button = (Button)findViewById(R.id.PagePreview_Screen1Button);
        mrlscreen = (RelativeLayout)findViewById(R.id.PagePreview_RlScreenButton);
        mrlscreen1 = (RelativeLayout)findViewById(R.id.PagePreview_RlScreen1Button);
        mrlCarCamSysTime = (RelativeLayout)findViewById(R.id.PagePreview_RelativeCarCamSysTimeLayout);
        mrlAudioButton = (RelativeLayout)findViewById(R.id.PagePreview_RlAudioButton);

        mrlMuteButton = (RelativeLayout)findViewById(R.id.PagePreview_RlMuteButton);

        // The display size is read once here and handed to ItemCamerView. A later rotation does
        // not update it.
        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();

        // The H.264 path gives the view the shared ntilCodec decoder. The other path builds the
        // view without one.
        if (bH264Path) {
            itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication, screenWidth, screenHeight, ntilCodec);
        } else {
            itemCamerView = new ItemCamerView(mCamerView, mSmartphoneApplication, screenWidth, screenHeight);
        }
        // A colour of 0 is fully transparent, so only the spinner itself draws over the camera
        // image.
        mProgressBar.setBackgroundColor(0);
        mProgressBar4in1_1.setBackgroundColor(0);
        mProgressBar4in1_2.setBackgroundColor(0);
        mProgressBar4in1_3.setBackgroundColor(0);
        mProgressBar4in1_4.setBackgroundColor(0);
        itemCamerView.setLoadingProgressBar(mProgressBar);

        mCamerView.setScaleType(ImageView.ScaleType.CENTER);
        mCamerView.setBackgroundColor(Color.BLACK);
        mCamerView4in1[0].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[1].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[2].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[3].setScaleType(ImageView.ScaleType.CENTER);
        mCamerView4in1[0].setBackgroundColor(Color.BLACK);
        mCamerView4in1[1].setBackgroundColor(Color.BLACK);
        mCamerView4in1[2].setBackgroundColor(Color.BLACK);
        mCamerView4in1[3].setBackgroundColor(Color.BLACK);

        mZoomTButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any pending remote command task is cancelled before a new one is started, so
                // only the latest command remains.
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                isZoomTLongClick = false;

                // One zoom-in step is sent only while the current zoom is below the camera's
                // maximum. At the limit, a tap does nothing.
                if (maxCamerZoom > cameraZoom) {
                    mAction = Constants.RemoteControlAction.ZOOM_IN;
                    remoteControl(mAction);
                }
            }
        });

        mZoomTButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                // This marks the press as long so that release cancels the repeat timer. A plain
                // tap clears the mark, so its release leaves longTimer alone.
                isZoomTLongClick = true;

                if (maxCamerZoom > cameraZoom) {
                    // A fresh Timer is made for each long press, and zoomType -1 is set before
                    // task 3 is scheduled at 350 ms.
                    longTimer = new Timer();
                    zoomType = -1;
                    setTimerTask(3, 350);
                }
                return true;
            }
        });
        mZoomTButton.setRealseListener(new ItemButton.OnRealseListener() {

            @Override
            public void onRealseListener() {
                if (isZoomTLongClick) {
                    if (longTimer != null) {
                        longTimer.cancel();
                    }
                }
            }
        });
        mZoomWButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                isZoomWLongClick = false;

                // Zoom out is allowed only while the zoom is above minZoom, which is 1.
                if (minZoom <cameraZoom) {
                    mAction = Constants.RemoteControlAction.ZOOM_OUT;
                    remoteControl(mAction);
                }
            }
        });

        mZoomWButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                isZoomWLongClick = true;

                if (minZoom <cameraZoom) {
                    // This mirrors the zoom-in long press, but with zoomType 1.
                    longTimer = new Timer();
                    zoomType = 1;
                    setTimerTask(3, 350);
                }
                return true;
            }
        });
        mZoomWButton.setRealseListener(new ItemButton.OnRealseListener() {

            @Override
            public void onRealseListener() {
                if (isZoomWLongClick) {
                    if (longTimer != null) {
                        longTimer.cancel();
                    }
                }
            }
        });

        mRecordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                // Each command button raises this flag before sending its command.
                ignoreCameraStatu = true;
                // Status 0 starts recording and status 1 stops it. The isClick and isPress flags
                // record which command is pending.
                if (mVideoStatu == 0) {
                    isClickVideo = true;
                    isPressVideo = true;
                    // Every control is disabled so no second command can be issued from these
                    // buttons while this one is pending.
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    // On U30R and R30 the mute button also gets its mute background while
                    // recording starts.
                    if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
                    }
                    mAction = Constants.RemoteControlAction.VIDEO_START;
                    // Other tabs are locked only when recording starts, not when it stops.
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mVideoStatu == 1) {
                    isClickVideoStop = true;
                    isPressVideoStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    // The stop spinner is skipped when time-lapse is on.
                    if (!time_lapse.equals("ON")) {
                        mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    mAction = Constants.RemoteControlAction.VIDEO_STOP;
                }
                // The command is sent whatever the status is. If mVideoStatu is neither 0 nor 1,
                // mAction still holds whatever action was set last, and that action is what gets
                // sent.
                remoteControl(mAction);
            }
        });

        mCameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                ignoreCameraStatu = true;
                // Both branches set startCamera. With the self-timer on, isClickCamera stays
                // false.
                if (selftimer.equals("ON")) {
                    isClickCamera = false;
                    startCamera = true;
                    Log.i("ModaLog", "Preview8Activity selftimer=" + selftimer);
                } else {
                    isClickCamera = true;
                    startCamera = true;
                    Log.i("ModaLog", "Preview8Activity selftimer=" + selftimer);
                }
                mCameraButton.setEnabled(false);
                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecButton.setEnabled(false);
                mRecordButton.setEnabled(false);
                mReversionButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mMuteButton.setEnabled(false);
                mScreenButton.setEnabled(false);
                // Taking a photo resets the video status to 0, whatever it was.
                mVideoStatu = 0;
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    mMuteButton.setEnabled(false);
                    mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
                }
                mAction = Constants.RemoteControlAction.PHOTO;
                remoteControl(mAction);
                mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
            }
        });

        mRecButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                ignoreCameraStatu = true;
                if (mLoopRecStatu == 0) {
                    isClickLoopRec = true;
                    isPressLoop = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
                    }
                    mAction = Constants.RemoteControlAction.LOOP_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mLoopRecStatu == 1) {
                    isClickLoopRecStop = true;
                    isPressLoopStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    if (!time_lapse.equals("ON")) {
                        mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    mAction = Constants.RemoteControlAction.LOOP_OFF;
                }
                // As with recording, this sends mAction even when mLoopRecStatu is neither 0 nor
                // 1. In that case it is the previous action.
                remoteControl(mAction);
            }
        });

        mReversionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("ModaLog", "mReversionButton isChecked=" + mReversionButton.isChecked());
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                // A ToggleButton flips its checked state before the click listener runs, so
                // isChecked() here is the state the user just chose. Checked sends INVERTER_ON and
                // unchecked sends INVERTER_OFF.
                if (mReversionButton.isChecked()) {
                    isPressInvert = true;
                    isPressInvertStop = false;
                    isClickInvertButton =true;
                    mAction = Constants.RemoteControlAction.INVERTER_ON;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                } else {
                    isPressInvert = false;
                    isPressInvertStop = true;
                    isClickInvertButton =true;
                    mAction = Constants.RemoteControlAction.INVERTER_OFF;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                }
                remoteControl(mAction);
            }
        });

        // The audio button does not disable the mute button, and the mute handler does not disable
        // the audio button.
        mAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ignoreCameraStatu = true;
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
                if (mAudioStatu == 0) {
                    isPressAudio = true;
                    isPressAudioStop = false;
                    // All three audio tasks are torn down in the same order: quit(), then
                    // cancel(true), then the reference is cleared. This way a later null check
                    // never reaches a stopped task.
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    // The player is only stopped here on the H.264 path, before audio is switched
                    // on.
                    if (bH264Path && track != null) {
                        try {
                            track.stop();
                            // The reference is cleared only when stop() succeeds. If stop()
                            // throws, track keeps pointing at the old instance.
                            track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mAudioStatu == 1) {
                    isPressAudio = false;
                    isPressAudioStop = true;
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_OFF;
                }
                // This sends mAction even when mAudioStatu is neither 0 nor 1, reusing the last
                // action.
                remoteControl(mAction);
            }
        });

        mMuteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Status 0 turns voice recording on and status 1 turns it off. Unlike the other
                // command buttons, this one neither cancels a pending remote command nor sets
                // ignoreCameraStatu.
                if (mMuteStatu == 0) {
                    isPressMute = true;
                    isPressMuteStop = false;
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    // When carCamGenSet is null, the local setting is left as it is, but the
                    // voice-recording API is still called.
                    if(carCamGenSet!=null){
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("ON");
                    }
                    callSetCarCamVoiceRecordingApi();
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mMuteStatu == 1) {
                    isPressMute = false;
                    isPressMuteStop = true;
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mReversionButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    if(carCamGenSet!=null){
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("OFF");
                    }
                    callSetCarCamVoiceRecordingApi();
                }
            }
        });

        mScreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This static flag blocks tile selection in all four tile handlers once the switch
                // to 4-in-1 view has begun.
                mScreenButton_ProgressbBarFlag = true;
                // mCameraList and mCfgCameraList are dereferenced here before any null check, so
                // both must already exist when 4-in-1 view is entered.
                Log.i("ModaLog", "Debuglog: mScreenButton mCameraList=" + mCameraList + " mCameraList.size()=" + mCameraList.size());
                Log.i("ModaLog", "Debuglog: mScreenButton mCfgCameraList=" + mCfgCameraList + " mCfgCameraList.size=" + mCfgCameraList.size());
                // On U30R and R30 the system-time refresh is stopped and hidden while in 4-in-1
                // view. It is restarted when single view is entered.
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    if(carCamSystimer != null){
                        carCamSystimer.cancel();
                        carCamSystimer = null;
                    }
                    mrlCarCamSysTime.setVisibility(View.GONE);
                }
                // Status polling and every stream and audio task for the single camera are stopped
                // before the grid is shown.
                if(cameraStatusTimer!=null){
                    cameraStatusTimer.cancel();
                    cameraStatusTimer = null;
                }
                if(mCameraStatusTask!=null){
                    mCameraStatusTask.cancel(true);
                    mCameraStatusTask = null;
                }
                if(mStartTcpStream != null){
                    mStartTcpStream.quit();
                    mStartTcpStream.cancel(true);
                    mStartTcpStream = null;
                }

                if(mStartTcpAudioGetStream != null){
                    mStartTcpAudioGetStream.quit();
                    mStartTcpAudioGetStream.cancel(true);
                    mStartTcpAudioGetStream = null;
                }
                if(mStartTcpAudioPlayStream != null){
                    mStartTcpAudioPlayStream.quit();
                    mStartTcpAudioPlayStream.cancel(true);
                    mStartTcpAudioPlayStream = null;
                }
                if(mStartTcpAudioPost != null){
                    mStartTcpAudioPost.quit();
                    mStartTcpAudioPost.cancel(true);
                    mStartTcpAudioPost = null;
                }
                // On the H.264 path the video source is detached and RTP is stopped. The RTSP
                // socket is closed only when a stream is running. The three video buffer slots are
                // marked empty, and the camera is switched back to the JPEG WQVGA stream.
                if (bH264Path) {
                    itemCamerView.setDatagramPacket(null);
                    stopRTP();
                    if (isStreaming) {
                        mCameraService.closeRTSPSocket();
                    }
                    if(mStartH264Stream != null){
                        mStartH264Stream.quit();
                        mStartH264Stream.cancel(true);
                        mStartH264Stream = null;
                    }
                    if (track != null) {
                        try {
                            track.stop();
                            track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        VBufFull[i] = false;
                    }
                    isStreamChangeflag = false;

                    mAction = Constants.RemoteControlAction.STREAM_CHANGE;
                    remoteControl(mAction, "<STREAM>HTTP_JPEG_WQVGA</STREAM>");
                } else {
                    // The non-H.264 path blocks the UI thread for 500 ms here.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                loadCameraStatu = true;
                b4in1 = true;
                // With exactly one camera, every list is emptied here, so the size checks below
                // all see zero. The non-H.264 path then starts a Wi-Fi scan, tile 1 is labelled
                // from mCamera, which must be non-null, and only the first tile's progress bar is
                // shown. The finder flags are reset as well, so the search starts from nothing.
                if (mCameraList.size() == 1) {
                    if (cameraStatus4in1Timer != null) {
                        cameraStatus4in1Timer.cancel();
                        cameraStatus4in1Timer = null;
                    }
                    mCameraAPList.clear();
                    mCameraAPListTmp.clear();
                    mCameraList.clear();
                    mCfgCameraList.clear();
                    isFinderWorking = false;
                    isApplyRefresh = true;
                    isSearch = false;
                    mCameraSsidText4in1_2.setText("");
                    mCameraSsidText4in1_3.setText("");
                    mCameraSsidText4in1_4.setText("");
                }

                mCamerNotFound4in1[0].setVisibility(ImageView.INVISIBLE);
                mCamerNotFound4in1[1].setVisibility(ImageView.INVISIBLE);
                mCamerNotFound4in1[2].setVisibility(ImageView.INVISIBLE);
                mCamerNotFound4in1[3].setVisibility(ImageView.INVISIBLE);

                mCamerNotFound4in1flag[0] = false;
                mCamerNotFound4in1flag[1] = false;
                mCamerNotFound4in1flag[2] = false;
                mCamerNotFound4in1flag[3] = false;

                mCamerNotFound4in1tempflag[0] = false;
                mCamerNotFound4in1tempflag[1] = false;
                mCamerNotFound4in1tempflag[2] = false;
                mCamerNotFound4in1tempflag[3] = false;

                mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                mBarPower.setVisibility(TextView.INVISIBLE);
                mRecordLayout.setVisibility(View.GONE);
                mZoomLayout.setVisibility(LinearLayout.INVISIBLE);

                // This only applies to the non-H.264 path. With 2 to 4 cameras already known, task
                // 6 runs at 100 ms. Otherwise a Wi-Fi scan is started, or an alert is shown if
                // Wi-Fi is off.
                if (!bH264Path) {

                    if (mCameraList != null && mCameraList.size() != 0 && mCameraList.size() != 1) {
                        setTimerTask(6, 100);
                    } else {
                        if(wifiManager.isWifiEnabled()){
                            receiverWifi = new WifiReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

                            // Each pass through this branch registers a new WifiReceiver instance
                            // for scan results and network-state changes.
                            registerReceiver(receiverWifi, filter);
                            wifiManager.startScan();
                            isScanByApp = true;
                        }else{
                            showWiFiOffAlert();
                        }
                    }
                }

                mCamer4in1SsidLayout1.setVisibility(RelativeLayout.VISIBLE);
                mCamer4in1SsidLayout2.setVisibility(RelativeLayout.VISIBLE);

                // Tile 1 uses the first 4-in-1 camera when any are known, and the current camera
                // otherwise.
                if (mCameraList != null && mCameraList.size() != 0) {
                    mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
                } else {
                    mCameraSsidText4in1_1.setText(mCamera.getName());
                }

                mCamerViewParentLayout.setVisibility(LinearLayout.GONE);
                mCamerView4in1ParentLayout.setVisibility(LinearLayout.VISIBLE);

                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecordButton.setEnabled(false);
                mCameraButton.setEnabled(false);
                mRecButton.setEnabled(false);
                mReversionButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mMuteButton.setEnabled(false);
                mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);

                mllCtrl.setVisibility(LinearLayout.VISIBLE);
                mllCtrl_4in1.setVisibility(LinearLayout.GONE);
                mrlscreen.setVisibility(View.GONE);
                mrlscreen1.setVisibility(View.VISIBLE);
                mScreen1Button.setBackgroundResource(R.drawable.btn_bg_screen_1);
                mScreen1Button.setEnabled(false);

                for (int i = 0; i < 4; i++) {
                    mCamerView4in1[i].setImageBitmap(null);
                }
                // The spinner and name for each extra tile are set only when the configured count
                // matches the found count. With 4 found cameras, all tiles are filled in without
                // comparing. With more than 4, the extra tiles are left unchanged.
                if (mCameraList.size() == 0 || mCameraList.size() == 1) {
                    mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                } else {
                    if (mCameraList.size()== 2) {
                        if (mCfgCameraList.size() == mCameraList.size()) {
                            mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                            mProgressBar4in1_2.setVisibility(ProgressBar.VISIBLE);
                            mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
                        } else {
                            // Configured and found lists differ in length, so each configured
                            // camera is matched to a found one by name. Configured slot i labels
                            // tile i+1. Slot 0 is skipped because tile 1 was labelled above. A
                            // configured camera that isn't found blanks its own tile and every
                            // later one, and a later match can fill a tile in again. For example,
                            // configured [A, B, C] with found [A, C]: B clears tiles 2 to 4, then
                            // C sets tile 3, leaving tile 2 blank and tile 3 as "C". No progress
                            // bars are shown on this path.
                            for (int i = 0; i < mCfgCameraList.size(); i++) {
                                int matchIdx = -1;
                                for (int j = 0; j < mCameraList.size(); j++) {
                                    if (mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())) {
                                        matchIdx = j;
                                        if (i == 1) {
                                            mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
                                        } else if (i == 2) {
                                            mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
                                        } else if (i == 3) {
                                            mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
                                        }
                                        Log.i("ModaLog", "Debuglog: mScreenButton matchIdx=" + matchIdx + " mCameraList.get("+ j + ").getName()=" + mCameraList.get(j).getName() + " i=" + i);
                                        break;
                                    }
                                }
                                if (matchIdx == -1) {
                                    Log.i("ModaLog", "Debuglog: mScreenButton matchIdx=" + matchIdx + " i=" + i);
                                    if (i == 1) {
                                        mCameraSsidText4in1_2.setText("");
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 2) {
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 3) {
                                        mCameraSsidText4in1_4.setText("");
                                    }
                                }

                            }

                        }
                    } else if (mCameraList.size() == 3) {
                        if (mCfgCameraList.size() == mCameraList.size()) {
                            mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                            mProgressBar4in1_2.setVisibility(ProgressBar.VISIBLE);
                            mProgressBar4in1_3.setVisibility(ProgressBar.VISIBLE);
                            mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
                            mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
                        } else {
                            for (int i = 0; i < mCfgCameraList.size(); i++) {
                                int matchIdx = -1;
                                for (int j = 0; j < mCameraList.size(); j++) {
                                    if (mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())) {
                                        matchIdx = j;
                                        if (i == 1) {
                                            mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
                                        } else if (i == 2) {
                                            mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
                                        } else if (i == 3) {
                                            mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
                                        }
                                        break;
                                    }
                                }
                                if (matchIdx == -1) {
                                    if (i == 1) {
                                        mCameraSsidText4in1_2.setText("");
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 2) {
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 3) {
                                        mCameraSsidText4in1_4.setText("");
                                    }
                                }

                            }

                        }
                    } else if (mCameraList.size() == 4) {
                        mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                        mProgressBar4in1_2.setVisibility(ProgressBar.VISIBLE);
                        mProgressBar4in1_3.setVisibility(ProgressBar.VISIBLE);
                        mProgressBar4in1_4.setVisibility(ProgressBar.VISIBLE);
                        mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
                        mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
                        mCameraSsidText4in1_4.setText(mSmartphoneApplication.getCamera4in1(3).getName());
                    }
                }

                // The last selected tile is highlighted again in the grid.
                DisplayCamerView4in1Layout_RL(cur4in1_Sel);
            }
        });

        mScreen1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stream path is re-read from the application every time single view is
                // entered, including through performClick from a tile.
                if(mSmartphoneApplication.getH264Path()){
                    bH264Path = true;
                }else{
                    bH264Path = false;
                }
                //for 4in1
                if(mStart4in1TcpStream != null){
                    Preview8Activity.is4in1TcpStreamFlag = false;
                    mStart4in1TcpStream.quit();
                    mStart4in1TcpStream.cancel(true);
                    mStart4in1TcpStream = null;
                }
                loadCameraStatu4in1 = true;

                // U30R and R30 show mute instead of audio, plus the camera's system time. Task 12
                // is scheduled with 60000 ms, which is one minute.
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    mrlAudioButton.setVisibility(View.GONE);
                    mrlMuteButton.setVisibility(View.VISIBLE);
                    mrlCarCamSysTime.setVisibility(View.VISIBLE);
                    setTimerTask(12, 60000);
                }

                Log.i("ModaLog", "Debuglog: bH264Path=" + bH264Path);
                // On the H.264 path the buffer flags and indexes are reset before the camera is
                // asked for the RTP H.264 WQVGA stream.
                if(bH264Path){
                    isFirst = true;
                    isShowingActivity = true;
                    receiveRTPData = false;
                    isStreamChangeflag = false;
                    for (int i = 0; i < 3; i++) {
                        VBufFull[i] = false;
                    }
                    VBufPutIndex = 0;
                    VBufPlayIndex = 0;

                    mAction = Constants.RemoteControlAction.STREAM_CHANGE;
                    remoteControl(mAction, "<STREAM>RTP_H264_WQVGA</STREAM>");

                    // Stereo 16-bit PCM at 48 kHz is 2 channels × 2 bytes × 48000 = 192000 bytes
                    // per second. The buffer is the platform minimum for that format. play() is
                    // called before any data arrives, and in MODE_STREAM the audio starts as soon
                    // as data is written.
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000
                            , AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000
                            , AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                    track.play();

                }else{
                    isFirst = false;
                }
                // Clearing b4in1 marks single view. It is set back to true when the grid is
                // entered.
                b4in1 = false;
                mCamerViewParentLayout.setVisibility(LinearLayout.VISIBLE);
                mRecordLayout.setVisibility(View.VISIBLE);
                mCamerView4in1ParentLayout.setVisibility(LinearLayout.GONE);
                mCamer4in1SsidLayout1.setVisibility(RelativeLayout.GONE);
                mCamer4in1SsidLayout2.setVisibility(RelativeLayout.GONE);

                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecordButton.setEnabled(false);
                mCameraButton.setEnabled(false);
                mRecButton.setEnabled(false);
                mReversionButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mScreenButton.setEnabled(false);
                mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.VIEW);

                // This timer replaces the one cancelled when entering 4-in-1 view. It is created
                // before tasks 2 and 4 are scheduled at 100 ms each.
                cameraStatusTimer = new Timer();
                setTimerTask(2, 100);
                setTimerTask(4, 100);

                mllCtrl.setVisibility(LinearLayout.VISIBLE);
                mllCtrl_4in1.setVisibility(LinearLayout.GONE);
                mrlscreen.setVisibility(View.VISIBLE);
                mrlscreen1.setVisibility(View.GONE);

                // The previous frame is cleared and the spinner is shown until new video arrives.
                mCamerView.setImageBitmap(null);

                mProgressBar.setVisibility(ProgressBar.VISIBLE);

            }
        });

        // Refresh only cancels a pending remote command.
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mCameraremote!=null){
                    mCameraremote.cancel(true);
                }
            }
        });


        mCamerView4in1Layout_RL[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tiles can't be selected while switching to 4-in-1 or in landscape
                if (mScreenButton_ProgressbBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tmp = 0;
                    // A tile can only be selected if it has a configured camera and a non-empty IP
                    // in SP_4in1IP at the same index.
                    if (mCfgCameraList.size() <= tmp) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tmp].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tmp;
                    DisplayCamerView4in1Layout_RL(0);

                    // When the found list is shorter than the configured one, the tile index no
                    // longer lines up with the application's 4-in-1 slots. The slot is found by
                    // matching the tile's IP against the found cameras, and the last match wins.
                    // If nothing matches, cur4in1_SelTemp keeps the value left by an earlier
                    // selection, because it is static.
                    if (mCfgCameraList.size() != mCameraList.size()) {
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        // The chosen camera, session key, password and ID are all copied into the
                        // application's current-camera slot. The link type is then derived from
                        // that camera's IP.
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());
                    }
                    // The cloud setting and the title are refreshed for the newly selected camera
                    // before switching views.
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    // Selection finishes by going through the single-view button, so the same
                    // setup runs as for a direct press.
                    mScreen1Button.performClick();

                }
            }
        });

        mCamerView4in1Layout_RL[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same guards and steps as tile 0 apply, with index 1.
                if (mScreenButton_ProgressbBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tmp = 1;
                    if (mCfgCameraList.size() <= tmp) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tmp].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tmp;
                    DisplayCamerView4in1Layout_RL(1);

                    if (mCfgCameraList.size() != mCameraList.size()) {
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }
        });

        mCamerView4in1Layout_RL[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same guards and steps as tile 0 apply, with index 2.
                if (mScreenButton_ProgressbBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tmp = 2;
                    if (mCfgCameraList.size() <= tmp) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tmp].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tmp;
                    DisplayCamerView4in1Layout_RL(2);

                    if (mCfgCameraList.size() != mCameraList.size()) {
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());
                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }
        });

        mCamerView4in1Layout_RL[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same guards and steps as tile 0 apply, with index 3.
                if (mScreenButton_ProgressbBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tmp = 3;
                    if (mCfgCameraList.size() <= tmp) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tmp].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tmp;
                    DisplayCamerView4in1Layout_RL(3);

                    if (mCfgCameraList.size() != mCameraList.size()) {
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tmp])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCamer = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCamer.getIp());

                    }
                    getGoCloudStatusSetting(mCamer.getIp());
                    mCameraSsidText.setText(mCamer.getName());

                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvaiProceNumInfo() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();

                }
            }
        });

        mCameraAPList = new ArrayList<CameraAP>();
        mCameraAPListTmp = new ArrayList<CameraAP>();
        // mCfgCameraList is static and is only created when absent, so the configured cameras
        // survive the activity being rebuilt. The AP lists, by contrast, start empty on every
        // setUpView.
        if (mCfgCameraList == null) {
            mCfgCameraList = new ArrayList<Camera>();
        }
    }
}
