package com.BelreVo.smartphone.activity.preview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DataUtil;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneRunnable;
import com.BelreVo.smartphone.util.SmartphoneUtil;
import java.util.List;
import java.util.Locale;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements Runnable,
		RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener {

	private WifiManager wifiManager;
	private WifiReceiver receiverWifi;

	private CameraService mCameraService;
	private SmartPhoneRunnable refreshCameraListRunnable;
	private SmartPhoneRunnable receiveCameraListRunnable;

	private static List<Camera> mCfgCameraList;

	private static List<Camera> mCameraList;
	
	private int mLoopRecStatu;
	private int mVideoStatu;
	private boolean isFinderWorking;
	private boolean isSearch;
	private boolean startCamera;
	
	private Thread sendDatagramPacketThread;
	private Thread receiveDatagramPacketThread;
	
	private boolean isApplyRefresh;
	private int autoSeachCameraTime;

	private InputMethodManager imm;

	private List<CameraAP> mCameraAPList;
	private CameraAP mCameraGroupAP;
	
	private boolean isPressVideo;
	private boolean isPressVideoStop;
	private boolean isPressAudio;
	private boolean isPressAudioStop;
	private boolean isPressLoop;
	private boolean isPressLoopStop;

	private int cfgOKCameraIdx;
	private int curCfgCameraIdx;
	/**
	 * Static, so it is shared by every instance; true marks a configured slot whose camera was not
	 * found.
	 */
	private static boolean mCamerNotFound4in1flag[] = new boolean[4];
	private ImageView[] mCamerNotFound4in1;
	private TextView mCameraSsidText4in1_2;
	private TextView mCameraSsidText4in1_3;
	private TextView mCameraSsidText4in1_4;
	private ProgressBar mProgressBar4in1_2;
	private ProgressBar mProgressBar4in1_3;
	private ProgressBar mProgressBar4in1_4;
	private Button mAudioButton;
	private Button mCameraButton;
	private Button mRecButton;
	private Button mRecordButton;
	private ToggleButton mReversionButton;
	private Button mScreenButton;
	private ItemButton mZoomTButton;
	private ItemButton mZoomWButton;
	private Dialog dialog;
	private boolean isScanByApp;
	private boolean isClickCamera;
	private boolean isClickVideo;
	private boolean ignoreCameraStatu;
	private SmartphoneApplication mSmartphoneApplication;
	private boolean notAllowOrientation;


	private void showPassWordDialog(final Camera camera) {
		String languageCode = Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		getString(R.string.enter_password_tip_label);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// no title
		if (languageCode.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}
		lp.width = (int) DataUtil.dip2px(this, 260);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera.getName());
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog
				.findViewById(R.id.item_login_dialog_password_input);
		password_input_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
				// Removing the current entry shifts the next one into curCfgCameraIdx. Example:
				// size 3 at index 1 becomes size 2, and index 1 now holds the former third entry.
				mCameraAPList.remove(curCfgCameraIdx);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
				// When no entry is left at this index or four slots are filled, the remaining
				// progress bars are hidden and the phone reconnects to the group AP, with timer 11
				// at 40 s.
				if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >=4)) {
					for (int i=cfgOKCameraIdx; i<4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}
					CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					setTimerTask(11, 40000);
				} else {
					showCameraAPDialog();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);
				callLoginCameraApi(camera, dialog, password);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The back key does the same as cancel and consumes the event.
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
					if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >=4)) {
						for (int i=cfgOKCameraIdx; i<4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					} else {
						showCameraAPDialog();
					}	
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void showCameraAPDialog() {
		Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		String msg;
		if (mSmartphoneApplication.getModel().equals("U30")
				|| mSmartphoneApplication.getModel().equals("U40")) {
			msg = getString(R.string.add_u2_label);
			// The model decides which message is used; its placeholder text is replaced with the
			// SSID of the current entry.
			String new_str = mCameraAPList.get(curCfgCameraIdx).getSSID();
			msg = msg.replace("U2-xxxxxxxx", new_str);
		} else if (mSmartphoneApplication.getModel().equals("U30R")
				|| mSmartphoneApplication.getModel().equals("R30")) {
			msg = getString(R.string.add_r2_label);
			String new_str = mCameraAPList.get(curCfgCameraIdx).getSSID();
			msg = msg.replace("R2-xxxxxxxx", new_str);
		} else {
			msg = "Add " + mCameraAPList.get(curCfgCameraIdx).getSSID() + " ?";
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView view = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(msg);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				mCameraAPList.remove(curCfgCameraIdx);
				if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >=4)) {
					for (int i=cfgOKCameraIdx; i<4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}
					CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					setTimerTask(11, 40000);
				} else {
					showCameraAPDialog();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Log.e("ModaLog", "DebugQuadView: " + "curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx);		
				// cfgOKCameraIdx values 1 to 3 show progress in quad slots 2 to 4; any other value
				// updates no slot.
				if (cfgOKCameraIdx==1) {
					mProgressBar4in1_2.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_2.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());					
				} else if (cfgOKCameraIdx==2) {
					mProgressBar4in1_3.setVisibility(View.VISIBLE);	
					mCameraSsidText4in1_3.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());		
				} else if (cfgOKCameraIdx==3) {
					mProgressBar4in1_4.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_4.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());					
				}
				// Connects to the chosen AP and starts timer 10 at 30 s.
				CameraScanListActivity.connectCameraAP(mCameraAPList.get(curCfgCameraIdx).getSSID());
				setTimerTask(10, 30000);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key is consumed, so this dialog closes only through its buttons.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					
					return true;
					
				} else {
					return false;
				}
			}
		});
	}

	private void showWiFiOffAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.mobile_wifi_not_available_and_turnon))
				.setPositiveButton(getResources().getString(R.string.ok_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// If Wi-Fi is on by now, a scan starts and isScanByApp marks it as
								// started here.
								if (wifiManager.isWifiEnabled()) {				
									wifiManager.startScan();
									isScanByApp = true;
								} else {
									// Otherwise the app logs out, sets FIRSTRUN back to true,
									// stops its services and socket, shows the home screen and
									// ends the process.
									mSmartphoneApplication.logout();								
									mCameraService.resetHttpCount();									
									SharedPreferences settings = getSharedPreferences(
											"SETTING_INFO", 0);
									settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();
									mSmartphoneApplication.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									Intent startMain = new Intent(Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
									System.exit(0);									
									}
							}
						}).create();		
		builder.show();
	}

	/**
	 * The refresh loop sends a request only while isSearch is false and then sets it, so each
	 * search sends one refresh until isSearch is cleared. isApplyRefresh is used once and then
	 * reset.
	 */
	private void refreshHandle() {
		autoSeachCameraTime = 5 * 1000;
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSeachCameraTime) {
			@Override
			public void runLoop() {			
				if (!isSearch) {
					mCameraService.refreshCameraList(isApplyRefresh);
					isApplyRefresh = false;
					isSearch = true;
				}
			}
		};
		// Polls for camera list replies, passing 1000 ms where the refresh loop passes 5000 ms.
		receiveCameraListRunnable = new SmartPhoneRunnable(1 * 1000) {
			@Override
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
	}

	private BroadcastReceiver broadcastReceiver;
	private long timeStartFinder;
	
	private void dealWithReceiver() {
		mCameraList = mCameraService.getCameraList();
		SmartphoneUtil.checkWifi(this);
		long timeEnd = System.currentTimeMillis();
		long timeDiff = timeEnd - timeStartFinder;
		Log.i("Preview8Activity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size():" + mCameraList.size() + ", cfgOKCameraIdx:" + cfgOKCameraIdx + ", time:" +timeDiff);
		if (mCameraList.size() > 1) {
			// Duration 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, mCameraList.size() + " " + "cameras", 0).show();
		} else {
			Toast.makeText(this, mCameraList.size() + " " + "camera", 0).show();
		}	
		// The search ends once 40 s have passed since timeStartFinder or the finder has returned
		// at least cfgOKCameraIdx cameras; otherwise the found cameras are dropped and the finder
		// restarts.
		if ((timeDiff > 40000L) || (mCameraList.size() >= cfgOKCameraIdx)) {			
			if (isFinderWorking) {
				mCameraService.closeDatagramSocket();
				if (refreshCameraListRunnable != null) {
					refreshCameraListRunnable.setBreakThread(true);
				}
				if (receiveCameraListRunnable != null) {
					receiveCameraListRunnable.setBreakThread(true);
				}								
				// Only reached while isFinderWorking is true, which keeps each unregister paired
				// with a register; unregistering a receiver that is not registered throws.
				unregisterReceiver(broadcastReceiver); 									
				if (receiverWifi != null) {							
					unregisterReceiver(receiverWifi);
					receiverWifi = null;
				}
				isFinderWorking = false;	

			}
			
			
			mSmartphoneApplication.stopBackgroundService();
			if (mCameraList.size() != 0)  {
				int camCount = 0;	
				// Moves found cameras to the front in configured order. The inner scan starts at
				// camCount so cameras already placed are never matched again. Example: configured
				// [A,B,C] and found [C,X,A] give [A,C,X]; slot 1 (B) is marked not found.
				for (int cfgIdx = 0; cfgIdx<mCfgCameraList.size(); cfgIdx++) {
					boolean camFound = false;
					for (int carIdx = camCount; carIdx<mCameraList.size(); carIdx++) {
						if (mCameraList.get(carIdx).getName().equals(mCfgCameraList.get(cfgIdx).getName())) {							
							setProgressBar4in1Visibility(cfgIdx, View.INVISIBLE);
							Camera cam = mCameraList.get(carIdx);
							mCameraList.remove(carIdx);
							mCameraList.add(camCount, cam);
							camCount++;
							camFound = true;
							break;
						}
					}	
					if (camFound == false) {
						setProgressBar4in1Visibility(cfgIdx, View.INVISIBLE);
						// cfgIdx indexes a four-slot array, so mCfgCameraList must hold at most
						// four cameras.
						mCamerNotFound4in1[cfgIdx].setVisibility(View.VISIBLE);	
						mCamerNotFound4in1flag[cfgIdx] = true;						
					}
				}					
				// This counts the whole list, including found cameras that match no configured
				// one.
				ApiConstant.CameraFound4in1 = mCameraList.size(); 
				// Each slot gets the IP of the first camera with the same name, or "" when none
				// matches.
				for (int cfgIdx = 0; cfgIdx<mCfgCameraList.size(); cfgIdx++) {
					for (int carIdx = 0; carIdx<mCameraList.size(); carIdx++) {
						if (mCameraList.get(carIdx).getName().equals(mCfgCameraList.get(cfgIdx).getName())) {	
							ApiConstant.SP_4in1IP[cfgIdx] = mCameraList.get(carIdx).getIp();			
							break;
						} else {
							ApiConstant.SP_4in1IP[cfgIdx] = "";
						}
					}
				}		
				// A single found camera takes its own login path; two or more use the quad login.
				if (mCameraList.size() != 1) { 
					callAutoLoginCamera4in1Api();
				} else {
					callAutoLoginCamera4in1OnlyOneApi();
				}
			} else {
				notAllowOrientation = true;
				ItemUtil.showAlert(this,
						getString(R.string.wifi_not_found_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								notAllowOrientation = false;
								dialog.cancel();
								exitPreview();
							}
						});
			}
		} else {
			// hide the progress of cameras already found and drop them from the list
			if (mCameraList.size() > 0) {
				for (int cfgIdx = 0; cfgIdx<mCfgCameraList.size(); cfgIdx++) {
					for (int carIdx = 0; carIdx<mCameraList.size(); carIdx++) {
						if (mCameraList.get(carIdx).getName().equals(mCfgCameraList.get(cfgIdx).getName())) {
							setProgressBar4in1Visibility(cfgIdx, View.INVISIBLE);
							Log.i("ModaLog", "setProgressBar4in1Invisible " + cfgIdx);
							mCameraList.remove(carIdx);
							break;
						}
					}
				}
			}
			// The finder is stopped before it is restarted below, so the broadcast receiver is
			// never registered twice.
			if (isFinderWorking) {
				mCameraService.closeDatagramSocket();
				if (refreshCameraListRunnable != null) {
					refreshCameraListRunnable.setBreakThread(true);
				}
				if (receiveCameraListRunnable != null) {
					receiveCameraListRunnable.setBreakThread(true);
				}
				unregisterReceiver(broadcastReceiver);
				isFinderWorking = false;
			}
			mSmartphoneApplication.stopBackgroundService();
			// Clearing isSearch lets the new refresh runnable send one refresh.
			isSearch = false;

			// isFinderWorking is always false at this point, so the finder always restarts here.
			if (!isFinderWorking) {
				IntentFilter intentFilter = new IntentFilter(
						"CAMERALISTBROADCAST");
				registerReceiver(broadcastReceiver, intentFilter);
				isFinderWorking = true;
				// New runnables are built because the previous ones were told to break.
				refreshHandle();
				refreshCameraListRunnable.setBreakThread(false);
				sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
				sendDatagramPacketThread.start();
				receiveCameraListRunnable.setBreakThread(false);
				receiveDatagramPacketThread = new Thread(
						receiveCameraListRunnable);
				receiveDatagramPacketThread.start();
			}
		}
	}

	/**
	 * Clears every pressed flag, sets both statuses to 0 and enables all controls again.
	 */
	private void cardErrorbehaviorHandle() {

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
		mScreenButton.setEnabled(true);
		ignoreCameraStatu = false;
	}
}
