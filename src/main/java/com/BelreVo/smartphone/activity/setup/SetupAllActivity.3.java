package com.BelreVo.smartphone.activity.setup;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.pojo.AP2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Setup screen for the camera settings, the camera name and password, and the cloud account
 * fields. Changes are tracked in two flags: one for the camera fields and one for the cloud
 * fields.
 */
public class SetupAllActivity extends SmartphoneActivity {

	private SmartphoneApplication mSmartphoneApplication;
	/**
	 * Must be set before setUpView runs, since setUpView calls setItemTitle on it without a null
	 * check.
	 */
	private PhoneMainActivity mPhoneMainActivity;
	private Button edit_btn;
	private ToggleButton sound_tbtn, tv_system_tbtn, auto_recording_tbtn,
		motion_detector_tbtn, voice_recording_tbtn, record_interval_tbtn,
		delayed_shutdown_tbtn, resolution_fhd_tbtn,
		resolution_hd60_tbtn, resolution_hd30_tbtn,
		light_tbtn, night_mode_tbtn, slow_motion_tbtn, time_lapse_tbtn,
		self_timer_tbtn, new_account_ustream_btn, new_account_sensr_btn,
		new_account_yoics_btn,ustream_rbtn;
	private Button reset_btn, format_btn, date_btn, time_btn, sync_time_btn,
	ok_btn, go_cloud_btn, save_to_camera_btn, info_btn, save_carcam_btn, save_cxx_btn;
	private TextView cloudAP_ssid_text;
	private ImageView imagelock;
	// variable
	private boolean getSetup = false;
	/**
	 * Set by any text change in the camera name, password or confirm password field, including
	 * changes made in code after the watchers are attached. It is never cleared here.
	 */
	private boolean bAnyModified = false;
	/**
	 * Set by any text change in the ustream, sensr or yoics username or password field. Like
	 * bAnyModified, it only ever becomes true in this code.
	 */
	private boolean bAnyModified_Cloud = false;
	/**
	 * Cancelled and set to null before the cloud AP list opens, so null means no timer is running.
	 */
	private Timer timer;
	/**
	 * The cloud AP currently chosen. When it is null, the AP list is opened without SSID,
	 * PASSWORD, CIPHER or CloudACTIVE extras.
	 */
	private AP2 cloudAPtemp;
	private RadioButton sensr_rbtn, seedonk_rbtn, yoics_rbtn;
	private EditText u2_et, u2_et_p2, wifiid_et, camera_name_et, password_et, comfirm_password_et, confirm_ustream_password_et, confirm_sensr_password_et,
	email_et_ustream, username_et_ustream, password_et_ustream,
	username_et_sensr, password_et_sensr,
	username_et_yoics, password_et_yoics;
	private LinearLayout carCamLL, cxxLL, sound_tv_formatLL, cloudSettingLL, ustreamEmailLL, ustreamConfirmPassword,
	sensrConfirmPassword, cloudAPLL;
	// temp
	private List<HashMap<String, String>> fillMaps;
	private List<HashMap<String, String>> fillMapsSites;
	private String[] from;
	private String[] fromSite;
	private int[] to;
	private MyAdapter adapter;
	/**
	 * Request code for the cloud AP list. A result is matched to that activity only by this value,
	 * so it must stay different from any other request code this activity uses.
	 */
	private int CLOUDAP_SETTING = 0;

