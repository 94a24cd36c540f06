/*
 * Shows and edits the connected camera's settings and can end the camera session. onResume starts
 * a one-second Timer whose ticks reach a Handler that starts status tasks. Unless it is returning
 * from the cloud AP list, one task also reads every setting group into the application object, and
 * the controls are then filled from those copies. Listeners edit the loaded objects, site rows and
 * flags in place; the OK buttons validate, confirm and send XML through CameraService, then
 * reload. An ID change, go-to-cloud or exit dismisses the mCameraList cameras one per chained
 * task, or sends one request, then logs out and either exits or reopens the scan list.
 */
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
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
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
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.Constants.MAIN_CATEGORY_TYPE;
import com.BelreVo.smartphone.Constants.RemoteControlAction;
import com.BelreVo.smartphone.Constants.SetupItem;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.Site;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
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
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Locale;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;


/**
 * Setup screen for the current camera. Which panels show (car-cam, C-series, cloud) and which SSID
 * prefix is used depend on the application's model and PN.
 *
 * Setup screen for the camera settings, the camera name and password, and the cloud account
 * fields. Changes are tracked in two flags: one for the camera fields and one for the cloud
 * fields.
 *
 * Setup screen for one connected camera: loads general, model-specific and time settings, and
 * offers SD formatting and a reset to defaults.
 *
 * Setup screen that sends device, Wi-Fi and cloud settings to the camera, asking for confirmation
 * before each save.
 *
 * This screen loads every camera setting into its controls and sends changed car camcorder
 * settings back to the camera.
 *
 * Setup screen that reads all camera settings into the application and writes changed ones back as
 * one CameraSetup XML document.
 *
 * Setup screen whose toggle buttons get per-language backgrounds and whose label sizes are fitted
 * to the available space.
 *
 * Settings screen for one camera. Clicks edit the loaded cameraSetting or carcamcorderSetting in
 * place and set bAnyModified, and the cloud-site rows are kept in fillMapsSites.
 */
public class SetupAllActivity extends SmartphoneActivity {
	/**
	 * Model strings equal to the literals that the branches below compare getModel() with. "U30R"
	 * and "R30" select the car-camcorder panel and the "R2-" Wi-Fi ID prefix, "C120" and "C200"
	 * select the C-series panel and "C2-", and most branches give every other model "U2-".
	 */
	private static final String mModelTypeC120 = "C120";
	private static final String mModelTypeC200 = "C200";
	private static final String mModelTypeU30 = "U30";
	private static final String mModelTypeR30 = "R30";
	private static final String mModelTypeU30R = "U30R";
	/**
	 * PN strings; onResume hides the cloud settings panel when getPn() returns "U03" or "V03",
	 * compared there as literals.
	 */
	private static final String mPnU02 = "U02";
	private static final String mPnU03 = "U03";
	private static final String mPnV03 = "V03";
	private static final String mPnCarCam = "A03";

	/**
	 * List adapter over the cloud-AP rows in fillMaps, built once in setUpView; each row's values
	 * are read under the keys in from.
	 */
	private MyAdapter adapter;
	/**
	 * Created by setCameraView on the UI thread. The Timer tasks from setTimerTask post messages
	 * 1, 5 and 15 to it, so it must exist before setTimerTask first runs; onResume calls
	 * setCameraView first for that reason.
	 */
	private Handler handler;
	/**
	 * mBaseResponse holds the reply of whichever background request ran last and is shared by most
	 * tasks here. mSaveAPModeResponse keeps the cloud-settings save reply apart, so the save
	 * task's error handler can tell whether the save itself went through before a later GOCLOUD
	 * request failed.
	 */
	private BaseResponse mBaseResponse, mSaveAPModeResponse;
	private int[] mImage;
	private String[] mTitle;
	private ListView mSetUpList;
	/**
	 * Save task for the general, car-camcorder and C-series setups; each save method replaces it
	 * with a fresh task.
	 */
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	/**
	 * Runs the full settings read that onResume starts through getCameraAllSetupSetting.
	 */
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;
	/**
	 * Task for the reset-to-defaults request started by callCameraDefaultSetting.
	 */
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task;
	/**
	 * mDismissCamera holds one step of the exit or rescan dismiss chain; each step builds a new
	 * task and stores it here. mDismissCamera4GoCloud does the same for the go-to-cloud chain.
	 */
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mDismissCamera4GoCloud;
	/**
	 * General settings (sound, TV system) read from the camera. The sound and TV-system listeners
	 * change it in place and callSetCameraSetupApi reads it back, so it must be loaded before
	 * either button is used.
	 */
	CameraGeneralSetting cameraSetting;
	/**
	 * Camera clock as last read; getAllSetupSetting copies its parts into mYear to mMinute.
	 */
	private CameraTimeSetting timeSetting;
	private CameraAP mCameraAP;
	/**
	 * Task for the LOGOUT and GOCLOUD requests made by remoteControl.
	 */
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteControlTask;

	private String[] from;
	private int[] to;
	private Intent intent;
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them to build and
	 * refresh the time and date pickers.
	 */
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	private WebView webView;
	private Button edit_btn;

	/**
	 * IP of the current camera. It is set at the start of each go-to-cloud dismiss step and
	 * compared with each listed camera's IP to pick the one that receives GOCLOUD.
	 */
	String mCurrentCameraIp;
	/**
	 * Toggled by the new-account button of row 0 and set from that site's new flag on load. While
	 * it is true, confirm2SaveCloud requires an email containing "@", a matching confirmation and
	 * the password rule, and the go-cloud check requires the email as well.
	 */
	private boolean bShowUstreamEmailLL = false;// 是否顯示更多UStream欄位
	/**
	 * Toggled by the new-account button of row 1 and set from that site's new flag when
	 * getCloudModeSetting loads.
	 */
	private boolean bShowSensrNewAccount = false;
	private boolean bShowYoicsNewAccount = false;// 是否顯示註冊更多欄位
	private String sensr_confirmPassword;
	private String ustream_confirmPassword;
	/**
	 * Cloud AP values that ifneed2saveap_fromcloudap restores, together with back_cloudap_ssid,
	 * into the matching fillMaps row.
	 */
	private String back_cloudap_password;
	private String back_cloudap_cipher;
	private String back_cloudap_cloudactive;
	/**
	 * The cloud AP chosen in CloudAPListActivity, or null when none is chosen. Its SSID, password,
	 * cipher and active flag go back as extras when the list is reopened. onActivityResult
	 * replaces or clears it, and save2camera_cloudsetting reads its SSID and CloudActive.
	 */
	private AP2 cloudAPtemp = null;
	/**
	 * Confirmation of the camera password, read from confirm_password_et by the OK listeners and
	 * compared with password before saving.
	 */
	private String confirmPassword;
	/**
	 * Gate read by GetCameraStatus's constructor. Besides that task's own handling, onResume opens
	 * it, and callCameraFormatSD keeps it closed until the format ends, so no status poll runs
	 * alongside the format's own status requests.
	 */
	private boolean loadCameraStatus = false;
	/**
	 * Same gate for GetCameraStatus4in1. Its handler also reopens it after a connection failure,
	 * so polling can retry.
	 */
	private boolean loadCameraStatus4in1 = false;
	private InputMethodManager imm;
	private String saved_yoics_active_status;
	private String saved_yoics_new_status;
	private String saved_yoics_username;
	private String saved_yoics_password;

	/**
	 * Task of getWifiId, which reads the camera's current Wi-Fi ID after a reset to defaults.
	 */
	private SmartPhoneAsyncTask<Void, Void, Object> mGetWifiIDTask;
	private int videoResolutionCount = 0;
	private int photoResolutionCount = 0;
	private boolean bUstreamChecked = false;
	private boolean bSensrChecked = false;
	private boolean bSeedonkChecked = false;
	private boolean bYoicsChecked = false;
	private boolean fromcloudapback = false;
	private int ap2_listsavenum = 0;
	/**
	 * Set while a setup save request runs; each save task clears it both on success and in
	 * handleException.
	 */
	private boolean bSaving = false;
	/**
	 * Becomes true once the user picks a date or time or presses the sync button. Only then, and
	 * only with a loaded year, does a save include a Time element.
	 */
	private boolean bTimeEverModified = false;
	/**
	 * Set by ifneed2saveap_fromcloudap when it finds the backed-up SSID in global_apList and
	 * restores that row. When it is false after the walk, the backup row is appended instead.
	 */
	private boolean bsaveaplist_2orig = false;
	private ItemSetup mItemSetup;

	private String ap_status = "";
	private int ok_btn_width = 0;
	private int ok_btn_height = 0;

