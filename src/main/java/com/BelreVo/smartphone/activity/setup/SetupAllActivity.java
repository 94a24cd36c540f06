package com.BelreVo.smartphone.activity.setup;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.item.ItemSetup;
import com.BelreVo.smartphone.pojo.AP2;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONObject;

/**
 * Settings screen for one camera. Clicks edit the loaded cameraSetting or carcamcorderSetting in
 * place and set bAnyModified, and the cloud-site rows are kept in fillMapsSites.
 */
public class SetupAllActivity extends SmartphoneActivity {
	private static final String mModelTypeC120 = "C120";
	private static final String mModelTypeC200 = "C200";
	private static final String mModelTypeU30 = "U30";
	private static final String mModelTypeR30 = "R30";
	private static final String mModelTypeUR30 = "U30R";
	private static final String mPnU02 = "U02";
	private static final String mPnU03 = "U03";
	private static final String mPnV03 = "V03";
	private static final String mPnCarCam = "A03";

	private MyAdapter adapter;
	private APModeInfo2 apModeInfo;
	Camera camera2;
	private Handler handler;
	private PhoneMainActivity mPhoneMainActivity;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private BaseResponse mBaseResponse, mBaseResponse0;
	private int[] mImage;
	private String[] mTitle;
	private ListView mSetUpList;
	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSettingTask;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera4GoCloud;
	private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;
	private SmartPhoneAsyncTask<Void, Void, JSONObject> mSensrLoginTask;
	CameraGeneralSetting cameraSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CameraTimeSetting timeSetting;

	private CxxGeneralSetting cxxSetupSetting;
	private Camera mCamera;
	private CameraAP mCameraAP;
	private Constants.RemoteControlAction mAction;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mCameraremote;
	private WifiReceiver receiverWifi;
	private WifiInfo wifiInfo;

	private static WifiManager wifiManager;

	private String[] from;
	private String[] fromSite;
	private int[] to;
	private List<HashMap<String, String>> fillMaps;
	private List<HashMap<String, String>> fillMapsSites;
	private JSONObject jArray;
	private Intent intent;
	private Timer timer;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * These ids are passed to showDialog, so they must stay distinct from each other and from any
	 * other dialog id this activity uses.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	private ToggleButton sound_tbtn;
	private ToggleButton tv_system_tbtn;
	private ToggleButton auto_recording_tbtn;
	private ToggleButton motion_detector_tbtn;
	private ToggleButton voice_recording_tbtn;
	private ToggleButton record_interval_tbtn;
	private ToggleButton self_timer_tbtn;
	private ToggleButton resolution_hd30_tbtn;
	private ToggleButton resolution_hd60_tbtn;
	private ToggleButton resolution_fhd_tbtn;
	private ToggleButton time_lapse_tbtn;
	private ToggleButton slow_motion_tbtn;
	private ToggleButton light_tbtn;
	private ToggleButton delayed_shutdown_tbtn;
	private ToggleButton night_mode_tbtn;
	private TextView cloudAP_ssid_text;
	private Dialog dialog;
	private WebView webView;
	private ImageView imagelock;
	private EditText camera_name_et;
	private Button date_btn;
	private Button time_btn;
	private Button sync_time_btn;
	private Button go_cloud_btn;
	private Button reset_btn;
	private Button edit_btn;
	private Button info_btn;
	private Button ok_btn;

	private Button format_btn;
	private Button save_to_camera_btn;

	private Button save_carcam_btn;
	private Button save_cxx_btn;

	private EditText u2_et;
	private EditText u2_et_p2;
	private LinearLayout ustreamEmailLL;
	private EditText email_et_ustream;

	String mCurrentCameraIp;

	private LinearLayout ustreamConfirmPassword;
	private LinearLayout sensrConfirmPassword;

	private ToggleButton ustream_rbtn;
	private RadioButton sensr_rbtn;
	private RadioButton seedonk_rbtn;
	private RadioButton yoics_rbtn;

