/*
 * Holds process-wide state for a camera client app: the current login (session key, camera,
 * password), four-slot arrays for the 4in1 mode, cached resolution lists and thumbnail bitmaps,
 * and many camera setting values that other code sets and reads. onCreate writes FIRSTRUN to
 * SETTING_INFO and creates the orientation service and the two bitmap lists; onTerminate writes
 * FIRSTRUN again and stops the background service. Passwords are kept two ways: persisted in
 * SharedPreferences under the camera name, and as a separate in-memory field. logout recycles the
 * bitmaps, empties the cached lists and nulls the camera, session key and password, after which
 * isLoginStatus returns false. startBackgroundService and stopBackgroundService drive
 * ThreadService through its static isBreakThread flag and service intents.
 */
package com.BelreVo.smartphone;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.PhotoRList;
import com.BelreVo.smartphone.pojo.VideoRList;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.service.ThreadService;
import com.BelreVo.smartphone.service.WindowOrientationService;
import com.BelreVo.smartphone.service.impl.CameraServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class SmartphoneApplication extends Application {

	public static final String TAG = "SmartphoneApplication";
	private final String AppName = "Unieye Cam";// 現在所在app的變數
	private String sessionKey;
	private Camera camera;
	private String cameraPassword;
	/**
	 * Name of the SharedPreferences file used only by saveCameraPassword and
	 * getCameraPassword(String); it is public, static and not final, so other code can read or
	 * reassign it.
	 */
	public static String PREFS_NAME = "SMARTPHNOE_PREFS";
	private CameraService cameraService;
	private float widthScale;
	private float heightScale;
	private WindowOrientationService windowOrientationService;
	/**
	 * Both bitmap lists are created in onCreate and emptied in logout; the setters replace them
	 * with the caller's list.
	 */
	private List<Bitmap> mVideoRBitmapList;
	private List<Bitmap> mPhotoRBitmapList;
	private VideoRList mVideoRList;
	private PhotoRList mPhotoRList;
	private boolean rtspConnected;
	private boolean isExitAlbum;

	private int audioFrequency;

	@Override
	public void onCreate() {
		super.onCreate();

		// commit writes synchronously, so FIRSTRUN is true on disk before any activity reads it.
		SharedPreferences storer = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
		storer.edit().putBoolean("FIRSTRUN", true).commit();

		// Created once per process with this Application as its context;
		// getWindowOrientationService returns this same instance.
		windowOrientationService = new WindowOrientationService(this);
		mVideoRBitmapList = new ArrayList<Bitmap>();
		mPhotoRBitmapList = new ArrayList<Bitmap>();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		SharedPreferences storer = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
		// Android does not call onTerminate on production devices, so this reset and the service
		// stop cannot be relied on as a shutdown step.
		storer.edit().putBoolean("FIRSTRUN", true).commit();

		stopBackgroundService();

	}

	// 存取使用者密碼
	public void saveCameraPassword(String pw, String cName) {
		// The camera name is the preference key, so saving again for the same name overwrites the
		// earlier password; commit writes synchronously.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);// 取得SharedPreferences物件
		SharedPreferences.Editor editor = settings.edit();// 透過edit方法取得到編輯器
		editor.putString(cName, pw);// 把密碼存到Sharedpreferences物件中
		editor.commit();// 儲存動作
	}

	// 取得SharedPreferences儲存的密碼
	public String getCameraPassword(String cName) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);// 取得SharedPreferences物件
		// Returns "" when nothing was saved for cName, so a missing entry yields an empty string
		// rather than null.
		return settings.getString(cName, "");// 取出SharedPreferences物件裡的值
	}

	public CameraService getCameraService() {
		// Created on the first call and then reused, so all callers share one CameraServiceImpl
		// bound to this Application.
		if (null == cameraService) {
			cameraService = new CameraServiceImpl(this);

		}
		return cameraService;
	}

	/**
	 * 取得現在執行的app(程式)名
	 * 
	 * @return
	 */
	public String getAppName() {
		return AppName;
	}

	/**
	 * 取得目前sessionKey
	 * 
	 * @return
	 */
	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * 設定sessionKey
	 * 
	 * @param sessionKey
	 */
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	/**
	 * 取得現在的Camera
	 * 
	 * @return
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * 設定一台camera
	 * 
	 * @param camera
	 */
	public void setCamera(Camera camera) {
		// 設定目前camera的值
		this.camera = camera;
	}

	/**
	 * Returns only the in-memory password; logout nulls it but leaves any entry saved by
	 * saveCameraPassword in place.
	 */
	public String getCameraPassword() {
		return cameraPassword;
	}

	public void setCameraPassword(String cameraPassword) {
		// 設定cameraPassword的值
		this.cameraPassword = cameraPassword;
	}

	/**
	 * 取得現在VideoRList
	 * 
	 * @return
	 */
	public VideoRList getVideoRList() {
		return this.mVideoRList;
	}

	/**
	 * 設定VideoRList的值
	 * 
	 * @param mVideoRList
	 */
	public void setVideoRList(VideoRList mVideoRList) {
		this.mVideoRList = mVideoRList;
	}

	/**
	 * 取得現在PhotoRList
	 * 
	 * @return
	 */
	public PhotoRList getPhotoRList() {
		return this.mPhotoRList;
	}

	/**
	 * 設定PhotoRList的值
	 * 
	 * @param mPhotoRList
	 */
	public void setPhotoRList(PhotoRList mPhotoRList) {
		this.mPhotoRList = mPhotoRList;
	}

	/**
	 * 取得現在VideoRBitmapList
	 * 
	 * @return
	 */
	public List<Bitmap> getVideoRBitmapList() {
		return this.mVideoRBitmapList;
	}

	/**
	 * 設定VideoRBitmapList的值
	 * 
	 * @param mVideoRBitmapList
	 */
	public void setVideoRBitmapList(List<Bitmap> mVideoRBitmapList) {
		this.mVideoRBitmapList = mVideoRBitmapList;
	}

	/**
	 * 取得目前PhotoRBitmapList
	 * 
	 * @return
	 */
	public List<Bitmap> getPhotoRBitmapList() {
		return this.mPhotoRBitmapList;
	}

	/**
	 * 設定PhotoRBitmapList的值
	 * 
	 * @param mPhotoRBitmapList
	 */
	public void setPhotoRBitmapList(List<Bitmap> mPhotoRBitmapList) {
		this.mPhotoRBitmapList = mPhotoRBitmapList;
	}

	/**
	 * 取得現在WindowOrientationService
	 * 
	 * @return
	 */
	public WindowOrientationService getWindowOrientationService() {
		return windowOrientationService;
	}

	public int getAudioFrequency() {
		return audioFrequency;
	}

	public void setAudioFrequency(int audioFrequency) {
		this.audioFrequency = audioFrequency;
	}

	/**
	 * 取得現在rtspConnected
	 * 
	 * @return
	 */
	public boolean isRtspConnected() {
		return rtspConnected;
	}

	/**
	 * 設定rtspConnected的值
	 * 
	 * @param rtspConnected
	 */
	public void setRtspConnected(boolean rtspConnected) {
		this.rtspConnected = rtspConnected;
	}

	/*
	 * 取得現在widthScale
	 */
	public float getWidthScale() {
		return widthScale;
	}

	/**
	 * 設定widthScale的值
	 * 
	 * @param widthScale
	 */
	public void setWidthScale(int widthScale) {
		this.widthScale = widthScale;
	}

	/**
	 * 取得現在heightScale
	 * 
	 * @return
	 */
	public float getHeightScale() {
		return heightScale;
	}

	/**
	 * 設定heightScale的值
	 * 
	 * @param heightScale
	 */
	public void setHeightScale(int heightScale) {
		this.heightScale = heightScale;
	}

	/**
	 * 取得isExitAlbum值
	 * 
	 * @return
	 */
	public boolean isExitAlbum() {
		return isExitAlbum;
	}

	/**
	 * 設定isExitAlbum的值
	 * 
	 * @param isExitAlbum
	 */
	public void setExitAlbum(boolean isExitAlbum) {
		this.isExitAlbum = isExitAlbum;
	}

	/**
	 * 各項參數
	 */
	private boolean bH264Path;
	private boolean bSoundOn;
	private boolean b60HZ;	
	private boolean bAutoRecordingOn;
	private boolean bMotionDetectorOn;
	private String delayShutdown;
	private boolean bLightOn;
	private boolean bNightModeOn;
	private boolean bSlowMotionOn;
	private boolean bTimeLapseOn;
	private boolean bSelfTimerOn;
	private String CameraID;
	private String Pn;
	private String Model;
	private String Fwver;
	
	private String resolutionType;
	
	private CxxGeneralSetting cxxSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CameraTimeSetting TimeSetting;
	private Camera CameraMacAndId;
	private APModeInfo2 APModeSetting;
	private CameraGeneralSetting cameraSetting;

	/**
	 * 是否為 4in1 模式，預設 false 為單鏡頭
	 */
	private boolean is4in1;

	public boolean is4in1() {
		return is4in1;
	}

	public void set4in1(boolean is4in1) {
		this.is4in1 = is4in1;
	}

	/**
	 * Each 4in1 array has four slots, indices 0 to 3, and every slot starts null; the accessors do
	 * no bounds check, so index 4 or -1 throws ArrayIndexOutOfBoundsException.
	 */
	private String sessionKey4in1[] = new String[4];
	private Camera camera4in1[] = new Camera[4];
	private String cameraPassword4in1[] = new String[4];
	private String cameraFwVersion4in1[] = new String[4];
	private String cameraModel4in1[] = new String[4];
	private String cameraId4in1[] = new String[4];

	public String getSessionKey4in1(int index) {
		return sessionKey4in1[index];
	}

	public void setSessionKey4in1(int index, String sessionKey) {
		this.sessionKey4in1[index] = sessionKey;
	}

	public Camera getCamera4in1(int index) {
		return camera4in1[index];
	}

	public void setCamera4in1(int index, Camera camera) {
		this.camera4in1[index] = camera;
	}

	public String getCameraPassword4in1(int index) {
		return cameraPassword4in1[index];
	}

	public void setCameraPassword4in1(int index, String mCameraPassword) {
		this.cameraPassword4in1[index] = mCameraPassword;
	}

	public String getCameraFwVersion4in1(int index) {
		return cameraFwVersion4in1[index];
	}

	public void setCameraFwVersion4in1(int index, String mCameraFwVersion) {
		this.cameraFwVersion4in1[index] = mCameraFwVersion;
	}
	
	public String getCameraModel4in1(int index) {
		return cameraModel4in1[index];
	}

	public void setCameraModel4in1(int index, String mCameraModel) {
		this.cameraModel4in1[index] = mCameraModel;
	}

	public String getCameraID4in1(int index) {
		return cameraId4in1[index];
	}

	public void setCameraID4in1(int index, String mCameraId) {
		this.cameraId4in1[index] = mCameraId;
	}

	public void startBackgroundService() {
		// The log line calls isServiceRunning itself, so the running-services scan happens here
		// and again on the check below.
		Log.i("111", "【LOG:启动 Application <StartThreadService> 逻辑】" + "是否正在运行？-->"
				+ (isServiceRunning() ? "是" : "否"));
		// Cleared before starting so a true value left by stopBackgroundService does not carry
		// into the new start.
		ThreadService.isBreakThread = false;
		// If ThreadService is already running it is stopped first, so every call ends with a fresh
		// startService request.
		if (isServiceRunning()) {
			stopService(new Intent(this, ThreadService.class));
		}
		startService(new Intent(this, ThreadService.class));
	}

	/**
	 * 停止 BackgroundService 服务
	 */
	public void stopBackgroundService() {
		Log.i("111", "【LOG:停止 Application <stopThreadService> 逻辑】");
		// Set before stopService, so the flag is already true when the stop request is sent.
		ThreadService.isBreakThread = true;
		stopService(new Intent(this, ThreadService.class));
	}

	/**
	 * 是否正在執行 BackgroundService 服務
	 */
	private boolean isServiceRunning() {
		// Matches by full class name string; Integer.MAX_VALUE asks for every running service, and
		// the loop returns true at the first match and false if none matches.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// This literal must equal ThreadService's full class name; if the class were moved or
			// renamed this check would always be false and startBackgroundService would skip the
			// stop step.
			if ("com.BelreVo.smartphone.service.ThreadService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isLoginStatus(){
		boolean isLogined = false;
		// Logged in needs a non-null, non-empty session key and a non-null camera; the password is
		// not checked. Example: sessionKey "" with a camera set gives false.
		if (sessionKey == null || sessionKey.equals("") || camera == null) {
			isLogined = false;
		}else{
			isLogined = true;
		}
		return isLogined;
	}
	
	public void logout(){
		
		// Each bitmap is recycled only if it is non-null and not already recycled, and its slot is
		// nulled; clear() then empties the list, which stays the same object for anyone holding
		// it.
		if(mVideoRBitmapList != null){
			for(int i=0;i<mVideoRBitmapList.size();i++){
				if(mVideoRBitmapList.get(i) != null && !mVideoRBitmapList.get(i).isRecycled()){
					mVideoRBitmapList.get(i).recycle();
					mVideoRBitmapList.set(i, null);
				}
			}
			this.mVideoRBitmapList.clear();
		}
		
		if(mPhotoRBitmapList != null){
			for(int i=0;i<mPhotoRBitmapList.size();i++){
				if(mPhotoRBitmapList.get(i) != null && !mPhotoRBitmapList.get(i).isRecycled()){
					mPhotoRBitmapList.get(i).recycle();
					mPhotoRBitmapList.set(i, null);
				}
			}
			this.mPhotoRBitmapList.clear();
		}
		
		if(mVideoRList != null){
			// Empties the inner resolution lists in place while keeping the VideoRList and
			// PhotoRList objects themselves.
			this.mVideoRList.getVideoResolutionList().clear();
		}
		
		if(mPhotoRList != null){
			this.mPhotoRList.getPhotoResolutionList().clear();
		}
		
		// 設定目前camera的值
		setCamera(null);
		
		// Only the single-camera login fields are reset; the 4in1 arrays, the setting values and
		// the stored passwords are left as they are.
		setSessionKey(null);
		
		// 設定cameraPassword的值
		setCameraPassword(null);
		
	}
	
	
	/**
	 * The three general-setting objects are stored and returned as given, and are null until set.
	 */
	public CxxGeneralSetting getCxx_GeneralSetting() {
		return cxxSetting;
	}
	public void setCxx_GeneralSetting(CxxGeneralSetting setting) {
		cxxSetting = setting;
	}
	
	public CarCamcorderGeneralSetting getCarCamcorder_GeneralSetting() {
		return carcamcorderSetting;
	}
	public void setCarCamcorder_GeneralSetting(CarCamcorderGeneralSetting setting) {
		carcamcorderSetting = setting;
	}

	public CameraGeneralSetting getCameraGeneralSetting() {
		return cameraSetting;
	}
	public void setCameraGeneralSetting(CameraGeneralSetting setting) {
		cameraSetting = setting;
	}
	
	
	/**
	 * 取得現在各項參數
	 */
	public boolean getSoundType() {
		// Returns the bSoundOn flag.
		return bSoundOn;
	}
	public void setSoundType(boolean b) {
		bSoundOn = b;
	}
	
	public boolean getTVSystemType() {
		// Returns the b60HZ flag.
		return b60HZ;
	}
	public void setTVSystemType(boolean b) {
		b60HZ = b;
	}
	
	public void setTimeSetting(CameraTimeSetting mTimeSetting) {
		TimeSetting = mTimeSetting;
	}
	public CameraTimeSetting getTimeSetting() {
		return TimeSetting;
	}
	
	/**
	 * Stored apart from camera, so logout's setCamera(null) leaves this value as it was.
	 */
	public void setCameraMacAndId(Camera camera) {
		CameraMacAndId = camera;
	}
	public Camera getCameraMacAndId() {
		return CameraMacAndId;
	}
	
	public void setAPModeSetting2(APModeInfo2 mAPModeSetting){
		APModeSetting = mAPModeSetting;
	}
	public APModeInfo2 getAPModeSetting2(){
		return APModeSetting;
	}
	
	public String getFwVersion() {
		return Fwver;
	}	
	public void setFwVersion(String str) {
		Fwver = str;
	}
	
	public String getModel() {
		return Model;
	}	
	public void setModel(String str) {
		Model = str;
	}
	
	public String getPn() {
		return Pn;
	}	
	public void setPn(String str) {
		Pn = str;
	}
	public String getCameraID() {
		return CameraID;
	}
	public void setCameraID(String str) {
		CameraID = str;
	}
	
	public boolean getH264Path() {
		return bH264Path;
	}	
	public void setH264Path(boolean b) {
		bH264Path = b;
	}
	
	public boolean getAutoRecordingType() {
		return bAutoRecordingOn;
	}
	public void setAutoRecordingType(boolean b) {
		bAutoRecordingOn = b;
	}
	public boolean getMotionDetectorType() {
		return bMotionDetectorOn;
	}
	public void setMotionDetectorType(boolean b) {
		bMotionDetectorOn = b;
	}
	/**
	 * Kept as a String, unlike the other on/off values, which are booleans.
	 */
	public String getDelayedShutdownType() {
		return delayShutdown;
	}
	public void setDelayedShutdownType(String str) {
		delayShutdown = str;
	}
	public boolean getLightType() {
		return bLightOn;
	}
	public void setLightType(boolean b) {
		bLightOn = b;
	}
	public boolean getNightModeType() {
		return bNightModeOn;
	}
	public void setNightModeType(boolean b) {
		bNightModeOn = b;
	}
	public boolean getSlowMotionType() {
		return bSlowMotionOn;
	}
	public void setSlowMotionType(boolean b) {
		bSlowMotionOn = b;
	}
	public boolean getTimeLapseType() {
		return bTimeLapseOn;
	}
	public void setTimeLapseType(boolean b) {
		bTimeLapseOn = b;
	}
	
	
	
	public boolean getSelfTimerType() {
		return bSelfTimerOn;
	}
	public void setSelfTimerType(boolean b) {
		bSelfTimerOn = b;
	}
	
	/**
	 * Returns the resolution type string as last set, or null before any call to
	 * setResolutionType.
	 */
	public String getResolutionType() {
		return resolutionType;
	}
	public void setResolutionType(String str) {
		resolutionType = str;
	}
	
	

}
