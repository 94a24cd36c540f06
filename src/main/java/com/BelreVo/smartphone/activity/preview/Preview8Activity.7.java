package com.BelreVo.smartphone.activity.preview;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

/**
 * Preview screen whose status polling, zoom, record time, car clock and four-slot setup are driven
 * by timers. The timers post numbered messages to one handler.
 */
public class Preview8Activity extends SmartphoneActivity implements
		Runnable, RTSPClient.OnRTPReceiveDataListener, NTILCallback,
		FFMPEGListener {

	/**
	 * This list is static, so it is shared by every instance of this activity and outlives any
	 * single one.
	 */
	private static List<Camera> mCameraList;

	private Handler handler;

	private Dialog dialog;

	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;

	private float cameraZoom;
	private float maxCamerZoom;
	private int zoomType;
	private String cameraRSSI;
	private String cameraBattery;
	private int adapter;

	private ImageView mBarWifi;

	private Timer cameraStatusTimer;
	private Timer cameraStatus4in1Timer;
	private Timer timer;
	private Timer timerConnect;
	private Timer timerConnect2;
	private Button mScreen1Button;
	private ProgressBar mProgressBar4in1_1;
	private ProgressBar mProgressBar4in1_2;
	private ProgressBar mProgressBar4in1_3;
	private ProgressBar mProgressBar4in1_4;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private boolean isFirst4Tcpstream;
	private boolean ignoreCameraStatu;
	private BaseResponse mBaseResponse;
	private int curCfgCameraIdx;
	private List<CameraAP> mCameraAPList;
	private int cfgOKCameraIdx;
	private CameraAP mCameraGroupAP;
	private Timer longTimer;
	private Timer cameraRecordTimer;
	private Constants.RemoteControlAction mAction;
	private Timer carCamSystimer;
	private boolean isKeyBack;
	private LinearLayout mZoomLayout;
	private TextView mBarZoomText;
	private TextView mBarPower;
	private TextView mVideoRevolutionText;

	private boolean notAllowOrientation;

    private static boolean bH264Path = true;
	private static boolean mScreenButton_ProgressbBarFlag = false;

	private void remoteControl4in1(final Constants.RemoteControlAction action, final String parameter) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				Preview8Activity.this, isKeyBack) {

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(action, parameter);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse response) {
			}

			@Override
			protected boolean handleException(Exception ex) {
				// An exception while switching to ON_4IN1 still counts the camera at
				// curCfgCameraIdx as done. Removing its entry shifts the next AP into the same
				// index, so curCfgCameraIdx is deliberately left unchanged.
				if (mAction.equals(Constants.RemoteControlAction.ON_4IN1)) {
					cfgOKCameraIdx++;
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ remoteContorl4in1, handleExceptioin, curCfgCameraIdx: " + curCfgCameraIdx
							+ ", cfgOKCameraIdx: " + cfgOKCameraIdx);

					// no camera left to configure: hide remaining progress bars and rejoin the group AP
					if ( (mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >= 4)) {

						// There are four progress bar slots, 0 to 3. Only slots that no camera
						// reached are hidden. For example, with cfgOKCameraIdx 2, slots 2 and 3
						// are hidden.
						for (int t=cfgOKCameraIdx; t < 4; t++) {
							setProgressBar4in1Visibility(t, View.INVISIBLE);
						}

						CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						// 40*1000 is 40 000 ms. After that, message 11 checks whether Wi-Fi joined
						// the group AP. If it did not, it shows the connect-problems alert, which
						// exits.
						setTimerTask(11, (40*1000));
						return false;
					} else {
						showCameraAPDialog();
					}

				}
				return false;
			}


		};
		mCameraremote.execute(new Void[] {});
	}

	private void dismissAllCameras() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				Preview8Activity.this, isKeyBack) {

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				String mIp;
				String mSessionKey;

				if (mCameraList.size() > 0) {

					mAction = Constants.RemoteControlAction.OFF_4IN1;
					// Index size-1 is read before the remove below. Reversing the order would
					// address the camera before the last one.
					mIp = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					mSessionKey = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(mIp, mSessionKey, mAction);
					return mBaseResponse;
				} else {
					return null;
				}
			}

			@Override
			protected boolean handleException(final Exception exception) {
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {

					if (mCameraList.size() > 0 ) {
						// The chain continues only from here. Each run dismisses and removes the
						// last camera until the list is empty.
						dismissAllCameras();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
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

				} else {
					return super.handleException(exception);
				}
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse response) {
				// all cameras dismissed: leave the app
				if (response == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					// commit() writes synchronously. This matters because System.exit below ends
					// the process right away, and an asynchronous apply() could be lost.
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
			}
		};
		mDismissCamera.execute(new Void[] {});
	}

	private void initCameraView() {

		if (cameraRSSI != null) {
			// A non-numeric string throws NumberFormatException. Values 1 to 3 pick their own
			// icon, and anything else, including 0 or 5, shows ico_wifi_4.
			int RSSIValue = Integer.parseInt(cameraRSSI);
			if (RSSIValue == 1) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_1);
			} else if (RSSIValue == 2) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_2);
			} else if (RSSIValue == 3) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_3);
			} else {
				mBarWifi.setImageResource(R.drawable.ico_wifi_4);
			}
		}

		// On adapter power the plug icon replaces the battery level, whatever cameraBattery holds.
		if (adapter == 1) {
			mBarPower.setVisibility(View.VISIBLE);
			mBarPower.setBackgroundResource(R.drawable.ico_plug);
			mBarPower.setText("");
		} else {
			if (cameraBattery != null) {
				mBarPower.setVisibility(View.VISIBLE);
				mBarPower.setBackgroundResource(R.drawable.ico_battery);
				// The parsed value is not kept. A non-numeric battery string throws here before
				// any text is set.
				Integer.parseInt(cameraBattery);
				mBarPower.setText(cameraBattery);
			}
		}
		mVideoRevolutionText.setText("HD");


		setZoomView();
	}

	// schedules a timer that posts message messId to the handler
	private void setTimerTask(final int messId, final int time) {
		if (messId == 3) {
			// longTimer, cameraStatusTimer, timer, cameraStatus4in1Timer and cameraRecordTimer are
			// reused as they are. Scheduling on a cancelled Timer throws IllegalStateException.
			longTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		} else if (messId == 2) {
			cameraStatusTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		} else if (messId == 4) {
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 5) {
			cameraStatus4in1Timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 500, time);
		} else if (messId == 6) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 8) {
			cameraRecordTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		} else if (messId == 10) {
			// Ids 10, 11 and 12 cancel and replace their timer, so at most one such task is
			// pending per id.
			if (timerConnect != null) {
				timerConnect.cancel();
				timerConnect = null;
			}
			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 11) {
			if (timerConnect2 != null) {
				timerConnect2.cancel();
				timerConnect2 = null;
			}
			timerConnect2 = new Timer();
			timerConnect2.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 12) {
			if (carCamSystimer != null) {
				carCamSystimer.cancel();
				carCamSystimer = null;
			}
			carCamSystimer = new Timer();
			carCamSystimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		}
	}

	private void setCameraView() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int msgId = msg.what;

				switch (msgId) {
				case 2:

					Log.i("ModaLog", "setCameraView.handleMessage messId is 2"
					+ ", ignoreCameraStatu"
					+ (ignoreCameraStatu ? " True" : " False"));

					// While ignoreCameraStatu is true the polling timer keeps ticking, but no
					// status request is sent.
					if (!ignoreCameraStatu) {
						mCameraStatusTask = new GetCameraStatus(
								Preview8Activity.this);
						mCameraStatusTask.execute(new Void[] {});
					}
					break;

				case 3:
					// This runs on every longTimer tick. zoomType 1 sends ZOOM_OUT while
					// cameraZoom is above 0, and -1 sends ZOOM_IN while it is below maxCamerZoom.
					if (zoomType == 1) {
						if (cameraZoom > 0) {
							mAction = Constants.RemoteControlAction.ZOOM_OUT;
							remoteControl(mAction);
						}
					} else if (zoomType == (-1)) {
						if (cameraZoom < maxCamerZoom) {
							mAction = Constants.RemoteControlAction.ZOOM_IN;
							remoteControl(mAction);
						}
					}
					break;
				case 4:
					// bH264Path starts as true, so this starts a stream only after it is set to
					// false and isFirst4Tcpstream is set.
					if (!bH264Path) {
						if (isFirst4Tcpstream) {
							startTcpStream();
						}
					}
					break;

				case 5:

					Log.i("ModaLog", "setCameraView.handleMessage messId is 5"
							+ ", ignoreCameraStatu"
							+ (ignoreCameraStatu ? " True" : " False"));

					if (!ignoreCameraStatu) {

						mCameraStatus4in1Task = new GetCameraStatus4in1(
								Preview8Activity.this);
						mCameraStatus4in1Task.execute(new Void[] {});
					}
					break;

				case 6:

					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);
					start4in1TcpStream();

					// The single-screen button is enabled only when exactly one camera is in the
					// list.
					if (mCameraList.size() == 1) {
						mScreen1Button.setEnabled(true);
					} else {
						mScreen1Button.setEnabled(false);
					}
					mScreenButton_ProgressbBarFlag = false;
					break;
				case 8:
					showRecordVideoTimeUi();
					break;
				case 10:
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
					if ( ! mWifi.isConnected() ) {
						// This stays true while the alert is shown and is cleared when it is
						// dismissed.
						notAllowOrientation = true;

						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.wifi_not_found_label),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										dialog.cancel();
										// The size check avoids an IndexOutOfBoundsException when
										// the entry was already removed.
										if (mCameraAPList.size() > curCfgCameraIdx) {
											mCameraAPList.remove(curCfgCameraIdx);
										}

										if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >= 4)) {

											for (int t=cfgOKCameraIdx; t < 4; t++) {
												setProgressBar4in1Visibility(t, View.INVISIBLE);
											}

											CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
											setTimerTask(11, (40*1000));
										} else {
											showCameraAPDialog();
										}
									}
								});
					}
					break;
				case 11:
					ConnectivityManager connManager2 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi2 = connManager2
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi2.isConnected());
					// If the group AP was not joined, the only way out is logging out and exiting
					// the process.
					if ( ! mWifi2.isConnected() ) {
						notAllowOrientation = true;

						ItemUtil.showAlert(Preview8Activity.this,
																getString(R.string.connect_problems_label),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,
																			int which) {
																		notAllowOrientation = false;
																		dialog.cancel();

					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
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
			});
		}
			break;

		case 12:
			showCarCamSysTimeUi();
			break;
		default:

			break;
		}
	}

	};
	}

	private void setZoomView() {
		// The zoom label is hidden at exactly 1.0, unless 1.0 is also the maximum. For example,
		// 2.5 shows "2.5X", and 0 or below is always hidden.
		if (cameraZoom > 0) {
			if (cameraZoom == maxCamerZoom) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText((cameraZoom + "X"));
			} else if (cameraZoom != 1.0) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText((cameraZoom + "X"));
			} else {
				mZoomLayout.setVisibility(View.GONE);
			}
		} else {
			mZoomLayout.setVisibility(View.GONE);
		}
	}
}
