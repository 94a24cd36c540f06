package com.BelreVo.smartphone.activity.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.service.CameraService;
import java.util.List;
import java.util.Timer;

/**
 * Setup screen for the current camera. Which panels show (car-cam, C-series, cloud) and which SSID
 * prefix is used depend on the application's model and PN.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;

	private PhoneMainActivity mPhoneMainActivity;
	private Camera mCamera;
	private List<Camera> mCameraList;
	private boolean bShowUstreamEmailLL = false;

	private boolean bFormating = false;

	private WifiInfo wifiInfo;
	private String wifi_id;
	private String wifi_id_last_save = "";
	private String password;
	private String comfirmPassword;
	private String cameraIdLast6Char;
	private Timer timer;
	private int cntGetCameraStatusFail = 0;
	private boolean getSetup = false;
	private boolean bIDModified = false;
	private boolean bAnyModified = false;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CxxGeneralSetting cxxSetupSetting;
	/**
	 * Static, so all instances share it; onCreate reassigns it each time an activity is created.
	 */
	private static WifiManager wifiManager;
	private boolean loadCameraStatu;
	private boolean loadCameraStatu4in1;
	private boolean bGoCloud = false;
	
	private final View.OnClickListener clickDelayedShutdownBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Sets bAnyModified whichever way the toggle ends up, so turning it on and back off
			// still counts as a change.
			bAnyModified = true;
			if(delayed_shutdown_tbtn.isChecked()){
				carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("10SEC");
			}else{
				carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("OFF");
			}
		}
	};
	
	private final View.OnClickListener clickfhdResolutionBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both branches re-check this button and clear the other two, so the three resolution
			// toggles act as one choice. A tap on the already-selected button cannot leave none
			// selected.
			if(resolution_fhd_tbtn.isChecked()){
				resolution_fhd_tbtn.setChecked(true);
				resolution_hd60_tbtn.setChecked(false);
				resolution_hd30_tbtn.setChecked(false);
				cxxSetupSetting.getCxxGeneralSetting().setResolution("FHD");
			}else{
				resolution_fhd_tbtn.setChecked(true);
				resolution_hd60_tbtn.setChecked(false);
				resolution_hd30_tbtn.setChecked(false);
				cxxSetupSetting.getCxxGeneralSetting().setResolution("FHD");
			}
		}
	};
	private final View.OnClickListener clickhd60ResolutionBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(resolution_hd60_tbtn.isChecked()){
				resolution_hd60_tbtn.setChecked(true);
				resolution_fhd_tbtn.setChecked(false);
				resolution_hd30_tbtn.setChecked(false);
				cxxSetupSetting.getCxxGeneralSetting().setResolution("HD60");
			}else{
				resolution_hd60_tbtn.setChecked(true);
				resolution_fhd_tbtn.setChecked(false);
				resolution_hd30_tbtn.setChecked(false);
				cxxSetupSetting.getCxxGeneralSetting().setResolution("HD60");
			}
		}
	};
	private final View.OnClickListener clickhd30ResolutionBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(resolution_hd30_tbtn.isChecked()){
				resolution_fhd_tbtn.setChecked(false);
				resolution_hd60_tbtn.setChecked(false);
				resolution_hd30_tbtn.setChecked(true);
				cxxSetupSetting.getCxxGeneralSetting().setResolution("HD30");
			}else{
				resolution_fhd_tbtn.setChecked(false);
				resolution_hd60_tbtn.setChecked(false);
				resolution_hd30_tbtn.setChecked(true);
				cxxSetupSetting.getCxxGeneralSetting().setResolution("HD30");
			}
		}
	};
	private final View.OnClickListener clickLightBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if(light_tbtn.isChecked()){
				cxxSetupSetting.getCxxGeneralSetting().setLight("ON");
			}else{
				cxxSetupSetting.getCxxGeneralSetting().setLight("OFF");
			}
		}
	};
	private final View.OnClickListener clickNightModeBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if(night_mode_tbtn.isChecked()){
				cxxSetupSetting.getCxxGeneralSetting().setNight_mode("ON");
			}else{
				cxxSetupSetting.getCxxGeneralSetting().setNight_mode("OFF");
			}
		}
	};
	private final View.OnClickListener clickSlowMotionBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if(slow_motion_tbtn.isChecked()){
				cxxSetupSetting.getCxxGeneralSetting().setSlow_motion("ON");
			}else{
				cxxSetupSetting.getCxxGeneralSetting().setSlow_motion("OFF");
			}
			
		}
	};
	private final View.OnClickListener clickTimeLapseBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if(time_lapse_tbtn.isChecked()){
				cxxSetupSetting.getCxxGeneralSetting().setTime_lapse("ON");
			}else{
				cxxSetupSetting.getCxxGeneralSetting().setTime_lapse("OFF");
			}
		}
	};
	private final View.OnClickListener clickSelfTimerBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if(self_timer_tbtn.isChecked()){
				cxxSetupSetting.getCxxGeneralSetting().setSelf_timer("ON");
			}else{
				cxxSetupSetting.getCxxGeneralSetting().setSelf_timer("OFF");
			}
		}
	};
	private final View.OnClickListener clickOkBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")) {
				wifi_id = "R2-" + camera_name_et.getText().toString();
				// Flags a changed ID only if an ID was saved before, the new SSID differs from it,
				// and the typed part is not cameraIdLast6Char. For example, with last save
				// "R2-CAM01" and input "CAM02", wifi_id is "R2-CAM02" and bIDModified is true
				// unless cameraIdLast6Char is "CAM02". An empty wifi_id_last_save always gives
				// false.
				if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("R2-".length()).equals(cameraIdLast6Char)){
					bIDModified = true;
				}else{
					bIDModified = false;
				}
			}else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
				wifi_id = "C2-" + camera_name_et.getText().toString();
				if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("C2-".length()).equals(cameraIdLast6Char)){
					bIDModified = true;
				}else{
					bIDModified = false;
				}
			}else{
				wifi_id = "U2-" + camera_name_et.getText().toString();
				if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("U2-".length()).equals(cameraIdLast6Char)){
					bIDModified = true;
				}else{
					bIDModified = false;
				}
			}
			password = password_et.getText().toString();
			comfirmPassword = comfirm_password_et.getText().toString();

			// The camera name must be 1 to 29 characters, not counting the prefix.
			if (camera_name_et.getText().toString().length() < 1
					|| camera_name_et.getText().toString().length() > 29) {
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.err_cam_id_length),
						Toast.LENGTH_LONG).show();
			} else if (((password_et.getText().toString().length() < 4
					&& password_et.getText().toString().length() > 0) || password_et
					.getText().toString().length() > 12)) {
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.err_password_length),
						Toast.LENGTH_LONG).show();
			} else if (!password.equals(comfirmPassword)) {
				showNGAlert(getString(R.string.password_inconsistent));
			} else{
				confirm2Save();
			}
		}
	};
	private final View.OnClickListener clickCarCamOKBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirm2SaveForCarCam();
		}
	};
	private final View.OnClickListener clickCxxOKBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the general OK handler, there is no R2- branch here. Every model except C120
			// and C200 gets the U2- prefix.
			if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
				wifi_id = "C2-" + camera_name_et.getText().toString();
				if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("C2-".length()).equals(cameraIdLast6Char)){
					bIDModified = true;
				}else{
					bIDModified = false;
				}
			}else{
				wifi_id = "U2-" + camera_name_et.getText().toString();
				if(!wifi_id_last_save.equals("") && !wifi_id_last_save.equals(wifi_id) && !wifi_id.substring("U2-".length()).equals(cameraIdLast6Char)){
					bIDModified = true;
				}else{
					bIDModified = false;
				}
			}
			password = password_et.getText().toString();
			comfirmPassword = comfirm_password_et.getText().toString();

			if (camera_name_et.getText().toString().length() < 1
					|| camera_name_et.getText().toString().length() > 29) {
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.err_cam_id_length),
						Toast.LENGTH_LONG).show();
			} else if (((password_et.getText().toString().length() < 4
					&& password_et.getText().toString().length() > 0) || password_et
					.getText().toString().length() > 12)) {
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.err_password_length),
						Toast.LENGTH_LONG).show();
			} else if (!password.equals(comfirmPassword)) {
				showNGAlert(getString(R.string.password_inconsistent));
			} else {
				confirm2Save_cxx();
			}
		}
	};
	private EditText email_et_ustream;
	private EditText username_et_ustream;
	private EditText password_et_ustream;
	private EditText confirm_ustream_password_et;
	private String ustream_comfirmPassword;
	private TextView cloudAP_ssid_text;
	private EditText username_et_sensr;

	private final View.OnClickListener clickGoCloudBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos_email_et_ustream = email_et_ustream.getText().toString().indexOf("@");
			username_et_sensr.getText().toString().indexOf("@");
			ustream_comfirmPassword = confirm_ustream_password_et.getText().toString();
			
			// If the label still shows the placeholder text, no cloud AP has been selected.
			if(cloudAP_ssid_text.getText().toString().equals(getString(R.string.page_setup_add_cloud_ap))) {
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.select_cloud_ap),
						Toast.LENGTH_LONG).show();
			}else if((ustream_rbtn.isChecked() && email_et_ustream.getText().toString().equals("") && bShowUstreamEmailLL) ||
					(ustream_rbtn.isChecked() && bShowUstreamEmailLL && pos_email_et_ustream == -1)){
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.require_email),
						Toast.LENGTH_LONG).show();
			}else if(ustream_rbtn.isChecked() && username_et_ustream.getText().toString().equals("")) {
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.require_username),
						Toast.LENGTH_LONG).show();
			}else if(ustream_rbtn.isChecked() && password_et_ustream.getText().toString().equals("")) {
				Toast.makeText(SetupAllActivity.this,
						getString(R.string.require_password),
						Toast.LENGTH_LONG).show();
			}else if(new_account_ustream_btn.isChecked()&& !ustream_comfirmPassword.equals(password_et_ustream.getText().toString())){
				showNGAlert(getString(R.string.password_inconsistent));
			}else {
				// Set before confirm2GoCloud runs, so anything it triggers sees the cloud path as
				// active.
				bGoCloud = true;
				confirm2GoCloud();
			}			
		}
	};

	private final View.OnClickListener clickSaveToCameraBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirm2SaveCloud();
		}
	};
	private EditText password_et;
	private EditText comfirm_password_et;
	private EditText camera_name_et;
	private EditText u2_et;
	private EditText u2_et_p2;
	private WifiReceiver receiverWifi;
	private ToggleButton new_account_ustream_btn;
	private ToggleButton ustream_rbtn;
	

	// Switches the tab unless an SD card format is in progress
	private BroadcastReceiver ChangeTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(bFormating==false){
				mPhoneMainActivity.changeTab();
			}
		}
	};

	private final View.OnClickListener clickFormatBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			formatSD();
		}
	};
	
	private LinearLayout carCamLL;
	private LinearLayout cxxLL;
	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton resolution_fhd_tbtn;
	private ToggleButton resolution_hd60_tbtn;
	private ToggleButton resolution_hd30_tbtn;
	private ToggleButton light_tbtn;
	private ToggleButton night_mode_tbtn;
	private ToggleButton slow_motion_tbtn;
	private ToggleButton time_lapse_tbtn;
	private ToggleButton self_timer_tbtn;
	private LinearLayout sound_tv_formatLL;
	private LinearLayout cloudSettingLL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhoneMainActivity = getPhoneMainActivity();
		
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		// The connection info is read once here; onResume does not refresh it.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		setUpView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetched again on every resume rather than relying on the values from onCreate.
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		mPhoneMainActivity = getPhoneMainActivity();

		setOnOffIconByLanguage();

		// A new Timer and fresh status flags on each resume. cntGetCameraStatusFail restarts from
		// zero so failures from an earlier visit are not counted.
		timer = new Timer();
		loadCameraStatu = true;
		loadCameraStatu4in1 = true;
		cntGetCameraStatusFail = 0;
		IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");   
        // Both receivers are registered again on every resume, and receiverWifi is a new instance
        // each time.
        registerReceiver(ChangeTabReceiver, intentFilter1);
        
        receiverWifi = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiverWifi, intentFilter);
        mCamera = mSmartphoneApplication.getCamera();
        
        mCameraList = mCameraService.getCameraList(false);
        
        // The prefix written to both fields must match the one the OK handlers add to wifi_id
        // (R2-, C2-), or the shown SSID and the saved one differ.
        if (mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")){
        	carCamLL.setVisibility(View.VISIBLE);
        	u2_et.setText("R2-");
        	u2_et_p2.setText("R2-");
        }
        else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
        	cxxLL.setVisibility(View.VISIBLE);
        	// C120 and C200 hide the sound/format row.
        	sound_tv_formatLL.setVisibility(View.GONE);
    	    u2_et.setText("C2-");
    	    u2_et_p2.setText("C2-");
        }
        
        // Products U03 and V03 never show cloud settings.
        if (mSmartphoneApplication.getPn().equals("U03")||mSmartphoneApplication.getPn().equals("V03")){
        	cloudSettingLL.setVisibility(View.GONE); 
        }else{
        	cloudSettingLL.setVisibility(View.VISIBLE); 
        }
    	    
        // When getSetup is set, the settings fetch is skipped for this one resume. It is then
        // cleared so the next resume fetches again.
        if(getSetup == false){
        	// mCamera comes from the application and is dereferenced without a check, so a camera
        	// must be set before this screen resumes.
        	getCameraAllSetupSetting(mCamera.getIp());
        }
        getSetup = false;
		setCameraView();        
        // The timer argument depends on whether the service already lists at least one camera. A
        // null or empty list takes the second form.
        if (mCameraList != null && mCameraList.size() > 0 ) setTimerTask(5);
        else setTimerTask(1);        
	}	
}