	/**
	 * Takes the phone's current local date and time as the values to send to the camera. Unlike
	 * the pickers it leaves bAnyModified alone, but it sets bTimeEverModified, which is what puts
	 * the Time element into the next save.
	 */
	private final OnClickListener clickSyncTimeBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Calendar months run from 0, the same convention mMonth uses; updateDisplay and the
			// save XML add 1.
			Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
			bTimeEverModified = true;
			updateDisplay();

		}

	};

	/**
	 * Shows a one-button alert with the password-and-permission text; OK only dismisses it.
	 */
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

	/**
	 * Shows or hides the email and confirm-password rows for row 0 and records the choice as "1"
	 * or "0" under the new key (fromSite[11]), which save2camera_cloudsetting sends as NEW. It
	 * needs row 0 loaded into fillMapsSites, which happens when the cloud settings are read.
	 */
	private final OnClickListener clickUstreamNewAccountBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bShowUstreamEmailLL = !bShowUstreamEmailLL;
			if (bShowUstreamEmailLL) {
				ustreamEmailLL.setVisibility(LinearLayout.VISIBLE);
				ustreamConfirmPasswordLL.setVisibility(LinearLayout.VISIBLE);
				fillMapsSites.get(0).put(fromSite[11], "1");

			} else {
				ustreamEmailLL.setVisibility(LinearLayout.GONE);
				ustreamConfirmPasswordLL.setVisibility(LinearLayout.GONE);
				fillMapsSites.get(0).put(fromSite[11], "0");
			}

		}

	};

	/**
	 * Same for row 1, which has only a confirm-password row; its new key is set to "1" or "0".
	 */
	private final OnClickListener clickSensrNewAccountBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bShowSensrNewAccount = !bShowSensrNewAccount;
			if (bShowSensrNewAccount) {
				sensrConfirmPasswordLL.setVisibility(LinearLayout.VISIBLE);
				fillMapsSites.get(1).put(fromSite[11], "1");
			} else {
				sensrConfirmPasswordLL.setVisibility(LinearLayout.GONE);
				fillMapsSites.get(1).put(fromSite[11], "0");
			}

		}

	};

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// monthOfYear is 0-based, like mMonth. Setting both flags marks the screen as changed and
		// makes the next save send the Time element.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			bAnyModified = true;
			bTimeEverModified = true;

		}
	};

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// hourOfDay is 0 to 23 from the picker; updateDisplay turns it into the 12-hour text on
		// the button.
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateDisplay();
			bAnyModified = true;
			bTimeEverModified = true;
		}
	};

	/**
	 * Toggles row 1 as the active site and clears the other three choices. Row 1's active key gets
	 * "1" or "0" to match, and row 0's is set to "0", so at most one of the two rows is active
	 * afterwards.
	 */
	private final OnClickListener clickSensrBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bSensrChecked = !bSensrChecked;
			bUstreamChecked = false;
			bSeedonkChecked = false;
			bYoicsChecked = false;
			ustream_rbtn.setChecked(false);
			if (bSensrChecked) {
				sensr_rbtn.setChecked(true);
				fillMapsSites.get(1).put(fromSite[0], "1");   //SENSR
			} else {
				sensr_rbtn.setChecked(false);
				fillMapsSites.get(1).put(fromSite[0], "0");   //SENSR
			}
			seedonk_rbtn.setChecked(false);
			yoics_rbtn.setChecked(false);
			fillMapsSites.get(0).put(fromSite[0], "0");   //UStream

		}

	};

	private final OnClickListener clickSeedonkBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Besides the flags and buttons, only Sensr's row is written: it is marked inactive.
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
			fillMapsSites.get(1).put(fromSite[0], "0");   //SENSR

		}

	};

	private final OnClickListener clickYoicsBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Besides the flags and buttons, only Sensr's row is written: it is marked inactive.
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
			fillMapsSites.get(1).put(fromSite[0], "0");   //SENSR

		}

	};

	/**
	 * Opens the cloud AP list from the edit button, doing the same as the cloudAPLL row's listener
	 * in setUpView. The timer is stopped so no status polls start while the list is open. getSetup
	 * makes the next onResume skip the full reload, so the choice returned in onActivityResult is
	 * not overwritten.
	 */
	private final OnClickListener clickEditBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			getSetup = true;
			Intent i = new Intent();
			if (cloudAPtemp != null) {
				i.putExtra("SSID", cloudAPtemp.getSSID());
				i.putExtra("PASSWORD", cloudAPtemp.getPassword());
				i.putExtra("CIPHER", cloudAPtemp.getCipher());
				i.putExtra("CloudACTIVE", cloudAPtemp.getCloudActive());
			}

			// The result comes back in onActivityResult under request code CLOUDAP_SETTING.
			i.setClass(SetupAllActivity.this, CloudAPListActivity.class);
			startActivityForResult(i, CLOUDAP_SETTING);

		}

	};

	/**
	 * Writes "ON" or "OFF" into the loaded cameraSetting in place. Nothing is sent until the OK
	 * button's save, which reads cameraSetting.
	 */
	private final OnClickListener clickSoundBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (sound_tbtn.isChecked()) {
				cameraSetting.getCameraGeneralSetting().setSound("ON");
			} else {
				cameraSetting.getCameraGeneralSetting().setSound("OFF");
			}

		}

	};

	/**
	 * Checked means "60HZ" and unchecked "50HZ", matching how the loaders set the button from the
	 * TV system value.
	 */
	private final OnClickListener clickTVSystemBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (tv_system_tbtn.isChecked()) {
				cameraSetting.getCameraGeneralSetting().setTVSystem("60HZ");
			} else {
				cameraSetting.getCameraGeneralSetting().setTVSystem("50HZ");
			}

		}

	};

	/**
	 * The car-camcorder toggles below write "ON"/"OFF", or the interval and shutdown strings, into
	 * carcamcorderSetting in place. callSetCarCamcorderSetupApi later sends auto recording, motion
	 * detector and delayed shutdown from it.
	 */
	private final OnClickListener clickAutoRecordingBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (auto_recording_tbtn.isChecked()) {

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

	/**
	 * Checked writes "3MIN", unchecked "5MIN".
	 */
	private final OnClickListener clickRecordIntervalBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			bAnyModified = true;
			if (record_interval_tbtn.isChecked()) {

				carcamcorderSetting.getCarCamGeneralSetting().setRecordInterval("3MIN");
			} else {
				carcamcorderSetting.getCarCamGeneralSetting().setRecordInterval("5MIN");
			}

		}

	};
	private int saved_active_ap_index;
	private List<CameraAP> mCameraAPList;

	/**
	 * Connection info of the phone's Wi-Fi, taken in onCreate and refreshed by WifiReceiver when a
	 * scan result is handled.
	 */
	private WifiInfo wifiInfo;
	/**
	 * Static and assigned in onCreate; the scan loops in remoteControl and restartScanPolling call
	 * startScan on it from background threads.
	 */
	private static WifiManager wifiManager;
	
	/**
	 * Checked writes "10SEC", unchecked "OFF". The loaders map any value other than "OFF" back to
	 * the checked state.
	 */
	private final View.OnClickListener clickDelayedShutdownBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			bAnyModified = true;
			if(delayed_shutdown_tbtn.isChecked()){
				carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("10SEC");
			}else{
				carcamcorderSetting.getCarCamGeneralSetting().setDelayedShutdown("OFF");
			}
		}
	};
	
	/**
	 * Both branches do the same thing, so the three resolution buttons act as one radio group. A
	 * tap on the already checked button leaves it checked instead of letting the toggle clear it.
	 * The choice goes into cxxSetupSetting and is sent by callCxxSetCameraSetupApi.
	 */
	private final View.OnClickListener clickFhdResolutionBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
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
	private final View.OnClickListener clickHd60ResolutionBtnListener = new View.OnClickListener() {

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
	private final View.OnClickListener clickHd30ResolutionBtnListener = new View.OnClickListener() {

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
	/**
	 * The C-series toggles below write "ON" or "OFF" into cxxSetupSetting in place;
	 * callCxxSetCameraSetupApi sends all of them along with the resolution.
	 */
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
	/**
	 * Validates the camera name and password fields, then asks for confirmation before
	 * callSetCameraSetupApi sends them. wifi_id is the model prefix plus the typed name.
	 * bIDModified tells the save whether the SSID changes, in which case the session must end and
	 * the cameras be rescanned.
	 */
	private final View.OnClickListener clickOkBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The model picks the prefix: U30R and R30 take "R2-", C120 and C200 take "C2-", and
			// others take "U2-". For example, the name "Car" on an R30 gives "R2-Car".
			if (mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")) {
				wifi_id = "R2-" + camera_name_et.getText().toString();
				// bIDModified needs three things: an ID was loaded before (wifi_id_last_save is
				// not ""), the new ID differs from it, and the typed name is not the camera's own
				// cameraIdLast6Char. For example, last saved "R2-Home", typed "Car" and
				// cameraIdLast6Char "ABC123" give "R2-Car", which differs and is not the default,
				// so the flag is true; typing "ABC123" gives false.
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
			// password is the field this screen's save methods send, so it is set here, before the
			// checks.
			password = password_et.getText().toString();
			confirmPassword = confirm_password_et.getText().toString();

			// Checks run in order and only the first failure is shown. The name must be 1 to 29
			// characters, the password empty or 4 to 12 characters, and the confirmation equal.
			// For example, a 3-character password fails the second check, while an empty one
			// passes.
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
			} else if (!password.equals(confirmPassword)) {
				// A mismatch shows an alert rather than a toast.
				showNGAlert(getString(R.string.password_inconsistent));
			} else{
				// Saving happens only after the user confirms in the dialog built by confirm2Save.
				confirm2Save();
			}
		}
	};
	/**
	 * The car-camcorder save has no field checks; it goes straight to the confirmation dialog.
	 */
	private final View.OnClickListener clickCarCamOKBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirm2SaveForCarCam();
		}
	};
	/**
	 * Same checks as clickOkBtnListener, except that only C120 and C200 get "C2-" here and every
	 * other model, R30 included, gets "U2-". It ends in confirm2Save_cxx.
	 */
	private final View.OnClickListener clickCxxOKBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
			confirmPassword = confirm_password_et.getText().toString();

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
			} else if (!password.equals(confirmPassword)) {
				showNGAlert(getString(R.string.password_inconsistent));
			} else {
				confirm2Save_cxx();
			}
		}
	};

	/**
	 * Validates the cloud fields before going to the cloud. A cloud AP must be chosen; the SSID
	 * label still showing the add-AP text means none is. Then, with ustream_rbtn on, the email
	 * (only while its rows are shown), the username and the password must be filled. With the
	 * new-account toggle on, the confirmation must match.
	 */
	private final View.OnClickListener clickGoCloudBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// -1 when the email has no "@", which counts as missing while the email rows are
			// shown.
			int pos_email_et_ustream = email_et_ustream.getText().toString().indexOf("@");
			ustream_confirmPassword = confirm_ustream_password_et.getText().toString();
			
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
			}else if(new_account_ustream_btn.isChecked()&& !ustream_confirmPassword.equals(password_et_ustream.getText().toString())){
				// This check uses the toggle's own checked state, while the email check above uses
				// bShowUstreamEmailLL; the new-account listener and the loaders set the two
				// together.
				showNGAlert(getString(R.string.password_inconsistent));
			}else {
				// Set here and again by OK in confirm2GoCloud; both cancel paths of that dialog
				// clear it.
				bGoCloud = true;
				confirm2GoCloud();
			}			
		}
	};

	/**
	 * Saves the cloud settings without going to the cloud, after the checks and dialog of
	 * confirm2SaveCloud.
	 */
	private final View.OnClickListener clickSaveToCameraBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			confirm2SaveCloud();
		}
	};
	

	// Switches the tab unless an SD card format is in progress
	private BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
		// Registered in onResume for the CHANGETABBROADCAST action and unregistered in onPause.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!bFormatting){
				mPhoneMainActivity.changeTab();
			}
		}
	};

	/**
	 * formatSD asks for confirmation before any format request.
	 */
	private final View.OnClickListener clickFormatBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			formatSD();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUpView reads mPhoneMainActivity and mSmartphoneApplication, so both are set before it
		// runs.
		mPhoneMainActivity = getPhoneMainActivity();
		
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		// wifiManager is static; this assignment is the instance the background scan loops later
		// use.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		setUpView();
	}

	/**
	 * Each resume rebuilds what onPause tore down: the Timer (a cancelled Timer cannot be
	 * scheduled again), both receivers, the status gates and the failure count. It then shows the
	 * panels for the model and PN, loads all settings unless it is returning from the cloud AP
	 * list, and starts status polling.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Read again here, as well as in onCreate, so the fields point at the application's
		// current service.
		mSmartphoneApplication = (SmartphoneApplication) getApplication();
		mCameraService = mSmartphoneApplication.getCameraService();
		mPhoneMainActivity = getPhoneMainActivity();

		setOnOffIconByLanguage();

		timer = new Timer();
		// Both gates are opened so the first status tasks built by the timer are not cancelled in
		// their constructors.
		loadCameraStatus = true;
		loadCameraStatus4in1 = true;
		// Resets the retry count of GetCameraStatus4in1, which treats up to three connection
		// failures as retries.
		cntGetCameraStatusFail = 0;
		// Paired with the unregisterReceiver calls in onPause, so each resume registers both
		// receivers once.
		IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");   
        registerReceiver(changeTabReceiver, intentFilter1);
        
        // A new WifiReceiver per resume; it handles scan results only after this screen has
        // started a scan itself.
        receiverWifi = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(receiverWifi, intentFilter);
        // The application's current camera; its IP is used by the full load, the reloads and the
        // go-to-cloud chain.
        mCamera = mSmartphoneApplication.getCamera();
        
        // A non-empty list means 4in1 mode: polling uses GetCameraStatus4in1, and exit, rescan and
        // go-to-cloud dismiss each listed camera. The dismiss chains remove entries from this same
        // list.
        mCameraList = mCameraService.getCameraList(false);
        
        // R2- and C2- replace the prefix shown before the camera name field; other models keep the
        // layout's own text.
        if (mSmartphoneApplication.getModel().equals("U30R")||mSmartphoneApplication.getModel().equals("R30")){
        	carCamLL.setVisibility(View.VISIBLE);
        	u2_et.setText("R2-");
        	u2_et_p2.setText("R2-");
        }
        else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
        	// The C-series panel takes the place of the sound, TV system and format row.
        	cxxLL.setVisibility(View.VISIBLE);
        	sound_tv_formatLL.setVisibility(View.GONE);
    	    u2_et.setText("C2-");
    	    u2_et_p2.setText("C2-");
        }
        
        // Any PN other than U03 or V03 shows the cloud panel.
        if (mSmartphoneApplication.getPn().equals("U03")||mSmartphoneApplication.getPn().equals("V03")){
        	cloudSettingLL.setVisibility(View.GONE); 
        }else{
        	cloudSettingLL.setVisibility(View.VISIBLE); 
        }
    	    
        // getSetup is true only when coming back from the cloud AP list. In that case the settings
        // already on screen, with the AP just chosen, are kept instead of being reloaded.
        if(!getSetup){
        	getCameraAllSetupSetting(mCamera.getIp());
        }
        // Cleared at once, so only that one resume skips the reload.
        getSetup = false;
		// Must run before setTimerTask: the timer's first run is immediate and posts to handler.
		setCameraView();        
        // Timer code 5 polls the status of every listed camera and code 1 only the current one;
        // both fire every second from now.
        if (mCameraList != null && mCameraList.size() > 0 ) setTimerTask(5);
        else setTimerTask(1);        
	}
	/**
	 * Main activity hosting this tab; used for the title, for switching, disabling and enabling
	 * tabs, and for starting the scan list.
	 */
	private PhoneMainActivity mPhoneMainActivity;
	/**
	 * ustream_rbtn is a ToggleButton kept among these; the other site choices are RadioButtons.
	 */
	private ToggleButton sound_tbtn, tv_system_tbtn, auto_recording_tbtn,
		motion_detector_tbtn, voice_recording_tbtn, record_interval_tbtn,
		delayed_shutdown_tbtn, resolution_fhd_tbtn,
		resolution_hd60_tbtn, resolution_hd30_tbtn,
		light_tbtn, night_mode_tbtn, slow_motion_tbtn, time_lapse_tbtn,
		self_timer_tbtn, new_account_ustream_btn, new_account_sensr_btn,
		new_account_yoics_btn,ustream_rbtn;
	/**
	 * ok_btn saves time, sound, TV system, ID and password. save_carcam_btn saves three
	 * car-camcorder values. save_cxx_btn saves time, ID, password and the C-series values.
	 */
	private Button reset_btn, format_btn, date_btn, time_btn, sync_time_btn,
	ok_btn, go_cloud_btn, save_to_camera_btn, info_btn, save_carcam_btn, save_cxx_btn;
	// variable
	private boolean getSetup = false;
	/**
	 * Set by edits to the camera name and password fields, by the date and time pickers and by
	 * most toggles; cleared after a successful save. setText during a load also fires the text
	 * watchers, so loading the fields sets it as well.
	 */
	private boolean bAnyModified = false;
	/**
	 * Set by the text watchers on the six cloud username and password fields. Fields filled by a
	 * load fire the watchers too, and reset_cloudsetting_ui clears the flag after its own setText
	 * calls.
	 */
	private boolean bAnyModified_Cloud = false;
	/**
	 * Drives status polling. onPause, beforeRescanAction and the cloud-AP buttons cancel and null
	 * it, and onResume creates a new one.
	 */
	private Timer timer;
	private RadioButton sensr_rbtn, seedonk_rbtn, yoics_rbtn;
	/**
	 * u2_et and u2_et_p2 show the model's ID prefix; camera_name_et holds the Wi-Fi ID without it,
	 * and wifiid_et the camera ID as loaded.
	 */
	private EditText u2_et, u2_et_p2, wifiid_et, camera_name_et, password_et, confirm_password_et, confirm_ustream_password_et, confirm_sensr_password_et,
	email_et_ustream, username_et_ustream, password_et_ustream,
	username_et_sensr, password_et_sensr,
	username_et_yoics, password_et_yoics;
	/**
	 * Panels shown or hidden by model, PN and the new-account toggles.
	 */
	private LinearLayout carCamLL, cxxLL, sound_tv_formatLL, cloudSettingLL, ustreamEmailLL, ustreamConfirmPasswordLL,
	sensrConfirmPasswordLL, cloudAPLL;
	// temp
	private List<HashMap<String, String>> fillMaps;
	/**
	 * Request code of the cloud AP list; TIME_SETTING (1) is the code of the time screen.
	 */
	private int CLOUDAP_SETTING = 0;

	private final View.OnClickListener clickDateBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// showDialog builds the picker through onCreateDialog on first use and refreshes it
			// through onPrepareDialog each time.
			SetupAllActivity.this.showDialog(DATE_DIALOG_ID);
		}
	};
	private final View.OnClickListener clickTimeBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SetupAllActivity.this.showDialog(TIME_DIALOG_ID);
		}
	};
	/**
	 * The yoics new-account toggle and ustream_rbtn only change their own checked state on click;
	 * no flag or row is written here.
	 */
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
	/**
	 * Resets the camera to defaults after the confirmation in defaultSetting().
	 */
	private final View.OnClickListener clickResetBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			defaultSetting();
		}
	};
	
	// set up view
	private void setUpView() {
		// The layout must be set before the findViewById calls below.
		this.setContentView(R.layout.page_setup_all);
		// Uses mPhoneMainActivity, set in onCreate just before this runs.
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
		// Shows the chosen cloud AP's SSID, or the add-AP text when none is chosen; the go-cloud
		// check compares against that text.
		this.cloudAP_ssid_text = (TextView) this.findViewById(R.id.CloudAP_SSID);
		// Lock icon, visible when the chosen cloud AP has a non-empty password.
		this.imageLock = (ImageView) this.findViewById(R.id.CloudAP_SecuredImage);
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
		this.resolution_fhd_tbtn.setOnClickListener(this.clickFhdResolutionBtnListener);
		this.resolution_hd60_tbtn.setOnClickListener(this.clickHd60ResolutionBtnListener);
		this.resolution_hd30_tbtn.setOnClickListener(this.clickHd30ResolutionBtnListener);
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
		this.confirm_password_et = (EditText) this.findViewById(R.id.setup_comfirm_password);
		this.confirm_ustream_password_et = (EditText) this.findViewById(R.id.setup_confirm_ustream);
		this.confirm_sensr_password_et = (EditText) this.findViewById(R.id.setup_confirm_sensr);
		// The stored password fills both fields, so the OK checks pass unchanged unless the user
		// edits them.
		this.password_et.setText(this.mSmartphoneApplication.getCameraPassword());
		this.confirm_password_et.setText(this.mSmartphoneApplication.getCameraPassword());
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
		this.ustreamConfirmPasswordLL = (LinearLayout) this.findViewById(R.id.ll_ustream_confirm_password);
		this.sensrConfirmPasswordLL = (LinearLayout) this.findViewById(R.id.ll_sensr_confirm_password);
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
			// Makes the next onResume keep the current screen state instead of reloading from the
			// camera.
			getSetup = true;
			Intent in = new Intent();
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
				// Any change, including a load's setText, marks the cloud settings as changed.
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
				// afterTextChanged sets the flag again; the result is the same as with
				// onTextChanged alone.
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
		this.confirm_password_et.addTextChangedListener(new TextWatcher(){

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
		this.confirm_password_et.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					confirm_password_et.setSelection(0);
				}else{
					confirm_password_et.setSelection(confirm_password_et.getText().toString().length());
				}
				
			}
			
		});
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
		// Keys of each site row. Code elsewhere uses them by index, so the order must stay: 0
		// active, 1 username, 2 password, 3 access_token, 4 mac_key, 5 created_at, 6 c_name, 7
		// ch_id, 8 ftp_url, 9 ftp_username, 10 ftp_pas, 11 new, 12 status, 13 email, 14 timezone.
		this.fromSite = new String[]{"active","username","password","access_token","mac_key","created_at","c_name","ch_id","ftp_url","ftp_username","ftp_pas","new","status","email","timezone"};
		// Keys of each cloud-AP row in fillMaps; ifneed2saveap_fromcloudap uses indices 0 to 3 for
		// SSID, password, cloud_active and cipher.
		this.from = new String[]{"ssid","password","cloud_active","cipher"};
		// SimpleAdapter binds only as many keys as there are view ids, so only ssid and password
		// are shown.
		this.to = new int[]{R.id.item1,R.id.item2};
		this.fillMaps = new ArrayList<HashMap<String, String>>();
		this.fillMapsSites = new ArrayList<HashMap<String, String>>();
		this.adapter = new MyAdapter(this, fillMaps , R.layout.grid_item, from, to);
		this.adapter.enableSelection(false);
		this.adapter.setActiveKeyIndex(3);
	}
    /**
     * Cameras of the 4in1 list, read in onResume. The dismiss chains remove the last entry at each
     * step, so its size also serves as the loop counter of those chains.
     */
    private List<Camera> mCameraList;

    /**
     * One map per cloud site, keyed by fromSite: row 0 for the ustream fields, row 1 for the sensr
     * fields. The listeners, saveCloudSetting and the save XML all read and write these rows, and
     * most of them call get(0) and get(1) directly.
     */
    private List<HashMap<String, String>> fillMapsSites;
    
    /**
     * The last custom dialog shown. Each confirm method and exitHandle replace it, and their
     * button listeners close it through this field.
     */
    private Dialog dialog;
    /**
     * Keeps saveCloudSetting from starting while a cloud save is running; set in the save's
     * background work and cleared in its success and error handlers.
     */
    private boolean bSaving_Cloud = false;
    
   	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// 0: time picker, 1: date picker
		switch (id) {
		case TIME_DIALOG_ID:
			// false selects 12-hour mode, matching the AM/PM text of updateDisplay.
			dialog = new TimePickerDialog(SetupAllActivity.this, mTimeSetListener, mHour, mMinute, false);
			break;
		case DATE_DIALOG_ID:
			// mMonth is 0-based, as DatePickerDialog expects.
			dialog = new DatePickerDialog(SetupAllActivity.this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}
	
	/**
	 * onCreateDialog runs once per id, so this copies the current fields in each time a picker is
	 * shown; the sync button may have changed them since.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Copies the cloud fields into the site rows and saves them when something changed. Row 0's
	 * username, password and email come from the fields. If they and its new flag match the values
	 * saved at load and no cloud field was edited, nothing is sent. A changed row-0 account clears
	 * that row's token and channel fields first. Both site rows and the saved row-0 values must be
	 * loaded.
	 */
	private void saveCloudSetting() {
		// Returns at once while a cloud save is running, so a second tap does not start another.
		if (bSaving_Cloud)
			return;
		if (fillMapsSites.size() >= 1) {
	        fillMapsSites.get(0).put(fromSite[1], username_et_ustream.getText().toString());
	        fillMapsSites.get(0).put(fromSite[2], password_et_ustream.getText().toString());
	        fillMapsSites.get(0).put(fromSite[13], email_et_ustream.getText().toString()); 
		}

		//Check if ustream is modified
        if (saved_ustream_username.equals(fillMapsSites.get(0).get(fromSite[1]))
         && saved_ustream_password.equals(fillMapsSites.get(0).get(fromSite[2])) 
         && saved_ustream_email.equals(fillMapsSites.get(0).get(fromSite[13]))
         && saved_ustream_new_status.equals(fillMapsSites.get(0).get(fromSite[11])))
		     {  
        	Log.i("ModaLog","same Ustream username & password. Skip Login & GetChannel!");
        	// With the row-0 account unchanged and no cloud field edited, the method ends without
        	// touching row 1.
        	if (!bAnyModified_Cloud)
        		return;
		}
        //reset the channel data whenever the user changes the account
        else {
        	// Indices 3 to 7 are access_token, mac_key, created_at, c_name and ch_id.
        	fillMapsSites.get(0).put(fromSite[3], "");	
    		fillMapsSites.get(0).put(fromSite[4], "");
    		fillMapsSites.get(0).put(fromSite[5], "");	
    		fillMapsSites.get(0).put(fromSite[6], "");	
    		fillMapsSites.get(0).put(fromSite[7], "");		
        }
        
        // Row 1's username and password are copied from their fields in every case that reaches
        // here.
        fillMapsSites.get(1).put(fromSite[1], username_et_sensr.getText().toString());
        fillMapsSites.get(1).put(fromSite[2], password_et_sensr.getText().toString());
        // Only bAnyModified_Cloud triggers the save (Sensr's sign-in first when it is chosen). An
        // account change without it updates the map alone.
        if (bAnyModified_Cloud && sensr_rbtn.isChecked())
        	callSensrApi(username_et_sensr.getText().toString(), password_et_sensr.getText().toString());
        else if (bAnyModified_Cloud)
        	callSaveAPModeSettingApi();
	}

    /**
     * Plain one-button alert with the password-mismatch text.
     */
    private void showPasswordAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.password_inconsistent)).setPositiveButton(getResources().getString(R.string.ok_label),new DialogInterface.OnClickListener() {
            @Override
			public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).create();
    	
		builder.show();        
    }
    
	/**
	 * Dismisses the listed cameras one per task, from the last entry back, then logs out and exits
	 * the app. Each step removes the entry it handles and, on success, starts the next step. With
	 * three cameras, the steps take indices 2, 1 and 0; a fourth step finds the list empty and
	 * returns null, which doOnSuccess treats as the end.
	 */
	private void dismissAllCameras() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void aVoid) throws ConnectionException, ResponseException,InvalidNetworkException {
                if(mCameraList.size()>0) {
                    mAction = Constants.RemoteControlAction.OFF_4IN1;
                    // The application's 4in1 camera and session key are read at size-1 before the
                    // removal, so the index matches the entry about to be removed.
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    mCameraList.remove(mCameraList.size()-1);
                    // dismissCamera4in1 gets the removed entry's IP and session with the OFF_4IN1
                    // action.
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, session, mAction);
                    return mBaseResponse;
                }
                return null;
            }

            // A failed dismiss is not shown. The chain goes on with the next camera, or ends the
            // session when none are left, and the method returns false without the base handler.
            @Override
            protected boolean handleException(Exception e) {
                if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                {
                    if(mCameraList.size() > 0)
                        dismissAllCameras();
                    else
                    {
                        // Session end: logs out, resets the HTTP count, sets FIRSTRUN in
                        // SETTING_INFO, stops the background service, closes the datagram socket,
                        // finishes, calls CameraScanListActivity.exitConnectOrigAP, opens the home
                        // screen and ends the process.
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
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
                else
                    return super.handleException(e);
                return false;
            }

            @Override
            protected void getErrorCode(String errorCode) {
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                // null means the list was empty when the step ran, so every camera has been
                // dismissed.
                if(result==null){
                    mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();
                    SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
                    settings.edit().putBoolean("FIRSTRUN", true).commit();
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();
                    finish();
                    CameraScanListActivity.exitConnectOrigAP();
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                    System.exit(0);
                } else {
                    // A camera that answered its dismiss: the chain goes on with the next one.
                    dismissAllCameras();
                }
            }
        };
        mDismissCamera.execute();
    }
	
	/**
	 * Dismisses every listed camera like dismissAllCameras, for a session that must end at the
	 * scan list. Unlike dismissAllCameras, this handleException only logs.
	 */
	private void dismissAllCameras4Rescan() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void aVoid) throws ConnectionException, ResponseException,InvalidNetworkException {
            	Log.e("ModaLog", "debuglog: doInBackground--->mCameraList.size()=" + mCameraList.size());
                // The size check and removal run on the background thread, while onPostExecute
                // reads the size on the UI thread after the step has finished.
                if(mCameraList.size()>0) {
                    mAction = Constants.RemoteControlAction.OFF_4IN1;
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    Log.i("ModaLog","debuglog: dismissAllCameras4Rescan ip" + ip);
                    mCameraList.remove(mCameraList.size()-1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, session, mAction);
                    Log.e("ModaLog", "debuglog: doInBackground--->mBaseResponse=" + mBaseResponse);
                    return mBaseResponse;
                }
                return null;
            }

            @Override
            protected boolean handleException(Exception e) {
            	Log.e("ModaLog", "debuglog: handleException--->" + e + "mAction=" + mAction + " mCameraList.size()=" + mCameraList.size());
                return false;
            }

            @Override
            protected void getErrorCode(String errorCode) {
            }

            @Override
            protected void onPostExecute(Object result) {
            	super.onPostExecute(result);
            	Log.e("ModaLog", "debuglog: onPostExecute--->" + result + "mAction=" + mAction + " mCameraList.size()=" + mCameraList.size());
                // The background step sets mAction to OFF_4IN1 whenever it took a camera from the
                // list.
                if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                {
                    if(mCameraList.size() > 0)
                        dismissAllCameras4Rescan();
                    else
                    {
                    	restartScanPolling();
                    }
                }
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
            	Log.e("ModaLog", "debuglog: dismissAllCameras4Rescan doOnSuccess result--->" + result);
            	// onPostExecute moves the chain on after every outcome. After the last camera,
            	// restartScanPolling waits for the camera's Wi-Fi, then logs out and returns to the
            	// camera list.
            }
        };
        mDismissCamera.execute();
    }

	/**
	 * Sends GOCLOUD to the current camera and dismisses every other listed camera, one per task
	 * from the last entry back. The current camera is found by comparing each entry's IP with
	 * mCamera's. When it is parentIP, mAction becomes GOCLOUD and the chain stops after that step.
	 * For a child camera mAction stays OFF_4IN1, so the chain goes on and ends with the exit
	 * alert.
	 */
	private void dismissAllCameras4GoCloud() {
		mDismissCamera4GoCloud = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void aVoid) throws ConnectionException, ResponseException,InvalidNetworkException {
            	// Read on every step, so each step compares with the application's current camera.
            	mCurrentCameraIp = mCamera.getIp();
            	String parentIP = "192.168.1.1";
            	Log.i("ModaLog","debuglog: mCurrentCameraIp=" + mCurrentCameraIp
            						+ " mCameraList.size()="+mCameraList.size()+" mCameraList="+mCameraList);
            	if(mCameraList.size()>0) {
                    mAction = Constants.RemoteControlAction.OFF_4IN1;
                                        
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    // Removed before the request, so a failed step still shortens the list and the
                    // chain can end.
                    mCameraList.remove(mCameraList.size()-1);
                    
                    Log.i("ModaLog","debuglog: dismissAllCameras4GoCloud doInBackground ip="+ip
                    					+" mCameraList="+mCameraList);
                    
                    // Example with entries P (parentIP), B and C, and the current camera B. The
                    // first step dismisses C, the second sends GOCLOUD to B with mAction still
                    // OFF_4IN1, the third dismisses P, and the empty list then brings the exit
                    // alert. If the current camera is P, the last step sends GOCLOUD, mAction
                    // becomes GOCLOUD and no further step runs.
                    if (mCurrentCameraIp.equals(parentIP) && mCurrentCameraIp.equals(ip)) {
                    	Log.e("ModaLog", "debuglog: Parent Set GOCLOUD");
                    	mBaseResponse = mCameraService.remoteControl4in1(ip, session, Constants.RemoteControlAction.GOCLOUD);
                    	mAction = Constants.RemoteControlAction.GOCLOUD;
                    	return mBaseResponse;
                    }
                    else if (mCurrentCameraIp.equals(ip)) {
                    	Log.e("ModaLog", "debuglog: Child Set GOCLOUD");
                    	mBaseResponse = mCameraService.remoteControl4in1(ip, session, Constants.RemoteControlAction.GOCLOUD);
                    	return mBaseResponse;
                    }
                    else {
                    	// Both branches send the same dismiss request; they differ only in the log
                    	// line.
                    	if (ip.equals(parentIP)) {
                        	Log.e("ModaLog", "debuglog: Parent SET OFF_4IN1");
                        	mBaseResponse = mCameraService.dismissCamera4in1(ip, session, mAction);
                    	}
                    	else {
                        	Log.e("ModaLog", "debuglog: Child SET OFF_4IN1");
                        	mBaseResponse = mCameraService.dismissCamera4in1(ip, session, mAction);
                    	}
	                    return mBaseResponse;
                    }
                }
                // Reached only when the list was already empty.
                return null;
            }

            @Override
            protected boolean handleException(Exception e) {
            	Log.i("ModaLog","debuglog: handleException mAction="+mAction );
                // A failed dismiss continues the chain as in dismissAllCameras. With none left,
                // the exit alert is shown and the session ends when its OK is pressed.
                if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                {
                    if(mCameraList.size() > 0) 
                    	dismissAllCameras4GoCloud();                        
                    else
                    {
                    	String text = getString(R.string.exit_watch_liveview_from_Cloud_message);
                		String str_AppName = mSmartphoneApplication.getAppName( );
                		text = text.replace( "####", str_AppName );
                    
                		//take action when press OK                 		
                		ItemUtil.showAlert(SetupAllActivity.this,text, 
                			new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {          		    	
									dialog.dismiss();
									Log.i("ModaLog","debuglog:handleException Single Normal flow");

				                  	mSmartphoneApplication.logout();
				                	mCameraService.resetHttpCount();
				                	SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE); 
				                	settings.edit().putBoolean("FIRSTRUN", true).commit();

				                	mSmartphoneApplication.stopBackgroundService();
				                	mCameraService.closeDatagramSocket();
				                								
				                	finish();
				                	CameraScanListActivity.exitConnectOrigAP();

				                	//Exit to the home screen
				                	Intent startMain = new Intent(Intent.ACTION_MAIN);                             
				                	startMain.addCategory(Intent.CATEGORY_HOME);   
				                	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                	startActivity(startMain);   
                          		    System.exit(0);            
								}});//endof ItemUtil.showAlert
                    }
                }
                else
                    return super.handleException(e);
                return false;
            }

            @Override
            protected void getErrorCode(String errorCode) {
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
            	Log.i("ModaLog","debuglog: doOnSuccess result.getResultStatus()=" + result.getResultStatus()
            							+" mAction="+mAction);
                // Only an OK status continues; any other status stops the chain without a message.
                if(result.getResultStatus().equals("OK")) {
                    // After a GOCLOUD step, mAction stops being OFF_4IN1 only when that camera was
                    // the parent, so a child's GOCLOUD falls through to the next step here.
                    if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                    {
                    	if(mCameraList.size() > 0)  
                        	dismissAllCameras4GoCloud();                        
                        else
                        {
                        	// The "####" placeholder in the message is replaced by the application
                        	// name.
                        	String text = getString(R.string.exit_watch_liveview_from_Cloud_message);
                    		String str_AppName = mSmartphoneApplication.getAppName( );
                    		text = text.replace( "####", str_AppName );
                        
                    		//take action when press OK                 		
                    		ItemUtil.showAlert(SetupAllActivity.this,text, 
                    			new DialogInterface.OnClickListener() {
    								@Override
    								public void onClick(DialogInterface dialog, int which) {          		    	
    									dialog.dismiss();
    									Log.i("ModaLog","debuglog:handleException Single Normal flow");

    				                  	mSmartphoneApplication.logout();
    				                	mCameraService.resetHttpCount();
    				                	SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE); 
    				                	settings.edit().putBoolean("FIRSTRUN", true).commit();

    				                	mSmartphoneApplication.stopBackgroundService();
    				                	mCameraService.closeDatagramSocket();
    				                								
    				                	finish();
    				                	CameraScanListActivity.exitConnectOrigAP();

    				                	//Exit to the home screen
    				                	Intent startMain = new Intent(Intent.ACTION_MAIN);                             
    				                	startMain.addCategory(Intent.CATEGORY_HOME);   
    				                	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				                	startActivity(startMain);  
    				                	System.exit(0);      
    								}});//endof ItemUtil.showAlert                            
                        }
                    }
                }
            }
        };
        mDismissCamera4GoCloud.execute();
    }

	private WifiReceiver receiverWifi;

	/**
	 * Functions of all remote control.
	 */
	private void remoteControl(final Constants.RemoteControlAction action) {
		// Sends action to the current camera with an empty argument. The checks below test the
		// field mAction rather than action, so callers set mAction to the same value before
		// calling.
		mRemoteControlTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				SetupAllActivity.this, true) {

	
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				Log.e("ModaLog", "debuglog: doInBackground  remoteControl mAction="
						+ mAction);

				// If this request throws, the scan wait below is skipped and handleException runs.
				mBaseResponse = mCameraService.remoteControl(action, "");
				// The wait runs only for a LOGOUT with isBack2CameraScan set. It runs on this
				// background thread, and the flags WifiReceiver sets are its only input.
				if(isBack2CameraScan && mAction.equals(Constants.RemoteControlAction.LOGOUT)){

					try {
						int reStartScanCount = 0;

		        		// Marks the coming scan as started here, so WifiReceiver handles its
		        		// results.
		        		isScanByApp = true;
		                Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount);
		                wifiManager.startScan();

		        		// poll once a second until the scan list is reached or the scan times out
		        		while(!go2Scanlistflag)
    	        		{
    	        			// Set by WifiReceiver after each scan it handles. Another scan then
    	        			// starts, and the timer shows the waiting indicator through message
    	        			// 15.
    	        			if(reStartScanflag){
    	        				reStartScanflag = false;
	    	        			reStartScanCount+=1 ;
	    	        			Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount);
	    	            		isScanByApp = true;
	    	            		wifiManager.startScan();
	    	            		// A new Timer is needed because setTimerTask schedules on the
	    	            		// timer field, which may have been cancelled and cleared earlier.
	    	            		timer = new Timer();
	    	        	        setTimerTask(15);
    	        			}
    	        			// On timeout scanTimeOutFlag is set, and doOnSuccess reads it to show
    	        			// the Wi-Fi-not-found toast.
    	        			if(scan_loopcount >= 30)
    	        			{
    	        				Log.e("ModaLog", "debuglog: scan_loopcount>=30 : scan_loopcount= "+String.valueOf(scan_loopcount));
    	        				scanTimeOutFlag = true;
    	        				break;
    	        			}
    	        			else
    	        				Thread.sleep(1000);
    	        			// scan_loopcount is a field that is not reset here, so seconds already
    	        			// counted by an earlier loop count toward the 30.
    	        			scan_loopcount++;
    	        		} 
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}				
				}
				// The reply of the request itself; the wait loop does not change it.
				return mBaseResponse;
			}

		

			// A failed LOGOUT still ends the session locally. System.exit does not return, so the
			// base handler call below is reached only for other actions.
			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "debuglog:remoteControl handleException mAction="
						+ mAction);

				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", MODE_PRIVATE);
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
				// A non-OK status does nothing here.
				if (result.getResultStatus().equals("OK")) {
					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						// The scan timed out without the camera's Wi-Fi: the loop clears
						// reStartScanflag, so the timeout alone shows the toast.
						if(scanTimeOutFlag){
							Toast.makeText(SetupAllActivity.this, getString(R.string.wifi_not_found_label), Toast.LENGTH_LONG).show();
							scanTimeOutFlag = false;
							reStartScanflag = false;
						}
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true)
								.commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();

						// isBack2CameraScan picks the ending: either CameraScanListActivity is
						// reopened over a cleared stack from the main activity, or the app leaves
						// for the home screen and ends the process. The flag is cleared so the
						// next LOGOUT exits by default.
						if (isBack2CameraScan) {
			        		isBack2CameraScan = false;
							Intent in = new Intent();
							in.setClass( SetupAllActivity.this, CameraScanListActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing
							// scan-list instance.
							in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mPhoneMainActivity.startActivity(in);
							
							// Both this activity and the main activity finish, so the scan list is
							// what remains.
							finish();
							mPhoneMainActivity.finish();
						
						}else{

							CameraScanListActivity.exitConnectOrigAP();
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}
					} else if (mAction.equals(Constants.RemoteControlAction.GOCLOUD)) {

						// A GOCLOUD that succeeded ends the session the same way as a plain exit.
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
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
		mRemoteControlTask.execute();
	}

	/**
	 * Schedules a task on timer that posts message timerCode to handler. Codes 1 and 5 repeat
	 * every 1000 ms starting at once, code 15 runs once at once, and any other code schedules
	 * nothing. timer must be a live Timer, since Timer.schedule throws on a cancelled one.
	 */
	private void setTimerTask(final int timerCode) {
		if (timerCode == 1) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}, 0, 1000);

		} else if (timerCode == 5) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 5;
					handler.sendMessage(message);
				}
			}, 0, 1000);
		} else if (timerCode == 15) {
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

	/**
	 * Creates the Handler on the calling thread, which is the UI thread when called from onResume,
	 * so the tasks it starts are created there. Each status tick builds a new task; while the
	 * previous one is still running the gate is closed and the new task cancels itself.
	 */
	private void setCameraView() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				int msgId = msg.what;
				switch (msgId) {
				case 1:
					// GetCameraStatus polls only the current camera.
					mGetCameraStatus = new GetCameraStatus(SetupAllActivity.this);
					mGetCameraStatus.execute();
					break;
				case 5:
					mGetCameraStatus4in1 = new GetCameraStatus4in1(SetupAllActivity.this);
					mGetCameraStatus4in1.execute();
					break;
				case 15:
					// Message 15 shows the loading indicator with the waiting text while a scan
					// loop runs.
					ItemUtil.showLoading(SetupAllActivity.this, false, getString(R.string.waiting));
					break;
				default:
					break;
				}
			}
		};
	}


	/**
	 * Back opens the exit dialog and home goes to the launcher; both return true, so the default
	 * handling does not run. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean bRet = true;
		switch (keyCode) {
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


	/**
	 * Asks before ending the session. In 4in1 mode, OK stops polling, the status tasks and
	 * mRemoteCameraSetupTask, then dismisses every camera through dismissAllCameras. With a single
	 * camera it sends LOGOUT, which ends the app unless isBack2CameraScan was set. The back key is
	 * swallowed, so only the two buttons close the dialog.
	 */
	private void exitHandle() {
		dialog = new Dialog(this);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		// The "####" placeholder is replaced by the application name.
		String text = getString(R.string.exit_config_message);
		String str_AppName = mSmartphoneApplication.getAppName();
		text = text.replace("####", str_AppName);
		 
		
		// The title must be turned off before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		/**
		 * Change the position of dialog
		 */
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		// Width of 280 dp and a 20 dp vertical offset, converted to pixels by DataUtil.dip2px.
		dialogWindow.setAttributes(lp);

		dialog.show();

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

				// Polling and the setup task are stopped first, so none of them runs alongside the
				// dismiss chain.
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

					// The dismiss chain ends the session itself when the list runs out.
					dismissAllCameras();
				} else {
					// mAction is set before the call because remoteControl's handlers read the
					// field.
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode,
					final KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Overload that shows message in a one-button alert titled with the default-settings text; OK
	 * only dismisses it.
	 */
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

	/**
	 * Undoes onResume: cancels the timer and the status and setup tasks, unregisters both
	 * receivers, and quits and cancels the rescan polling task. onResume registers the receivers
	 * again.
	 */
	@Override
	protected void onPause() {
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

		if (changeTabReceiver != null) {
			unregisterReceiver(changeTabReceiver);
		}
		if(receiverWifi!=null){
			unregisterReceiver(receiverWifi);
		}
		if (mRestartScanPollingCameraAP != null) {

			mRestartScanPollingCameraAP.quit();
    		mRestartScanPollingCameraAP.cancel(true);
    		mRestartScanPollingCameraAP = null;

		}
		super.onPause();
	}
	
	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	
	/**
	 * C-series settings from the camera, changed in place by the resolution and C-series toggles
	 * and sent by callCxxSetCameraSetupApi.
	 */
	private CxxGeneralSetting cxxSetupSetting;
	
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	
	/**
	 * Holds the SD-format task or the Wi-Fi ID/password task; onPause and the exit dialog's OK
	 * cancel it.
	 */
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	
	/**
	 * True while a format is pending, and changeTabReceiver ignores tab changes while it is set.
	 * It is set on confirmation and cleared by the format task's handlers.
	 */
	private boolean bFormatting = false;
	
	/**
	 * Chooses where a successful LOGOUT ends: the camera scan list when true, the home screen and
	 * process exit when false.
	 */
	private boolean isBack2CameraScan = false;

	
	/**
	 * Rereads the general and model settings after a reset to defaults and updates the toggles.
	 */
	private void getCameraSetup() {
		mGetCameraSetupTask = new  SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting>(this, true) {

			@Override
			protected CameraGeneralSetting doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {

				// Runs in the background and writes the fields directly, so doOnSuccess can read
				// carcamcorderSetting and cxxSetupSetting as well as the returned general setting.
				cameraSetting = mCameraService.getCameraGeneralSetting();

				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
				} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					cxxSetupSetting = mCameraService.getCxxGeneralSetting();
				}

				return cameraSetting;
			}

			@Override
			protected void doOnSuccess(CameraGeneralSetting result) {
				
				boolean bSoundOn = false;
				boolean b60HZ = false;
				
				// Only the top object is checked; the nested setting and its strings must be
				// present.
				if (result != null) {
					bSoundOn = result.getCameraGeneralSetting().getSound().equals("ON");
					b60HZ = result.getCameraGeneralSetting().getTVSystem().equals("60HZ");
					
					sound_tbtn.setChecked(bSoundOn);
					tv_system_tbtn.setChecked(b60HZ);
				}
				
				// Car-camcorder values go to the application first and the buttons are then set
				// from the application's getters, so the screen and the application copy agree.
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					
					if (carcamcorderSetting != null) {
						
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						
						boolean bAutoRecordingOn = false;
						boolean bMotionDetectorOn = false;
						String delayShutdownOn = "OFF";
						
						bAutoRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON");
						bMotionDetectorOn = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON");
						// Any value other than "OFF" is stored as "10SEC".
						delayShutdownOn = carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")?"OFF":"10SEC";
						
						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDetectorType(bMotionDetectorOn);
						mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);
						
						auto_recording_tbtn.setChecked(mSmartphoneApplication.getAutoRecordingType());
						motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDetectorType());
						delayed_shutdown_tbtn.setChecked(mSmartphoneApplication.getDelayedShutdownType().equals("10SEC"));
					}
				} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					
					if (cxxSetupSetting != null) {
						
						mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);
						
						boolean bLightOn = false;
						boolean bSlowMotionOn = false;
						boolean bNightModeOn = false;
						boolean bTimeLapseOn = false;
						boolean bSelfTimerOn = false;

						bLightOn = cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON");
						bSlowMotionOn = cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON");
						bNightModeOn = cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON");
						bTimeLapseOn = cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON");
						bSelfTimerOn = cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON");

						// Any resolution other than "FHD" or "HD60" is treated as "HD30".
						String resolutionType = "HD30";
						
						if (cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("FHD")) {
							resolutionType = "FHD";
						} else if (cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("HD60")) {
							resolutionType = "HD60";
						} else {
							resolutionType = "HD30";
						}
						
						mSmartphoneApplication.setResolutionType(resolutionType);
						mSmartphoneApplication.setLightType(bLightOn);
						mSmartphoneApplication.setNightModeType(bNightModeOn);
						mSmartphoneApplication.setSlowMotionType(bSlowMotionOn);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
						mSmartphoneApplication.setSelfTimerType(bSelfTimerOn);

						if (mSmartphoneApplication.getResolutionType().equals("FHD")) {
							resolution_fhd_tbtn.setChecked(true);
							resolution_hd60_tbtn.setChecked(false);
							resolution_hd30_tbtn.setChecked(false);
						} else if (mSmartphoneApplication.getResolutionType().equals("HD60")) {
							resolution_fhd_tbtn.setChecked(false);
							resolution_hd60_tbtn.setChecked(true);
							resolution_hd30_tbtn.setChecked(false);
						} else {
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
			}
		};
		
		mGetCameraSetupTask.execute();
	}
	
	
	/**
	 * Rereads the camera clock and shows it; used after a reset to defaults.
	 */
	private void getTimeSetting() {
		mGetTimeSettingTask = new  SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(this, true) {

			@Override
			protected CameraTimeSetting doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {

				timeSetting = mCameraService.getCameraTimeSetting();
				
				Log.i("AppLog", "getTimeSetting" + timeSetting);

				return timeSetting;
			}

			@Override
			protected void doOnSuccess(CameraTimeSetting result) {
				
				if(result != null) {
					
					// The camera sends the parts as strings; Integer.valueOf throws on a
					// non-numeric part.
					mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());	
					// The camera's month is 1-based and mMonth is 0-based, so "3" becomes 2.
					mMonth = Integer.valueOf(result.getCameraTimeSetting().getMonth()) - 1;
					mDay = Integer.valueOf(result.getCameraTimeSetting().getDay());
					mHour = Integer.valueOf(result.getCameraTimeSetting().getHour());
					mMinute = Integer.valueOf(result.getCameraTimeSetting().getMinute());
					
					updateDisplay();
				}
				
			}
		};
		mGetTimeSettingTask.execute();
	}
	

	// updates the date and time shown on the buttons
    private void updateDisplay() {
    	
    	// The date shows as year / month / day, with the month 1-based and no padding; for
    	// example, mMonth 0 and mDay 5 show as "1 / 5" after the year.
    	date_btn.setText(
            new StringBuilder()
        		.append(mYear)
        		.append(" / ")
        		.append(mMonth + 1)
        		.append(" / ")
        		.append(mDay));
    	
    	// Shown on a 12-hour clock, e.g. 13:05 becomes "01:05 PM", 12:05 "12:05 PM" and 00:05
    	// "12:05 AM".
    	if (mHour>=12) {
    		time_btn.setText(
                    new StringBuilder()
                		.append(pad(mHour>12 ? mHour-12 : mHour))
                		.append(":")
                		.append(pad(mMinute))
                		.append(" PM"));
    	} else {
    		time_btn.setText(
                    new StringBuilder()
                		.append(pad(mHour==0 ? 12 : mHour))
                		.append(":")
                		.append(pad(mMinute))
                		.append(" AM"));
    	}
    }
    
    /**
     * Two-digit text for the clock: 7 becomes "07" and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	/**
	 * Confirms before formatting. The OK label is on the negative button and Cancel on the
	 * positive one; the listeners, not the button roles, decide what happens.
	 */
	private void formatSD() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				   
		builder.setMessage(getResources().getString(R.string.page_setup_format_text))
			   .setNegativeButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    	   					// Other tabs are disabled and bFormatting is set before the
			    	   					// request; every result and error of the format undoes them.
			    	   					mPhoneMainActivity.disableOtherTab(MAIN_CATEGORY_TYPE.SETUP);
			    	    				bFormatting = true;
			            				callCameraFormatSD(SetupItem.FORMAT_SD, null, null);
			           }
			   		})
			   .setPositiveButton(getResources().getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.dismiss();
			           }
			   		})
			.create();
		builder.show();
	}
	
	
	/**
	 * Formats the SD card and waits for the result in the background. After the FORMATSD request
	 * it asks for the camera status back to back, with no pause, until the format status is no
	 * longer "0" or no status comes back. doOnSuccess then reads that last status.
	 */
	private void callCameraFormatSD(SetupItem setupItem, String value1, String value2) {

		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void param)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				
				// loadCameraStatus stays false while formatting and is set back to true at the end
				// of doOnSuccess or in handleException.
				loadCameraStatus = false;
				
				mBaseResponse = mCameraService.remoteControl(RemoteControlAction.FORMATSD, "");
				
				// poll the camera status until formatting is no longer in progress
				do {
					mCameraStatus = mCameraService.getCameraStatus();
				} while ((mCameraStatus != null) && (mCameraStatus.getFormatStatus().equals("0")));
				
				// Only the FORMATSD reply is returned; the final status stays in mCameraStatus for
				// doOnSuccess.
				return mBaseResponse;
			}
			
			
			// Error code -8 shows the no-SD-card toast and returns false without the base handler;
			// the status gate is reopened first on every error.
			@Override
		    protected boolean handleException(Exception ex){

		        boolean handled = false;
		        loadCameraStatus = true;
		        
		        if (ex instanceof ResponseException) {
		        	ResponseException responseException = (ResponseException)ex;
		        	
		        	if (responseException.getErrorResponse().getErrorCode().equals("-8")) {
		        		Toast.makeText(SetupAllActivity.this, getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
		        		
		        		bFormatting = false;
		        		
		        		mPhoneMainActivity.enableTab(MAIN_CATEGORY_TYPE.SETUP);
		        		return handled;
		        	}
		        }

		        // Every other exception restores the flag and tab too, then goes to the base handler.
		        bFormatting = false;
		        mPhoneMainActivity.enableTab(MAIN_CATEGORY_TYPE.SETUP);
		        handled = super.handleException(ex);

		        return handled;
		    }
            
			@Override
			protected void doOnSuccess(BaseResponse result) {
				
				// A non-OK status or a null reply shows the not-formatted toast; an OK reply with
				// any format status other than "1" or "-1" shows none.
				if (result != null) {
					
					if (result.getResultStatus().equals("OK")) {
						
						// Format status "1" is success; "-1" reports that the card was not formatted.
						// A status poll that gave null shows neither.
						if (mCameraStatus != null && mCameraStatus.getFormatStatus().equals("1")) {
							Toast.makeText(SetupAllActivity.this, getString(R.string.format_sd_succ_label), Toast.LENGTH_LONG).show();
						} else if (mCameraStatus != null && mCameraStatus.getFormatStatus().equals("-1")) {
							Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_sd_is_not_formatted), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_sd_is_not_formatted), Toast.LENGTH_LONG).show();
					}
					
				} else {
					Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_sd_is_not_formatted), Toast.LENGTH_LONG).show();
				}
				
				// bFormatting is cleared 3000 ms after the result rather than at once, so it stays
				// set while the toast is showing.
				format_btn.postDelayed(new Runnable() {
					public void run() { 
						bFormatting = false;
					}
				}, 3000);
				
				loadCameraStatus = true;
				// The status gate and the other tabs do not wait for the delayed runnable.
				mPhoneMainActivity.enableTab(MAIN_CATEGORY_TYPE.SETUP);
			}
		};

		mRemoteCameraSetupTask.execute();
	}
	
	
	/**
	 * One-button alert with message; OK only dismisses it.
	 */
	private void formatSDResult(String message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				   
		builder.setMessage(message)
			   .setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.dismiss();
			           }
			   		})
			.create();
		builder.show();
	}
	
	
	/**
	 * Confirms the reset to defaults; as in formatSD, OK sits on the negative button.
	 */
	private void defaultSetting() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				   
		builder.setMessage(getResources().getString(R.string.page_setup_default_setting_text))
			   .setNegativeButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
	    					
			    			callCameraDefaultSetting(SetupItem.DEFAULT_SETTING, null, null);
			           }
			   		})
			   .setPositiveButton(getResources().getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.dismiss();
			           }
			   		})
			.create();
		builder.show();
	}
	
	
	/**
	 * Sends DEFAULT to the camera. On an OK reply it clears the stored camera password, sets
	 * isResetDefaulted and starts four separate reload tasks. getWifiId then shows the reset
	 * message and, when the Wi-Fi ID changed, ends the session for a rescan.
	 */
	private void callCameraDefaultSetting(SetupItem setupItem, String value1, String value2) {

		mRemoteCameraSetup2Task = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void param)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				
				mBaseResponse = mCameraService.remoteControl(RemoteControlAction.DEFAULT, "");	
				
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				
				if (result != null) {
					
					if (result.getResultStatus().equals("OK")) {
						
						// setupItem is the method's argument; the caller in defaultSetting passes
						// DEFAULT_SETTING.
						if (setupItem.equals(SetupItem.DEFAULT_SETTING)) {
							
							// default password
							mSmartphoneApplication.saveCameraPassword("", mSmartphoneApplication.getCamera().getName());
							// The stored password for this camera name and the application's
							// current one both become empty.
							mSmartphoneApplication.setCameraPassword("");
						}
					
						// Consumed once, by getWifiId's doOnSuccess or getAllSetupSetting,
						// whichever sees it first; each clears it before acting.
						isResetDefaulted= true;

						// The four reloads are independent tasks, so they may finish in any order.
						getCameraSetup();
						getTimeSetting();	
						getCloudModeSetting();
						getWifiId(mSmartphoneApplication.getCamera().getIp());
					} else {
						Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_change_is_not_save), Toast.LENGTH_LONG).show();
					}
					
				} else {
					
					// A null result, like a non-OK status above, shows the not-saved message.
					Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_change_is_not_save), Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);		
			}
		};

		mRemoteCameraSetup2Task.execute();
	}
	
	
	/**
	 * One-button alert. On OK, a changed Wi-Fi ID sends LOGOUT with isBack2CameraScan set, so the
	 * session ends at the scan list.
	 */
	private void defaultSettingResult(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				   
		builder.setMessage(message)
			   .setPositiveButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			            dialog.dismiss();
			            
			            if (bIDModified) {
			            	
			            	// Logout after ID modified.
			            	isBack2CameraScan = true;
			            	
				            mAction = Constants.RemoteControlAction.LOGOUT;
				            remoteControl(mAction);
			            }
			           }
			   		})
			.create();
		builder.show();
	}

	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAPModeSettingTask; // For fill data from
															// cameraService
	private String[] fromSite;

	/**
	 * Request code passed with the time screen, distinct from CLOUDAP_SETTING (0).
	 */
	private int TIME_SETTING = 1;

	/**
	 * Sends time, sound, TV system, Wi-Fi ID and password as one XML string. Unlike the
	 * car-camcorder and C-series saves, these elements are not wrapped in a CameraSetup element.
	 * On OK the application copies are refreshed, and a changed ID ends the session for a rescan.
	 */
	private void callSetCameraSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {

				bSaving = true;
				StringBuilder sb = new StringBuilder();
				// Build CameraSetting XML
				if (bTimeEverModified && mYear != 0) {
					// The month goes out 1-based: mMonth 11 is sent as 12.
					sb.append("<Time>");
					sb.append("<Year>").append(mYear).append("</Year>");
					sb.append("<Month>").append(mMonth + 1).append("</Month>");
					sb.append("<Day>").append(mDay).append("</Day>");
					sb.append("<Hour>").append(mHour).append("</Hour>");
					sb.append("<Minute>").append(mMinute).append("</Minute>");
					sb.append("</Time>");
				}

				// Sound and TV system come from cameraSetting, as the toggles left them.
				sb.append("<Sound>").append(cameraSetting.getCameraGeneralSetting().getSound()).append("</Sound>");
				sb.append("<TVSystem>").append(cameraSetting.getCameraGeneralSetting().getTVSystem())
						.append("</TVSystem>");

				String wifi_id_set;

				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {

					// wifi_id already carries the prefix from the OK listener, so it is normally
					// sent as is; the prefix is added only when missing.
					if (wifi_id.startsWith("R2-")) {

						wifi_id_set = wifi_id;
					} else {

						wifi_id_set = "R2-" + wifi_id;
					}

					// IDPassword
					sb.append("<IDPassword>").append("<ID>").append(TextUtils.htmlEncode(wifi_id_set)).append("</ID>");
					// TextUtils.htmlEncode escapes XML-special characters, so a name such as "A&B"
					// is sent as "A&amp;B".
					sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>").append("</IDPassword>");

				} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					
					if (wifi_id.startsWith("C2-")) {

						wifi_id_set = wifi_id;
					} else {

						wifi_id_set = "C2-" + wifi_id;
					}

					// IDPassword
					sb.append("<IDPassword>").append("<ID>").append(TextUtils.htmlEncode(wifi_id_set)).append("</ID>");
					sb.append("<Password>").append(TextUtils.htmlEncode(password)).append("</Password>").append("</IDPassword>");
					
				}else {

					if (wifi_id.startsWith("U2-")) {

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

				// A non-OK status shows the not-saved toast; the camera name and stored password
				// stay unchanged.
				if (result.getResultStatus().equals("OK")) {

					bAnyModified = false;

					// Reloads the application's copies from the camera after the save.
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp());

					if (!bIDModified) {
						Toast.makeText(
								SetupAllActivity.this,
								getString(R.string.page_setup_change_is_save),
								Toast.LENGTH_LONG).show();

						// The camera name and stored password are updated in both branches; only
						// the toast and the rescan differ.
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

						// Stops polling before the session ends.
						beforeRescanAction();

						isBack2CameraScan = true;

						// 4in1 mode dismisses every listed camera and then waits for the Wi-Fi in
						// restartScanPolling. A single camera gets LOGOUT with isBack2CameraScan
						// set, which also ends at the scan list.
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
				// Cleared after either status; handleException clears it when the request throws.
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

		// Only results of the cloud AP list are handled; TIME_SETTING has a code of its own.
		if (requestCode == CLOUDAP_SETTING) {
			switch (resultCode) {
			// RESULT_OK builds the chosen AP from the extras, clears every AP's cloud flag and
			// puts the chosen one first, replacing an entry with the same SSID. With list A, B, C
			// and B chosen, the list becomes B (new), A, C, with A and C inactive.
			case RESULT_OK:
				Log.i("ModaLog", "onActivityResult, RESULT_OK");
				if (data != null) {
					AP2 cloudAP = new AP2();

					// cloudAPtemp and the list's first entry are the same object, so later changes
					// to one show in the other.
					cloudAPtemp = cloudAP;
					cloudAP.setSSID(data.getStringExtra("SSID"));
					cloudAP.setPassword(data.getStringExtra("PASSWORD"));
					cloudAP.setCipher(data.getStringExtra("CIPHER"));
					cloudAP.setCloudActive(data.getStringExtra("CloudACTIVE"));

					// apModeInfo must already be loaded; its list is changed in place and then set
					// back.
					List<AP2> apList = apModeInfo.getAPList();
					boolean bInserted = false;
					for (int i = 0; i < apList.size(); i++) {
						apList.get(i).setCloudActive("0");
					}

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
					if (!bInserted)
						apList.add(0, cloudAP);
					apModeInfo.setAPList(apList);
					cloudAP_ssid_text.setText(cloudAP.getSSID());
					cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_connected));

					if (cloudAP.getPassword().equals(""))
						imageLock.setVisibility(ImageView.INVISIBLE);
					else
						imageLock.setVisibility(ImageView.VISIBLE);
					Log.i("ModaLog", "onActivityResult, cloudap_ssid: " + back_cloudap_ssid);
				}
				break;
			// A cancel whose CloudACTIVE extra is "0" clears the selection and shows the add-AP
			// text again; a cancel without data changes nothing.
			case RESULT_CANCELED:
				Log.i("ModaLog", "onActivityResult, RESULT_CANCELED");
				if (data != null) {
					String result = data.getStringExtra("CloudACTIVE");
					if (result.equals("0")) {
						cloudAPtemp = null;
						cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						imageLock.setVisibility(ImageView.INVISIBLE);
					}
				}
				break;
			}
			// super is called only for this request code.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Opens the time screen with request code TIME_SETTING. The current values go along only once
	 * a time has been loaded (mYear is not 0), with MONTH still 0-based.
	 */
	private void toTimeSettingActivity() {
		Intent intent = new Intent(SetupAllActivity.this, TimeSettingActivity.class);
		if (mYear != 0) {
			intent.putExtra("YEAR", mYear);
			intent.putExtra("MONTH", mMonth);
			intent.putExtra("DAY", mDay);
			intent.putExtra("HOUR", mHour);
			intent.putExtra("MINUTE", mMinute);
		}
		startActivityForResult(intent, TIME_SETTING);
	}

	/**
	 * Rereads the cloud settings after a reset to defaults and rebuilds the site rows and cloud
	 * fields. It remembers each site's loaded values so saveCloudSetting and resetCloudErrorStatus
	 * can tell what the user changed. The camera must report at least two sites.
	 */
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

						// The rows are rebuilt from scratch, so edits not yet saved are lost.
						fillMapsSites.clear();

						List<Site> siteList = result.getSiteList();

						for (int i = 0; i < siteList.size(); i++) {

							HashMap<String, String> mapSite = new HashMap<String, String>();

							Site st = siteList.get(i);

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

							
							// Only the first two sites fill fields and saved values; later sites
							// get rows only.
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

						// Each of the first two sites' choice buttons follows that site's active
						// flag.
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

							// Row 0's active value becomes "1" as well, so the next save sends it
							// as active.
							ustream_rbtn.setChecked(true);
							fillMapsSites.get(0).put(fromSite[0], "1");
							sensr_rbtn.setChecked(false);
						}

						// new account checkbox
						if (siteList.get(0).getNew().equals("1")) {

							bShowUstreamEmailLL = true;
							ustreamEmailLL.setVisibility(LinearLayout.VISIBLE);

							email_et_ustream.setText(siteList.get(0).getEmail());
							new_account_ustream_btn.setChecked(true);

							ustreamConfirmPasswordLL.setVisibility(LinearLayout.VISIBLE);

						} else {

							bShowUstreamEmailLL = false;
							ustreamEmailLL.setVisibility(LinearLayout.GONE);

							email_et_ustream.setText(siteList.get(0).getEmail());
							new_account_ustream_btn.setChecked(false);

							ustreamConfirmPasswordLL.setVisibility(LinearLayout.GONE);
						}

						if (siteList.get(1).getNew().equals("1")) {

							bShowSensrNewAccount = true;

							new_account_sensr_btn.setChecked(true);

							sensrConfirmPasswordLL.setVisibility(LinearLayout.VISIBLE);

						} else {
							bShowSensrNewAccount = false;
							new_account_sensr_btn.setChecked(false);
							// The yoics new-account toggle is cleared along with row 1's.
							new_account_yoics_btn.setChecked(false);

							sensrConfirmPasswordLL.setVisibility(LinearLayout.GONE);
						}

						// The first AP with CloudActive "1" is shown. If the list is not empty but
						// none is active, the label keeps its previous text.
						List<AP2> apList = result.getAPList();
						for (int i = 0; i < apList.size(); i++) {
							AP2 ap = apList.get(i);
							if (ap.getCloudActive().equals("1")) {
								saved_ap_ssid = ap.getSSID();
								cloudAP_ssid_text.setText(ap.getSSID());
								cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_connected));
								if (ap.getPassword().equals(""))
									imageLock.setVisibility(ImageView.INVISIBLE);
								else
									imageLock.setVisibility(ImageView.VISIBLE);
								break;
							}
						}
						// An empty list clears the choice and records the add-AP text as the saved
						// SSID, which resetCloudErrorStatus compares with the label.
						if (apList.size() == 0) {
							cloudAPtemp = null;
							imageLock.setVisibility(ImageView.INVISIBLE);
							saved_ap_ssid = getString(R.string.page_setup_add_cloud_ap);
							cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
							cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
						}
						// Shows warnings for the AP or site statuses the camera reported.
						checkCloudInfoIfError(result);
					}
				}
			}
		};
		mGetAPModeSettingTask.execute();
	}
		
		private Camera mCamera;
		/**
		 * Whether the last check found a Wi-Fi ID change. It is set by the OK listeners and
		 * getWifiId and read by the save and reset paths to decide on a rescan.
		 */
		private boolean bIDModified = false;
		/**
		 * True from the go-cloud button until the cloud save finishes. With a single camera, the
		 * save task then sends GOCLOUD and its exit alert ends the session.
		 */
		private boolean bGoCloud = false;
		private boolean isResetDefaulted = false;
		
		private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
		private SmartPhoneAsyncTask<Void, Void, JSONObject> mSensrLoginTask;
		
		/**
		 * Latest reply of the sign-in chain in callSensrApi, shared between its steps.
		 */
		private JSONObject sensrResponse;
		
		/**
		 * Offers to save the cloud settings without the service's sign-in data. For site 0 or 1 it
		 * first clears that row's indices 3 to 10 (token, mac key, created_at, channel name and
		 * id, and FTP values); any other site only changes the message. The second listener saves
		 * through callSaveAPModeSettingApi, and the first cancels.
		 */
		public void handleSaveWithoutInternet(int site){
			String msg;
			if(site == 0){			
				msg = getString(R.string.ustream_save_anyway);
				fillMapsSites.get(0).put(fromSite[3], "");
				fillMapsSites.get(0).put(fromSite[4], "");
				fillMapsSites.get(0).put(fromSite[5], "");
				fillMapsSites.get(0).put(fromSite[6], "");
				fillMapsSites.get(0).put(fromSite[7], "");
				fillMapsSites.get(0).put(fromSite[8], "");
				fillMapsSites.get(0).put(fromSite[9], "");
				fillMapsSites.get(0).put(fromSite[10], "");
			}else if(site == 1){
				msg = getString(R.string.sensr_save_anyway);
				fillMapsSites.get(1).put(fromSite[3], "");
				fillMapsSites.get(1).put(fromSite[4], "");
				fillMapsSites.get(1).put(fromSite[5], "");
				fillMapsSites.get(1).put(fromSite[6], "");
				fillMapsSites.get(1).put(fromSite[7], "");
				fillMapsSites.get(1).put(fromSite[8], "");
				fillMapsSites.get(1).put(fromSite[9], "");
				fillMapsSites.get(1).put(fromSite[10], "");
			}else
				msg =  getString(R.string.save_anyway);
	    	ItemUtil.showTwoButtonAlert(this, msg, 
	    			new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
    					}
    				}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							callSaveAPModeSettingApi();
						}
					});
	    					
		}

		
		/**
		 * Signs in with email and password, reads the account's first camera and its FTP
		 * credentials, and updates that camera, all in one background run. The fields of this task
		 * carry the values to onPostExecute. The password parameter shadows the camera password
		 * field inside this method.
		 */
		private void callSensrApi(String email, String password){
			mSensrLoginTask = new SmartPhoneAsyncTask<Void, Void, JSONObject> (this, true, false, getString(R.string.waiting)){
				boolean bLoginOK = false;
				String accessibility;
				String accessToken;
				String timeZone;
				String cameraID;
				String cameraName;
				String ftpAcc;
				String ftpPas;
				String ftpUrl;
				
		    	@Override
		    	protected JSONObject doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
						// SensrGetToken, SensrGetCamera and SensrUpdateCamera run one after
						// another, and each overwrites sensrResponse.
						sensrResponse = mCameraService.SensrGetToken(email, password);
						String str_temp = sensrResponse.toString();
						// The token response carries the access token, so only its outcome is logged
						Log.i("ModaLog", "SensrGetToken error=" + (str_temp.indexOf("error") != -1));
						// A reply counts as failed when its JSON text contains "error" anywhere.
						if(str_temp.indexOf("error") == -1){
							try {								
								// Records that the sign-in itself worked, so a later failure
								// offers save-anyway instead of the login error.
								bLoginOK = true;
								accessToken = sensrResponse.get("access_token").toString();
								sensrResponse = mCameraService.SensrGetCamera(accessToken);
								// Only the first camera of the account is used. An empty "cameras"
								// array or a missing field throws JSONException; the catch below
								// turns the result into an error, so nothing partial is saved.
								JSONObject sensrCamera = sensrResponse.getJSONArray("cameras").getJSONObject(0).getJSONObject("camera");
								cameraID = sensrCamera.get("id").toString();
								cameraName = sensrCamera.get("name").toString();
								JSONObject ftp = sensrCamera.getJSONObject("credentials").getJSONObject("ftp");
								ftpAcc = ftp.get("username").toString();
								ftpPas = ftp.get("password").toString();
								ftpUrl = ftp.get("host").toString();
									
								accessibility = "private";
								// The time zone sent is the short display name of the phone's
								// default zone, without daylight time.
								TimeZone mTimeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
								timeZone = mTimeZone.getDisplayName(false, TimeZone.SHORT);										
								sensrResponse = mCameraService.SensrUpdateCamera(accessToken, cameraID, accessibility, timeZone);
									
							} catch (JSONException e2) {
								e2.printStackTrace();
								// Turns a parse failure into a reply containing "error", so
								// onPostExecute takes its failure path.
								sensrResponse = new JSONObject(java.util.Collections.singletonMap("error", e2.toString()));
							}
						}
						return sensrResponse;		 
		    	} 						
				
				// Any request exception offers save-anyway for row 1 and then goes to the base
				// handler.
				@Override 
				protected boolean handleException(Exception ex){
					handleSaveWithoutInternet(1);
					return super.handleException(ex);
				}
		    	@Override
		    	protected void onFinishHandle() {
		    		super.onFinishHandle();
		    	}
		    	
				@Override
		        protected void doOnSuccess( JSONObject result ) { 
				}
		        
		        // The result is handled here rather than in doOnSuccess, which is empty.
		        @Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					if( result != null && result instanceof JSONObject ){	
						JSONObject bres = (JSONObject) result;
						String str_temp = bres.toString();
						Log.i("ModaLog", "SensrUpdateCamera error=" + (str_temp.indexOf("error") != -1));
						// On success the token, camera name and FTP values go into row 1 before
						// the save.
						if(str_temp.indexOf("error") == -1){
							fillMapsSites.get(1).put(fromSite[3], accessToken);
							fillMapsSites.get(1).put(fromSite[6], cameraName);
							fillMapsSites.get(1).put(fromSite[8], ftpUrl);
							fillMapsSites.get(1).put(fromSite[9], ftpAcc);
							fillMapsSites.get(1).put(fromSite[10], ftpPas);
							// callSaveAPModeSettingApi then writes these values to the camera.
							callSaveAPModeSettingApi();
						}else{
							if(bLoginOK)
								handleSaveWithoutInternet(1);
							else 
								ItemUtil.showAlert( SetupAllActivity.this, getString(R.string.cloud_login_ng2), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
								    	}
								} );
						}
					}
		        }  	
			};
			mSensrLoginTask.execute();
		}
		
		/**
		 * Saves the cloud settings as one XML string. For a go-to-cloud with a single camera, it
		 * sends GOCLOUD right after a successful save in the same background run. The save reply
		 * is kept apart from the GOCLOUD reply so handleException can tell which request failed.
		 */
		private void callSaveAPModeSettingApi(){
			mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse> (this, true, false, getString(R.string.waiting)){
		    	@Override
		    	protected BaseResponse doInBackground(Void params)
		    			throws ConnectionException, ResponseException,
		    			InvalidNetworkException {
		    		bSaving_Cloud = true;
		    		// Cleared first, so a failure before the save reply leaves it null, which
		    		// handleException reads as a save that did not go through.
		    		mSaveAPModeResponse = null;
		    		// Built in the background from the current rows and the AP list.
		    		String strXML = save2camera_cloudsetting();
		    		Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi::length=" + (strXML == null ? 0 : strXML.length()));
		    		mSaveAPModeResponse = mCameraService.setAPModeSetting2(strXML);
		    		
		    		// With 4in1 cameras, the GOCLOUD is sent by dismissAllCameras4GoCloud instead.
		    		if(mSaveAPModeResponse.getResultStatus().equals("OK") && bGoCloud && (mCameraList==null || mCameraList.size()<=0)){				
							Log.i("ModaLog", "debuglog: mSaveAPModeResponse=" + mSaveAPModeResponse.getResultStatus() + " bGoCloud=" + bGoCloud + " mCameraList.size()=" + (mCameraList == null ? 0 : mCameraList.size()) + " mCameraList=" + mCameraList );
							mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
		    			return mBaseResponse;
		    		}else{
		    			Log.i("ModaLog", "debuglog: return mSaveAPModeResponse" + mSaveAPModeResponse);
		    			return mSaveAPModeResponse;
		    		}
		    	}
		    	
		    	@Override
		        protected void doOnSuccess( BaseResponse result ) {
		    		Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
	    			bAnyModified = false;
					
	    			// The saved row-0 account is updated so the next saveCloudSetting compares
	    			// against what was just sent.
	    			saved_ustream_username = fillMapsSites.get(0).get(fromSite[1]);
	    			saved_ustream_password = fillMapsSites.get(0).get(fromSite[2]);
	    			// A plain save shows a toast and reloads. A go-to-cloud resets bGoCloud and,
	    			// with a single camera, shows the exit alert whose OK ends the session.
	    			if(!bGoCloud){
	    				Toast.makeText(SetupAllActivity.this,
	    		    			getString(R.string.save_success_label), 
	    		    			Toast.LENGTH_LONG).show();	
	    				getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp());
	    			}else{
	    				bGoCloud = false;	    				
	    				// With 4in1 cameras nothing more happens here; dismissAllCameras4GoCloud,
	    				// started in confirm2GoCloud, ends the session.
	    				if( mCameraList==null||mCameraList.size()<=0 ){
				    			String text = getString(R.string.exit_watch_liveview_from_Cloud_message);
				    			String str_AppName = mSmartphoneApplication.getAppName();
				    			text = text.replace("####", str_AppName);
				    			ItemUtil.showAlert(SetupAllActivity.this, text, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
				    				dialog.dismiss();
				    				Log.i("ModaLog", "debuglog:doOnSuccess Single Normal flow");
				    				
				    				mSmartphoneApplication.logout();
				    				mCameraService.resetHttpCount();
				    				
									SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
									settings.edit().putBoolean("FIRSTRUN", true).commit();
							
				    				mSmartphoneApplication.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									CameraScanListActivity.exitConnectOrigAP();
					    			Intent startMain = new Intent(Intent.ACTION_MAIN);
					    			startMain.addCategory(Intent.CATEGORY_HOME);
					    			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    			startActivity(startMain);
									System.exit(0);	}
				    		});
	    				}		    				
	    			}	
	    			// Cleared here and in handleException, so the guard in saveCloudSetting opens
	    			// again after either outcome.
	    			bSaving_Cloud = false;
		        }  	
		    	
		    	// Handling depends on whether the save itself succeeded. If it did and only
		    	// GOCLOUD failed, code -7 returns true, other response codes return false, and
		    	// other exceptions show the exit alert as on success when there is a single
		    	// camera. If the save failed, code -10 shows the camera-recording alert, other
		    	// response codes return false, and other exceptions go to the base handler.
		    	@Override
		    	protected boolean handleException(Exception ex) {
					bSaving_Cloud = false;
					bGoCloud = false;
		    		if(mSaveAPModeResponse!=null && mSaveAPModeResponse.getResultStatus().equals("OK")){
		    				if (ex instanceof ResponseException) {
			    			ResponseException re = (ResponseException) ex;
			    			if (re.getErrorResponse().getErrorCode().equals("-7")) {
		    					return true;
		    		    	}
		    			}else{//other exception
		    				Log.i("ModaLog", "callSaveAPModeSettingApi, Save OK, GoCloud get exception, ignore");
		    				bGoCloud = false;
		    				if( mCameraList==null||mCameraList.size()<=0 ){
				    			String text = getString(R.string.exit_watch_liveview_from_Cloud_message);
				    			String str_AppName = mSmartphoneApplication.getAppName();
				    			text = text.replace("####", str_AppName);
				    			ItemUtil.showAlert(SetupAllActivity.this, text, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
				    				dialog.dismiss();
				    				Log.i("ModaLog", "debuglog:handleException Single Normal flow");
				    				
				    				mSmartphoneApplication.logout();
				    				mCameraService.resetHttpCount();
				    				
									SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
									settings.edit().putBoolean("FIRSTRUN", true).commit();
							
				    				mSmartphoneApplication.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									CameraScanListActivity.exitConnectOrigAP();
					    			Intent startMain = new Intent(Intent.ACTION_MAIN);
					    			startMain.addCategory(Intent.CATEGORY_HOME);
					    			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    			startActivity(startMain);
									System.exit(0);	}
				    		});
		    				}		    				
		    			}
		    		}else{//mSaveAPModeResponse missing or not OK
		    			if (ex instanceof ResponseException) {
			    			ResponseException re = (ResponseException) ex;
			    			if (re.getErrorResponse().getErrorCode().equals("-10")) {
				    			ItemUtil.showAlert(SetupAllActivity.this, 
				    					getString(R.string.camera_recording), 
				    					new DialogInterface.OnClickListener() {
				    						public void onClick(DialogInterface dialog, int whichButton) {
				    							dialog.cancel();
				    						}});
		    					}			    
		    	    	}else{//other exception
		    	    		return super.handleException(ex);
		    	    	}
		    		}
		    		
		    	return false;
		    	}
		        
			};	
			mSaveAPModeSettingTask.execute();
		}
		
		/**
		 * One-button alert with message; OK only dismisses it.
		 */
		private void showNGAlert(String message)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.ok_label),  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();  
		}
		
			
		/**
		 * Reads the camera's current Wi-Fi ID from ip and fills the ID fields. It recomputes
		 * bIDModified against the previously recorded ID and then records the new one. After a
		 * reset to defaults it shows the result and, when the ID changed, ends the session for a
		 * rescan.
		 */
		private void getWifiId(String ip){		
			mGetWifiIDTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true	)
			{
				
		    	@Override
		    	protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {	    		
		    		Camera cam = mCameraService.getCameraMacAndId(ip);	
		    		Log.i("ModaLog", "debuglog: ip= " + ip + " camera=" + cam);
		    		return cam; 
		    	}
		    	
				@Override
		        protected void doOnSuccess( Object result ) {
		    		if(result!=null){
		    			
		    			Camera cam = (Camera) result;
		    			wifi_id = cam.getName();
		    			Log.i("ModaLog", "debuglog: wifi_id= " + wifi_id + " wifi_id_last_save=" + wifi_id_last_save + " cameraIdLast6Char=" + cameraIdLast6Char);
		    			
		    			if(mSmartphoneApplication.getModel().equals("U30R")||
		    			   mSmartphoneApplication.getModel().equals("R30") ){
		    				
		    				// True when an ID was recorded before, the new one differs, and the
		    				// earlier ID without its three-character prefix is not
		    				// cameraIdLast6Char.
		    				if( !wifi_id_last_save.equals("") && 
		    			    	!wifi_id_last_save.equals(wifi_id) &&
		    			    	!wifi_id_last_save.substring("R2-".length()).equals(cameraIdLast6Char) )
		    					bIDModified = true;
		    				else
		    			    	bIDModified = false;
		    			}else if(mSmartphoneApplication.getModel().equals("C120")||
				    					 mSmartphoneApplication.getModel().equals("C200")){
		    									 
		    				if( !wifi_id_last_save.equals("") && 
		    			    	!wifi_id_last_save.equals(wifi_id) &&
		    			    	!wifi_id_last_save.substring("C2-".length()).equals(cameraIdLast6Char) )
		    					bIDModified = true;
		    				else
		    			    	bIDModified = false;
		    		}else{
		    			
		    				if( !wifi_id_last_save.equals("") && 
		    			    	!wifi_id_last_save.equals(wifi_id) &&
		    		  		    !wifi_id_last_save.substring("U2-".length()).equals(cameraIdLast6Char) )
		    					bIDModified = true;
		    				else
		    			    	bIDModified = false;
		    		}
		    			
		    		// Recorded after the comparison, so the next check compares against this ID.
		    		wifi_id_last_save = wifi_id;
		    		
		    		Log.i("ModaLog", "debuglog: wifi_id_last_save= " + wifi_id_last_save + " bIDModified=" + bIDModified);
		    		
		    			// The name field shows the ID without its prefix; an ID lacking the prefix
		    			// is shown whole.
		    			if( mSmartphoneApplication != null ){
			    			password = mSmartphoneApplication.getCameraPassword();
			    		
				    		if(mSmartphoneApplication.getModel().equals("U30R") ||
							   mSmartphoneApplication.getModel().equals("R30")){
				    			if(wifi_id.startsWith("R2-")){
				    				wifiid_et.setText(wifi_id.substring("R2-".length()));
				    				camera_name_et.setText(wifi_id.substring("R2-".length()));
				    			}else{
				    				wifiid_et.setText(wifi_id);
				    				camera_name_et.setText(wifi_id);
				    			}
				    		}else if(mSmartphoneApplication.getModel().equals("C120") ||
									   mSmartphoneApplication.getModel().equals("C200")){
						    			if(wifi_id.startsWith("C2-")){
						    				wifiid_et.setText(wifi_id.substring("C2-".length()));
						    				camera_name_et.setText(wifi_id.substring("C2-".length()));
						    			}else{
						    				wifiid_et.setText(wifi_id);
						    				camera_name_et.setText(wifi_id);
						    			}			    			
				    	}else{
				    			if(wifi_id.startsWith("U2-")){
				    				wifiid_et.setText(wifi_id.substring("U2-".length()));
						    		camera_name_et.setText(wifi_id.substring("U2-".length()));
				    			}else{
				    				wifiid_et.setText(wifi_id);
				    				camera_name_et.setText(wifi_id);
				    			}
				    	}			    		
				    		password_et.setText(password);
				    		confirm_password_et.setText(password);
				    	}
		    			
		    			// Handles the reset only once: isResetDefaulted is cleared before acting.
		    			if( isResetDefaulted ){
		    				isResetDefaulted = false;
		    			
		    				if(bIDModified){
		    					beforeRescanAction();
			    				Toast.makeText(SetupAllActivity.this,
					    			getString(R.string.default_settings_succ_label_camera_rescan), 
					    			Toast.LENGTH_LONG).show();

		    					if(bIDModified){
			    					isBack2CameraScan = true;										
			    					if( mCameraList!=null&&mCameraList.size()>0 ){
			    						Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList" + mCameraList + " mCameraList.size()=" + mCameraList.size());
			    						dismissAllCameras4Rescan();
			    					}else{
			    						mAction = Constants.RemoteControlAction.LOGOUT;
			    	    				remoteControl(mAction);
			    					}
		    					}
			    			}
		    				else{
			    				Toast.makeText(SetupAllActivity.this,
					    			getString(R.string.default_settings_succ_label), 
					    			Toast.LENGTH_LONG).show();
		    				}
		    			}
		    		}
				}			
			};
			mGetWifiIDTask.execute();
		}

	private ImageView imageLock;

	/**
	 * SSID of the cloud AP backup; ifneed2saveap_fromcloudap does nothing while it is null.
	 */
	private String back_cloudap_ssid;

	/**
	 * Sends a Wi-Fi ID or password change through remoteCameraSetup. On OK it updates the camera
	 * name and the application's password and stores an empty password under the new name.
	 */
	private void callSetWifiIdOrPasswordApi(final Constants.SetupItem setupItem, final String username,
			final String password) {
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
				if (result.getResultStatus().equals("OK")) {
					bAnyModified = false;
					Toast.makeText(SetupAllActivity.this, getString(R.string.save_success_label), Toast.LENGTH_LONG)
							.show();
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
				bSaving = false;
				return super.handleException(ex);
			}
		};
		mRemoteCameraSetupTask.execute();
	}

	/**
	 * Builds the CloudSetting XML from the site rows and the AP list. Rows 0, 1 and 2 each get
	 * their own wrapper element, with NEW, STATUS 0, username, password, token and ACTIVE, plus
	 * per-site fields; up to 10 APs follow in list order. String.valueOf turns a missing map value
	 * into the text "null". apModeInfo must be loaded.
	 */
	String save2camera_cloudsetting() {
		StringBuilder sb = new StringBuilder();
		sb.append("<CloudSetting>\n");
		// --------------add cloud setting-----------------
		for (int i = 0; i < fillMapsSites.size(); i++) {
			HashMap<String, String> mapSite = fillMapsSites.get(i);
			if (i == 0) { // ustream
				sb.append("<Ustream>\n");
			} else if (i == 1) { // sensr
				sb.append("<Sensr>\n");
			} else if (i == 2) { // Yoics
				sb.append("<Yoics>\n");
			}
			// A missing new flag is written back as "0", so both the row and the XML hold it.
			if (mapSite.get(fromSite[11]) == null) {
				mapSite.put(fromSite[11], "0");
			}
			sb.append("<NEW>" + mapSite.get(fromSite[11]) + "</NEW>\n");
			sb.append("<STATUS>0</STATUS>\n");
			sb.append("<USERNAME>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[1]))) + "</USERNAME>\n");
			if (i == 0) { // ustream
				// Row 0's email comes straight from the field, not from the row.
				sb.append("<EMAIL>" + TextUtils.htmlEncode(email_et_ustream.getText().toString()) + "</EMAIL>\n");
			}
			sb.append("<PASSWORD>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[2]))) + "</PASSWORD>\n");
			sb.append("<ACCESS_TOKEN>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[3]))) + "</ACCESS_TOKEN>\n");
			if (i == 0) { // ustream
				sb.append("<MAC_KEY>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[4]))) + "</MAC_KEY>\n");
				sb.append("<CREATED_AT>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[5]))) + "</CREATED_AT>\n");
				sb.append("<CHANNEL_NAME>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[6]))) + "</CHANNEL_NAME>\n");
				sb.append("<CHANNEL_ID>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[7]))) + "</CHANNEL_ID>\n");
			} else if (i == 1) { // sensr
				sb.append("<CAMERA_NAME>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[6]))) + "</CAMERA_NAME>\n");
				sb.append("<FTP_URL>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[8]))) + "</FTP_URL>\n");
				sb.append("<FTP_USERNAME>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[9]))) + "</FTP_USERNAME>\n");
				sb.append("<FTP_PASSWORD>" + TextUtils.htmlEncode(String.valueOf(mapSite.get(fromSite[10]))) + "</FTP_PASSWORD>\n");

				// Row 1 also gets the phone's current UTC offset, daylight time included. For
				// +3600000 ms, hour is 1 and min is 0, giving "GMT+01:00".
				Calendar c = Calendar.getInstance();
				TimeZone tz = c.getTimeZone();
				int offset = tz.getOffset(c.getTimeInMillis());
				char sign;
				sign = (offset < 0) ? '-' : '+';
				// Division truncates toward zero, so hour and min share the sign of the offset.
				// For -19800000 ms, hour is -5 and min is -30; with that sign in front, this
				// gives "GMT-05:30".
				int hour = offset / 1000 / 60 / 60;
				int min = (offset - hour * 60 * 60 * 1000) / 60 / 1000;
				String strGMT = String.format("GMT%c%02d:%02d", sign, Math.abs(hour), Math.abs(min));
				sb.append("<TIME_ZONE>" + strGMT + "</TIME_ZONE>\n");
			}
			// ACTIVE comes from the row's active key, set by the site buttons or forced on load.
			sb.append("<ACTIVE>" + mapSite.get(fromSite[0]) + "</ACTIVE>\n");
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
		// At most the first 10 APs are sent; with 12 in the list, the last 2 are dropped.
		if (apList.size() < 10) {
			numAP = apList.size();
		} else {
			numAP = 10;
		}
		for (int i = 0; i < numAP; i++) {
			sb.append("<AP>\n");
			sb.append("<SSID>" + TextUtils.htmlEncode(String.valueOf(apList.get(i).getSSID())) + "</SSID>\n");
			sb.append("<PASSWORD>" + TextUtils.htmlEncode(String.valueOf(apList.get(i).getPassword())) + "</PASSWORD>\n");
			// A cipher of "UNKNOWN" is sent as an empty element.
			if (apList.get(i).getCipher().equals("UNKNOWN")) {
				sb.append("<CIPHER></CIPHER>\n");
			} else {
				sb.append("<CIPHER>" + TextUtils.htmlEncode(apList.get(i).getCipher()) + "</CIPHER>\n");
			}
			// Every AP keeps its own CloudACTIVE unless cloudAPtemp has an empty SSID and
			// CloudActive "0", in which case all APs are sent as "0".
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
	 * Clears the cloud AP label and every cloud field. The setText calls fire the text watchers
	 * that set bAnyModified_Cloud, so the flag is cleared after them.
	 */
	void reset_cloudsetting_ui() {
		cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
		cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
		imageLock.setVisibility(View.INVISIBLE);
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

	/**
	 * AP list that ifneed2saveap_fromcloudap walks index by index alongside fillMaps.
	 */
	List<AP2> global_apList;

	/**
	 * When a cloud AP backup exists, rewrites fillMaps against global_apList. Rows before the
	 * backed-up SSID get cloud_active "0", and the matching row gets the backup values, ending the
	 * walk. If no row matches, the backup is appended. fillMaps needs at least as many rows as the
	 * walk reaches, since set(i) throws past its end.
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
			if (!bsaveaplist_2orig) {
				HashMap<String, String> backupMap = new HashMap<String, String>();
				backupMap.put(from[0], back_cloudap_ssid);
				backupMap.put(from[1], back_cloudap_password);
				backupMap.put(from[2], back_cloudap_cloudactive);
				backupMap.put(from[3], back_cloudap_cipher);
				fillMaps.add(backupMap);
			}
		}
	}

	/**
	 * Shared pattern of the four confirm dialogs: a 280 dp dialog without a title. OK starts the
	 * save, Cancel cancels, and the back key is swallowed.
	 */
	private void confirm2Save() {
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
				// The dialog is dismissed before the save starts.
				dialog.dismiss();
				callSetCameraSetupApi();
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
	 * Confirms the C-series save; OK starts callCxxSetCameraSetupApi.
	 */
	private void confirm2Save_cxx() {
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

	/**
	 * Confirms the car-camcorder save; OK starts callSetCarCamcorderSetupApi.
	 */
	private void confirm2SaveForCarCam() {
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
	 * Confirms the cloud save, then checks the fields after OK. With the new-account rows shown,
	 * the email needs "@", the confirmation must match and the password must pass the rule;
	 * otherwise it saves at once.
	 */
	private void confirm2SaveCloud() {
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
				// The checks run after the dialog is dismissed, so a failed check shows its alert
				// with the dialog already gone.
				int pos_email_et_ustream = email_et_ustream.getText().toString().indexOf("@");
				ustream_confirmPassword = confirm_ustream_password_et.getText().toString();
				if (bShowUstreamEmailLL) {
					// Examples: "Camera7x" has 8 characters, a capital and a digit, and passes;
					// "camera77" has no capital and fails; "Cam1" is too short.
					Pattern capitalPattern = Pattern.compile("[A-Z]+");
					Pattern digitPattern = Pattern.compile("[0-9]+");
					Matcher capitalMatcher = capitalPattern.matcher(password_et_ustream.getText().toString());
					Matcher digitMatcher = digitPattern.matcher(password_et_ustream.getText().toString());
					if (pos_email_et_ustream != -1) {
						if (ustream_confirmPassword.equals(password_et_ustream.getText().toString())) {
							if (password_et_ustream.getText().toString().length() >= 7 && capitalMatcher.find(0) && digitMatcher.find(0)) { // the users ustream password needs: 1.more than 6 characters 2.at least one capital letter 3.at least one number
								saveCloudSetting();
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
					saveCloudSetting();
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
	 * Confirms going to the cloud. OK stops polling and saves the cloud settings. In 4in1 mode it
	 * also starts dismissAllCameras4GoCloud at once; with a single camera, the save task itself
	 * sends GOCLOUD. Cancel and back clear bGoCloud.
	 */
	private void confirm2GoCloud() {
		dialog = new Dialog(SetupAllActivity.this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		String text = this.getString(R.string.exit_watch_liveview_from_Cloud_message);
		String str_AppName = mSmartphoneApplication.getAppName();
		text = text.replace("####", str_AppName);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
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
				bGoCloud = true;
				// Stops polling before the cloud save and the dismissals.
				beforeRescanAction();
				// The save and the dismiss chain are started one after the other and run as
				// separate tasks.
				saveCloudSetting();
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
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ret = true;
					bGoCloud = false;
				}
				return ret;
			}
		});
	}
    /**
     * Task of getCamera_Time_WifiId_CloudModeSetting, the reload after a save.
     */
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSettingTask;
    /**
     * Camera requests; taken from the application in onCreate and onResume.
     */
    private CameraService mCameraService;
    private SmartphoneApplication mSmartphoneApplication;
    
    /**
     * Status tasks started by the handler; onPause, the exit dialog and beforeRescanAction cancel
     * them.
     */
    private GetCameraStatus mGetCameraStatus;
    private GetCameraStatus4in1 mGetCameraStatus4in1;
	/**
	 * Car-camcorder settings from the camera, changed in place by the car-camcorder toggles.
	 */
	private CarCamcorderGeneralSetting carcamcorderSetting ;
	
	/**
	 * Active and new flags of the first two sites as loaded, compared with the rows by
	 * resetCloudErrorStatus.
	 */
	private String saved_sensr_active_status, saved_ustream_active_status;
	private String saved_sensr_new_status, saved_ustream_new_status;
	/* original cloud account values, used to detect whether the user changed them */
	private String saved_sensr_username, saved_ustream_username;
	private String saved_sensr_password, saved_ustream_password;
    /**
     * Set by WifiReceiver after each scan it handles; the scan loops clear it and start another
     * scan.
     */
    private boolean reStartScanflag = false;
    /**
     * scanTimeOutFlag marks a loop that hit its limit, for the not-found toast. go2Scanlistflag is
     * set when a scan shows an open AP whose SSID equals wifi_id, and it ends the loops.
     */
    private boolean scanTimeOutFlag = false, go2Scanlistflag = false;
    
    /**
     * scan_loopcount counts loop seconds toward the limit of 30. cloudErrorCode keeps the last
     * warning from checkCloudInfoIfError (-1 to -4) for resetCloudErrorStatus.
     */
    private int scan_loopcount = 0, cloudErrorCode=0;
    private TextView cloudAP_ssid_text;
    /**
     * Background task of restartScanPolling; onPause quits and cancels it.
     */
    private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;
    /**
     * Warns about cloud problems the camera reported. AP status "-1" shows the AP-not-connected
     * warning; AP status "0" checks each active site and warns for status "-2", "-3" or "-4";
     * other AP statuses show nothing. Each warning records its code, so with several failing sites
     * the last one's code stays.
     */
    private void checkCloudInfoIfError(APModeInfo2 result){
    	 	if(!result.getAP_Status().equals("0"))
        		 if(result.getAP_Status().equals("-1")){
        			 
        			 cloudErrorCode = -1;
        			 	ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.cloud_warning), getString(R.string.cloud_ap_not_connected), new DialogInterface.OnClickListener() {
        	                 public void onClick(DialogInterface dialog, int which) {
        	                	    dialog.dismiss();
        	                 }
        	          });

        		   }
        	 
        	 	if(result.getAP_Status().equals("0"))
        	 		for(int i=0; i<result.getSiteList().size();i++){
        	 			Site st = result.getSiteList().get(i);
        			 	if(st.getActive().equals("1")){
        			 		if(st.getStatus().equals("-2")){
        			 			
        			 			cloudErrorCode = -2;
        			 			ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.cloud_warning), getString(R.string.connect_fail_label), new DialogInterface.OnClickListener() {
        		                 public void onClick(DialogInterface dialog, int which) {
        		                	    dialog.dismiss();
        		                 }
        		            });
        			 		}else if(st.getStatus().equals("-3")){
        			 			cloudErrorCode = -3;
        			 			ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.cloud_warning), getString(R.string.cloud_login_ng), new DialogInterface.OnClickListener() {
        		                 public void onClick(DialogInterface dialog, int which) {
        		                	    dialog.dismiss();
        		                 }
        		             });
        			 		}else if(st.getStatus().equals("-4")){
        			 			cloudErrorCode = -4;
        			 			ItemUtil.showAlert(SetupAllActivity.this, getString(R.string.cloud_warning), getString(R.string.account_not_create), new DialogInterface.OnClickListener() {
        		                 public void onClick(DialogInterface dialog, int which) {
        		                	    dialog.dismiss();
        		                 }
        		             });
        			 		}
        			 	}
        	 		}
    }
    
    /**
     * Clears a recorded error once the user has changed what caused it. For -1, an AP label
     * differing from the saved one sets the AP status to "0". For -2, the site active at load (row
     * 0 checked first) gets status "0" if it is no longer active. For -3 the same happens when its
     * username or password changed, and for -4 when its new flag changed. With no code recorded,
     * both rows' status becomes "0".
     */
    private void resetCloudErrorStatus(){
		 if(cloudErrorCode == -1){
			 	if(!cloudAP_ssid_text.getText().equals(saved_ap_ssid))
		  			apModeInfo.setAP_Status("0");
			 	cloudErrorCode = 0;
		 	
		 }else if(cloudErrorCode == -2){
			 	if(saved_ustream_active_status.equals("1")){
			 		if(!saved_ustream_active_status.equals(fillMapsSites.get(0).get(fromSite[0])))
    			 			fillMapsSites.get(0).put(fromSite[12], "0");
			 	}else if(saved_sensr_active_status.equals("1")){
		 			if(!saved_sensr_active_status.equals(fillMapsSites.get(1).get(fromSite[0])))
			 			fillMapsSites.get(1).put(fromSite[12], "0");
			 	}
			 	cloudErrorCode = 0;
			 	
		 }else if(cloudErrorCode == -3){
			 
 				if(saved_ustream_active_status.equals("1")){
	 				if(!saved_ustream_username.equals(fillMapsSites.get(0).get(fromSite[1])) || (!saved_ustream_password.equals(fillMapsSites.get(0).get(fromSite[2])))){
	 						fillMapsSites.get(0).put(fromSite[12], "0");
	 				}
 				}else if(saved_sensr_active_status.equals("1")){
 					if(!saved_sensr_username.equals(fillMapsSites.get(1).get(fromSite[1])) || (!saved_sensr_password.equals(fillMapsSites.get(1).get(fromSite[2]))))
		 				fillMapsSites.get(1).put(fromSite[12], "0");
 				}
 				cloudErrorCode = 0;
			
		 }else if(cloudErrorCode == -4){

				if(saved_ustream_new_status.equals("1")){
	 				if(!saved_ustream_new_status.equals(fillMapsSites.get(0).get(fromSite[11])))
	 					fillMapsSites.get(0).put(fromSite[12], "0");

				}else if(saved_sensr_new_status.equals("1")){
				 if(!saved_sensr_new_status.equals(fillMapsSites.get(1).get(fromSite[11])))
					 fillMapsSites.get(1).put(fromSite[12], "0");

				}
				cloudErrorCode = 0;
		 }else{
    		  	fillMapsSites.get(0).put(fromSite[12], "0");
    		  	fillMapsSites.get(1).put(fromSite[12], "0");
		 }
  	
    }
    
    /**
     * Stops status polling: the timer is cancelled and dropped so no more ticks are posted, and
     * any status task in flight is cancelled.
     */
    private void beforeRescanAction(){
		if(timer !=null){
			timer.cancel();
			 timer =null;
		}
		if(this.mGetCameraStatus != null){
			this.mGetCameraStatus.cancel(true);
			this.mGetCameraStatus = null;
		}
		
		if(this.mGetCameraStatus4in1 != null){
			this.mGetCameraStatus4in1.cancel(true);
			this.mGetCameraStatus4in1 = null;
		}
		
    }
    
    /**
     * Last step of dismissAllCameras4Rescan. It starts a scan, waits for WifiReceiver to report
     * the camera's SSID, then ends the session at the camera scan list whether or not the SSID was
     * seen.
     */
    private void restartScanPolling(){

    	mRestartScanPollingCameraAP = new SmartPhoneAsyncTask<Void, Void,  Void>(this,true){
	            
	            @Override
	            protected Void doInBackground(Void params)
						throws ConnectionException, ResponseException,
						InvalidNetworkException {
	            	int reStartScanCount = 0;
	            	
	            	isScanByApp = true;
	   		      	Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount + " go2Scanlistflag="+go2Scanlistflag);
	   	            wifiManager.startScan();
	   	            Log.e("ModaLog", "debuglog: Call wifiManager.startScan()");
	   	            
	   	            // poll once a second until the scan list is reached or 30 polls have passed
	   	            while(!go2Scanlistflag)
	   				{
	   		            	Log.i("ModaLog", "debuglog: scan_loopcount="+scan_loopcount);  
	   		            	if(reStartScanflag){
	   		            		
	   		            		 reStartScanflag = false;
	   		            		 reStartScanCount++;
	   		            		 Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount);

								isScanByApp = true;
								wifiManager.startScan();
	   		        		}			       				
		       				
	   		            	if(scan_loopcount >= 30){
	            			
	            				Log.e("ModaLog", "debuglog: scan_loopcount>=30 : scan_loopcount= "+scan_loopcount);
				        			scanTimeOutFlag = true;
				        			break;
	            		  }
						
	   		            	try {
	   						Thread.sleep(1000);
	   		            	} catch (InterruptedException e) {
	   		            		Log.e("ModaLog", "debuglog: InterruptedException e= "+scan_loopcount);
	   		            		e.printStackTrace();
	   		            	}
	   		            	
	   					// Counts toward the same limit of 30 that remoteControl's loop uses.
	   					scan_loopcount++;
	   					
	   				}//end of while
 	   		            	

	   	           // The "not found" toast appears when the scan timed out, on the UI thread as a
	   	           // toast needs.
	   	           if(scanTimeOutFlag){
	   	        	   runOnUiThread(new Runnable() { public void run() {
	   	        		   Toast.makeText(SetupAllActivity.this, getString(R.string.wifi_not_found_label), Toast.LENGTH_LONG).show();
	   	        	   }});
	   	        	   scanTimeOutFlag = false;
	   	        	   reStartScanflag = false;
	   	           }
	   	         
	   	           // The session ends on this background thread: logout, HTTP count reset,
	   	           // FIRSTRUN in SETTING_INFO, background service stop and socket close, then
	   	           // CameraScanListActivity over a cleared stack.
	   	           mSmartphoneApplication.logout();
	   	           mCameraService.resetHttpCount();
	   	        	   
	   	        	SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
	   	        	settings.edit().putBoolean("FIRSTRUN", true).commit();

	   	        	mSmartphoneApplication.stopBackgroundService();   	             
	   	        	mCameraService.closeDatagramSocket();
	   	        	
	   	        	Intent in = new Intent();
					in.setClass(SetupAllActivity.this, CameraScanListActivity.class);
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mPhoneMainActivity.startActivity(in);
	   	        	
	   	        	finish();
					mPhoneMainActivity.finish();
	   	         return null;
	            }

            @Override
            protected void doOnSuccess(Void result) {
                
            }
        };
        mRestartScanPollingCameraAP.execute();
    }

    /**
     * Reloads general, time, Wi-Fi ID, cloud and model settings after a save and stores them in
     * the application. The requests run in that order and the first exception stops the rest.
     * Unlike the full load in onResume it does not call getAllSetupSetting, so only the C-series
     * buttons are refreshed on screen.
     */
    private void getCamera_Time_WifiId_CloudModeSetting(final String ip){
        mGetAllSettingTask = new SmartPhoneAsyncTask<Void, Void,  APModeInfo2>(this,true){
	            
	            @Override
	            protected APModeInfo2 doInBackground(Void params)
						throws ConnectionException, ResponseException,
						InvalidNetworkException {

	    				cameraSetting = mCameraService.getCameraGeneralSetting();
	    				
	    				timeSetting = mCameraService.getCameraTimeSetting();
	    				
	    				cameraMacAndId = mCameraService.getCameraMacAndId(ip);
	    				
	    				apModeInfo = mCameraService.getAPModeSetting2();

	    			
						if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
		            		
		            		carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
		            		
		            	}else if(mSmartphoneApplication.getModel().equals("C120")|| mSmartphoneApplication.getModel().equals("C200") ){
		            		
		            		cxxSetupSetting = mCameraService.getCxxGeneralSetting();

		            	}

					return apModeInfo;
	            }
	            @Override
	    		protected boolean handleException(Exception ex) { 
	    			
	    			 if (ex instanceof ResponseException) {
	    			     ResponseException responseException = (ResponseException) ex;
	    			     // Error code -10 returns false without the base handler.
	    			     if (responseException.getErrorResponse().getErrorCode().equals("-10")) {
	    			         return false;
	    			     }
	    			 }
	    			 
	    			 return super.handleException(ex);
                	
	    			
	    		}
				@Override
				protected void onFinishHandle() {
					super.onFinishHandle();
				}
				
	            @Override
	            protected void doOnSuccess(APModeInfo2 result) {
	            	
	            	// Each group is stored only when it was read; a null group keeps the
	            	// application's earlier copy.
	            	if(cameraSetting != null){
	    			   	// save to application
	    				mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
	    				
	    				boolean bSoundOn = cameraSetting.getCameraGeneralSetting().getSound().equals("ON");
	    				boolean b60HZ = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ");
	    				
	    				//update Sound setup. (ON/OFF)
	    				mSmartphoneApplication.setSoundType(bSoundOn);
	    				//update TV system setup.
	    				mSmartphoneApplication.setTVSystemType(b60HZ);
	    			}
	            	
	    			if(timeSetting != null){
	    				mSmartphoneApplication.setTimeSetting(timeSetting);
	    			}
	    			
	    			if(cameraMacAndId != null){
	    				mSmartphoneApplication.setCameraMacAndId(cameraMacAndId);
	    			}

	    			if(apModeInfo != null){

						mSmartphoneApplication.setAPModeSetting2(apModeInfo);
	    			}
					
	    		
	            	// save to application
	            	if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
	            		
	            		if(carcamcorderSetting != null){
		    			   	// save to application
	            			mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
		    				
		    				boolean bAutoRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON");
		    				boolean bMotionDetectorOn = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON");
		    				String delayShutdownOn = carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")?"OFF":"10SEC";
		    				
		    				mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
		    				mSmartphoneApplication.setMotionDetectorType(bMotionDetectorOn);
		    				mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);
		    			}
     
	            	}else if(mSmartphoneApplication.getModel().equals("C120")|| mSmartphoneApplication.getModel().equals("C200") ){
	            		
	            		if(cxxSetupSetting != null){
				   	// save to application
	            			mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);
	            			boolean bLightOn = cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON");
	        				boolean bSlowMotionOn = cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON");
	        				boolean bNightModeOn = cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON");
	        				boolean bTimeLapseOn = cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON");
	        				boolean bSelfTimerOn = cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON");
	        				    				
	        				// Anything other than "FHD" or "HD60" counts as "HD30".
	        				String resolutionType = cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("FHD")?"FHD":cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("HD60")?"HD60":"HD30";
	    				
	        				    				
	        				//update Resolution type setup. (HD30/HD60/FHD)
	        				mSmartphoneApplication.setResolutionType(resolutionType);
	        				
	        				mSmartphoneApplication.setLightType(bLightOn);
	        				//update Night mode setup. (ON/OFF)
	        				mSmartphoneApplication.setNightModeType(bNightModeOn);
	        				//update Slow motion setup. (ON/OFF)
	        				mSmartphoneApplication.setSlowMotionType(bSlowMotionOn);
	        				//update Time Lapse setup. (ON/OFF)
	        				mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
	        				//update Self timer setup. (ON/OFF)
	        				mSmartphoneApplication.setSelfTimerType(bSelfTimerOn);
	        				
	        				// set resolution button status
	        				if(mSmartphoneApplication.getResolutionType().equals("FHD")){
	        					
	            				resolution_fhd_tbtn.setChecked(true);
	            				resolution_hd60_tbtn.setChecked(false);
	            				resolution_hd30_tbtn.setChecked(false);
	            				
	            			}else if(mSmartphoneApplication.getResolutionType().equals("HD60")){
	            				
	            				resolution_fhd_tbtn.setChecked(false);
	            				resolution_hd60_tbtn.setChecked(true);
	            				resolution_hd30_tbtn.setChecked(false);
	            				
	            			}else{
	            				resolution_fhd_tbtn.setChecked(false);
	            				resolution_hd60_tbtn.setChecked(false);
	            				resolution_hd30_tbtn.setChecked(true);
	            				
	            			}
	        				// set other button status       				
	        				light_tbtn.setChecked(mSmartphoneApplication.getLightType());
	        				night_mode_tbtn.setChecked(mSmartphoneApplication.getNightModeType());
	        				slow_motion_tbtn.setChecked(mSmartphoneApplication.getSlowMotionType());
	        				time_lapse_tbtn.setChecked(mSmartphoneApplication.getTimeLapseType());
	        				self_timer_tbtn.setChecked(mSmartphoneApplication.getSelfTimerType());
	        				
	        				
	        				
	            		}  
	            	}

			}
		};
		mGetAllSettingTask.execute();
    }
	/**
	 * wifi_id is the full SSID with its model prefix. wifi_id_last_save starts as "", meaning no
	 * ID recorded yet, which the change checks treat as unchanged. cameraIdLast6Char is the
	 * camera's fixed ID without prefix, compared with the typed name.
	 */
	private String password, wifi_id, wifi_id_last_save="", camera_id, cameraIdLast6Char;
	/**
	 * saved_ap_ssid is the cloud AP label at load; saved_ustream_email is row 0's email at load.
	 */
	private String saved_ap_ssid, saved_ustream_email;
	/**
	 * Date and time to show and send; mMonth is 0-based, and mYear 0 means nothing has been
	 * loaded.
	 */
	private int mYear, mMonth, mDay, mHour, mMinute;
	/**
	 * Last remote action; the dismiss chains and remoteControl read it to choose their next step.
	 */
	private Constants.RemoteControlAction mAction;

	/**
	 * Fills every control from the copies getCameraAllSetupSetting stored in the application, in
	 * this order: sound and TV system, clock, Wi-Fi ID and password, model toggles, then cloud
	 * sites and AP. After a reset to defaults it also ends the session when the ID changed.
	 */
	private void getAllSetupSetting() {
		cameraSetting = mSmartphoneApplication.getCameraGeneralSetting();
		sound_tbtn.setChecked(mSmartphoneApplication.getSoundType());
		tv_system_tbtn.setChecked(mSmartphoneApplication.getTVSystemType());

		// time
		timeSetting = mSmartphoneApplication.getTimeSetting();

		if (timeSetting != null) {
			// The month from the camera is 1-based and mMonth is 0-based, so "12" becomes 11.
			mYear = Integer.valueOf(timeSetting.getCameraTimeSetting().getYear());
			mMonth = Integer.valueOf(timeSetting.getCameraTimeSetting().getMonth()) - 1;
			mDay = Integer.valueOf(timeSetting.getCameraTimeSetting().getDay());
			mHour = Integer.valueOf(timeSetting.getCameraTimeSetting().getHour());
			mMinute = Integer.valueOf(timeSetting.getCameraTimeSetting()
					.getMinute());

			updateDisplay();
		}

		// wifi info
		cameraMacAndId = mSmartphoneApplication.getCameraMacAndId();
		if (null != cameraMacAndId){
			// name is the Wi-Fi ID with its prefix, and mac is the camera's MAC text.
			wifi_id = cameraMacAndId.getName();
			camera_id = cameraMacAndId.getMac();
			
			Log.i("ModaLog","debuglog: getAllSetupSetting wifi_id="+wifi_id+" CameraID="+mSmartphoneApplication.getCameraID() + " Model="+mSmartphoneApplication.getModel());
			if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
				// cameraIdLast6Char drops the three-character prefix from the camera ID; without
				// an ID it takes the MAC from index 6, which for a 12-character MAC is its last
				// six characters.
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
			// The loaded ID becomes the base that later change checks compare against.
			wifi_id_last_save = wifi_id;
			Log.i("ModaLog","debuglog: getAllSetupSetting cameraIdLast6Char="+cameraIdLast6Char);
			if (null != mSmartphoneApplication) {
				password = mSmartphoneApplication.getCameraPassword();
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
					// wifiid_et shows the camera ID, or the MAC's tail when there is none;
					// camera_name_et shows the current Wi-Fi ID without prefix.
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
				confirm_password_et.setText(password);
			}

			// Same reset handling as getWifiId: the message first, then a rescan when the ID
			// changed.
			if (isResetDefaulted) {
				isResetDefaulted = false;
				if (bIDModified){
					beforeRescanAction();
					Toast.makeText(this, getString(R.string.default_settings_succ_label_camera_rescan), Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(this, getString(R.string.default_settings_succ_label), Toast.LENGTH_LONG).show();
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
				motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDetectorType());
				// Checked only for "10SEC".
				delayed_shutdown_tbtn.setChecked(mSmartphoneApplication.getDelayedShutdownType().equals("10SEC"));
			}
			else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")){
				cxxSetupSetting = mSmartphoneApplication.getCxx_GeneralSetting();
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
		
		// The first site, when there is one, is forced active before the site list is read.
		if (apModeInfo != null && !apModeInfo.getSiteList().isEmpty())
			apModeInfo.getSiteList().get(0).setActive("1");
		// ustream_rbtn is checked even when no cloud settings are loaded.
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
					                        
                    
                    // Only site 0's loaded values are recorded here.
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
				
				if ( !siteList.isEmpty() && (siteList.get(0).getActive()).equals("0") ) {
					ustream_rbtn.setChecked(true);
					fillMapsSites.get(0).put(fromSite[0], "1");
					sensr_rbtn.setChecked(false);
				}
				
				// With site 0 marked new, the email rows are shown and the confirmation is
				// prefilled with the loaded password, so the save check passes unchanged.
				if ( !siteList.isEmpty() && (siteList.get(0).getNew()).equals("1") ) {
					bShowUstreamEmailLL = true;
					ustreamEmailLL.setVisibility(View.VISIBLE);
					email_et_ustream.setText(siteList.get(0).getEmail());
					
					new_account_ustream_btn.setChecked(true);
					ustreamConfirmPasswordLL.setVisibility(View.VISIBLE);
					confirm_ustream_password_et.setText(siteList.get(0).getPassword());
				}
				
				List<AP2> apList = result.getAPList();
				for (int i=0; i<apList.size(); i++) {
					AP2 ap = apList.get(i);
					
					if (ap.getCloudActive().equals("1")){
						saved_ap_ssid = ap.getSSID();                                		
						cloudAP_ssid_text.setText(ap.getSSID());
						cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_connected));
						if (ap.getPassword().equals("")){
							imageLock.setVisibility(View.INVISIBLE);
						}
						else
							imageLock.setVisibility(View.VISIBLE);
						break;
					}
				}						
				
				if (apList.size() == 0){
					cloudAPtemp = null;
					imageLock.setVisibility(View.INVISIBLE);

					saved_ap_ssid = getString(R.string.page_setup_add_cloud_ap);	
					cloudAP_ssid_text.setText(getString(R.string.page_setup_add_cloud_ap));
					cloudAP_ssid_text.setTextColor(getResources().getColor(R.color.ap_add_cloudap));
				}
				
			} //mSmartphoneApplication != null			
		}
	}	
	
	/**
	 * Sends auto recording, motion detector and delayed shutdown inside a CameraSetup element; the
	 * other car-camcorder values are not part of this request. On OK it reloads the application
	 * copies.
	 */
	private void callSetCarCamcorderSetupApi() {
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				this, true) {
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				String strXML;

				StringBuilder sb = new StringBuilder();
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
				// On OK the application copies are reloaded and a saved toast is shown; otherwise
				// a not-saved toast appears.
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
		mSetCameraSetupTask.execute(new Void[0]);
	}
	
	Camera cameraMacAndId;
	
	/**
	 * Sends time, Wi-Fi ID, password and the six C-series values inside a CameraSetup element.
	 * wifi_id is rebuilt here from the name field with the model prefix. After an OK reply the
	 * same rescan rule as in callSetCameraSetupApi applies.
	 */
	private void callCxxSetCameraSetupApi() {
		
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {
			
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				bSaving = true;
				StringBuilder sb = new StringBuilder();
				sb.append("<CameraSetup>");
				// As in callSetCameraSetupApi, the Time element goes out only when a time was
				// picked and a year was loaded, with the month 1-based.
				if(bTimeEverModified && mYear != 0){
					sb.append("<Time>");
					sb.append("<Year>").append(mYear).append("</Year>");
					sb.append("<Month>").append(mMonth + 1).append("</Month>");
					sb.append("<Day>").append(mDay).append("</Day>");
					sb.append("<Hour>").append(mHour).append("</Hour>");
					sb.append("<Minute>").append(mMinute).append("</Minute>");
					sb.append("</Time>");
				}

				// The WiFi ID prefix depends on the camera model
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					wifi_id = "R2-"+camera_name_et.getText().toString();
				}
			   else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
				   wifi_id = "C2-"+camera_name_et.getText().toString();
				}
				else {
					wifi_id = "U2-"+camera_name_et.getText().toString();
				}
				
				String wifi_id_set = wifi_id;
				
				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					if(wifi_id.startsWith("R2-")){
						wifi_id_set = wifi_id;
					}else{
						wifi_id_set = "R2-"+wifi_id;
					}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					if(wifi_id.startsWith("C2-")){
						wifi_id_set = wifi_id;
					}else{
						wifi_id_set = "C2-"+wifi_id;
					}
				}
				else {
					if(wifi_id.startsWith("U2-")){
						wifi_id_set = wifi_id;
					}else{
						wifi_id_set = "U2-"+wifi_id;
					}
				}
				
				sb.append("<IDPassword><ID>").append(wifi_id_set).append("</ID>");
				sb.append("<Password>").append(password).append("</Password></IDPassword>");
				
				

					sb.append("<RESOLUTION>")
							.append(cxxSetupSetting.getCxxGeneralSetting().getResolution())
							.append("</RESOLUTION>");

					sb.append("<LIGHT>").append(cxxSetupSetting.getCxxGeneralSetting().getLight())
							.append("</LIGHT>");

					sb.append("<SLOW_MOTION>").append(cxxSetupSetting.getCxxGeneralSetting().getSlow_motion())
							.append("</SLOW_MOTION>");
					sb.append("<NIGHT_MODE>").append(cxxSetupSetting.getCxxGeneralSetting().getNight_mode())
							.append("</NIGHT_MODE>");
					sb.append("<TIME_LAPSE>").append(cxxSetupSetting.getCxxGeneralSetting().getTime_lapse())
							.append("</TIME_LAPSE>");
					sb.append("<SELF_TIMER>").append(cxxSetupSetting.getCxxGeneralSetting().getSelf_timer())
							.append("</SELF_TIMER>");

				sb.append("</CameraSetup>");
				
				String strXML = sb.toString();

				// the password is masked in the log
				Log.i("ModaLog", "callCxxSetCameraSetupApi strXML:" + strXML.replace("<Password>" + password + "</Password>", "<Password>***</Password>")) ;

				mBaseResponse = mCameraService.setCameraGeneralSetup(strXML);
				return mBaseResponse;
			}
			
			@Override
			protected void doOnSuccess(BaseResponse result) {
					
				
				if (result.getResultStatus().equals("OK")) {
					bAnyModified = false;
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp());
					
					if(!bIDModified){
						Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_change_is_save), Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword("", wifi_id);
					}else{
						Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_change_is_save_camera_rescan), Toast.LENGTH_LONG).show();
						mCamera.setName(wifi_id);
						mSmartphoneApplication.setCameraPassword(password);
						mSmartphoneApplication.saveCameraPassword("", wifi_id);
						// the ID changed, so the cameras have to be rescanned
						beforeRescanAction();
						isBack2CameraScan = true;
						if(null != mCameraList && mCameraList.size() > 0){
							Log.i("ModaLog", "debuglog: dismissAllCameras4Rescan mCameraList"+String.valueOf(mCameraList)+" mCameraList.size()="+mCameraList.size());
							dismissAllCameras4Rescan();
						}else{
							mAction = Constants.RemoteControlAction.LOGOUT;
							remoteControl(mAction);
						}
					}
				} else {
					Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_change_is_not_save), Toast.LENGTH_LONG).show();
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
	
	// 全部的 SETTING 取得後的 API
	private APModeInfo2 apModeInfo;

	/**
	 * Reads every setting group of the camera at ip in one background run: general, time, Wi-Fi ID
	 * and MAC, cloud and AP, plus the model's own settings. doOnSuccess stores each non-null group
	 * in the application and then calls getAllSetupSetting, which fills the controls from those
	 * copies.
	 */
	private void getCameraAllSetupSetting(final String ip) {
		
		mGetAllSetupSettingTask = new SmartPhoneAsyncTask<Void, Void, APModeInfo2>(SetupAllActivity.this, true) {
			
			@Override
			protected APModeInfo2 doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {				
					// 讀取
					cameraSetting = mCameraService.getCameraGeneralSetting();
					timeSetting = mCameraService.getCameraTimeSetting();
					cameraMacAndId = mCameraService.getCameraMacAndId(ip);
					apModeInfo = mCameraService.getAPModeSetting2();
					
					if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
					}
					else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
						cxxSetupSetting = mCameraService.getCxxGeneralSetting();
					}
					
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting cameraSetting:" + String.valueOf(cameraSetting));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting timeSetting:"+ String.valueOf(timeSetting));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting cameraMacAndId:"+ String.valueOf(cameraMacAndId));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting apModeInfo:"+ String.valueOf(apModeInfo));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting cxxSetupSetting:"+ String.valueOf(cxxSetupSetting));

				return apModeInfo;
			}

			
			// Error code -10 returns false without the base handler, as in the reload after a
			// save.
			@Override
			protected boolean handleException(Exception ex) {	
				// error code -10 is not passed on to the default handling
				if(ex instanceof ResponseException){
					ResponseException responseException = (ResponseException) ex;
					if(responseException.getErrorResponse().getErrorCode().equals("-10")){
						return false;
					}
				}
				  
				return super.handleException(ex);
			}
			 
			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			} 
			
			@Override
			protected void doOnSuccess(APModeInfo2 result) { 
				// 設定到儲存區
				if(cameraSetting != null){
					// Sound and TV system are kept in the application as booleans, which
					// getAllSetupSetting uses for the toggles.
					mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
					boolean bSoundOn = false;
					boolean b60HZ = false;
					bSoundOn = cameraSetting.getCameraGeneralSetting().getSound().equals("ON");
					b60HZ = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ");
					mSmartphoneApplication.setSoundType(bSoundOn);
					mSmartphoneApplication.setTVSystemType(b60HZ);
				}

				if(timeSetting != null){
					mSmartphoneApplication.setTimeSetting(timeSetting);
				}


				if(cameraMacAndId != null){
					mSmartphoneApplication.setCameraMacAndId(cameraMacAndId);
				}

				if(apModeInfo != null){
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);
				}

				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") ) {
					if(carcamcorderSetting != null) {
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);

						boolean bAutoRecordingOn = false;
						boolean bMotionDetectorOn = false;
						String delayShutdownOn = "OFF";

						bAutoRecordingOn 	= carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON");
						bMotionDetectorOn 	=  carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON");

						// Anything other than "OFF" is stored as "10SEC".
						if(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF"))
							delayShutdownOn = "OFF";
						else
							delayShutdownOn = "10SEC";

						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDetectorType(bMotionDetectorOn);
						mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);

					}
				}
				else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					if(cxxSetupSetting != null) {
						mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);

						boolean bLightOn = false;
						boolean bSlowMotionOn = false;
						boolean bNightModeOn = false;
						boolean bTimeLapseOn = false;
						boolean bSelfTimerOn = false;

						bLightOn 		= cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON");
						bSlowMotionOn 	= cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON");
						bNightModeOn 	= cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON");
						bTimeLapseOn 	= cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON");
						bSelfTimerOn 	= cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON");

						String resolutionType = "FHD";

						if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("FHD"))
							resolutionType = "FHD";
						else if(cxxSetupSetting.getCxxGeneralSetting().getResolution().equals("HD60"))
							resolutionType = "HD60";
						else
							resolutionType = "HD30";


						mSmartphoneApplication.setResolutionType(resolutionType);
						mSmartphoneApplication.setLightType(bLightOn);
						mSmartphoneApplication.setNightModeType(bNightModeOn);
						mSmartphoneApplication.setSlowMotionType(bSlowMotionOn);
						mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
						mSmartphoneApplication.setSelfTimerType(bSelfTimerOn);

					}
				}

				// The controls are filled from the application copies, so a group the camera
				// returned as null keeps the copy stored earlier.
				getAllSetupSetting();
			}
		};
		
		mGetAllSetupSettingTask.execute();
	}
    /**
     * Last status read, written by the status tasks and the format poll; callCameraFormatSD's
     * doOnSuccess reads its format status.
     */
    private CameraStatus mCameraStatus;

    private void setOnOffIconByLanguage() {

        // The language alone picks the branch, so "de_DE" takes the "de" one; Chinese keeps its
        // country, "zh_CN" or "zh_TW". A language not listed keeps the current backgrounds.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("zh")) language += "_" + Locale.getDefault().getCountry();
        Log.i("ModaLog", "SetupAllActivity: language=" + language);

        // Each branch sets the same ten buttons; the delayed-shutdown button has a drawable family
        // of its own.
        if (language.equals("ar")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ar);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ar);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ar);
        } else if (language.equals("de")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_de);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_de);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_de);
        } else if (language.equals("es")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_es);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_es);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_es);
        } else if (language.equals("fr")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_fr);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_fr);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_fr);
        } else if (language.equals("it")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_it);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_it);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_it);
        } else if (language.equals("ja")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ja);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ja);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ja);
        } else if (language.equals("ko")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ko);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ko);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ko);
        } else if (language.equals("nl")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_nl);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_nl);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_nl);
        } else if (language.equals("pl")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_pl);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pl);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_pl);
        } else if (language.equals("pt")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_pt);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_pt);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_pt);
        } else if (language.equals("ru")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_ru);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_ru);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_ru);
        } else if (language.equals("tr")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_tr);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_tr);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_tr);
        } else if (language.equals("zh_CN")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_zh_rcn);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rcn);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_zh_rcn);
        } else if (language.equals("zh_TW")) {
            sound_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            new_account_ustream_btn.setBackgroundResource(R.drawable.btn_bg_new_account_zh_rtw);
            light_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            night_mode_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            slow_motion_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            time_lapse_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            self_timer_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            auto_recording_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            motion_detector_tbtn.setBackgroundResource(R.drawable.btn_bg_option_on_off_zh_rtw);
            delayed_shutdown_tbtn.setBackgroundResource(R.drawable.btn_bg_delayed_shutdown_zh_rtw);
        }
    }

    /**
     * Measures str with the button's typeface and sets the button's text size. The fitted size is
     * multiplied by scaleFactor, so a factor below 1 leaves room inside heightToFit and
     * widthToFit.
     */
    void tuneMaxSizeToFit(Button btn, String str, int heightToFit,
            int widthToFit, float scaleFactor) {
        // Grows the font size until the text no longer fits, then applies the scaled size
        int x, y;
        float maxsize;
        float scaledDensity;
        int n;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        scaledDensity = dm.scaledDensity;
        // n is the margin, in pixels, kept from each limit.
        n = 2;
        Rect bounds = new Rect();
        Paint mPaint = new Paint();
        mPaint.setTypeface(btn.getTypeface());
        x = 0;
        y = 0;
        // Sizes are tried from 1 px upward in steps of 1.
        maxsize = 1;

        // Stops once the measured height or width comes within n of its limit. The width counts
        // bounds.left as well as the width, so a left-side bearing takes up space too.
        while (y < heightToFit - n && x < widthToFit - n) {
            mPaint.setTextSize(maxsize);
            mPaint.getTextBounds(str, 0, str.length(), bounds);
            // x and y hold the size measured at maxsize before it is increased.
            x = bounds.left + bounds.width();
            y = bounds.bottom - bounds.top;
            Log.i("ModaLog", "SetupAllActivity:  bounds.top=" + -bounds.top
                    + " bounds.bottom=" + bounds.bottom + " maxFont=" + maxsize
                    + " btn.getTextSize=" + btn.getTextSize());
            Log.i("ModaLog", "SetupAllActivity:  bounds.right="
                    + bounds.right + " bounds.left=" + bounds.left
                    + " bounds.width()=" + bounds.width() + " width=" + x
                    + " height=" + y + " str.length()=" + str.length());
            maxsize += 1;
        }
        // The loop exits one step past the last measured size, and that measured size already
        // reached the limit, so subtracting 2 gives the last size that fitted. For example, if
        // size 24 is the first to reach the bounds, maxsize is 25 on exit and 23 is used before
        // scaling. With scaleFactor 0.8 this sets 18.4 px.
        maxsize = (maxsize - 2) * scaleFactor;
        // COMPLEX_UNIT_PX makes the size pixels rather than scaled points.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxsize);
        Log.i("ModaLog", "SetupAllActivity: tuneMaxSizeToFit maxFont="
                + maxsize + " Scale maxFont=" + maxsize
                + " btn.getHeight()=" + btn.getHeight() + " btn.getWidth()="
                + btn.getWidth());
    }

    /**
     * Returns the size tuneMaxSizeToFit would use before scaling; nothing on the button is
     * changed.
     */
    float getTuneMaxSize(Button btn, String str, int heightToFit,
            int widthToFit) {
        // Returns the largest font size whose text bounds still fit the given size
        int x, y;
        float maxsize;
        float scaledDensity;
        int n;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        scaledDensity = dm.scaledDensity;
        n = 2;
        Rect bounds = new Rect();
        Paint mPaint = new Paint();
        mPaint.setTypeface(btn.getTypeface());
        x = 0;
        y = 0;
        maxsize = 1;

        // This uses the same stopping rule as tuneMaxSizeToFit, within n (2) pixels of either
        // limit. A limit of 2 or less skips the loop and returns -1. If size 1 already reaches a
        // limit, it returns 0. An empty str never ends the loop.
        while (y < heightToFit - n && x < widthToFit - n) {
            mPaint.setTextSize(maxsize);
            mPaint.getTextBounds(str, 0, str.length(), bounds);
            x = bounds.left + bounds.width();
            y = bounds.bottom - bounds.top;
            Log.i("ModaLog", "SetupAllActivity:  bounds.top=" + -bounds.top
                    + " bounds.bottom=" + bounds.bottom + " maxFont=" + maxsize
                    + " btn.getTextSize=" + btn.getTextSize());
            Log.i("ModaLog", "SetupAllActivity:  bounds.right="
                    + bounds.right + " bounds.left=" + bounds.left
                    + " bounds.width()=" + bounds.width() + " width=" + x
                    + " height=" + y + " str.length()=" + str.length());
            maxsize += 1;
        }
        Log.i("ModaLog", "SetupAllActivity: getTuneMaxSize maxFont="
                + (maxsize - 2) + " btn.getHeight()=" + btn.getHeight()
                + " btn.getWidth()=" + btn.getWidth());

        // Same subtraction as in tuneMaxSizeToFit: the last size that stayed inside the limits.
        return (maxsize - 2);
    }

    /**
     * Fetches the camera status in the background and keeps the result in mCameraStatus.
     * loadCameraStatus guards against starting a fetch while another is in progress.
     */
    protected class GetCameraStatus extends
            SmartPhoneAsyncTask<Void, Void, CameraStatus> {

        public GetCameraStatus(Activity context) {
            super(context, false);
            // The task starts cancelled unless loadCameraStatus is true. doInBackground clears the
            // flag and onFinishHandle sets it again, so a task built between those two points is
            // cancelled at once. The field's default is false, so it must be set true before the
            // first task is built.
            if (!loadCameraStatus) {
                this.cancel(true);
            }
        }

        /**
         * Nothing on screen is updated from the polled status.
         */
        @Override
        protected void doOnSuccess(CameraStatus result) {
        }

        @Override
        protected CameraStatus doInBackground(Void params)
                throws ConnectionException, ResponseException,
                InvalidNetworkException {

            loadCameraStatus = false;
            mCameraStatus = mCameraService.getCameraStatus();

            return mCameraStatus;
        }

        /**
         * Error code -10 shows the camera-recording alert, whose OK switches to the view tab, and
         * returns false without the base handler.
         */
        @Override
        protected boolean handleException(Exception ex) {
            if (ex instanceof ResponseException) {
                ResponseException responseException = (ResponseException) ex;
                if (responseException.getErrorResponse().getErrorCode()
                        .equals("-10")) {
                    ItemUtil.showAlert(SetupAllActivity.this,
                            SetupAllActivity.this.getString(R.string.camera_recording),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mPhoneMainActivity.changeTabToView();
                                }
                            });
                    return false;
                }
            }
            return super.handleException(ex);
        }

        @Override
        protected void onFinishHandle() {
            // Reopened before the base finish handling, so the next tick may start a task.
            loadCameraStatus = true;
            super.onFinishHandle();
        }
    }

	/**
	 * Connection failures of GetCameraStatus4in1 tolerated so far; reset to 0 in onResume.
	 */
	private int cntGetCameraStatusFail = 0;

	/************************************************* Get Camera Status 4in1 *************************************************/
	
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		/**
		 * Polls the status of every listed camera in one background run, using the application's
		 * 4in1 camera and session key at each index. Only the last camera's status is kept in
		 * mCameraStatus.
		 */
		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatus4in1:" + (loadCameraStatus4in1 ? " True" : " False"));
			// Starts cancelled while the previous run has not finished, as GetCameraStatus does.
			if (!loadCameraStatus4in1)
				cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			loadCameraStatus4in1 = false;
			// mCameraList and the application's 4in1 entries must line up index by index.
			for (int i=0; i<mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, session, false);
			}
			return mCameraStatus;
		}
		
		@Override
		protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			super.getErrorCode(errorCode);
		}
		
		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: " + ex);
			// The first three connection failures reopen the gate and return false without the
			// base handler; from the fourth on, and for other exceptions, the base handler runs.
			// With the count at 0, 1 and 2 a failure is absorbed; at 3 it is not.
			if (ex instanceof ConnectionException) {
				ConnectionException ce = ((ConnectionException) ex);
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				
				if (cntGetCameraStatusFail < 3) { // reset and keep try
					loadCameraStatus4in1 = true;
					cntGetCameraStatusFail++;
					return false;
				}
			} else {
				Log.i("ModaLog", "CameraStatus4in1.handleException, else");
			}
			return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			loadCameraStatus4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			// The gate is also reopened on success.
			loadCameraStatus4in1 = true;
		}

	}

	// WiFiReceiver 攔截事件並作處理
	private boolean isScanByApp = false;

	/**
	 * Handles scan results for the rescan loops. A result is used only when this screen started
	 * the scan (isScanByApp), and the flag is cleared so later system scans are skipped. An open,
	 * non-ad-hoc AP with a U2-, R2- or C2- SSID equal to wifi_id sets go2Scanlistflag, and
	 * reStartScanflag is set after every handled scan.
	 */
	class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.i("ModaLog", "WiFiReceiver action: " + action);

			// Other actions, including the network-state changes the receiver is registered for,
			// fall through without effect.
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)&& isScanByApp) {
				isScanByApp = false;

				// wifiInfo 存放著現在已連接装置的訊息
				wifiInfo = wifiManager.getConnectionInfo();
				// 取得ConnectivityManager服務物件
				ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				// 取得ConnectivityManager存放網路狀態的物件
				conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	
				List<ScanResult> scanResult = wifiManager.getScanResults();
				
				for (int i=0;i<scanResult.size();i++) {
					Log.i("ModaLog","debuglog: " +  "wifi_id=" +wifi_id + " i= " + i+ " scanResult.size()="+scanResult.size()+" scanResult.get(i).SSID=" + scanResult.get(i).SSID);
			
					// look for an open camera access point whose SSID matches wifi_id
	                    if ((scanResult.get(i).SSID.indexOf("U2-") == 0 || scanResult.get(i).SSID.indexOf("R2-") == 0  || scanResult.get(i).SSID.indexOf("C2-") == 0) 
	                         && scanResult.get(i).capabilities.indexOf("IBSS") <= -1 
	                         && scanResult.get(i).capabilities.indexOf("WPA") <= -1 
	                         && scanResult.get(i).capabilities.indexOf("WEP") <= -1) 
				         {
						
						// Only an exact SSID match counts: "U2-Garage" matches wifi_id "U2-Garage"
						// but not "U2-Garage2".
						if(wifi_id.equals(scanResult.get(i).SSID))
						{			
									go2Scanlistflag = true ;
									Log.e("ModaLog","debuglog: " + "go2Scanlistflag=" + go2Scanlistflag);
									break;
						}
                 }
				}
				
				// Set even after a match; the loops test go2Scanlistflag before acting on it.
				reStartScanflag = true;
				Log.e("ModaLog","debuglog: " + "reStartScanflag= " + reStartScanflag);
				return;
			}
		}
	}; // WifiReceiver



	/**
	 * Rows of cloud APs (or sites) made like SimpleAdapter's from the maps' values under the keys
	 * of from. A row whose value under the active key is "1" shows as selected; rows can be
	 * tapped only while selection is enabled.
	 */
	public static class MyAdapter extends android.widget.SimpleAdapter {
		/**
		 * The same list given to SimpleAdapter, kept here to read each row's active value.
		 */
		private final List<HashMap<String, String>> data;
		private final String[] from;
		private boolean selectionEnabled = true;
		/**
		 * -1, the default, or any index outside from leaves rows unmarked.
		 */
		private int activeKeyIndex = -1;

		public MyAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data = data;
			this.from = from;
		}

		public void enableSelection(boolean enabled) {
			selectionEnabled = enabled;
		}

		/**
		 * The index in from of the key whose value "1" marks the active row.
		 */
		public void setActiveKeyIndex(int index) {
			activeKeyIndex = index;
		}

		@Override
		public boolean isEnabled(int position) {
			return selectionEnabled;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (activeKeyIndex >= 0 && activeKeyIndex < from.length) {
				// setSelected(false) on the other rows also clears a recycled view that was
				// selected before.
				view.setSelected("1".equals(data.get(position).get(from[activeKeyIndex])));
			}
			return view;
		}
	}
}
