package com.BelreVo.smartphone.activity.setup;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.Site;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;

public class SetupAllActivity extends SmartphoneActivity {

	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;

	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;

	private ToggleButton new_account_ustream_btn;
	private ToggleButton new_account_sensr_btn;
	private ToggleButton new_account_yoics_btn;

	private LinearLayout ustreamConfirmPassword;
	private LinearLayout ustreamEmailLL;
	private LinearLayout sensrConfirmPassword;

	private boolean bShowUstreamEmailLL = false;
	private boolean bShowSensrnewaccount = false;

	private EditText username_et_ustream;
	private EditText password_et_ustream;
	private EditText email_et_ustream;

	private EditText username_et_sensr;
	private EditText password_et_sensr;

	private TextView cloudAP_ssid_text;

	private APModeInfo2 apModeInfo;

	private List<Camera> mCameraList;
	private Camera mCamera;
	private BaseResponse mBaseResponse;
	private boolean isBack2CameraScan = false;
	private boolean bIDModified = false;
	private String wifi_id;

	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn;

	private Constants.RemoteControlAction mAction;

	private boolean bAnyModified = false;
	private boolean bSaving = false;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private boolean bTimeEverModified = false;

	private List<HashMap<String, String>> fillMapsSites; // For fill data from
															// cameraService
	private String[] fromSite;
	CameraGeneralSetting cameraSetting;

	private int TIME_SETTING = 0;

	private AP2 cloudAPtemp;
	private int CLOUDAP_SETTING = 0;
	private ImageView imagelock;
	private String back_cloudap_ssid;
	private String saved_ap_ssid;
	private String saved_ustream_username;
	private String saved_ustream_password;
	private String saved_ustream_email;
	private String saved_ustream_active_status;
	private String saved_ustream_new_status;

	private String saved_sensr_username;
	private String saved_sensr_password;
	private String saved_sensr_active_status;
	private String saved_sensr_new_status;
	private String password;

	private void callSetCameraSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {

				// The flag is cleared in both doOnSuccess and handleException, so it stays set
				// only while a save is in flight.
				bSaving = true;
				StringBuilder sb = new StringBuilder();
				// Build CameraSetting XML
				if (bTimeEverModified && mYear != 0) {
					// Time goes out only after the user edited it and a year is known (mYear !=
					// 0); otherwise the Time element is left out and the camera keeps its clock.
					sb.append("<Time>");
					sb.append("<Year>").append(mYear).append("</Year>");
					// mMonth is kept one lower than the value the camera expects, so a stored 0 is
					// sent as <Month>1</Month>.
					sb.append("<Month>").append(mMonth + 1).append("</Month>");
					sb.append("<Day>").append(mDay).append("</Day>");
					sb.append("<Hour>").append(mHour).append("</Hour>");
					sb.append("<Minute>").append(mMinute).append("</Minute>");
					sb.append("</Time>");
				}

				sb.append("<Sound>").append(cameraSetting.getCameraGeneralSetting().getSound()).append("</Sound>");
				sb.append("<TVSystem>").append(cameraSetting.getCameraGeneralSetting().getTVSystem())
						.append("</TVSystem>");

				String wifi_id_set;

				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {

					// The prefix is added only when it is missing, so resaving an ID is
					// idempotent: "Cam1" becomes "R2-Cam1", and "R2-Cam1" stays as it is.
					if (wifi_id.startsWith("R2-") == true) {

						wifi_id_set = wifi_id;
					} else {

						wifi_id_set = "R2-" + wifi_id;
					}

					// IDPassword
					sb.append("<IDPassword>").append("<ID>").append(TextUtils.htmlEncode(wifi_id_set)).append("</ID>");
					// ID and password are escaped with htmlEncode so characters such as < or &
					// cannot break the surrounding XML.
					sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>").append("</IDPassword>");

				} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					
					if (wifi_id.startsWith("C2-") == true) {

						wifi_id_set = wifi_id;
					} else {

						wifi_id_set = "C2-" + wifi_id;
					}

					// IDPassword
					sb.append("<IDPassword>").append("<ID>").append(TextUtils.htmlEncode(wifi_id_set)).append("</ID>");
					sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>").append("</IDPassword>");
					
				}else {

					// Any model not listed above gets the "U2-" prefix.
					if (wifi_id.startsWith("U2-") == true) {

						wifi_id_set = wifi_id;
					} else {

						wifi_id_set = "U2-" + wifi_id;
					}

					// IDPassword
					sb.append("<IDPassword>").append("<ID>").append(TextUtils.htmlEncode(wifi_id_set)).append("</ID>");
					sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>").append("</IDPassword>");
				}

				String strXML = sb.toString();
				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {

				// Only the exact status "OK" counts as saved; any other status leaves bAnyModified
				// set.
				if (result.getResultStatus().equals("OK")) {

					bAnyModified = false;

					// Reloads the settings from the camera so the screen shows what the camera now
					// holds.
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp());

					// If the ID is unchanged, the new name and password are stored locally. If it
					// changed, the camera must be found again under the new ID.
					if (!bIDModified) {
						Toast.makeText(
								SetupAllActivity.this,
								getString(R.string.page_setup_change_is_save),
								Toast.LENGTH_LONG).show();

						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);				

						mSmartphoneApplication.saveCameraPassword(password, wifi_id);

					} else {
						Toast.makeText(
								SetupAllActivity.this,
								getString(R.string.page_setup_change_is_save_camera_rescan),
								Toast.LENGTH_LONG).show();
						
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);