	private EditText username_et_sensr;
	private EditText password_et_sensr;
	private EditText confirm_sensr_password_et;
	private ToggleButton new_account_sensr_btn;// 是否顯示註冊更多欄位
	private boolean bShowUstreamEmailLL = false;// 是否顯示更多UStream欄位
	private boolean bShowSensrnewaccount = false;
	private boolean bShowyoicsnewaccount = false;// 是否顯示註冊更多欄位
	private String sensr_comfirmPassword;
	private String ustream_comfirmPassword;

	private LinearLayout cloudSettingLL;
	private LinearLayout sound_tv_formatLL;
	private LinearLayout cxxLL;
	private LinearLayout carCamLL;

	private LinearLayout cloudAPLL;
	private String camera_id;
	private String back_cloudap_ssid;
	private String back_cloudap_password;
	private String back_cloudap_cipher;
	private String back_cloudap_cloudactive;
	private AP2 cloudAPtemp = null;
	private ToggleButton new_account_ustream_btn;
	private String wifi_id;
	private String password;
	private EditText wifiid_et;
	private EditText password_et;
	private EditText comfirm_password_et;

	private ToggleButton new_account_yoics_btn;
	private String comfirmPassword;
	private String saved_ap_ssid;
	private String saved_sensr_active_status;
	private String saved_sensr_new_status;
	private String saved_sensr_username;
	private String saved_sensr_password;
	private boolean loadCameraStatu = false;
	private boolean loadCameraStatu4in1 = false;
	private InputMethodManager imm;
	private String saved_ustream_active_status;
	private String saved_ustream_new_status;
	private String saved_ustream_username;
	private String saved_ustream_password;
	private String saved_ustream_email;
	private String saved_yoics_active_status;
	private String saved_yoics_new_status;
	private String saved_yoics_username;
	private String saved_yoics_password;
	private EditText username_et_ustream;
	private EditText password_et_ustream;
	private EditText confirm_ustream_password_et;
	private EditText username_et_yoics;
	private EditText password_et_yoics;

	private SmartPhoneAsyncTask<Void, Void, Object> mGetWifiIDTask;
	private boolean bFormating = false;
	private int videoRevolutionCount = 0;
	private int photoRevolutionCount = 0;

	private CameraStatus mCameraStatus;
	private int cntGetCameraStatusFail = 0;
	private boolean isScanByApp = false;
	private boolean reStartScanflag = false;
	private boolean ScanTimeOutflag = false;
	private boolean go2Scanlistflag = false;
	private boolean bUstreamChecked = false;
	private boolean bSensrChecked = false;
	private boolean bSeedonkChecked = false;
	private boolean bYoicsChecked = false;
	private boolean getSetup = false;
	private boolean fromcloudapback = false;
	private int ap2_listsavenum = 0;
	private int scan_loopcount = 0;
	private boolean isBack2CameraScan = false;
	private boolean bIDModified = false;
	private boolean bAnyModified = false;
	private boolean bAnyModified_Cloud = false;
	private boolean bSaving = false;
	private boolean bSaving_Cloud = false;
	private boolean bTimeEverModified = false;
	private boolean bsaveaplist_2orig = false;
	private GetCameraStatus mGetCameraStatus;
	private GetCameraStatus4in1 mGetCameraStatus4in1;
	private ItemSetup mItemSetup;

	private String ap_status = "";
	private String wifi_id_last_save = "";
	private int cloudErrorCode = 0;
	private int TIME_SETTING = 0;
	private int CLOUDAP_SETTING = 0;
	private int ok_btn_width = 0;
	private int ok_btn_height = 0;
	private boolean bGoCloud = false;
	private boolean isResetDefaulted= false;// 判斷是否為重設為出廠預設值

