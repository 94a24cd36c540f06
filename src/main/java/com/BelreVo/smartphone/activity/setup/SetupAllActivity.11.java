package com.BelreVo.smartphone.activity.setup;
import android.util.Log;
import android.view.View;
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
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.Site;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;

/**
 * This screen loads every camera setting into its controls and sends changed car camcorder
 * settings back to the camera.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private EditText wifiid_et, password_et, comfirm_password_et,
			email_et_ustream, username_et_ustream, password_et_ustream,
			confirm_ustream_password_et, camera_name_et;
	private boolean  bShowUstreamEmailLL = false;
	private String[] fromSite;
	private List<HashMap<String, String>> fillMapsSites;
	private ToggleButton sound_tbtn, tv_system_tbtn,
			new_account_ustream_btn, slow_motion_tbtn, time_lapse_tbtn,
			night_mode_tbtn, self_timer_tbtn,
			auto_recording_tbtn, light_tbtn, motion_detector_tbtn,
			delayed_shutdown_tbtn, resolution_fhd_tbtn, resolution_hd30_tbtn, resolution_hd60_tbtn;
	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn ;
	private TextView cloudAP_ssid_text;
	private ImageView  imagelock;
	CameraGeneralSetting cameraSetting;
	private CxxGeneralSetting cxxSetupSetting;
	private LinearLayout ustreamEmailLL;
	private LinearLayout ustreamConfirmPassword;
	private boolean isBack2CameraScan = false;
	private boolean bIDModified = false;
	private boolean bSaving = false;
	private String password, wifi_id, wifi_id_last_save="", camera_id, cameraIdLast6Char;
	private CameraService mCameraService;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	private APModeInfo2 apModeInfo;
	private Camera mCamera;
	Camera camera2;
	private List<Camera> mCameraList;
	private AP2 cloudAPtemp;
	private BaseResponse mBaseResponse;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private String saved_ap_ssid, saved_ustream_username, saved_ustream_password, saved_ustream_active_status, saved_ustream_email, saved_ustream_new_status;
	private int mYear, mMonth, mDay, mHour, mMinute;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraTimeSetting timeSetting;
	private boolean isResetDefaulted = false;
	private com.BelreVo.smartphone.Constants.RemoteControlAction mAction;

	/**
	 * Fills every control from the values cached in the application. The content depends on the
	 * model: "U30R" and "R30" use the car camcorder settings, "C120" and "C200" use the Cxx
	 * settings, and any other model uses the "U2-" naming rules.
	 */
	private void getAllSetupSetting() {
		cameraSetting = mSmartphoneApplication.getCameraGeneralSetting();
		sound_tbtn.setChecked(mSmartphoneApplication.getSoundType());
		tv_system_tbtn.setChecked(mSmartphoneApplication.getTVSystemType());

		// time
		timeSetting = mSmartphoneApplication.getTimeSetting();

		if (timeSetting != null) {
			mYear = Integer.valueOf(timeSetting.getCameraTimeSetting().getYear());
			// The camera month is 1-based and the stored month is 0-based, so a camera month of
			// "3" becomes 2. Every field must be a decimal string or Integer.valueOf throws
			// NumberFormatException.
			mMonth = Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth()) - 1;
			mDay = Integer.valueOf(timeSetting.getCameraTimeSetting().getDay());
			mHour = Integer.valueOf(timeSetting.getCameraTimeSetting().getHour());
			mMinute = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getMinute());

			updateDisplay();
		}

		// wifi info
		camera2 = mSmartphoneApplication.getCameraMacAndId();
		if (null != camera2){
			Camera c = null;
			c = camera2;
			
			wifi_id = c.getName();
			camera_id = c.getMac();
			
			Log.i("ModaLog","debuglog: getAllSetupSetting wifi_id="+wifi_id+" CameraID="+mSmartphoneApplication.getCameraID() + " Model="+mSmartphoneApplication.getModel());
			if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
				// The stored camera ID drops its first three characters, so "R2-ABCDEF" gives
				// "ABCDEF". Without a stored ID the MAC is cut from index 6, so "001122AABBCC"
				// gives "AABBCC". A MAC shorter than 6 characters throws.
				if (mSmartphoneApplication.getCameraID()!= null)
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("R2-".length());
				else
					cameraIdLast6Char = camera_id.substring(6);
			}
			else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
				if (mSmartphoneApplication.getCameraID()!= null)
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("C2-".length());
				else
					cameraIdLast6Char = camera_id.substring(6);
			}
			else{
				if (mSmartphoneApplication.getCameraID()!= null)
					cameraIdLast6Char = mSmartphoneApplication.getCameraID().substring("U2-".length());
				else
					cameraIdLast6Char = camera_id.substring(6);
			}
			// This records the name as loaded, before the user edits the field.
			wifi_id_last_save = wifi_id;
			Log.i("ModaLog","debuglog: getAllSetupSetting cameraIdLast6Char="+cameraIdLast6Char);
			if (null != mSmartphoneApplication) {
				password = mSmartphoneApplication.getCameraPassword();
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
					// A name carrying the model prefix fills both fields without the prefix. Any
					// other name is shown unchanged in both fields.
					if (wifi_id.startsWith("R2-")){
						if (mSmartphoneApplication.getCameraID()!= null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("R2-".length()));
							camera_name_et.setText(wifi_id.substring("R2-".length()));
						}
						else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring("R2-".length()));
						}
					}
					else {
						wifiid_et.setText(wifi_id);
						camera_name_et.setText(wifi_id);
					}
				}
				else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
					if (wifi_id.startsWith("C2-")){
						if (mSmartphoneApplication.getCameraID()!= null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("C2-".length()));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						}
						else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring("C2-".length()));
						}
					}
					else{
						wifiid_et.setText(wifi_id);
						camera_name_et.setText(wifi_id);
					}
				}
				else{
					if (wifi_id.startsWith("U2-")){
						if (mSmartphoneApplication.getCameraID()!= null) {
							wifiid_et.setText(mSmartphoneApplication.getCameraID().substring("U2-".length()));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						}
						else {
							wifiid_et.setText(camera_id.substring(6));
							camera_name_et.setText(wifi_id.substring("U2-".length()));
						}
					}
					else{
						wifiid_et.setText(wifi_id);
						camera_name_et.setText(wifi_id);
					}
				}

				password_et.setText(password);
				comfirm_password_et.setText(password);
			}

			// This is a one-shot flag, cleared first so a later reload does not repeat the reset
			// toast or rescan.
			if (isResetDefaulted) {
				isResetDefaulted = false;
				if (bIDModified){
					beforeRescanAction();
					Toast.makeText(this, getString(R.string.default_settings_succ_label_camera_rescan), Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, getString(R.string.default_settings_succ_label), Toast.LENGTH_LONG).show();
				// After a reset that changed the ID, the app must go back to camera scan. Known
				// cameras are dismissed if there are any, and otherwise the app logs out.
				if (bIDModified) {
					isBack2CameraScan = true;
					if (mCameraList != null && mCameraList.size() > 0){
						Log.i("ModaLog","debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
						dismissAllCameras4Rescan();
					}
					else{
						mAction = Constants.RemoteControlAction.LOGOUT;
						remoteControl(mAction);
					}
				}
			}
		}

		if (mSmartphoneApplication != null) {
			if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
				carcamcorderSetting = mSmartphoneApplication.getCarCamcorder_GeneralSetting();
				auto_recording_tbtn.setChecked(mSmartphoneApplication.getAutoRecordingType());
				motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDectorType());
				// Only the exact value "10SEC" checks this toggle. Any other delay leaves it
				// unchecked.
				delayed_shutdown_tbtn.setChecked(mSmartphoneApplication.getDelayedShutdownType().equals("10SEC")?true:false);
			}
			else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
				cxxSetupSetting = mSmartphoneApplication.getCxx_GeneralSetting();
				// Exactly one resolution toggle ends up checked. Any value other than "FHD" or
				// "HD60" falls through to HD30.
				if (mSmartphoneApplication.getResolutionType().equals("FHD")) {
					resolution_fhd_tbtn.setChecked(true);
					resolution_hd60_tbtn.setChecked(false);
					resolution_hd30_tbtn.setChecked(false);
				} else if (mSmartphoneApplication.getResolutionType().equals("HD60")) {
					resolution_fhd_tbtn.setChecked(false);
					resolution_hd60_tbtn.setChecked(true);
					resolution_hd30_tbtn.setChecked(false);
				}
				else{
					resolution_fhd_tbtn.setChecked(false);
					resolution_hd60_tbtn.setChecked(false);
					resolution_hd30_tbtn.setChecked(true);
				}
				
				light_tbtn.setChecked(mSmartphoneApplication.getLightType());
				night_mode_tbtn.setChecked(mSmartphoneApplication.getNightModeType());
				slow_motion_tbtn.setChecked(mSmartphoneApplication.getSlowMotionType());
				time_lapse_tbtn.setChecked(mSmartphoneApplication.getTimeLapseType());
				self_timer_tbtn.setChecked(mSmartphoneApplication.getSelfTimerType());
			}
		}
		apModeInfo = mSmartphoneApplication.getAPModeSetting2();
		
		// The first site is forced active before the site list is read. The AP mode setting must
		// hold at least one site, because index 0 is read with no size check.
		apModeInfo.getSiteList().get(0).setActive("1");
		ustream_rbtn.setChecked(true);
		
		APModeInfo2 result = apModeInfo;
		if (result != null ) {
			String str = result.toString();

			Log.i("ModaLog",str); 
						
			if (mSmartphoneApplication != null) {
				fillMapsSites.clear();
				
				List<Site> siteList = result.getSiteList();
				for (int i=0; i<siteList.size(); i++) {
					HashMap<String, String> mapSite = new HashMap<String, String>();					
					Site st = siteList.get(i);
					
					// fromSite must hold at least 15 keys. Indices 0 to 14 map in order to the
					// site's active flag through its time zone, and each site becomes one map
					// under those keys.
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
					                        
                    
                    // Only the first site supplies the account fields and the saved_* values that
                    // reflect what was loaded.
                    if (i==0) {
                    	saved_ustream_active_status = st.getActive();
                    	saved_ustream_username = st.getUsername();
                    	saved_ustream_password = st.getPassword();                    	
                    	saved_ustream_email = st.getEmail();
                    	saved_ustream_new_status = st.getNew();
                    	
                    	username_et_ustream.setText(st.getUsername());
                    	password_et_ustream.setText(st.getPassword());
                    }
					                     		
				}
				
				ustream_rbtn.setChecked(true);
				
				// An inactive first site is shown and stored as active. The map entry is set to
				// "1" so that later reads of the map agree with the toggle.
				if ( (siteList.get(0).getActive()).equals("0") ) {
					ustream_rbtn.setChecked(true);
					fillMapsSites.get(0).put(fromSite[0], "1");
					sensr_rbtn.setChecked(false);
				}
				
				// A site flagged as new ("1") reveals the email and confirm-password rows,
				// prefilled from that site.
				if ( (siteList.get(0).getNew()).equals("1") ) {
					bShowUstreamEmailLL = true;
					ustreamEmailLL.setVisibility(View.VISIBLE);
					email_et_ustream.setText(siteList.get(0).getEmail());
					
					new_account_ustream_btn.setChecked(true);
					ustreamConfirmPassword.setVisibility(View.VISIBLE);
					confirm_ustream_password_et.setText(siteList.get(0).getPassword());
				}
				
				List<AP2> apList = result.getAPList();
				for (int i=0; i<apList.size(); i++) {
					AP2 ap = apList.get(i);
					
					// Only the first AP with cloud flag "1" is shown, and break ignores any later
					// match. The lock icon is visible only when that AP has a non-empty password.
					if (ap.getCloudActive().equals("1")){
						saved_ap_ssid = ap.getSSID();                                		
						cloudAP_ssid_text.setText(ap.getSSID());
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_connected));
						if (ap.getPassword().equals("")){
							imagelock.setVisibility(View.INVISIBLE);
						}
						else
							imagelock.setVisibility(View.VISIBLE);
						break;
					}
				}						
				
				// With no APs, the "add cloud AP" prompt is shown and also stored as
				// saved_ap_ssid. A non-empty list with no active AP leaves the text as it was.
				if (apList.size() == 0){
					cloudAPtemp = null;
					imagelock.setVisibility(View.INVISIBLE);

					saved_ap_ssid = getString(R.string.page_setup_add_cloud_ap);	
					cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
					cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
				}
				
			} //mSmartphoneApplication != null			
		}
	}	
	
	/**
	 * Sends the car camcorder settings held in carcamcorderSetting as XML, not the toggle states
	 * read directly.
	 */
	private void callSetCarCamcorderSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// bSaving is cleared on both the success path and the exception path, so every
				// outcome resets it.
				bSaving = true;
				String strXML;

				StringBuilder sb = new StringBuilder();
				// The body has the form
				// <CameraSetup><AUTO_RECORDING>…</AUTO_RECORDING><MOTION_DETECTOR>…</MOTION_DETECTOR><DELAY_SHUTDOWN>…</DELAY_SHUTDOWN></CameraSetup>.
				sb.append("<CameraSetup>");
				sb.append("<AUTO_RECORDING>")
						.append(carcamcorderSetting.getCarCamGeneralSetting()
								.getAutoRecording()).append("</AUTO_RECORDING>");
				sb.append("<MOTION_DETECTOR>")
						.append(carcamcorderSetting.getCarCamGeneralSetting()
								.getMotionDetector())
						.append("</MOTION_DETECTOR>");
				sb.append("<DELAY_SHUTDOWN>")
						.append(carcamcorderSetting
								.getCarCamGeneralSetting()
								.getDelayedShutdown()).append("</DELAY_SHUTDOWN>");
				sb.append("</CameraSetup>");
				strXML = sb.toString();

				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);

				return mBaseResponse;			
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {				
				// Only the status "OK" counts as saved. After that, the time, Wi-Fi ID and cloud
				// settings are fetched again from the camera's IP.
				if (result.getResultStatus().equals("OK")){
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp());
					Toast.makeText(
							SetupAllActivity.this,
							SetupAllActivity.this.getString(R.string.page_setup_change_is_save),
							Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(
							SetupAllActivity.this,
							SetupAllActivity.this.getString(R.string.page_setup_change_is_not_save),
							Toast.LENGTH_LONG).show();			
				bSaving = false;
			}
			
			@Override
			protected boolean handleException(Exception ex) {
				bSaving = false;
				return super.handleException(ex);
			}	

		};
		// doInBackground takes no input, so an empty argument array is passed.
		mSetCameraSetupTask.execute(new Void[0]);
	}
}