						mSmartphoneApplication.saveCameraPassword(password, wifi_id);

						beforeRescanAction();

						isBack2CameraScan = true;

						// With cameras still listed, all are dismissed for the rescan; with none,
						// the session logs out instead.
						if (mCameraList != null && mCameraList.size() > 0) {

							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());

							dismissAllCameras4Rescan();

						} else {

							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction);
						}
					}
				} else {
					Toast.makeText(
							SetupAllActivity.this,
							getString(R.string.page_setup_change_is_not_save),
							Toast.LENGTH_LONG).show();
				}
				bSaving = false;
			}

			@Override
			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mSetCameraSetupTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// TIME_SETTING and CLOUDAP_SETTING are both 0, so this branch receives results started
		// with either code.
		if (requestCode == CLOUDAP_SETTING) {
			switch (resultCode) {
			case RESULT_OK:
				Log.i("ModaLog", "onActivityResult, RESULT_OK");
				if (data != null) {
					AP2 cloudAP = new AP2();

					cloudAPtemp = new AP2();
					// cloudAPtemp ends up referring to cloudAP itself, so the setters below are
					// visible through both.
					cloudAPtemp = cloudAP;
					cloudAP.setSSID(data.getStringExtra("SSID"));
					cloudAP.setPassword(data.getStringExtra("PASSWORD"));
					cloudAP.setCipher(data.getStringExtra("CIPHER"));
					cloudAP.setCloudActive(data.getStringExtra("CloudACTIVE"));

					List<AP2> apList = apModeInfo.getAPList();
					boolean bInserted = false;
					// Clears the flag on every existing entry, so afterwards only the entry put
					// first carries the flag from the result.
					for (int i = 0; i < apList.size(); i++) {
						apList.get(i).setCloudActive("0");
					}

					// Moves the chosen AP to the front and replaces the old entry with the same
					// SSID. With [A, B, C] and B chosen, the list becomes [B', A, C]. Only the
					// first match is replaced.
					for (int i = 0; i < apList.size(); i++) {
						if (apList.get(i).getSSID().equals(cloudAP.getSSID())) {
							// Insert cloudAP to be first item if it's already in
							// APList.
							// And delete old data.
							apList.remove(i);
							apList.add(0, cloudAP);
							bInserted = true;
							break;
						}
					}
					// An SSID that is not yet known is prepended, so the chosen AP is always at
					// index 0.
					if (!bInserted)
						apList.add(0, cloudAP);
					apModeInfo.setAPList(apList);
					cloudAP_ssid_text.setText(cloudAP.getSSID());
					cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_connected));

					// An empty password marks an open network, which shows no lock icon.
					if (cloudAP.getPassword().equals(""))
						imagelock.setVisibility(ImageView.INVISIBLE);
					else
						imagelock.setVisibility(ImageView.VISIBLE);
					Log.i("ModaLog", "onActivityResult, cloudap_ssid: " + back_cloudap_ssid);
				}
				break;
			case RESULT_CANCELED:
				Log.i("ModaLog", "onActivityResult, RESULT_CANCELED");
				if (data != null) {
					String result = data.getStringExtra("CloudACTIVE");
					// Only a cancel that reports CloudACTIVE "0" clears the selection. Any other
					// cancel keeps the current AP.
					if (result.equals("0")) {
						cloudAPtemp = null;
						cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						imagelock.setVisibility(ImageView.INVISIBLE);
					}
				}
				break;
			}
			// super is reached only for this request code.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void toTimeSettingActivity() {
		Intent intent = new Intent(SetupAllActivity.this, TimeSettingActivity.class);
		// Without a known year, TimeSettingActivity is started with no preset values.
		if (mYear != 0) {
			intent.putExtra("YEAR", mYear);
			intent.putExtra("MONTH", mMonth);
			intent.putExtra("DAY", mDay);
			intent.putExtra("HOUR", mHour);
			intent.putExtra("MINUTE", mMinute);
		}
		startActivityForResult(intent, TIME_SETTING);
	}

	private void getCloudModeSetting() {

		mGetAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(this, true) {
			@Override
			protected APModeInfo2 doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				apModeInfo = mCameraService.getAPModeSetting2();
				return apModeInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(APModeInfo2 result) {
				if (result != null) {
					String str = result.toString();
					Log.i("ModaLog", str);
					if (mSmartphoneApplication != null) {

						// Cleared first so that reloading after a save does not duplicate the
						// sites.
						fillMapsSites.clear();

						List<Site> siteList = result.getSiteList();

						for (int i = 0; i < siteList.size(); i++) {

							HashMap<String, String> mapSite = new HashMap<String, String>();

							Site st = siteList.get(i);

							// fromSite must hold at least 15 keys, indices 0 to 14.
							mapSite.put(fromSite[0], st.getActive());
							mapSite.put(fromSite[1], st.getUsername());

							mapSite.put(fromSite[2], st.getPassword());

							mapSite.put(fromSite[3], st.getAccessToken());
							mapSite.put(fromSite[4], st.getMacKey());
							mapSite.put(fromSite[5], st.getCreatedAt());
							mapSite.put(fromSite[6], st.getCName());
							mapSite.put(fromSite[7], st.getChID());
							mapSite.put(fromSite[8], st.getFTPUrl());
							mapSite.put(fromSite[9], st.getFTPAcc());
							mapSite.put(fromSite[10], st.getFTPPas());
							mapSite.put(fromSite[11], st.getNew());
							mapSite.put(fromSite[12], st.getStatus());
							mapSite.put(fromSite[13], st.getEmail());
							mapSite.put(fromSite[14], st.getTime_Zone());

							fillMapsSites.add(mapSite);

							
							// Site 0 feeds the ustream fields and site 1 the sensr fields. Any
							// further sites are only kept in fillMapsSites.
							if (i == 0) {

								saved_ustream_active_status = st.getActive();
								saved_ustream_username = st.getUsername();
								saved_ustream_password = st.getPassword();
								saved_ustream_email = st.getEmail();
								saved_ustream_new_status = st.getNew();

								username_et_ustream.setText(st.getUsername());
								password_et_ustream.setText(st.getPassword());
							}
							else if (i == 1) {

								saved_sensr_active_status = st.getActive();
								saved_sensr_username = st.getUsername();
								saved_sensr_password = st.getPassword();
								saved_sensr_new_status = st.getNew();

								username_et_sensr.setText(st.getUsername());
								password_et_sensr.setText(st.getPassword());
							}
						}

						// Sets the radio state from each site's Active flag: "1" is checked and
						// anything else is unchecked.
						for (int i = 0; i < siteList.size(); i++) {
							Site st = siteList.get(i);
							if (i == 0) {
								ustream_rbtn.setChecked(st.getActive().equals("1"));

							} else if (i == 1) {
								sensr_rbtn.setChecked(st.getActive().equals("1"));

							}
						}
						
						// No site active: fall back to the first one
						if (siteList.get(0).getActive().equals("0") && siteList.get(1).getActive().equals("0")) {

							// Reads indices 0 and 1 directly, so the site list must hold at least
							// two entries. Only the map entry is switched to "1"; the Site object
							// keeps "0".
							ustream_rbtn.setChecked(true);
							fillMapsSites.get(0).put(fromSite[0], "1");
							sensr_rbtn.setChecked(false);
						}

						// new account checkbox
						if (siteList.get(0).getNew().equals("1")) {

							// Keeps the flag in step with the email row's visibility.
							bShowUstreamEmailLL = true;
							ustreamEmailLL.setVisibility(LinearLayout.VISIBLE);

							email_et_ustream.setText(siteList.get(0).getEmail());
							new_account_ustream_btn.setChecked(true);

							ustreamConfirmPassword.setVisibility(LinearLayout.VISIBLE);

						} else {

							bShowUstreamEmailLL = false;
							ustreamEmailLL.setVisibility(LinearLayout.GONE);

							// The email is filled in both branches, so the hidden field still
							// holds the server's value if the toggle is turned on later.
							email_et_ustream.setText(siteList.get(0).getEmail());
							new_account_ustream_btn.setChecked(false);

							ustreamConfirmPassword.setVisibility(LinearLayout.GONE);
						}

						if (siteList.get(1).getNew().equals("1")) {

							bShowSensrnewaccount = true;

							new_account_sensr_btn.setChecked(true);

							sensrConfirmPassword.setVisibility(LinearLayout.VISIBLE);

						} else {
							bShowSensrnewaccount = false;
							new_account_sensr_btn.setChecked(false);
							new_account_yoics_btn.setChecked(false);

							sensrConfirmPassword.setVisibility(LinearLayout.GONE);
						}

						List<AP2> apList = result.getAPList();
						// The first AP flagged "1" is shown. If no AP is flagged, the label keeps
						// its previous text.
						for (int i = 0; i < apList.size(); i++) {
							AP2 ap = apList.get(i);
							if (ap.getCloudActive().equals("1")) {
								saved_ap_ssid = ap.getSSID();
								cloudAP_ssid_text.setText(ap.getSSID());
								cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_connected));
								if (ap.getPassword().equals(""))
									imagelock.setVisibility(ImageView.INVISIBLE);
								else
									imagelock.setVisibility(ImageView.VISIBLE);
								break;
							}
						}
						if (apList.size() == 0) {
							cloudAPtemp = null;
							imagelock.setVisibility(ImageView.INVISIBLE);
							// saved_ap_ssid holds the placeholder text when the camera has no APs,
							// so later comparisons against the label still match.
							saved_ap_ssid = getString(R.string.page_setup_add_cloud_ap);
							cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
							cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						}
						// Runs after the screen is filled, so any error handling sees the loaded
						// values.
						checkCloudInfoIfError(result);
					}
				}
			}
		};
		mGetAPModeSettingTask.execute();
	}

}
