/*
 * Finds cameras on the network, logs in to the one tapped, and hands the session to the
 * application before opening the main screen. onResume shows the list and starts two looping
 * threads, one sending the finder request and one receiving answers; a broadcast receiver
 * refreshes the list after each round. onPause stops both threads and closes the service's
 * datagram socket. A login runs in a SmartPhoneAsyncTask, may log in twice when the stream type
 * changes, and on success stores the camera, session, password and firmware details in
 * SmartphoneApplication. The static Wi-Fi helpers share wifiManager and origNetworkId, so they do
 * nothing until an instance has run onCreate.
 */
package com.BelreVo.smartphone.activity.cameraList;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.preview.Preview8Activity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.item.ItemHeader;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.BelreVo.smartphone.util.SmartPhoneRunnable;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the cameras the finder finds. A tap on one logs in with the password saved
 * for its name, or with the one asked for, and opens PhoneMainActivity. The statics move the
 * phone's Wi-Fi to a camera's AP and back to the AP it was on.
 */
public class CameraScanListActivity extends Activity {
	public static final String TAG = "CameraScanListActivity";
	/**
	 * Set when the app itself drops the phone's Wi-Fi to join another AP; the screens clear it on
	 * the DISCONNECTED that follows.
	 */
	public static boolean bDisconnectByAP = false;
	/**
	 * Static so that connectCameraAP and exitConnectOrigAP can be called from other screens. It is
	 * set in onCreate from the application context and is null before any instance has been
	 * created.
	 */
	private static WifiManager wifiManager;
	/**
	 * The network the phone was on before the app moved it to a camera's AP; -1 when unknown.
	 */
	private static int origNetworkId = -1;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private TextView mMessageText;
	private ArrayAdapter<String> mAdapter;
	/**
	 * A snapshot of the service's list, kept in the same order as the adapter's names so that a
	 * row position indexes the right camera.
	 */
	private final List<Camera> mCameraList = new ArrayList<Camera>();
	private SmartPhoneRunnable refreshCameraListRunnable, receiveCameraListRunnable;
	/**
	 * Guards startFinder and stopFinder against registering the receiver twice or unregistering
	 * one that is not registered; Android rejects the latter with an exception.
	 */
	private boolean isFinderWorking = false;
	private Dialog dialog;
	private SmartPhoneAsyncTask<Void, Void, LoginResponse> mLoginCameraTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_camera_list);
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// On a fresh start the phone is on its own AP: remember it for exitConnectOrigAP.
		SharedPreferences storer = getSharedPreferences("SETTING_INFO", Context.MODE_PRIVATE);
		// FIRSTRUN defaults to true and is written false right after, so this branch runs once per
		// install's data, not once per launch. On later launches origNetworkId stays -1 until
		// connectCameraAP records it.
		if (storer.getBoolean("FIRSTRUN", true)) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// A network id of -1 means no configured network is connected, which leaves the origin
			// unknown.
			if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
				origNetworkId = wifiInfo.getNetworkId();
			}
			storer.edit().putBoolean("FIRSTRUN", false).commit();
		}

		((ItemHeader) findViewById(R.id.CameraList_Header)).setHeaderTitle(getString(R.string.title_camera_list));
		mMessageText = (TextView) findViewById(R.id.CameraList_Message);
		ListView listView = (ListView) findViewById(R.id.CameraList_ListView);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position maps straight into mCameraList because showCameraList fills the
				// list and the adapter in the same pass.
				Camera camera = mCameraList.get(position);
				String password = mSmartphoneApplication.getCameraPassword(camera.getName());
				// An empty string means no password is saved under that camera name, so the user
				// is asked. Otherwise the saved password is tried first, and a refusal opens the
				// dialog through loginFailed.
				if (password.equals("")) {
					showPassWordDialog(camera);
				} else {
					callLoginCameraApi(camera, password, null);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the service's current list at once, without waiting for the first finder round to
		// end.
		showCameraList();
		startFinder();
	}

	@Override
	protected void onPause() {
		stopFinder();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Each finder round ends with CAMERALISTBROADCAST; the list then shows what it found.
	 */
	private final BroadcastReceiver cameraListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCameraList();
		}
	};

	private void startFinder() {
		if (isFinderWorking) {
			return;
		}
		// Registered before the threads start, so the broadcast from the first round cannot arrive
		// unheard.
		registerReceiver(cameraListReceiver, new IntentFilter(CameraService.CAMERA_LIST_BROADCAST));
		isFinderWorking = true;
		// A new request every 5 s; each round lists the cameras that answered it.
		refreshCameraListRunnable = new SmartPhoneRunnable(5 * 1000) {
			@Override
			protected void runLoop() {
				mCameraService.refreshCameraList(true);
			}
		};
		// The receiving loop is given 1000, a fifth of the request loop's 5000, so it runs several
		// times for each request sent.
		receiveCameraListRunnable = new SmartPhoneRunnable(1 * 1000) {
			@Override
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
		new Thread(refreshCameraListRunnable).start();
		new Thread(receiveCameraListRunnable).start();
	}

	private void stopFinder() {
		if (!isFinderWorking) {
			return;
		}
		// Both loops are flagged first and the socket closed after. The receiver is then removed,
		// so no broadcast from a late round reaches a paused screen.
		refreshCameraListRunnable.setBreakThread(true);
		receiveCameraListRunnable.setBreakThread(true);
		mCameraService.closeDatagramSocket();
		unregisterReceiver(cameraListReceiver);
		isFinderWorking = false;
	}

	private void showCameraList() {
		List<Camera> cameraList = mCameraService.getCameraList();
		mCameraList.clear();
		// The service's own list, which its finder thread fills.
		synchronized (cameraList) {
			mCameraList.addAll(cameraList);
		}
		// The adapter is rebuilt from scratch on each round, in mCameraList order.
		mAdapter.clear();
		for (Camera camera : mCameraList) {
			mAdapter.add(camera.getName());
		}
		// The message shows only when no camera was found.
		mMessageText.setVisibility(mCameraList.isEmpty() ? View.VISIBLE : View.GONE);
		Log.i(TAG, "cameras: " + mCameraList.size());
	}

	private void showPassWordDialog(final Camera camera) {
		// The field always holds the newest password dialog, which onPause dismisses. The
		// listeners below capture their own dialog in passwordDialog, so a later dialog replacing
		// the field does not redirect them.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_login_dialog);
		dialog.show();
		((TextView) dialog.findViewById(R.id.item_login_dialog_title)).setText(camera.getName());
		final EditText password_input_et = (EditText) dialog.findViewById(R.id.item_login_dialog_password_input);
		final Dialog passwordDialog = dialog;
		((Button) dialog.findViewById(R.id.item_login_dialog_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordDialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.item_login_dialog_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry is trimmed, but an empty one is still sent to loginCamera.
				callLoginCameraApi(camera, password_input_et.getText().toString().trim(), passwordDialog);
			}
		});
	}

	/**
	 * Logs in; passwordDialog is the dialog the password came from, null for the saved one.
	 */
	private void callLoginCameraApi(final Camera camera, final String password, final Dialog passwordDialog) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, LoginResponse>(this, true, false) {
			@Override
			protected LoginResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// loginCamera builds the camera's addresses for this link type from its IP.
				ApiConstant.linkType = ApiConstant.LINK_TYPE.SIT_UAT;
				LoginResponse response = mCameraService.loginCamera(camera, password);
				if (isLogin(response)) {
					// The login names the stream the camera sends, so a camera whose firmware
					// decides otherwise than the last login is logged in again.
					boolean h264Path = isH264Firmware(response.getFwVer());
					if (h264Path != mSmartphoneApplication.getH264Path()) {
						mSmartphoneApplication.setH264Path(h264Path);
						response = mCameraService.loginCamera(camera, password);
					}
				}
				return response;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// "-1": the camera refused the password.
				if (ex instanceof ResponseException
						&& "-1".equals(((ResponseException) ex).getErrorResponse().getErrorCode())) {
					loginFailed(camera, passwordDialog);
					return false;
				}
				// Any other exception, or any other error code, goes to the base task's handling.
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(LoginResponse result) {
				// A reply without a session, or with a status other than "OK", is handled the same
				// as a refused password.
				if (!isLogin(result)) {
					loginFailed(camera, passwordDialog);
					return;
				}
				if (passwordDialog != null) {
					passwordDialog.dismiss();
				}
				// A non-empty finder list means a quad view to the screens: one camera logged in
				// leaves it empty.
				stopFinder();
				mCameraService.getCameraList(true);
				// Done only after a successful login, so the addresses change only for the camera
				// actually logged in.
				ApiConstant.initLinkType(camera.getIp());
				mSmartphoneApplication.setCamera(camera);
				mSmartphoneApplication.setSessionKey(result.getSession());
				mSmartphoneApplication.setCameraPassword(password);
				// Saved under the camera's name, so the next tap on the same name skips the
				// dialog.
				mSmartphoneApplication.saveCameraPassword(password, camera.getName());
				mSmartphoneApplication.setModel(result.getModel());
				mSmartphoneApplication.setFwVersion(result.getFwVer());
				mSmartphoneApplication.setPn(result.getPn());
				mSmartphoneApplication.setCameraID(result.getCameraID());
				mSmartphoneApplication.startBackgroundService();
				// This activity is not finished here, so it stays beneath the main screen, and its
				// onResume restarts the finder when it returns to the front.
				startActivity(new Intent(CameraScanListActivity.this, PhoneMainActivity.class));
			}
		};
		mLoginCameraTask.execute();
	}

	private static boolean isLogin(LoginResponse response) {
		// All three must hold: a response, a non-empty session, and a status equal to exactly "OK"
		// (case-sensitive).
		return response != null && response.getSession() != null && !response.getSession().equals("")
				&& "OK".equals(response.getResultStatus());
	}

	/**
	 * The password was refused: the message, and the password dialog to give another (the one
	 * open, emptied, or a new one when the saved password was refused).
	 */
	private void loginFailed(Camera camera, Dialog passwordDialog) {
		Toast.makeText(this, getString(R.string.fail_login), Toast.LENGTH_SHORT).show();
		if (passwordDialog != null) {
			((EditText) passwordDialog.findViewById(R.id.item_login_dialog_password_input)).setText("");
		} else {
			showPassWordDialog(camera);
		}
	}

	/**
	 * The firmware version's hex digits (for example "2.20" is 0x220) against
	 * Preview8Activity.fwForH264Ver (0x02b7, "2.B7"): from that version on the camera sends H.264.
	 */
	static boolean isH264Firmware(String fwVer) {
		try {
			// For example, "3.00" becomes 0x300 (768), which is at least 0x2B7 (695), so the
			// result is true. "V2.B7" has a non-hex letter, so it throws NumberFormatException and
			// gives false.
			return Integer.parseInt(fwVer.replace(".", ""), 16) >= Preview8Activity.fwForH264Ver;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Moves the phone's Wi-Fi to the open AP of that SSID, remembering the network it leaves.
	 */
	public static void connectCameraAP(String ssid) {
		// Does nothing until onCreate has run in this process.
		if (wifiManager == null) {
			return;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Only the first move records the origin, so moving between camera APs keeps it, and
		// exitConnectOrigAP returns to the network the phone was on before the first camera. If
		// the phone was not connected, the id read is -1 and the origin stays unknown.
		if (origNetworkId == -1 && wifiInfo != null) {
			origNetworkId = wifiInfo.getNetworkId();
		}
		// WifiConfiguration keeps SSIDs in double quotes, so both the lookup and the new entry use
		// the quoted form, for example "Cam1" wrapped in quotes.
		String quoted = "\"" + ssid + "\"";
		int networkId = -1;
		List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
		if (configurations != null) {
			for (WifiConfiguration configuration : configurations) {
				if (quoted.equals(configuration.SSID)) {
					networkId = configuration.networkId;
					break;
				}
			}
		}
		if (networkId == -1) {
			// With no saved entry, an open network is added (KeyMgmt.NONE, no password).
			WifiConfiguration configuration = new WifiConfiguration();
			configuration.SSID = quoted;
			configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			networkId = wifiManager.addNetwork(configuration);
		}
		Log.i(TAG, "connectCameraAP " + ssid + " networkId=" + networkId);
		// Set before disconnect, so the DISCONNECTED broadcast that follows is recognised as
		// caused by the app.
		bDisconnectByAP = true;
		wifiManager.disconnect();
		// With disableOthers true, other saved networks are disabled so the phone joins this one;
		// reconnect then starts the association.
		wifiManager.enableNetwork(networkId, true);
		wifiManager.reconnect();
	}

	/**
	 * Moves the phone's Wi-Fi back to the network it was on before connectCameraAP.
	 */
	public static void exitConnectOrigAP() {
		// There is nothing to return to while the origin is unknown.
		if (wifiManager == null || origNetworkId == -1) {
			return;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Already on the origin: returning here avoids a needless disconnect and leaves
		// bDisconnectByAP unset, since no DISCONNECTED would come to clear it.
		if (wifiInfo != null && wifiInfo.getNetworkId() == origNetworkId) {
			return;
		}
		Log.i(TAG, "exitConnectOrigAP networkId=" + origNetworkId);
		bDisconnectByAP = true;
		wifiManager.disconnect();
		wifiManager.enableNetwork(origNetworkId, true);
		wifiManager.reconnect();
	}

}
