package com.BelreVo.smartphone.activity.preview;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.service.WindowOrientationService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import java.util.List;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

/**
 * 顯示即時影音的畫面
 */

public class Preview8Activity extends SmartphoneActivity implements
        Runnable, RTSPClient.OnRTPReceiveDataListener, NTILCallback,
        FFMPEGListener
{

    private static List<Camera> mCameraList;
    private static List<Camera> mCfgCameraList;
    /**
     * Static, so the buffer indices are shared by all instances and survive recreation. onResume
     * resets them only on the H.264 path.
     */
    static int VBufPutIndex = 0;
    static int VBufPlayIndex = 0;
    private static boolean mScreenButton_ProgressbBarFlag = false;
    /**
     * Static, so the inverse flags are cleared only on the first onResume in the process and then
     * kept across visits.
     */
    private static boolean firstEntryFlag = true;
    /**
     * Indexed by camera slot. mCamerNotFound4in1tempflag holds the same flags remapped to view
     * positions for rotation 1 and 3.
     */
    private static boolean[] mCamerNotFound4in1flag = new boolean[4];
    private static boolean[] mCamerNotFound4in1tempflag = new boolean[4];
    static boolean isTcpStreamFlag = false;
    static boolean is4in1TcpStreamFlag = false;
    /**
     * Static, so the 4-in-1 selection survives between instances and is looked up again by name in
     * onResume.
     */
    private static int cur4in1_Sel = 0;
    private static boolean[] cur4in1_InverseFlag = new boolean[4];
    private static boolean bH264Path = true;

    private CameraService mCameraService;
    private PhoneMainActivity mPhoneMainActivity;
    private SmartphoneApplication mSmartphoneApplication;
    private WindowManager mWm;

    private Camera mCamer;
    private Camera mCamera;

    private ImageView mCamerView;
    private ProgressBar mProgressBar;
    private RelativeLayout mCamerViewLayout;
    private LinearLayout mCamerViewParentLayout;
    private RelativeLayout mCamer4in1SsidLayout1;
    private RelativeLayout mCamer4in1SsidLayout2;
    private LinearLayout mCamerView4in1Layout;
    private LinearLayout mCamerView4in1ParentLayout;
    private TextView mCameraSsidText;
    private ImageView[] mCamerView4in1;
    private ImageView[] mCamerNotFound4in1;
    private ProgressBar mProgressBar4in1_1;
    private ProgressBar mProgressBar4in1_2;
    private ProgressBar mProgressBar4in1_3;
    private ProgressBar mProgressBar4in1_4;
    private ItemCamerView itemCamerView;
    private ToggleButton mReversionButton;

    private Button mScreenButton;

    private Button mCameraButton;

    private Button mMuteButton;
    private Button mAudioButton;
    private Button mRecordButton;
    private ItemButton mZoomTButton;
    private ItemButton mZoomWButton;

    private Button mRecButton;

    private LinearLayout mllCtrl;
    private LinearLayout mllCtrl_4in1;
    private LinearLayout mllCtrl_Cxx;
    private RelativeLayout mrlAudioButton;
    private RelativeLayout mrlCarCamSysTime;
    private RelativeLayout mrlMuteButton;

    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock wakeLock;

    AudioTrack track;
    /**
     * onResume clears indices 0 to 2, so this array must be allocated with at least three entries
     * before then.
     */
    boolean[] VBufFull;

    private boolean isSearch;
    private boolean receiveRTPData;
    private boolean readyReceive;
    private boolean showError;
    private boolean isKeyBack;

    private Timer timer;

    private boolean ignoreCameraStatu;
    private boolean isClickVideoStop;
    private boolean isClickCamera;
    private boolean isClickInvertButton;

    private boolean isClickVideo;
    private boolean isPressVideo;
    private boolean isPressVideoStop;
    private boolean isPressAudio;
    private boolean isPressAudioStop;
    private boolean isPressLoop;
    private boolean isPressLoopStop;
    private boolean isPressInvert;
    private boolean isPressInvertStop;
    private boolean ischangeTab;
    private boolean startCamera;
    private boolean isLadscape;

    private boolean isFirst;
    private boolean isFirst4Tcpstream;
    private boolean loadCameraStatu;
    private boolean loadCameraStatu4in1;
    private boolean isTabletFlag;
    private boolean isShowingActivity;
    private int rotate;
    private boolean b4in1;
    private Timer cameraStatusTimer;
    private Timer cameraStatus4in1Timer;
    private boolean notAllowOrientation;
    // Index remap of the 4-in-1 views for rotation 1 and rotation 3
    int[] map4in1_R1;
    int[] map4in1_R3;

    private int cntGetCameraStatusFail;
    private boolean isVideoNotAllowStreamMode;
    private boolean isAlreadyGetVideoPhotoMode;

    private BroadcastReceiver ChangeTabReceive;

    @Override
    protected void onResume()
    {
        super.onResume();

        isShowingActivity = true;
        isAlreadyGetVideoPhotoMode = false;
        mCamera = mSmartphoneApplication.getCamera();

        if (Preview8Activity.bH264Path)
        {
            // 48 kHz, stereo, 16-bit PCM is 4 bytes per frame, so one second of audio is 192000
            // bytes. The buffer is the platform minimum for that format.
            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    48000, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);

            // Playback starts before any data is written, so PCM written in stream mode sounds at
            // once.
            track.play();
            isFirst = true;
            // The three VBufFull slots and both indices are reset together, so writing and
            // playback restart from slot 0.
            for (int i = 0; i < 3; i++)
            {
                VBufFull[i] = false;
            }
            VBufPutIndex = 0;
            VBufPlayIndex = 0;
        } else
        {
            isFirst = false;
            isFirst4Tcpstream = true;
        }
        // Clears the last frame from a previous visit before new video arrives.
        mCamerView.setImageBitmap(null);

        mPhoneMainActivity.setItemTitle(getString(R.string.Item_Tab_View));

        // getGoCloudStatusSetting runs only when no status task exists. mCamera must be non-null
        // here and for the SSID text below.
        if (mCameraStatusTask == null)
        {
        	getGoCloudStatusSetting( mCamera.getIp() );
        }
        mCameraSsidText.setText(mCamera.getName());
        if (firstEntryFlag)
        {
            for (int i = 0; i < 4; i++)
            {
                cur4in1_InverseFlag[i] = false;
            }
            firstEntryFlag = false;
        }
        // 註冊廣播接收者
        IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
        // Registered again on every resume for the "CHANGETABBROADCAST" action.
        registerReceiver(ChangeTabReceive, intentFilter1);

        mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A new full wake lock is created and acquired on each resume with no timeout. It keeps
        // the screen on until it is released.
        wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
        wakeLock.acquire();

        // mCamer and mCamera both come from getCamera(); the name matching below uses mCamer.
        mCamer = mSmartphoneApplication.getCamera();
        mCameraList = mCameraService.getCameraList( false );

        // Every control starts disabled on resume, and other code has to enable it again.
        mZoomTButton.setEnabled(false);
        mZoomWButton.setEnabled(false);
        mRecordButton.setEnabled(false);
        mCameraButton.setEnabled(false);
        mRecButton.setEnabled(false);
        mReversionButton.setEnabled(false);
        mAudioButton.setEnabled(false);
        mMuteButton.setEnabled(false);
        mScreenButton.setEnabled(false);
        mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);

        mRecordButton.setBackgroundResource(R.drawable.btn_bg_video);
		mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);

        // All click and press state is reset, so nothing from the last visit carries over.
        isSearch = false;
        receiveRTPData = false;
        readyReceive = false;
        showError = false;
        isKeyBack = false;
        ignoreCameraStatu = false;
        isClickVideoStop = false;
        isClickCamera = false;
        isClickInvertButton = false;
        isClickVideo = false;
        isPressVideo = false;
        isPressVideoStop = false;
        isPressAudio = false;
        isPressAudioStop = false;
        isPressLoop = false;
        isPressLoopStop = false;
        ischangeTab = false;
        startCamera = false;
        isPressInvert = false;
        isPressInvertStop = false;
        loadCameraStatu = true;
        loadCameraStatu4in1 = true;
        cntGetCameraStatusFail = 0;

        timer = new Timer();
        setCameraView();
        // Any non-empty camera list turns on 4-in-1 mode, even a list with one camera. A null or
        // empty list keeps the single view.
        if ((mCameraList == null) || (mCameraList.size() == 0))
        {
            b4in1 = false;
        } else
        {
            b4in1 = true;
        }
        if (b4in1)
        {
            cameraStatus4in1Timer = new Timer();
            setTimerTask(5,1000);

            // When the configured list and the camera list differ in size, the selection index
            // comes from the configured list. Matching is by name and the first hit wins. With no
            // hit, cur4in1_Sel keeps its value from an earlier visit, since it is static.
            // mCfgCameraList must be non-null whenever the camera list is non-empty.
            if (mCfgCameraList.size() != mCameraList.size())
            {
                for (int i = 0; i < mCfgCameraList.size(); i++)
                {
                    if (mCfgCameraList.get(i).getName().equals(mCamer.getName()))
                    {
                        cur4in1_Sel = i;
                        break;
                    }
                }
            } else
            {
                for (int i = 0; i < mCameraList.size(); i++)
                {
                    if (mCameraList.get(i).getName().equals(mCamer.getName()))
                    {
                        cur4in1_Sel = i;
                        break;
                    }
                }
            }
            // Exactly one of the two stream flags selects the layout. With both set, or with
            // neither set while bH264Path is false, no branch runs and the views keep their
            // previous visibility.
            if ( !isTcpStreamFlag&&is4in1TcpStreamFlag )
            {
                mCamerViewParentLayout.setVisibility( View.GONE );
                mCamerView4in1ParentLayout.setVisibility( View.VISIBLE );
                mCamer4in1SsidLayout1.setVisibility( View.VISIBLE );
                mCamer4in1SsidLayout2.setVisibility( View.VISIBLE );
                setTimerTask( 6, 100 );
                
                // These two bars are set again by the model check below, which wins.
                mllCtrl.setVisibility( View.VISIBLE );
        		mllCtrl_4in1.setVisibility( View.GONE );

                for (int i = 0; i < 4; i++)
                {
                    mCamerView4in1[i].setImageBitmap( null );
                    mProgressBar4in1_1.setVisibility( View.VISIBLE );
                    mProgressBar4in1_2.setVisibility( View.VISIBLE );
                    mProgressBar4in1_3.setVisibility( View.VISIBLE );
                    mProgressBar4in1_4.setVisibility( View.VISIBLE );
                }
            }
            else if ( ( isTcpStreamFlag || bH264Path )&&!is4in1TcpStreamFlag )
            {
                cameraStatusTimer = new Timer();
                setTimerTask(2, 1000);
            	mCamerViewParentLayout.setVisibility( View.VISIBLE );
                mCamerView4in1ParentLayout.setVisibility( View.GONE );
                mCamer4in1SsidLayout1.setVisibility( View.GONE );
                mCamer4in1SsidLayout2.setVisibility( View.GONE );
                mProgressBar.setVisibility( View.VISIBLE );
                setTimerTask( 4, 1000 );
            }
            
            // This model check runs after the branch above and overrides the control bar chosen
            // there. C120 and C200 get mllCtrl_Cxx; every other model gets mllCtrl.
            if (mSmartphoneApplication.getModel().equals("U30"))
            {
            	 mllCtrl.setVisibility( View.VISIBLE );
             	 mllCtrl_4in1.setVisibility( View.GONE );
             	 mllCtrl_Cxx.setVisibility( View.GONE );
            }else if (mSmartphoneApplication.getModel().equals("C120")||mSmartphoneApplication.getModel().equals("C200"))
            {
            	mllCtrl.setVisibility( View.GONE );
            	mllCtrl_4in1.setVisibility( View.GONE );
            	mllCtrl_Cxx.setVisibility( View.VISIBLE );    
            }else 
            {
            	mllCtrl.setVisibility( View.VISIBLE );
               	mllCtrl_4in1.setVisibility( View.GONE );
               	mllCtrl_Cxx.setVisibility( View.GONE );
            }
            /**
             * Check is R30 or U30R not
             */
			if ((mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel()
                    .equals("R30")) && !is4in1TcpStreamFlag)
            {
                // In this mode R30 and U30R show the mute button instead of the audio button, and
                // show mrlCarCamSysTime, with task 12 on a 60000 period.
                mrlAudioButton.setVisibility( View.GONE );
                mrlMuteButton.setVisibility( View.VISIBLE );
                mrlCarCamSysTime.setVisibility( View.VISIBLE );
                setTimerTask(12,60000);
            }
        } else
        {
            cameraStatusTimer = new Timer();
            setTimerTask(2, 1000);

            mCamerViewParentLayout.setVisibility( View.VISIBLE );
            mCamerView4in1ParentLayout.setVisibility( View.GONE );
            mCamer4in1SsidLayout1.setVisibility( View.GONE );
            mCamer4in1SsidLayout2.setVisibility( View.GONE );
            mProgressBar.setVisibility( View.VISIBLE );
            if (mSmartphoneApplication.getModel().equals("U30"))
            {
            	 mllCtrl.setVisibility( View.VISIBLE );
             	 mllCtrl_4in1.setVisibility( View.GONE );
             	 mllCtrl_Cxx.setVisibility( View.GONE );
            }else if (mSmartphoneApplication.getModel().equals("C120")||mSmartphoneApplication.getModel().equals("C200"))
            {
            	mllCtrl.setVisibility( View.GONE );
            	mllCtrl_4in1.setVisibility( View.GONE );
            	mllCtrl_Cxx.setVisibility( View.VISIBLE );    
            }else 
            {
            	mllCtrl.setVisibility( View.VISIBLE );
               	mllCtrl_4in1.setVisibility( View.GONE );
               	mllCtrl_Cxx.setVisibility( View.GONE );
            }
            // Unlike the 4-in-1 branch, this model check has no stream-flag condition.
            if ((mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel()
                    .equals("R30")))
            {
                mrlAudioButton.setVisibility( View.GONE );
                mrlMuteButton.setVisibility( View.VISIBLE );
                mrlCarCamSysTime.setVisibility( View.VISIBLE );
                setTimerTask(12,60000);
            }

            setTimerTask(4, 1000);
        }

        mPhoneMainActivity.setOnOrientationChangeListener(new WindowOrientationService.OnOrientationChangeListener()
        {
            @Override
            public void onOrientationChanged(int rotation)
            {
                Log.i("ModaLog", "Debuglog: onOrientationChanged" + " rotation=" + rotation);
                // Rotation events are ignored while either mScreenButton_ProgressbBarFlag or
                // notAllowOrientation is set.
                if ((!mScreenButton_ProgressbBarFlag) && (!notAllowOrientation))
                {
                    isTabletFlag = isTablet(Preview8Activity.this);
                    Log.i("ModaLog", "DebugLog: rotation=" + rotation + " showError=" + showError + " b4in1=" + b4in1
                            + " isLadscape=" + isLadscape + " cur4in1_Sel=" + cur4in1_Sel + " isTabletFlag="
                            + isTabletFlag + " isTcpStreamFlag=" + isTcpStreamFlag +" is4in1TcpStreamFlag="+ is4in1TcpStreamFlag + " isTabletFlag="+isTabletFlag );
                    // rotate starts as the raw rotation. The tablet branch below may overwrite it
                    // with 1 or 0, so after a tablet event it holds the display layout rather than
                    // the sensor value.
                    rotate = rotation;
                    if (b4in1)
                    {
                        // Stale frames are cleared before the views are rearranged.
                        for (int i = 0; i < 4; i++)
                        {
                            mCamerView4in1[i].setImageBitmap(null);
                        }

                        if ((rotation == 0) || (rotation == 2))
                        {
                            DisplayCamerView4in1Layout_RL(cur4in1_Sel);
                            for (int i = 0; i < 4; i++)
                            {
                                if (mCamerNotFound4in1flag[i] == true)
                                {
                                    mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
                                    mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning);
                                } else
                                {
                                    mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (rotation == 1)
                        {
                            // The selected slot goes through the same rotation map, so the
                            // highlight follows its camera.
                            DisplayCamerView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);

                            for (int i = 0; i < 4; i++)
                            {
                                // Flags are scattered, not gathered: camera i's warning moves to
                                // view map4in1_R1[i]. With map4in1_R1[0] == 2, camera 0's warning
                                // shows in view 2. The map must be a permutation of 0..3, or some
                                // temp entries keep values from an earlier rotation.
                                mCamerNotFound4in1tempflag[map4in1_R1[i]] = mCamerNotFound4in1flag[i];
                            }
                            for (int i = 0; i < 4; i++)
                            {
                                if (mCamerNotFound4in1tempflag[i] == true)
                                {
                                    mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
                                    mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning_right);
                                } else
                                {
                                    mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
                                }
                            }

                        } else
                        {
                            // This branch handles rotation 3 and any value other than 0, 1 or 2.
                            DisplayCamerView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
                            for (int i = 0; i < 4; i++)
                            {
                                mCamerNotFound4in1tempflag[map4in1_R3[i]] = mCamerNotFound4in1flag[i];
                            }
                            for (int i = 0; i < 4; i++)
                            {
                                if (mCamerNotFound4in1tempflag[i] == true)
                                {
                                    mCamerNotFound4in1[i].setVisibility(View.VISIBLE);
                                    mCamerNotFound4in1[i].setImageResource(R.drawable.ico_warning_left);
                                } else
                                {
                                    mCamerNotFound4in1[i].setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                    }

                    if (isTabletFlag == true)
                    {
                        // On a tablet, rotation 0 and 2 are shown as portrait. The preview moves
                        // into its own window through the WindowManager, with default LayoutParams
                        // that fill the screen.
                        if ((rotation != 1) && (rotation != 3))
                        {
                            if (b4in1)
                            {
                                if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                {
                                    // A view can have only one parent. The layout is detached here
                                    // before it goes to the WindowManager, because adding it while
                                    // it is still attached throws IllegalStateException.
                                    mCamerView4in1ParentLayout.removeAllViews();
                                }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                {
                                    mCamerViewParentLayout.removeAllViews();
                                }
                            } else
                            {
                                mCamerViewParentLayout.removeAllViews();
                            }

                            itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
                            mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
                            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                            if (b4in1)
                            {
                                if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                {
                                    mWm.addView(mCamerView4in1Layout, mParams);
                                }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                {
                                    mWm.addView(mCamerViewLayout, mParams);
                                }
                            } else
                            {
                                mWm.addView(mCamerViewLayout, mParams);
                            }

                            // isLadscape stays false even though the layout now sits in a window.
                            // Removing it on a later rotation 1 or 3 is guarded by mWm instead.
                            isLadscape = false;
                            rotate = 1;
                            Log.i("ModaLog", "DebugLog: "
                                    + "rotation Tablet rotation 0 But Portrait display!!");
                        }
                        else if (!showError)
                        {
                            if (b4in1)
                            {
                                if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                {
                                    mCamerView4in1ParentLayout.removeAllViews();
                                    // In this listener mWm is only assigned when a view is added
                                    // to a window. A null mWm means there is no window to remove.
                                    if (mWm != null)
                                    {
                                        // removeViewImmediate detaches synchronously, so the
                                        // layout has no parent when it is added back on the next
                                        // line.
                                        mWm.removeViewImmediate(mCamerView4in1Layout);
                                    }
                                    mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
                                }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                {
                                    mCamerViewParentLayout.removeAllViews();
                                    if (mWm != null)
                                    {
                                        mWm.removeViewImmediate(mCamerViewLayout);
                                    }
                                    mCamerViewParentLayout.addView(mCamerViewLayout);
                                }
                                
                            } else
                            {
                                mCamerViewParentLayout.removeAllViews();
                                if (mWm != null)
                                {
                                    mWm.removeViewImmediate(mCamerViewLayout);
                                }
                                mCamerViewParentLayout.addView(mCamerViewLayout);

                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            isLadscape = true;
                            rotate = 0;
                            Log.i("ModaLog", "DebugLog: "
                                    + "rotation Tablet rotation 1 or 3 But Landscape display!!");
                        }
                    } else
                    {// not Tablet
                        if ((rotation == 1) || (rotation == 3))
                        {
                            // While an error is shown, landscape rotations are ignored and the
                            // layout stays where it is.
                            if (!showError)
                            {
                                if (b4in1)
                                {
                                    if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                    {
                                        mCamerView4in1ParentLayout.removeAllViews();
                                    }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                    {
                                        mCamerViewParentLayout.removeAllViews();
                                    }
                                } else
                                {
                                    mCamerViewParentLayout.removeAllViews();
                                }

                                // Turning from one landscape side to the other leaves the layout
                                // in its window, so it is removed before being added again. This
                                // relies on mWm having been set by that earlier addView.
                                if (isLadscape == true)
                                {
                                    if (b4in1)
                                    {
                                        if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                        {
                                            mWm.removeViewImmediate(mCamerView4in1Layout);
                                        }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                        {
                                            mWm.removeViewImmediate(mCamerViewLayout);
                                        }
                                    } else
                                    {
                                        mWm.removeViewImmediate(mCamerViewLayout);
                                    }
                                }

                                itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
                                mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                                if (b4in1)
                                {
                                    if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                    {
                                        mWm.addView(mCamerView4in1Layout, mParams);
                                    }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                    {
                                        mWm.addView(mCamerViewLayout, mParams);
                                    }
                                } else
                                {
                                    mWm.addView(mCamerViewLayout, mParams);
                                }

                                isLadscape = true;
                                // itemCamerView gets 1 or 3 to match the landscape side; portrait
                                // sets 0 below.
                                if (rotation == 1)
                                {
                                    itemCamerView.setRotate(1);
                                } else
                                {
                                    itemCamerView.setRotate(3);
                                }
                            }
                        } else
                        {
                            // On return to portrait, the layout comes back from its window to its
                            // parent only if it had been moved out for landscape.
                            if (isLadscape == true)
                            {
                                if (b4in1)
                                {
                                    if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                    {
                                        mWm.removeViewImmediate(mCamerView4in1Layout);
                                        mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
                                    }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                    {
                                        mWm.removeViewImmediate(mCamerViewLayout);
                                        mCamerViewParentLayout.addView(mCamerViewLayout);
                                    }
                                } else
                                {
                                    mWm.removeViewImmediate(mCamerViewLayout);
                                    mCamerViewParentLayout.addView(mCamerViewLayout);

                                    mProgressBar.setVisibility(View.VISIBLE);
                                }

                            }
                            isLadscape = false;
                            itemCamerView.setRotate(0);
                        }
                    }// endif not Tablet

                    if (isVideoNotAllowStreamMode)
                    {
                        // Once stream mode is not allowed and the display is at rotate 0 or 2,
                        // orientation is locked. notAllowOrientation makes the check above skip
                        // every later rotation event.
                        if ((rotate == 0) || (rotate == 2))
                        {
                            // lock the orientation and hide the progress bar
                            notAllowOrientation = true;
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
        });

    }
}