	private final View.OnClickListener clickDateBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dialog id 1 is the date dialog and id 0 is the time dialog. These ids must match the
			// ones the dialog factory switches on.
			SetupAllActivity.this.showDialog(1);
		}
	};
	private final View.OnClickListener clickTimeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SetupAllActivity.this.showDialog(0);
		}
	};
	private final View.OnClickListener clickYoicsNewAccountBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private final View.OnClickListener clickUstreamBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	private final View.OnClickListener clickResetBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			defaultSetting();
		}
	};
	private final View.OnClickListener clickCarCamOKBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirm2SaveForCarCam();
		}
	};
	private final View.OnClickListener clickSaveToCameraBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirm2SaveCloud();
		}
	};
	private final View.OnClickListener clickFormatBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			formatSD();
		}
	};
	
	// set up view
	private void setUpView() {
		// setContentView must run before any findViewById call below, or every lookup returns
		// null. mSmartphoneApplication must already be set, because the camera password is read
		// from it further down.
		this.setContentView(R.layout.page_setup_all);
		this.mPhoneMainActivity.setItemTitle(getString(R.string.title_Setup));
		// tbtn
		this.edit_btn = (Button) this.findViewById(R.id.btnEdit);
		this.sound_tbtn = (ToggleButton) this.findViewById(R.id.setup_sound_on_off);
		this.tv_system_tbtn = (ToggleButton) this.findViewById(R.id.setup_tv_system);
		this.auto_recording_tbtn = (ToggleButton) this.findViewById(R.id.setup_auto_recording_on_off);
		this.motion_detector_tbtn = (ToggleButton) this.findViewById(R.id.setup_motion_detector_on_off);
		this.voice_recording_tbtn = (ToggleButton) this.findViewById(R.id.setup_voice_recording_on_off);
		this.record_interval_tbtn = (ToggleButton) this.findViewById(R.id.setup_record_interval_on_off);
		this.delayed_shutdown_tbtn = (ToggleButton) this.findViewById(R.id.setup_delay_shutdown_on_off);
		this.resolution_fhd_tbtn = (ToggleButton) this.findViewById(R.id.fhd_button);
		this.resolution_hd60_tbtn = (ToggleButton) this.findViewById(R.id.hd60_button);
		this.resolution_hd30_tbtn = (ToggleButton) this.findViewById(R.id.hd30_button);
		this.light_tbtn = (ToggleButton) this.findViewById(R.id.setup_light_on_off);
		this.night_mode_tbtn = (ToggleButton) this.findViewById(R.id.setup_night_mode_on_off);
		this.slow_motion_tbtn = (ToggleButton) this.findViewById(R.id.setup_slow_motion_on_off);
		this.time_lapse_tbtn = (ToggleButton) this.findViewById(R.id.setup_time_lapse_on_off);
		this.self_timer_tbtn = (ToggleButton) this.findViewById(R.id.setup_self_timer_on_off);
		// btn
		this.reset_btn = (Button) this.findViewById(R.id.setup_reset);
		this.format_btn = (Button) this.findViewById(R.id.setup_format);
		this.date_btn = (Button) this.findViewById(R.id.setup_date);
		this.time_btn = (Button) this.findViewById(R.id.setup_time);
		this.sync_time_btn = (Button) this.findViewById(R.id.btnSyncTime);
		this.ok_btn = (Button) this.findViewById(R.id.setup_ok);
		this.go_cloud_btn = (Button) this.findViewById(R.id.setup_go_cloud);
		this.save_to_camera_btn = (Button) this.findViewById(R.id.setup_save_to_camera);
		this.save_carcam_btn = (Button) this.findViewById(R.id.setup_car_camcorder_ok);
		this.save_cxx_btn = (Button) this.findViewById(R.id.setup_c_series_ok);
		this.cloudAP_ssid_text = (TextView) this.findViewById(R.id.CloudAP_SSID);
		this.imagelock = (ImageView) this.findViewById(R.id.CloudAP_SecuredImage);
		// click listener
		this.edit_btn.setOnClickListener(this.clickEditBtnListener);
		this.reset_btn.setOnClickListener(this.clickResetBtnListener);
		this.format_btn.setOnClickListener(this.clickFormatBtnListener);
		this.sound_tbtn.setOnClickListener(this.clickSoundBtnListener);
		this.tv_system_tbtn.setOnClickListener(this.clickTVSystemBtnListener);
		this.auto_recording_tbtn.setOnClickListener(this.clickAutoRecordingBtnListener);
		this.motion_detector_tbtn.setOnClickListener(this.clickMotionDetectorBtnListener);
		this.voice_recording_tbtn.setOnClickListener(this.clickVoiceRecordBtnListener);
		this.record_interval_tbtn.setOnClickListener(this.clickRecordIntervalBtnListener);
		this.delayed_shutdown_tbtn.setOnClickListener(this.clickDelayedShutdownBtnListener);
		this.resolution_fhd_tbtn.setOnClickListener(this.clickfhdResolutionBtnListener);
		this.resolution_hd60_tbtn.setOnClickListener(this.clickhd60ResolutionBtnListener);
		this.resolution_hd30_tbtn.setOnClickListener(this.clickhd30ResolutionBtnListener);
		this.light_tbtn.setOnClickListener(this.clickLightBtnListener);
		this.night_mode_tbtn.setOnClickListener(this.clickNightModeBtnListener);
		this.slow_motion_tbtn.setOnClickListener(this.clickSlowMotionBtnListener);
		this.time_lapse_tbtn.setOnClickListener(this.clickTimeLapseBtnListener);
		this.self_timer_tbtn.setOnClickListener(this.clickSelfTimerBtnListener);
		this.ok_btn.setOnClickListener(this.clickOkBtnListener);
		this.save_carcam_btn.setOnClickListener(clickCarCamOKBtnListener);
		this.save_cxx_btn.setOnClickListener(clickCxxOKBtnListener);
		this.ustream_rbtn = (ToggleButton) this.findViewById(R.id.option_ustream);
		this.sensr_rbtn = (RadioButton) this.findViewById(R.id.option_sensr);
		this.seedonk_rbtn = (RadioButton) this.findViewById(R.id.option_seedonk);
		this.yoics_rbtn = (RadioButton) this.findViewById(R.id.option_yoics);
		this.ustream_rbtn.setOnClickListener(this.clickUstreamBtnListener);
		this.sensr_rbtn.setOnClickListener(this.clickSensrBtnListener);
		this.seedonk_rbtn.setOnClickListener(this.clickSeedonkBtnListener);
		this.yoics_rbtn.setOnClickListener(this.clickYoicsBtnListener);
		this.u2_et = (EditText) this.findViewById(R.id.setup_u2);
		this.u2_et_p2 = (EditText) this.findViewById(R.id.setup_u2_p2);
		this.wifiid_et = (EditText) this.findViewById(R.id.setup_wifiid);
		this.camera_name_et = (EditText) this.findViewById(R.id.setup_cameraname);
		this.password_et = (EditText) this.findViewById(R.id.setup_password);
		this.comfirm_password_et = (EditText) this.findViewById(R.id.setup_comfirm_password);
		this.confirm_ustream_password_et = (EditText) this.findViewById(R.id.setup_confirm_ustream);
		this.confirm_sensr_password_et = (EditText) this.findViewById(R.id.setup_confirm_sensr);
		// Both password fields are filled before their TextWatchers are attached. So opening the
		// screen does not set bAnyModified. If the watchers were attached first, the screen would
		// count as modified before the user typed anything.
		this.password_et.setText(this.mSmartphoneApplication.getCameraPassword());
		this.comfirm_password_et.setText(this.mSmartphoneApplication.getCameraPassword());
		this.email_et_ustream = (EditText) this.findViewById(R.id.setup_username_email);
		this.username_et_ustream = (EditText) this.findViewById(R.id.setup_username_ustream);
		this.password_et_ustream = (EditText) this.findViewById(R.id.setup_password_ustream);
		this.username_et_sensr = (EditText) this.findViewById(R.id.setup_email_sensr);
		this.password_et_sensr = (EditText) this.findViewById(R.id.setup_password_sensr);
		this.username_et_yoics = (EditText) this.findViewById(R.id.setup_username_yoics);
		this.password_et_yoics = (EditText) this.findViewById(R.id.setup_password_yoics);
		this.go_cloud_btn.setOnClickListener(this.clickGoCloudBtnListener);
		this.save_to_camera_btn.setOnClickListener(this.clickSaveToCameraBtnListener);
		this.date_btn.setOnClickListener(this.clickDateBtnListener);
		this.time_btn.setOnClickListener(this.clickTimeBtnListener);
		this.sync_time_btn.setOnClickListener(this.clickSyncTimeBtnListener);
		// The row that opens the cloud AP list. Its click handler is attached near the end of this
		// method, after all the fields are looked up.
		this.cloudAPLL = (LinearLayout) this.findViewById(R.id.cloudAPLL);
		// ll
		this.carCamLL = (LinearLayout) this.findViewById(R.id.setup_car_camcorder_ll);
		this.cxxLL = (LinearLayout) this.findViewById(R.id.setup_c_series_ll);
		this.sound_tv_formatLL = (LinearLayout) this.findViewById(R.id.setup_sound_tv_format_reset_ll);
		this.cloudSettingLL = (LinearLayout) this.findViewById(R.id.ll_CloudSetting);
		// other
		this.info_btn = (Button) this.findViewById(R.id.btnUstreamInfo);
		this.info_btn.setOnClickListener(this.clickUstreamInfoBtnListener);
		this.ustreamEmailLL = (LinearLayout) this.findViewById(R.id.ll_ustream_email);
		this.ustreamConfirmPassword = (LinearLayout) this.findViewById(R.id.ll_ustream_confirm_password);
		this.sensrConfirmPassword = (LinearLayout) this.findViewById(R.id.ll_sensr_confirm_password);
		this.new_account_ustream_btn = (ToggleButton) this.findViewById(R.id.btnUstreamNewAccount);
		this.new_account_sensr_btn = (ToggleButton) this.findViewById(R.id.btnSensrNewAccount);
		this.new_account_yoics_btn = (ToggleButton) this.findViewById(R.id.btnYoicsNewAccount);
		this.new_account_ustream_btn.setOnClickListener(this.clickUstreamNewAccountBtnListener);
		this.new_account_sensr_btn.setOnClickListener(this.clickSensrNewAccountBtnListener);
		this.new_account_yoics_btn.setOnClickListener(this.clickYoicsNewAccountBtnListener);
		// open the cloud AP list, passing the current cloud AP if there is one
		this.cloudAPLL.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {
			// stop the running timer before leaving this screen
			if (timer != null) {
				timer.cancel();
				timer=null;
			}
			getSetup = true;
			Intent in = new Intent();
			// The extras go only with a non-null cloudAPtemp, so the list activity must handle
			// them being absent. The CloudACTIVE key starts with a capital C, unlike the other
			// three keys.
			if(cloudAPtemp!=null){
				in.putExtra("SSID", cloudAPtemp.getSSID());
				in.putExtra("PASSWORD", cloudAPtemp.getPassword());	
				in.putExtra("CIPHER", cloudAPtemp.getCipher());
				in.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
			}
			in.setClass(SetupAllActivity.this, CloudAPListActivity.class);
			SetupAllActivity.this.startActivityForResult(in, CLOUDAP_SETTING);
		}
		});
	// set the bAnyModified_Cloud flag when a cloud username or password is changed
		this.username_et_ustream.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		// Both onTextChanged and afterTextChanged set the flag here, so one edit sets it twice.
		// Since the flag is only ever set to true, this has the same effect as the other watchers.
		this.password_et_ustream.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				bAnyModified_Cloud = true;		
			}
			
		});
		this.username_et_sensr.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		this.password_et_sensr.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyModified_Cloud = true ;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		this.username_et_yoics.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		this.password_et_yoics.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				bAnyModified_Cloud = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
	// move the cursor to the start when a field loses focus and to the end when it gains focus
		this.username_et_yoics.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					username_et_yoics.setSelection(0);
				}else{
					username_et_yoics.setSelection(username_et_yoics.getText().toString().length());
				}
			}
			
		});
		this.password_et_yoics.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					password_et_yoics.setSelection(0);
				}else{
					password_et_yoics.setSelection(password_et_yoics.getText().toString().length());
				}
			}
			
		});
		this.username_et_sensr.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					username_et_sensr.setSelection(0);
				}else{
					username_et_sensr.setSelection(username_et_sensr.getText().toString().length());
				}
			}
			
		});
		this.password_et_sensr.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					password_et_sensr.setSelection(0);
				}else{
					password_et_sensr.setSelection(password_et_sensr.getText().toString().length());
				}
			}
			
		});
		this.email_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					email_et_ustream.setSelection(0);
				}else{
					email_et_ustream.setSelection(email_et_ustream.getText().toString().length());
				}
			}
			
		});
		this.username_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					username_et_ustream.setSelection(0);
				}else{
					username_et_ustream.setSelection(username_et_ustream.getText().toString().length());
				}
			}
			
		});
		this.password_et_ustream.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					password_et_ustream.setSelection(0);
				}else{
					password_et_ustream.setSelection(password_et_ustream.getText().toString().length());
				}
				
			}
			
		});
	// set the bAnyModified flag when the camera name, password or confirm password is changed
		this.camera_name_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				bAnyModified = true;
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}});
		this.password_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				bAnyModified = true;
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}});
		this.comfirm_password_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				bAnyModified = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}});
		// u2_et_p2 is only enabled while the camera name field has focus
		this.camera_name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Losing focus disables u2_et_p2 and gaining focus enables it. So u2_et_p2 can only be
			// enabled, and so only take focus, while the camera name field holds focus.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					camera_name_et.setSelection(0);
					u2_et_p2.setEnabled(false);
				}else{
					camera_name_et.setSelection(camera_name_et.getText().toString().length());
					u2_et_p2.setEnabled(true);
				}
			}
	    });
		
		// hand the focus on to the camera name field
		this.u2_et_p2.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			// If u2_et_p2 gets focus, focus goes straight back to camera_name_et. The camera name
			// focus handler then keeps u2_et_p2 enabled, so the cursor never stays in u2_et_p2.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					camera_name_et.requestFocus();
			}
			
		});
		this.password_et.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					password_et.setSelection(0);
				}else{
					password_et.setSelection(password_et.getText().toString().length());
				}
			}
			
		});
		this.comfirm_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					comfirm_password_et.setSelection(0);
				}else{
					comfirm_password_et.setSelection(comfirm_password_et.getText().toString().length());
				}
				
			}
			
		});
		// Same caret rule as the other fields. These two confirm fields have no TextWatcher, so
		// editing them sets neither change flag.
		this.confirm_ustream_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					confirm_ustream_password_et.setSelection(0);
				}else{
					confirm_ustream_password_et.setSelection(confirm_ustream_password_et.getText().toString().length());
				}
			}
			
		});
		this.confirm_sensr_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					confirm_sensr_password_et.setSelection(0);
				}else{
					confirm_sensr_password_et.setSelection(confirm_sensr_password_et.getText().toString().length());
				}
			}
			
		});
		// Key names for the cloud site rows kept in fillMapsSites. Rows put into that list must
		// use exactly these strings.
		this.fromSite = new String[]{"active","username","password","access_token","mac_key","created_at","c_name","ch_id","ftp_url","ftp_username","ftp_pas","new","status","email","timezone"};
		// Key names for the AP rows in fillMaps. Each row map must use these keys, because the
		// adapter reads values by these names in this order.
		this.from = new String[]{"ssid","password","cloud_active","cipher"};
		this.to = new int[]{R.id.item1,R.id.item2};
		this.fillMaps = new ArrayList<HashMap<String, String>>();
		this.fillMapsSites = new ArrayList<HashMap<String, String>>();
		// The adapter is built on the fillMaps list object itself. Rows added to or removed from
		// fillMaps later are seen only through this same list instance.
		this.adapter = new MyAdapter(this, fillMaps , R.layout.grid_item, from, to);
		this.adapter.enableSelection(false);
		this.adapter.SetActiveKeyIndex(3);
	}
	}
