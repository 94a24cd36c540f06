package com.BelreVo.smartphone.activity.preview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements Runnable,
		RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener {
	private static List<Camera> mCameraList = null;
	private CameraService mCameraService;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private boolean isLadscape = false;
	private Constants.RemoteControlAction mAction;
	private SmartphoneApplication mSmartphoneApplication;
	private LinearLayout mCamerView4in1Layout;
	private LinearLayout mCamerView4in1ParentLayout;
	private RelativeLayout mCamerViewLayout;
	private LinearLayout mCamerViewParentLayout;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	private static boolean startAudio = false;
	private boolean startRecord = false;
	private boolean startCamera = false;
	private boolean ischangeTab = false;
	private String selftimer;
	private boolean b4in1 = false;
	private boolean breverser_flag = false;
	private boolean showError = false;
	private static boolean bH264Path = true;
	private boolean isStreamChangeflag = false;
	private PhoneMainActivity mPhoneMainActivity;
	private WifiReceiver receiverWifi;
	private Bitmap bitmap;
	private WifiManager wifiManager;
	private boolean isScanByApp = false;
	private boolean ignoreCameraStatu;
	private boolean isClickCamera;
	private boolean isClickInvertButton;
	private boolean isClickVideo;
	private boolean isClickVideoStop;
	private boolean isKeyBack;
	private boolean isPressAudio;
	private boolean isPressAudioStop;
	private boolean isPressLoop;
	private boolean isPressLoopStop;
	private boolean isPressVideo;
	private boolean isPressVideoStop;
	private ItemCamerView itemCamerView;
	private Button mAudioButton;
	private Camera mCamer;
	private Button mCameraButton;
	private Button mMuteButton;
	private Button mRecButton;
	private Button mRecordButton;
	private ToggleButton mReversionButton;
	private Button mScreenButton;
	private WindowManager mWm;
	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;
	AudioTrack track;
	private int mVideoStatu;
	private int mLoopRecStatu;
	private boolean isGoQuadView;
	private boolean notAllowOrientation;

	// Sends a remote control command to the camera in the background and
	// handles its error and success results.
	private void remoteControl(final Constants.RemoteControlAction action,
			final String parameter) {
		// Every branch below tests the field mAction, not the action argument, so each callback
		// follows whatever mAction holds when it runs.
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				isKeyBack) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(action, parameter);
				if (mBaseResponse.getResultStatus().equals("OK")
						&& mAction == Constants.RemoteControlAction.STREAM_CHANGE
						&& parameter
								.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) {
					// bH264Path is static, so the JPEG path persists across instances. The
					// AUDIO_OFF branch in doOnSuccess builds an AudioTrack only while this stays
					// true.
					bH264Path = false;
					try {
						// Waits 2 s before fetching the icon and resetting the TCP stream socket.
						// This runs in doInBackground, so only the worker thread blocks.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bitmap = mCameraService.getCameraIcon2(mCamer.getIp());
					mCameraService.resetTcpStreamSocket();
				}
				// This block runs right after the one above when the progress-bar flag is set.
				// mBaseResponse is replaced by the SUPER_AP reply, so that reply, not the stream
				// change, is what reaches the result callbacks. Both sleeps together add about 4 s
				// to the background call.
				if (mBaseResponse.getResultStatus().equals("OK")
						&& mAction == Constants.RemoteControlAction.STREAM_CHANGE
						&& parameter
								.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")
						&& mScreenButton_ProgressbBarFlag) {
					mBaseResponse = mCameraService.remoteControl(
							Constants.RemoteControlAction.SUPER_AP, "");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("ModaLog", "Debuglog: Do SUPER_AP mBaseResponse="
							+ mBaseResponse);
					bitmap = mCameraService.getCameraIcon2(mCamer.getIp());
					mCameraService.resetTcpStreamSocket();
				}

				return mBaseResponse;
			}

			@Override
			protected void getErrorCode(String errorCode) {
				// "-7" stops RTP and drops all cameras, then falls through to the general reset
				// below.
				if (errorCode.equals("-7")) {
					showError = true;
					stopRTP();
					if (mCameraList != null && mCameraList.size() > 0) {
						dismissAllCameras();
					}
				}

				if (mAction == Constants.RemoteControlAction.VIDEO_START
						|| mAction == Constants.RemoteControlAction.PHOTO
						|| mAction == Constants.RemoteControlAction.LOOP_ON) {
					// For these codes during a capture action, this resets the capture state and
					// returns early. It skips the landscape view restore, closeDialog() and
					// super.getErrorCode().
					if (errorCode.equals("-5") || errorCode.equals("-6")
							|| errorCode.equals("-8") || errorCode.equals("-9")) {
						isClickCamera = false;
						startCamera = false;
						isPressVideo = false;
						isPressVideoStop = false;
						isPressAudio = false;
						isPressAudioStop = false;
						isPressLoop = false;
						isPressLoopStop = false;
						mLoopRecStatu = 0;
						mVideoStatu = 0;
						isClickVideo = false;
						mCameraButton.setEnabled(true);
						mZoomTButton.setEnabled(true);
						mZoomWButton.setEnabled(true);
						mRecordButton.setEnabled(true);
						mRecButton.setEnabled(true);
						mReversionButton.setEnabled(true);
						mAudioButton.setEnabled(true);
						mMuteButton.setEnabled(true);
						mScreenButton.setEnabled(true);
						ignoreCameraStatu = false;
						return;
					}
				}
				if (mAction == Constants.RemoteControlAction.VIDEO_START
						&& errorCode.equals("-8")) {
					mVideoStatu = 0;
					isClickVideo = false;
					mCameraButton.setEnabled(true);
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mReversionButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mScreenButton.setEnabled(true);
					ignoreCameraStatu = false;
					return;
				}

				// In landscape the preview layout is attached to the WindowManager. It must be
				// removed there before being re-added to its parent layout, because a view cannot
				// have two parents. The rotation is reset afterwards.
				if (isLadscape) {
					if (b4in1) {
						mWm.removeViewImmediate(mCamerView4in1Layout);
						mCamerView4in1ParentLayout
								.addView(mCamerView4in1Layout);
					} else {
						mWm.removeViewImmediate(mCamerViewLayout);
						mCamerViewParentLayout.addView(mCamerViewLayout);
					}
				}
				isLadscape = false;
				itemCamerView.setRotate(0);

				startRecord = false;
				startCamera = false;
				isClickCamera = false;
				isClickVideo = false;
				isClickVideoStop = false;
				ischangeTab = false;
				ignoreCameraStatu = false;
				mZoomTButton.setEnabled(true);
				mZoomWButton.setEnabled(true);
				mCameraButton.setEnabled(true);
				mRecordButton.setEnabled(true);
				mRecButton.setEnabled(true);
				mReversionButton.setEnabled(true);
				mAudioButton.setEnabled(true);
				mMuteButton.setEnabled(true);
				mScreenButton.setEnabled(true);

				mPhoneMainActivity.closeDialog();
				super.getErrorCode(errorCode);
			}

			@Override
			protected boolean handleException(Exception ex) {
				// On LOGOUT, any exception still completes the logout, matching the success path
				// in doOnSuccess. On the System.exit(0) path this method never returns.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					if (isGoQuadView) {
						isGoQuadView = false;
						showCameraAPDialog();
						return false;
					} else {
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						// Resets FIRSTRUN before exiting. commit() writes synchronously, so the
						// value is stored before System.exit(0).
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						Exit2CloseTaskandTimer();
						CameraScanListActivity.exitConnectOrigAP();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
					}
				} else if (ex instanceof ResponseException) {
					ResponseException e = (ResponseException) ex;
					String errorCode = e.getErrorResponse().getErrorCode();
					// Orientation changes stay blocked while a card-error alert is shown. Only its
					// OK handler clears the flag.
					notAllowOrientation = true;
					if (errorCode.equals("-6")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.memory_full),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();
									}
								});
						return false;
					} else if (errorCode.equals("-13")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.no_enough_space),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorbehaviorHandle();
									}
								});
						return false;
					}
				}
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_ON)) {
						breverser_flag = true;
						// Keeps isClickInvertButton set for 1 s after a successful inverter
						// change, so repeated taps within that second see it still set.
						mReversionButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickInvertButton = false;
							}
						}, 1000);
					}
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_OFF)) {
						breverser_flag = false;
						mReversionButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickInvertButton = false;
							}
						}, 1000);
					}

					if (mAction.equals(Constants.RemoteControlAction.AUDIO_ON)) {
						startAudio = true;
						ignoreCameraStatu = false;
					}
					if (mAction.equals(Constants.RemoteControlAction.AUDIO_OFF)) {
						startAudio = false;
						ignoreCameraStatu = false;
						if (bH264Path) {
							// Each successful AUDIO_OFF on the H.264 path creates and starts a new
							// 48000 Hz, 16-bit, stereo track. The buffer is the minimum size the
							// platform reports for that format.
							track = new AudioTrack(AudioManager.STREAM_MUSIC,
									48000,
									AudioFormat.CHANNEL_IN_STEREO,
									AudioFormat.ENCODING_PCM_16BIT,
									AudioTrack.getMinBufferSize(
											48000,
											AudioFormat.CHANNEL_IN_STEREO,
											AudioFormat.ENCODING_PCM_16BIT),
									AudioTrack.MODE_STREAM);
							track.play();
						}
					}

					if (mAction.equals(Constants.RemoteControlAction.ZOOM_IN)) {
						setZoomView();
					}
					if (mAction.equals(Constants.RemoteControlAction.ZOOM_OUT)) {
						setZoomView();
					}

					if (mAction.equals(Constants.RemoteControlAction.LOOP_ON)) {
						startRecord = true;
						ignoreCameraStatu = false;
						mRecButton.postDelayed(new Runnable() {
							public void run() {
							}
						}, 2000);
					}
					if (mAction.equals(Constants.RemoteControlAction.LOOP_OFF)) {
						isClickVideo = false;
						ignoreCameraStatu = false;
						mRecButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
							}
						}, 2000);
					}
					if (mAction
							.equals(Constants.RemoteControlAction.VIDEO_START)) {
						startRecord = true;
						ignoreCameraStatu = false;
						mRecordButton.postDelayed(new Runnable() {
							public void run() {
							}
						}, 2000);
					}
					if (mAction
							.equals(Constants.RemoteControlAction.VIDEO_STOP)) {
						isClickVideo = false;
						ignoreCameraStatu = false;
						mRecordButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
							}
						}, 2000);
					}

					// selftimer must be non-null here, or equals() throws. With the self-timer,
					// isClickCamera is set at 10 s, and both flags are cleared at 13.5 s. Without
					// it, they are cleared at 3.5 s.
					if (selftimer.equals("ON")) {
						if (mAction
								.equals(Constants.RemoteControlAction.PHOTO)) {
							ignoreCameraStatu = false;
							mCameraButton.postDelayed(new Runnable() {
								public void run() {
									startCamera = false;
									isClickCamera = false;
								}
							}, 13500);
							mCameraButton.postDelayed(new Runnable() {
								public void run() {
									isClickCamera = true;
								}
							}, 10000);
						}
					} else {
						if (mAction
								.equals(Constants.RemoteControlAction.PHOTO)) {
							ignoreCameraStatu = false;
							mCameraButton.postDelayed(new Runnable() {
								public void run() {
									startCamera = false;
									isClickCamera = false;
								}
							}, 3500);
						}
					}
					// When a tab change is pending, streaming stops now. The dialog is closed and
					// the tab switched 3 s later, after the other posted UI updates.
					if (ischangeTab) {
						stopRTP();
						startRecord = false;
						mCameraButton.postDelayed(new Runnable() {
							public void run() {
								mPhoneMainActivity.closeDialog();
								mPhoneMainActivity.changeTab();
							}
						}, 3000);
					}
					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						if (isGoQuadView) {
							isGoQuadView = false;
							showCameraAPDialog();
						} else {
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", 0);
							settings.edit().putBoolean("FIRSTRUN", true)
									.commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();
							Exit2CloseTaskandTimer();
							CameraScanListActivity.exitConnectOrigAP();
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}
					}

					if (mAction
							.equals(Constants.RemoteControlAction.STREAM_CHANGE)) {
						if (parameter
								.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) {
							// A delay of 0 still defers the work to a later pass of the UI message
							// queue. With at most one camera, a Wi-Fi scan is started, or an alert
							// shows if Wi-Fi is off. A new receiver is registered on every such
							// pass. With more cameras, a timer task is scheduled instead.
							mScreenButton.postDelayed(new Runnable() {
								public void run() {
									isStreamChangeflag = true;
									if (Preview8Activity.this.mCameraList == null
											|| mCameraList.size() == 0
											|| mCameraList.size() == 1) {
										if (wifiManager.isWifiEnabled() ==  true){
											receiverWifi = new WifiReceiver();
									        IntentFilter intentFilter = new IntentFilter();
										    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); //--- WIFI Scan
										    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //----- WiFi STATE_CHANGE
									        registerReceiver(receiverWifi, intentFilter);
										    wifiManager.startScan();
										    isScanByApp = true;
										}else {
											showWiFiOffAlert();
										}
									} else {
										setTimerTask(6, 100);
									}
								}
							}, 0);
						} else if (parameter
								.equals("<STREAM>RTP_H264_WQVGA</STREAM>")) {
							// On the switch back to H.264, the stream-change flag is set only
							// after 3 s.
							mScreenButton.postDelayed(new Runnable() {
								public void run() {
									isStreamChangeflag = true;
								}
							}, 3000);
						}
					}
				}
			}
		};
		// The task is stored in mCameraremote, so the latest one launched is always reachable from
		// there.
		mCameraremote.execute();
	}
}
