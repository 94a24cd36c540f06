package com.BelreVo.smartphone.activity.setup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.AP2;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DataUtil;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Setup screen that sends device, Wi-Fi and cloud settings to the camera, asking for confirmation
 * before each save.
 */
public class SetupAllActivity extends SmartphoneActivity {

	private EditText username_et_ustream;
	private EditText password_et_ustream;
	private EditText username_et_sensr;
	private EditText password_et_sensr;
	private EditText username_et_yoics;
	private EditText password_et_yoics;
	private EditText email_et_ustream;
	private EditText confirm_ustream_password_et;

	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn;
	private RadioButton yoics_rbtn;

	private ImageView imagelock;

	private TextView cloudAP_ssid_text;

	private String back_cloudap_ssid;
	private String back_cloudap_password;
	private String back_cloudap_cloudactive;
	private String back_cloudap_cipher;

	private AP2 cloudAPtemp;

	private APModeInfo2 apModeInfo;

	private CameraService mCameraService;

	private SmartphoneApplication mSmartphoneApplication;

	private List<HashMap<String, String>> fillMaps;
	private List<HashMap<String, String>> fillMapsSites;
	private String ustream_comfirmPassword;

	private String[] fromSite;
	private String[] from;

	private boolean bShowUstreamEmailLL = false;
	private boolean bAnyModified = false;
	private boolean bAnyModified_Cloud = false;
	private boolean bSaving = false;
	private boolean bsaveaplist_2orig = false;
	private boolean bGoCloud = false;

	private Dialog dialog;

	private Camera mCamera;
	private List<Camera> mCameraList;
	private BaseResponse mBaseResponse;

	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;