	private final OnClickListener clickDateBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showDialog(DATE_DIALOG_ID);
		}

	};

	private final OnClickListener clickTimeBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showDialog(TIME_DIALOG_ID);
		}

	};

	private final OnClickListener clickSyncTimeBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Copies the phone's current local time into the pending date and time fields, so it
			// overwrites any value picked in the dialogs.
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based (January is 0), the same convention the DatePicker
			// callback uses, so mMonth always holds a zero-based month.
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			// Only bTimeEverModified is set here, not bAnyModified, unlike the date and time
			// picker callbacks.
			bTimeEverModified = true;
			updateDisplay();

		}

	};

	private final OnClickListener clickUstreamInfoBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.password_and_permission_for_this_application), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});

		}

	};

	private final OnClickListener clickUstreamNewAccountBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each click flips the flag, so the visible fields and the stored "1"/"0" stay in step
			// with an even or odd number of clicks.
			bShowUstreamEmailLL = !bShowUstreamEmailLL;
			if (bShowUstreamEmailLL) {
				ustreamEmailLL.setVisibility(LinearLayout.VISIBLE);
				ustreamConfirmPassword.setVisibility(LinearLayout.VISIBLE);
				// Row 0 of fillMapsSites is UStream, and key fromSite[11] holds its new-account
				// flag as "1" or "0". This needs at least one row and at least 12 keys in
				// fromSite.
				fillMapsSites.get(0).put(fromSite[11], "1");

			} else {
				ustreamEmailLL.setVisibility(LinearLayout.GONE);
				ustreamConfirmPassword.setVisibility(LinearLayout.GONE);
				fillMapsSites.get(0).put(fromSite[11], "0");
			}

		}

	};

	private final OnClickListener clickSensrNewAccountBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bShowSensrnewaccount = !bShowSensrnewaccount;
			if (bShowSensrnewaccount) {
				sensrConfirmPassword.setVisibility(LinearLayout.VISIBLE);
				// Row 1 is Sensr, so fillMapsSites needs at least two rows before this button is
				// clicked.
				fillMapsSites.get(1).put(fromSite[11], "1");
			} else {
				sensrConfirmPassword.setVisibility(LinearLayout.GONE);
				fillMapsSites.get(1).put(fromSite[11], "0");
			}

		}

	};

	private final OnClickListener clickYoicsNewAccountBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}

	};

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, matching what the sync button stores.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			// Both flags are set, so a picked date counts as an unsaved change as well as a time
			// change.
			bAnyModified = true;
			bTimeEverModified = true;

		}
	};

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// hourOfDay is 0 to 23, the same range the sync button reads from HOUR_OF_DAY.
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
			bAnyModified = true;
			bTimeEverModified = true;
		}
	};

	private final OnClickListener clickUstreamBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}

	};

	private final OnClickListener clickSensrBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cloud sites act as one choice: clicking one toggles it and clears the other
			// three, so at most one flag stays true.
			bSensrChecked = !bSensrChecked;
			bUstreamChecked = false;
			bSeedonkChecked = false;
			bYoicsChecked = false;
			// The UStream button is a ToggleButton rather than a RadioButton, so it is unchecked
			// here by hand like the others.
			ustream_rbtn.setChecked(false);
			if (bSensrChecked) {
				sensr_rbtn.setChecked(true);
				// fromSite[0] is the active flag of a site row. Sensr's row gets "1" or "0" to
				// match its new state.
				fillMapsSites.get(1).put(fromSite[0], "1");   //SENSR
			} else {
				sensr_rbtn.setChecked(false);
				fillMapsSites.get(1).put(fromSite[0], "0");   //SENSR
			}
			seedonk_rbtn.setChecked(false);
			yoics_rbtn.setChecked(false);
			// UStream's row is always marked inactive, even when Sensr is turned off, so neither
			// row is left active.
			fillMapsSites.get(0).put(fromSite[0], "0");   //UStream

		}

	};

	private final OnClickListener clickSeedonkBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This only changes the in-memory flags and buttons. No row in fillMapsSites is
			// written here.
			bSeedonkChecked = !bSeedonkChecked;
			bUstreamChecked = false;
			bSensrChecked = false;
			bYoicsChecked = false;
			ustream_rbtn.setChecked(false);
			sensr_rbtn.setChecked(false);
			if (bSeedonkChecked) {
				seedonk_rbtn.setChecked(true);
			} else {
				seedonk_rbtn.setChecked(false);
			}
			yoics_rbtn.setChecked(false);

		}

	};

	private final OnClickListener clickYoicsBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// This only changes the in-memory flags and buttons. No row in fillMapsSites is
			// written here.
			bYoicsChecked = !bYoicsChecked;
			bUstreamChecked = false;
			bSensrChecked = false;
			bSeedonkChecked = false;
			ustream_rbtn.setChecked(false);
			sensr_rbtn.setChecked(false);
			seedonk_rbtn.setChecked(false);
			if (bYoicsChecked) {
				yoics_rbtn.setChecked(true);
			} else {
				yoics_rbtn.setChecked(false);
			}

		}

	};

	private final OnClickListener clickEditBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A cancelled java.util.Timer cannot schedule again, so the field is nulled and a new
			// Timer must be created later. Cancelling it first stops its tasks from running while
			// the cloud AP list screen is in front.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			getSetup = true;
			Intent i = new Intent();
			// Extras are sent only when a cloud AP is already known. With no cloudAPtemp, the list
			// screen starts with no SSID, password, cipher or active flag.
			if (cloudAPtemp != null) {
				i.putExtra("SSID", cloudAPtemp.getSSID());
				i.putExtra("PASSWORD", cloudAPtemp.getPassword());
				i.putExtra("CIPHER", cloudAPtemp.getCipher());
				i.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
			}

			i.setClass(SetupAllActivity.this, CloudAPListActivity.class);
			// The result comes back under request code CLOUDAP_SETTING, so onActivityResult must
			// tell results apart by that code.
			startActivityForResult(i, CLOUDAP_SETTING);

		}

	};

	private final OnClickListener clickResetBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			defaultSetting();
		}

	};

	private final OnClickListener clickSoundBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The change is marked before the setting is written, so a later save sees it even
			// though only the in-memory object changed. cameraSetting must already be loaded, or
			// the click fails.
			bAnyModified = true;
			if (sound_tbtn.isChecked()) {
				// The toggle state is mapped to the strings "ON" and "OFF", not a boolean.
				cameraSetting.getCameraGeneralSetting().setSound("ON");
			} else {
				cameraSetting.getCameraGeneralSetting().setSound("OFF");
			}

		}

	};

	private final OnClickListener clickTVSystemBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (tv_system_tbtn.isChecked()) {
				// Checked means "60HZ" and unchecked means "50HZ". No other value can be set from
				// this button.
				cameraSetting.getCameraGeneralSetting().setTVSystem("60HZ");
			} else {
				cameraSetting.getCameraGeneralSetting().setTVSystem("50HZ");
			}

		}

	};

	private final OnClickListener clickAutoRecordingBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (auto_recording_tbtn.isChecked()) {

				// carcamcorderSetting must already be loaded for the car-camera toggles, or these
				// clicks fail.
				carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("ON");
			} else {
				carcamcorderSetting.getCarCamGeneralSetting().setAutoRecording("OFF");
			}

		}

	};

	private final OnClickListener clickMotionDetectorBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (motion_detector_tbtn.isChecked()) {

				carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("ON");
			} else {
				carcamcorderSetting.getCarCamGeneralSetting().setMotionDetector("OFF");
			}

		}

	};

	private final OnClickListener clickVoiceRecordBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (voice_recording_tbtn.isChecked()) {

				carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("ON");
			} else {
				carcamcorderSetting.getCarCamGeneralSetting().setVoiceRecording("OFF");
			}

		}

	};

	private final OnClickListener clickRecordIntervalBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (record_interval_tbtn.isChecked()) {

				// Checked means "3MIN" and unchecked means "5MIN". A value other than these two
				// cannot be set from this button.
				carcamcorderSetting.getCarCamGeneralSetting().setRecordInterval("3MIN");
			} else {
				carcamcorderSetting.getCarCamGeneralSetting().setRecordInterval("5MIN");
			}

		}

	};

	private String cameraIdLast6Char;
	private int saved_active_ap_index;
	List<AP2> global_apList;
	private List<CameraAP> mCameraAPList;
	private List<Camera> mCameraList;

}
