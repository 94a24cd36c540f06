package com.BelreVo.smartphone.activity.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DataUtil;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SetupAllActivity extends SmartphoneActivity {
	private Timer timer;
	private Intent intent;
	private boolean isScanByApp = false;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private Dialog dialog;
	private Handler handler;

	private boolean reStartScanflag = false;
	private boolean ScanTimeOutflag = false;
	private boolean go2Scanlistflag = false;

	private List<Camera> mCameraList;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;

	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;

	private PhoneMainActivity mPhoneMainActivity;
	private boolean isBack2CameraScan = false;

	private Constants.RemoteControlAction mAction;
	private BaseResponse mBaseResponse;

	private WifiReceiver receiverWifi;
	private static WifiManager wifiManager;

	private int scan_loopcount = 0;

	private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (SetupAllActivity.this.bFormating) {
				return;
			} else {
				mPhoneMainActivity.changeTab();
			}
		}
	};

	/**
	 * Functions of all remote control.
	 */
	private void remoteControl(final Constants.RemoteControlAction action) {
		mCameraremote = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				SetupAllActivity.this, true) {

	
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog", "debuglog: doInBackground  remoteControl mAction="
						+ mAction);

				mBaseResponse = mCameraService.remoteControl(action, "");
				// This checks the field mAction, not the action parameter; exitHandle sets both to
				// LOGOUT.
				if(isBack2CameraScan && mAction.equals(Constants.RemoteControlAction.LOGOUT)){

					try {
						int reStartScanCount = 0;

		        		isScanByApp = true;
		                Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount);
		                wifiManager.startScan();

		        		// poll once a second until the scan list is reached or the scan times out
		        		while(!go2Scanlistflag)
    	        		{
    	        			// reStartScanflag is cleared before the scan restarts, so each request
    	        			// triggers exactly one new scan.
    	        			if(reStartScanflag){
    	        				reStartScanflag = false;
	    	        			reStartScanCount+=1 ;
	    	        			Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount);
	    	            		isScanByApp = true;
	    	            		wifiManager.startScan();
	    	            		timer = new Timer();
	    	        	        // Code 15 fires once with no delay and shows the loading indicator
	    	        	        // on the handler's thread.
	    	        	        setTimerTask(15);
    	        			}
    	        			// On timeout ScanTimeOutflag is set, and doOnSuccess reads it to show
    	        			// the Wi-Fi-not-found toast.
    	        			if(scan_loopcount >= 30)
    	        			{
    	        				Log.e("ModaLog", "debuglog: scan_loopcount>=30 : scan_loopcount= "+String.valueOf(scan_loopcount));
    	        				ScanTimeOutflag = true;
    	        				break;
    	        			}
    	        			else
    	        				Thread.sleep(1000);
    	        			scan_loopcount++;
    	        		} 
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}				
				}
				return mBaseResponse;
			}

		

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "debuglog:remoteControl handleException mAction="
						+ mAction);

				// A failed LOGOUT still tears down the local session and exits the process, so the
				// user is never left signed in on a camera that failed to answer.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", 0);
					settings.edit().putBoolean("FIRSTRUN", true)
							.commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();

					finish();
					CameraScanListActivity.exitConnectOrigAP();
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					System.exit(0);
				} 
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				Log.i("ModaLog", "debuglog:remoteControl doOnSuccess result="
						+ result.getResultStatus() + " mAction=" + mAction);
				// Only an "OK" status acts; any other status leaves the screen unchanged.
				if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						// The toast needs both flags, the scan timeout and a pending restart
						// request.
						if(ScanTimeOutflag && reStartScanflag){
							Toast.makeText(SetupAllActivity.this, getString(R.string.wifi_not_found_label), Toast.LENGTH_LONG).show();
							ScanTimeOutflag = false;
							reStartScanflag = false;
						}
						// Teardown order: drop the session, reset the HTTP counter, set FIRSTRUN,
						// stop the service, then close the datagram socket, all before leaving the
						// screen.
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
								.commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						if (isBack2CameraScan) {
			        		isBack2CameraScan = false;
							Intent in = new Intent();
							in.setClass( SetupAllActivity.this, CameraScanListActivity.class);
							// CLEAR_TOP sends the user back to an existing scan list instead of
							// stacking a new one.
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mPhoneMainActivity.startActivity(in);
							
							finish();
							mPhoneMainActivity.finish();
						
						}else{

							CameraScanListActivity.exitConnectOrigAP();
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							// The home screen is started before System.exit, so the user lands on
							// the launcher when the process ends.
							System.exit(0);
						}
					} else if (mAction.equals(Constants.RemoteControlAction.GOCLOUD)) {

						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", 0);
						settings.edit().putBoolean("FIRSTRUN", true)
								.commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						finish();
						CameraScanListActivity.exitConnectOrigAP();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);

					}
				}
			}

			
		};
		mCameraremote.execute();
	}

	/**
	 * timer must be non-null. Codes 1 and 5 repeat every 1000 ms starting at once, code 15 fires
	 * once, and any other value schedules nothing.
	 */
	private void setTimerTask(final int sid) {
		if (sid == 1) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 0, 1000);

		} else if (sid == 5) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, 0, 1000);
		} else if (sid == 15) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 15;
					handler.sendMessage(message);
				}
			}, 0);
		}

	}

	private void setCameraView() {
		// Maps timer message codes to work on the handler's thread. Each 1 or 5 tick starts a new
		// status task and overwrites the stored reference.
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
				case 1:
					mGetCameraStatus = new GetCameraStatus(SetupAllActivity.this);
					mGetCameraStatus.execute();
					break;
				case 5:
					mGetCameraStatus4in1 = new GetCameraStatus4in1(SetupAllActivity.this);
					mGetCameraStatus4in1.execute();
					break;
				case 15:
					ItemUtil.showLoading(SetupAllActivity.this, false, getString(R.string.waiting));
					break;
				default:
					break;
				}
			}
		};
	}


	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
		// Back is consumed here and opens the exit dialog instead of closing the activity.
		case KeyEvent.KEYCODE_BACK:
			exitHandle();

			break;
		case KeyEvent.KEYCODE_HOME:
            Intent intent = new  Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
			break;
		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}
		return bRet;
	}


	private void exitHandle() {
		Locale.getDefault().getLanguage();
		
		dialog = new Dialog(this);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		String text = getString(R.string.exit_config_message);
		String str_AppName = mSmartphoneApplication.getAppName();
		// "####" in the message is replaced with the app name.
		text = text.replace("####", str_AppName);
		 
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		/**
		 * Change the position of dialog
		 */
		lp.width = (int) DataUtil.dip2px(this, 280);
		// Width 280 dp and vertical offset 20 dp; both are converted to pixels for this screen's
		// density.
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);

		dialog.show();

		TextView view1 = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.cancel();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// When cameras are listed, OK stops all polling before the cameras are dismissed,
				// so no tick can start a new status task. With no cameras listed it logs out.
				if (mCameraList != null && mCameraList.size() > 0) {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (mGetCameraStatus != null) {
						mGetCameraStatus.cancel(true);
						mGetCameraStatus = null;
					}
					if (mGetCameraStatus4in1 != null) {
						mGetCameraStatus4in1.cancel(true);
						mGetCameraStatus4in1 = null;
					}
					if (mRemoteCameraSetupTask != null) {
						mRemoteCameraSetupTask.cancel(true);
						mRemoteCameraSetupTask = null;
					}

					dismissAllCameras();
				} else {
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode,
					final KeyEvent event) {
				// Back is swallowed while the dialog is open, so only its buttons can close it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	private void defaultSetting(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.default_settings))
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.ok_label),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create();
		builder.show();
	}

	@Override
	protected void onPause() {
		// Stopping the timer and tasks here keeps status polls from running after the screen
		// leaves the foreground.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mGetCameraStatus != null) {
			mGetCameraStatus.cancel(true);
			mGetCameraStatus = null;
		}
		if (mGetCameraStatus4in1 != null) {
			mGetCameraStatus4in1.cancel(true);
			mGetCameraStatus4in1 = null;
		}
		if (mRemoteCameraSetupTask != null) {
			mRemoteCameraSetupTask.cancel(true);
			mRemoteCameraSetupTask = null;
		}

		if (ChangeTabReceiver != null) {
			unregisterReceiver(ChangeTabReceiver);
		}
		if(receiverWifi!=null){
			unregisterReceiver(receiverWifi);
		}
		if (mRestartScanPollingCameraAP != null) {

			// quit() is called before cancel(true), so the polling loop gets its own stop signal
			// as well as the interrupt.
			mRestartScanPollingCameraAP.quit();
    		mRestartScanPollingCameraAP.cancel(true);
    		mRestartScanPollingCameraAP = null;

		}
		super.onPause();
	}
}