	private void callSetWifiIdOrPasswordApi(final Constants.SetupItem setupItem, final String username,
			final String password) {
		// bSaving is set when the background call starts and cleared on both the success and the
		// exception path, so it stays true only while a request is in flight.
		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {
			@Override
			protected BaseResponse doInBackground(Void args) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				mBaseResponse = mCameraService.remoteCameraSetup(setupItem, username, password);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only the exact, case-sensitive status "OK" counts as saved; anything else keeps
				// bAnyModified set and shows the not-saved message.
				if (result.getResultStatus().equals("OK")) {
					bAnyModified = false;
					Toast.makeText(SetupAllActivity.this, getString(R.string.save_success_label), Toast.LENGTH_LONG)
							.show();
					// The local camera name and the stored password are updated only after the
					// camera has accepted them.
					mCamera.setName(username);
					mSmartphoneApplication.setCameraPassword(password);
					mSmartphoneApplication.saveCameraPassword("", username);
				} else {
					Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_change_is_not_save),
							Toast.LENGTH_LONG).show();
				}
				bSaving = false;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// Clear the flag before the default handling runs, so a failed request does not
				// leave the screen marked as saving.
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mRemoteCameraSetupTask.execute();
	}

	/**
	 * Builds the CloudSetting XML: one service block followed by an APList block holding at most
	 * 10 access points.
	 */
	String save2camera_cloudingsetting() {
		StringBuilder sb = new StringBuilder();
		sb.append("<CloudSetting>\n");
		// --------------add cloud setting-----------------
		for (int i = 0; i < 1; i++) {
			HashMap<String, String> mapSite = fillMapsSites.get(i);
			if (i == 0) { // ustream
				sb.append("<Ustream>\n");
			} else if (i == 1) { // sensr
				sb.append("<Sensr>\n");
			} else if (i == 2) { // Yoics
				sb.append("<Yoics>\n");
			}
			// A missing NEW entry is stored back into the map as "0", so later reads of the same
			// map also see "0".
			if (mapSite.get(fromSite[11]) == null) {
				mapSite.put(fromSite[11], "0");
			}
			sb.append("<NEW>" + mapSite.get(fromSite[11]) + "</NEW>\n");
			sb.append("<STATUS>0</STATUS>\n");
			sb.append("<USERNAME>" + mapSite.get(fromSite[1]) + "</USERNAME>\n");
			if (i == 0) { // ustream
				sb.append("<EMAIL>" + email_et_ustream.getText().toString() + "</EMAIL>\n");
			}
			sb.append("<PASSWORD>" + mapSite.get(fromSite[2]) + "</PASSWORD>\n");
			sb.append("<ACCESS_TOKEN>" + mapSite.get(fromSite[3]) + "</ACCESS_TOKEN>\n");
			if (i == 0) { // ustream
				sb.append("<MAC_KEY>" + mapSite.get(fromSite[4]) + "</MAC_KEY>\n");
				sb.append("<CREATED_AT>" + mapSite.get(fromSite[5]) + "</CREATED_AT>\n");
				sb.append("<CHANNEL_NAME>" + mapSite.get(fromSite[6]) + "</CHANNEL_NAME>\n");
				sb.append("<CHANNEL_ID>" + mapSite.get(fromSite[7]) + "</CHANNEL_ID>\n");
			} else if (i == 1) { // sensr
				sb.append("<CAMERA_NAME>" + mapSite.get(fromSite[6]) + "</CAMERA_NAME>\n");
				sb.append("<FTP_URL>" + mapSite.get(fromSite[8]) + "</FTP_URL>\n");
				sb.append("<FTP_USERNAME>" + mapSite.get(fromSite[9]) + "</FTP_USERNAME>\n");
				sb.append("<FTP_PASSWORD>" + mapSite.get(fromSite[10]) + "</FTP_PASSWORD>\n");

				Calendar c = Calendar.getInstance();
				TimeZone tz = c.getTimeZone();
				// The offset is in milliseconds and includes daylight saving at the current
				// instant.
				int offset = tz.getOffset(c.getTimeInMillis());
				char p;
				p = (offset < 0) ? '-' : '+';
				// Division truncates toward zero, so hour and min share the sign of the offset.
				// For -19800000 ms, hour is -5 and min is -30; with the sign taken from p, this
				// gives "GMT-05:30".
				int hour = offset / 1000 / 60 / 60;
				int min = (offset - hour * 60 * 60 * 1000) / 60 / 1000;
				String strGMT = String.format("GMT%c%02d:%02d", p, Math.abs(hour), Math.abs(min));
				sb.append("<TIME_ZONE>" + strGMT + "</TIME_ZONE>\n");
			}
			sb.append("<ACTIVE>1</ACTIVE>\n");
			if (i == 0) { // ustream
				sb.append("</Ustream>\n");
			} else if (i == 1) { // sensr
				sb.append("</Sensr>\n");
			} else if (i == 2) { // Yoics
				sb.append("</Yoics>\n");
			}
		}
		// ------------add ap list setting ----------------
		List<AP2> apList = apModeInfo.getAPList();
		int numAP;
		sb.append("<APList>\n");
		sb.append("<STATUS>0</STATUS>\n");
		// Caps the list at 10 entries. With 14 access points only the first 10 are written; an
		// empty list gives an APList with no AP elements.
		if (apList.size() < 10) {
			numAP = apList.size();
		} else {
			numAP = 10;
		}
		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append("<SSID>" + apList.get(i).getSSID() + "</SSID>\n");
			sb.append("<PASSWORD>" + apList.get(i).getPassword() + "</PASSWORD>\n");
			// A cipher of "UNKNOWN" is written as an empty CIPHER element, not as the literal
			// text.
			if (apList.get(i).getCipher().equals("UNKNOWN")) {
				sb.append("<CIPHER></CIPHER>\n");
			} else {
				sb.append("<CIPHER>" + apList.get(i).getCipher() + "</CIPHER>\n");
			}
			// If a pending cloud AP exists with an empty SSID and CloudActive "0", every AP is
			// written with "0". In all other cases each AP keeps its own CloudActive value.
			if (cloudAPtemp != null) {
				if (cloudAPtemp.getSSID().equals("")) {
					if (cloudAPtemp.getCloudActive().equals("0")) {
						sb.append("<CloudACTIVE>" + cloudAPtemp.getCloudActive() + "</CloudACTIVE>\n");
					} else {
						sb.append("<CloudACTIVE>" + apList.get(i).getCloudActive() + "</CloudACTIVE>\n");
					}
				} else {
					sb.append("<CloudACTIVE>" + apList.get(i).getCloudActive() + "</CloudACTIVE>\n");
				}
			} else {
				sb.append("<CloudACTIVE>" + apList.get(i).getCloudActive() + "</CloudACTIVE>\n");
			}
			sb.append("</AP>\n");
		}
		sb.append("</APList>\n");

		// -------------------end---------------
		sb.append("</CloudSetting>");
		return sb.toString();
	}

	/**
	 * Also clears bAnyModified_Cloud, so emptying the fields does not count as an unsaved cloud
	 * change.
	 */
	void reset_cloudsetting_ui() {
		cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
		cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
		imagelock.setVisibility(View.INVISIBLE);
		username_et_ustream.setText("");
		password_et_ustream.setText("");
		ustream_rbtn.setChecked(false);
		username_et_sensr.setText("");
		password_et_sensr.setText("");
		sensr_rbtn.setChecked(false);
		username_et_yoics.setText("");
		password_et_yoics.setText("");
		yoics_rbtn.setChecked(false);
		bAnyModified_Cloud = false;
	}

	List<AP2> global_apList;

	/**
	 * Restores the AP that was backed up as the cloud AP. Entries before the one whose SSID
	 * matches back_cloudap_ssid are rewritten at the same index with CloudActive forced to "0".
	 * The matching entry gets its backed-up values back, and the loop stops there. fillMaps must
	 * have at least as many entries as global_apList up to the match, or set() throws. Nothing
	 * happens when no backup SSID is set.
	 */
	void ifneed2saveap_fromcloudap() { // add original ap

		if (back_cloudap_ssid != null) {
			for (int i = 0; i < global_apList.size(); i++) {
				AP2 ap = global_apList.get(i);
				if (!ap.getSSID().equals(back_cloudap_ssid)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(from[0], ap.getSSID());
					map.put(from[1], ap.getPassword());
					map.put(from[2], "0");
					map.put(from[3], ap.getCipher());
					fillMaps.set(i, map);

				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(from[0], back_cloudap_ssid);
					map.put(from[1], back_cloudap_password);
					map.put(from[2], back_cloudap_cloudactive);
					map.put(from[3], back_cloudap_cipher);
					fillMaps.set(i, map);
					bsaveaplist_2orig = true;
					break;
				}
			}
			// When no SSID matched, the backed-up AP is appended at the end. The flag is never
			// cleared in this method, so a true left from an earlier call also skips this append.
			if (bsaveaplist_2orig == false) {
				HashMap<String, String> map3 = new HashMap<String, String>();
				map3.put(from[0], back_cloudap_ssid);
				map3.put(from[1], back_cloudap_password);
				map3.put(from[2], back_cloudap_cloudactive);
				map3.put(from[3], back_cloudap_cipher);
				fillMaps.add(map3);
			}
		}
		fillMaps.size();
	}

	/**
	 * Confirmation dialog for a general save; the save request is sent only from OK.
	 */
	private void confirm2Save() {
		String lang = Locale.getDefault().getLanguage();
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = this.getString(R.string.save_setting_to_camera);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss before starting the request, so the dialog is gone while the progress
				// task runs.
				dialog.dismiss();
				callSetCameraSetupApi();
			}
		});
		// Returning true for Back consumes the key, so the dialog can only be closed with its
		// buttons.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	private void confirm2Save_cxx() {
		String lang = Locale.getDefault().getLanguage();
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = this.getString(R.string.save_setting_to_camera);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callCxxSetCameraSetupApi();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	private void confirm2SaveForCarCam() {
		String lang = Locale.getDefault().getLanguage();
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = this.getString(R.string.save_setting_to_camera);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				callSetCarCamcorderSetupApi();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	/**
	 * Confirmation for the cloud save. When the Ustream email section is shown, the input is
	 * checked before saving.
	 */
	private void confirm2SaveCloud() {
		String lang = Locale.getDefault().getLanguage();
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = this.getString(R.string.save_cloud_setting_to_camera);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				int pos_email_et_ustream = email_et_ustream.getText().toString().indexOf("@");
				int pos_username_et_sensr = username_et_sensr.getText().toString().indexOf("@");
				ustream_comfirmPassword = confirm_ustream_password_et.getText().toString();
				// The checks run in this order: the email must contain '@', then the two passwords
				// must match, then the password rule must pass. Only the first failing check is
				// reported.
				if (bShowUstreamEmailLL == true) {
					Pattern p = Pattern.compile("[A-Z]+");
					Pattern r = Pattern.compile("[0-9]+");
					Matcher m1 = p.matcher(password_et_ustream.getText().toString());
					Matcher m3 = r.matcher(password_et_ustream.getText().toString());
					if (pos_email_et_ustream != -1) {
						if (ustream_comfirmPassword.equals(password_et_ustream.getText().toString())) {
							// find(0) resets the matcher and searches the whole string. "Abcdef1"
							// passes, while "abcdef1" fails because it has no capital letter.
							if (password_et_ustream.getText().toString().length() >= 7 && m1.find(0) && m3.find(0)) { // the users ustream password needs: 1.more than 6 characters 2.at least one capital letter 3.at least one number
								SaveCloudSetting();
							} else {
								showNGAlert(getString(R.string.Password_rule));
							}
						} else {
							showNGAlert(getString(R.string.password_inconsistent));
						}
					} else {
						ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.require_email),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								});
					}
				} else {
					// With the email section hidden, the cloud settings are saved without any of
					// these checks.
					SaveCloudSetting();
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	/**
	 * Confirmation before switching to cloud viewing. bGoCloud records the choice: OK sets it,
	 * while Cancel and Back clear it.
	 */
	private void confirm2GoCloud() {
		String lang = Locale.getDefault().getLanguage();
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = this.getString(R.string.exit_watch_liveview_from_Cloud_message);
		String str_AppName = mSmartphoneApplication.getAppName();
		// The "####" placeholder in the message is replaced with the application name.
		text = text.replace("####", str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView view1 = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				bGoCloud = false;
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Set the flag before the rescan and save calls, so they run with the cloud choice
				// already recorded.
				bGoCloud = true;
				beforeRescanAction();
				SaveCloudSetting();
				// Cameras are released only when the list is non-null and non-empty; a null or
				// empty list skips this step.
				if ((mCameraList != null) && (mCameraList.size() > 0)) {
					Log.i("ModaLog", "debuglog:doOnSuccess dismissAllCameras4GoCloud mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
					dismissAllCameras4GoCloud();
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back is consumed and counts as a cancel; all other keys pass through to the
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ret = true;
					bGoCloud = false;
				}
				return ret;
			}
		});
	}
}
