package com.BelreVo.smartphone.activity.preview;

import android.app.Activity;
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
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DateUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements
		Runnable, RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener  {

	private CameraService mCameraService;
	private CameraStatus mCameraStatus;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;

	private PhoneMainActivity mPhoneMainActivity;
	private SmartphoneApplication mSmartphoneApplication;
	private ItemCamerView itemCamerView;
	
	private RelativeLayout mCamerViewLayout;
	private LinearLayout mCamerViewParentLayout;

	private RelativeLayout mRecordLayout;
	private LinearLayout mCamerView4in1Layout;
	private LinearLayout mCamerView4in1ParentLayout;
	private ProgressBar mProgressBar;

	private WindowManager mWm;


	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;
	private Button mCameraButton;
	private Button mRecordButton, mRecButton;
	private Button mAudioButton, mMuteButton;
	private ImageView mBarRecordLight;
	private Button mScreenButton;
	private ToggleButton mReversionButton;

	private TextView mBarRecordingTime;

	private boolean startCamera = false;
	private boolean ignoreCameraStatu = false;
	private boolean showError;
	private Timer cameraRecordTimer;
	private String cameraRSSI, cameraBattery, cameraRecordingTime, cameraRemainingTime;
	private int Sd = 0, adapter = 0;
	private int mute, audio, inverter, loop , streamMode, videoRevolution;
	private float cameraZoom;
	private float maxCamerZoom;
	private int time, timeRemain, recording;

	private boolean isClickVideo, isClickVideoStop;

	private boolean isPressVideo, isPressVideoStop; 
	private boolean isPressLoop, isPressLoopStop;
	private boolean isPressAudio, isPressAudioStop; 
	private boolean isPressMute, isPressMuteStop; 
	private boolean isPressInvert, isPressInvertStop; 

	private static boolean mScreenButton_ProgressbBarFlag= false;
	private static boolean startAudio = false;
	private static boolean bH264Path = true;
	
	private boolean isFirst, isLadscape;
	private boolean isFirstEnterRecordTimer;

	private int mVideoStatu;
	private int mLoopRecStatu;
	private int mAudioStatu;
	private int mMuteStatu;

	private boolean loadCameraStatu, startRecord;
	private boolean isStreamChangeflag;
	private boolean b4in1, breverser_flag;

	private int cntGetCameraStatusFail;
	boolean firstenter4invertflag;


	private boolean isAlreadyGetVideoPhotoMode;

	/**
	 * Polls the camera status once per task. The loadCameraStatu flag keeps at most one poll in
	 * flight. doInBackground clears it, and onFinishHandle or a swallowed error sets it again.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus constructor, loadCameraStatu:"+((loadCameraStatu) ? " True" : " False"));
			// A poll is still running, so this one is cancelled before it starts rather than
			// sending a second request.
			if(!loadCameraStatu)
				this.cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {
			// Cleared first, so any GetCameraStatus built while this request runs cancels itself.
			loadCameraStatu = false;
			mCameraStatus = mCameraService.getCameraStatus(true);
			if(mCameraStatus.getResultStatus().equals("OK")) {
				 // The inverter value seeds breverser_flag only from the first OK status; later
				 // polls update it in doOnSuccess.
				 if (firstenter4invertflag) {
					firstenter4invertflag = false;
					inverter = Integer.parseInt(mCameraStatus.getInverter());
					if (inverter == 0) {
						breverser_flag = false;
					} else {
						breverser_flag = true;
					}
				}
			}
			return mCameraStatus;
		}

		@Override protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus.getErrorCode");

			if (errorCode.equals("-2")) {
				showError = true;
				stopRTP();
			}

			// In landscape the camera view is attached to the window manager. It must be removed
			// before addView, because a view with a parent cannot be added to another one.
			if (isLadscape) {
				if (b4in1) {
					mWm.removeViewImmediate(mCamerView4in1Layout);
					mCamerView4in1ParentLayout.addView(mCamerView4in1Layout);
				} else {
					mWm.removeViewImmediate(mCamerViewLayout);
					mCamerViewParentLayout.addView(mCamerViewLayout);
				}
			}
			isLadscape = false;
			itemCamerView.setRotate(0);
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus.handleException, ex: "+ex);
			boolean ret = false;
			if(ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: "+ce.getStatusCode());
				// retry silently a few times before reporting the connection error
				if(cntGetCameraStatusFail<3) {
					// Three consecutive failures are swallowed (count 0→1→2→3) and the poll is
					// re-armed. The fourth skips this branch, stops the record timer and reaches
					// super.handleException. doOnSuccess resets the count to 0.
					loadCameraStatu = true;
					cntGetCameraStatusFail++;
					return false;
				}
				else {
					if (cameraRecordTimer != null) {

						cameraRecordTimer.cancel();
						cameraRecordTimer = null;
					}
				}
			}
			else if(ex instanceof ResponseException) {
				// Every ResponseException re-arms polling, but only error code "-14" is dropped
				// without reporting.
				loadCameraStatu = true;
				ResponseException re = (ResponseException)ex;
				if(re.getErrorResponse().getErrorCode().equals("-14")) {
					Log.e("ModaLog", "Debuglog: "+"==GetCameraStatus ResponseException -14");
					return false;
				}
			}
			else
				Log.i("ModaLog", "CameraStatus.handleException, else");
			// Any error that gets reported also clears ignoreCameraStatu, so the next successful
			// status updates the recording controls in full.
			Preview8Activity.this.ignoreCameraStatu = false;
			ret = super.handleException(ex);
			return ret;

		}

		@Override protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus.onFinishHandle");
			loadCameraStatu = true;
			super.onFinishHandle();
		}

		@Override protected void doOnSuccess(CameraStatus result) {

			cntGetCameraStatusFail = 0;

			// Every field except the adaptor goes through parseInt or parseFloat, so a null or
			// non-numeric value throws NumberFormatException. The adaptor alone defaults to "0".
			if (result != null) {
				result.getRecordingTime();
				cameraRSSI = result.getRssi();
				cameraBattery = result.getBattery();
				recording = Integer.parseInt(result.getRecording());
				cameraRecordingTime = result.getRecordingTime();
				time = Integer.parseInt(cameraRecordingTime);
				cameraRemainingTime = result.getRemainingTime();
				timeRemain = Integer.parseInt(cameraRemainingTime);
				cameraZoom = Float.parseFloat(result.getDigitalZoom());
				maxCamerZoom = Float.parseFloat(result.getDigitalZoomMax());


			if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
				// Only U30R and R30 report voice recording; on other models mute keeps its
				// previous value.
				mute = Integer.parseInt(result.getVoiceRecording());
			}
			audio = Integer.parseInt(result.getAudio());

			inverter = Integer.parseInt(result.getInverter());
		
			loop = Integer.parseInt(result.getLoop());

				Sd = Integer.parseInt(result.getSd());
				adapter = Integer.parseInt(result.getAdaptor() == null ? "0" : result.getAdaptor());
			String.format("Rssi(%s), Adap(%d), Batt(%s), rec(%d), recT(%s), zoom(%f), zoomMax(%f), stream(%d), vdoRes(%d), audio(%d), inverter(%d), loop(%d), Sd(%d)",
				cameraRSSI, adapter, cameraBattery, recording, cameraRecordingTime, cameraZoom, maxCamerZoom,streamMode, videoRevolution , audio, inverter, loop, Sd);

				if(recording == 0) {
					mBarRecordingTime.setText(DateUtil.timeForSecond(timeRemain));
				}

				initCameraView();

				// The stream is started only once per activity, because isFirst is cleared here.
				// It also waits until the stream-change and video/photo-mode flags are set.
				if(isFirst && isStreamChangeflag && bH264Path && isAlreadyGetVideoPhotoMode) {
					isFirst = false;
					startStream();   
					startH264Stream();

				}

				// skip the update while a pressed action is not yet reflected in the camera status
				if (!startCamera && !mScreenButton_ProgressbBarFlag && mProgressBar.getVisibility() != ProgressBar.VISIBLE
						&& !(isPressVideo && recording == 0) && !(isPressVideoStop && recording == 1)) {
					// A press flag stays set until the status confirms it. For example,
					// isPressVideo survives every poll that still reports recording == 0. While
					// any press is pending, the rest of the UI update is skipped.
					isPressVideo = false;
					isPressVideoStop = false;
				// A loop press counts as confirmed only once both recording and loop report 1.
				if (!(isPressLoop && (recording == 0 || loop == 0)) && !(isPressLoopStop && (recording == 1 || loop == 1))) {
					isPressLoop = false;
					isPressLoopStop = false;
					
						Log.i("ModaLog", "Debuglog: audio="+audio+", isPressAudio="+isPressAudio+", isPressAudioStop= "+isPressAudioStop);
						Log.i("ModaLog", "Debuglog: "+"mStartTcpAudioPost="+mStartTcpAudioPost+", mStartTcpAudioGetStream="+mStartTcpAudioGetStream);
						if (!((inverter==0 && isPressInvert) || ((inverter==1) && isPressInvertStop))) {
							isPressInvert = false;
							isPressInvertStop = false;

							if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
								// A pending mute press returns early, so the invert and recording
								// controls also keep their old state this poll.
								if ((mute == 0 && isPressMute) || (mute == 1 && isPressMuteStop)) {
									return;
								} else {
									isPressMute = false;
									isPressMuteStop = false;
									if (mute == 1 && recording != 1) {
										mMuteStatu = 1;
										mMuteButton.setEnabled(true);
										mMuteButton.setBackgroundResource(R.drawable.btn_bg_press_mute);
									} else if (mute == 1 && recording == 1) {
										mMuteStatu = 1;
										mMuteButton.setEnabled(false);
										mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
									} else if (mute == 0) {
										mMuteStatu = 0;
										mMuteButton.setEnabled(true);
										mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
									}
								}
							} else {
								if ((audio == 0 && isPressAudio) || (audio == 1 && isPressAudioStop)) {
									return;
								}
								isPressAudio = false;
								isPressAudioStop = false;
								// Audio is on. The audio post task is started only when none
								// exists, and all other controls stay disabled. The return skips
								// the recording and invert updates for as long as audio stays on.
								if (audio == 1 && mStartTcpAudioPost == null) {
									mAudioStatu = 1;
									startTcpAudioPost();
									mReversionButton.setEnabled(false);
									mScreenButton.setEnabled(false);
									mZoomTButton.setEnabled(false);
									mZoomWButton.setEnabled(false);
									mCameraButton.setEnabled(false);
									mRecordButton.setEnabled(false);
									mRecButton.setEnabled(false);
									mAudioButton.setEnabled(true);
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
									return;
								}
								if (audio == 1 && mStartTcpAudioPost != null) {
									mAudioStatu = 1;
									mReversionButton.setEnabled(false);
									mScreenButton.setEnabled(false);
									mZoomTButton.setEnabled(false);
									mZoomWButton.setEnabled(false);
									mCameraButton.setEnabled(false);
									mRecordButton.setEnabled(false);
									mRecButton.setEnabled(false);
									mAudioButton.setEnabled(true);
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
									return;
								}
								// With no audio stream task, the audio button is reset only on the
								// non-H264 path.
								if (audio == 0 && mStartTcpAudioGetStream == null) {
									mAudioStatu = 0;
									if (!bH264Path) {
										startAudio = false;
										mAudioButton.setEnabled(true);
										mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
									}
								} else if (audio == 0 && mStartTcpAudioGetStream != null) {
									mAudioStatu = 0;
									startAudio = false;
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
								}
							}



							
							if (inverter == 0) {
								breverser_flag = false;
								mReversionButton.setChecked(breverser_flag);
							} else {
								breverser_flag = true;
								mReversionButton.setChecked(breverser_flag);
								mReversionButton.setEnabled(true);
							}
							
							// While ignoreCameraStatu is set, recording == 0 only stops the timer
							// and leaves the buttons as they are.
							if (recording == 0 && !ignoreCameraStatu) {
								isClickVideo = false;
								isClickVideoStop = false;
								mVideoStatu = 0;
								mLoopRecStatu = 0;
								if (cameraRecordTimer != null) {
									cameraRecordTimer.cancel();
									cameraRecordTimer = null;
								}
								mRecordLayout.setVisibility(View.VISIBLE);
								mBarRecordLight.setVisibility(View.INVISIBLE);
								// startRecord records that recording was seen, so the idle icons
								// are restored only on the transition from recording to stopped.
								if (startRecord) {
									mRecordButton.setBackgroundResource(R.drawable.btn_bg_video);
									mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);
									mVideoStatu = 0;
									startRecord = false;
								}
								mReversionButton.setEnabled(true);
								if (bH264Path) {
									mAudioButton.setEnabled(true);
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
								} else {
									mAudioButton.setEnabled(true);
								}
								mScreenButton.setEnabled(true);

								mZoomTButton.setEnabled(true);
								mZoomWButton.setEnabled(true);
								mCameraButton.setEnabled(true);
								mRecordButton.setEnabled(true);
								mRecButton.setEnabled(true);
							} else if (recording == 0 && ignoreCameraStatu) {
								mVideoStatu = 0;
								mLoopRecStatu = 0;
								if (cameraRecordTimer != null) {
									cameraRecordTimer.cancel();
									cameraRecordTimer = null;
								}
							} else if (recording == 1) {
								if (!startRecord) {
									startRecord = true;
								}
								// loop decides whether this is a normal video or a loop recording.
								// That picks the state that is set and the stop button that stays
								// enabled.
								if (loop == 0) {
									mVideoStatu = 1;
								} else {
									mLoopRecStatu = 1;
								}
								mRecordLayout.setVisibility(View.VISIBLE);
								// The timer is created only once per recording and is cancelled
								// when the status returns to recording == 0.
								if (cameraRecordTimer == null) {
									cameraRecordTimer = new Timer();
									isFirstEnterRecordTimer = true;
									setTimerTask(8, 1000);
								}

								mZoomTButton.setEnabled(true);
								mZoomWButton.setEnabled(true);
								mCameraButton.setEnabled(false);
								mReversionButton.setEnabled(false);

								mAudioButton.setEnabled(false);
								mMuteButton.setEnabled(false);

								mScreenButton.setEnabled(false);
								mRecordButton.setEnabled(false);
								mRecButton.setEnabled(false);
								if (loop == 0) {
									mRecordButton.setEnabled(true);
									mRecordButton.setBackgroundResource(R.drawable.btn_bg_stop_video);
								} else {
									mRecButton.setEnabled(true);
									mRecButton.setBackgroundResource(R.drawable.btn_bg_stop_rec);
								}
								// While recording, every tab other than VIEW is disabled.
								mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
							}
						}
					}
				}
			}
		}
	}
}
