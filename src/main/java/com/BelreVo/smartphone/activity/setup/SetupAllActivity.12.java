package com.BelreVo.smartphone.activity.setup;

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

/**
 * Setup screen that reads all camera settings into the application and writes changed ones back as
 * one CameraSetup XML document.
 */
public class SetupAllActivity extends SmartphoneActivity{
	 
	private EditText camera_name_et;
	
	private List<Camera> mCameraList;
	private boolean isBack2CameraScan = false;
	private boolean bIDModified = false;
	private boolean bAnyModified = false;
	private boolean bSaving = false;
	private boolean bTimeEverModified = false;
	private Constants.RemoteControlAction mAction;
	
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private Camera mCamera;
	
	private String password;
	private String wifi_id;
	
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSetCameraSetupTask;
	
	Camera camera2;
	CameraGeneralSetting cameraSetting;
	private CxxGeneralSetting cxxSetupSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	private CameraTimeSetting timeSetting;
	
	private void callCxxSetCameraSetupApi() {
		
		mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(SetupAllActivity.this, true) {
			
			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// bSaving stays true from here until doOnSuccess or handleException clears it.
				bSaving = true;
				StringBuilder sb = new StringBuilder();
				sb.append("<CameraSetup>");
				// The Time block goes out only after the user has changed the time. A year of 0
				// means no date was ever filled in, so the camera keeps its own clock.
				if(bTimeEverModified && mYear != 0){
					sb.append("<Time>");
					sb.append("<Year>").append(mYear).append("</Year>");
					// mMonth is held zero-based, so the camera gets a one-based month: 0 is sent
					// as 1, 11 as 12.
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
				
				// wifi_id already carries the model prefix from above, so these checks leave it as
				// is. A name "Cam1" on a U30R is sent as "R2-Cam1".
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
				
				

					// cxxSetupSetting is only loaded for C120 and C200 in
					// getCameraAllSetupSetting, so that load must have finished before a save.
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
					
				
				// Only an "OK" status counts as saved. The settings are then read back so the
				// stored copies match the camera.
				if (result.getResultStatus().equals("OK")) {
					bAnyModified = false;
					getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp());
					
					// Both branches store the new name and password. Only an ID change forces a
					// rescan, because the old ID no longer matches what was scanned.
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
						// With cameras in the list they are dismissed before the rescan. With
						// none, the app logs out instead.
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
				// This clears the flag on failure, just as doOnSuccess does on success, so a
				// failed save does not block the next one.
				bSaving = false;
				return super.handleException(ex);
			}
			
		};
		
		mSetCameraSetupTask.execute();
		
	}	
	
	// 全部的 SETTING 取得後的 API
	private APModeInfo2 apModeInfo;
	private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSetupSettingTask;

	/**
	 * Reads the general, time, MAC/ID and AP mode settings, plus one settings group chosen by
	 * model. Each result that is not null is copied into the application.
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
					camera2 = mCameraService.getCameraMacAndId(ip);
					apModeInfo = mCameraService.getAPModeSetting2();
					
					// Models other than these four fetch neither extra group, so the older value
					// of that field stays in place.
					if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
						carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
					}
					else if(mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
						cxxSetupSetting = mCameraService.getCxxGeneralSetting();
					}
					
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting cameraSetting:" + String.valueOf(cameraSetting));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting timeSetting:"+ String.valueOf(timeSetting));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting camera2:"+ String.valueOf(camera2));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting apModeInfo:"+ String.valueOf(apModeInfo));
					Log.i("ModaLog", "SetupAllActivity getCameraAllSetupSetting cxxSetupSetting:"+ String.valueOf(cxxSetupSetting));

				return apModeInfo;
			}

			
			@Override
			protected boolean handleException(Exception ex) {	
				// error code -10 is not passed on to the default handling
				if(ex instanceof ResponseException){
					ResponseException responseException = (ResponseException) ex;
					// Returning false here bypasses the default error handling in the parent class
					// for this code.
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
					mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
					boolean bSoundOn = false;
					boolean b60HZ = false;
					// Any value other than "ON" or "60HZ" is stored as off or 50 Hz.
					bSoundOn = cameraSetting.getCameraGeneralSetting().getSound().equals("ON");
					b60HZ = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ");
					mSmartphoneApplication.setSoundType(bSoundOn);
					mSmartphoneApplication.setTVSystemType(b60HZ);
				}

				if(timeSetting != null){
					mSmartphoneApplication.setTimeSetting(timeSetting);
				}


				if(camera2 != null){
					mSmartphoneApplication.setCameraMacAndId(camera2);
				}

				if(apModeInfo != null){
					mSmartphoneApplication.setAPModeSetting2(apModeInfo);
				}

				if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30") ) {
					if(carcamcorderSetting != null) {
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);

						boolean bAutoRecordingOn = false;
						boolean bMotionDectorOn = false;
						String delayShutdownOn = "OFF";

						bAutoRecordingOn 	= carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON");
						bMotionDectorOn 	=  carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON");

						// Every value other than "OFF" is stored as "10SEC".
						if(carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF"))
							delayShutdownOn = "OFF";
						else
							delayShutdownOn = "10SEC";

						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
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

						// An unknown resolution is stored as "HD30", not as the "FHD" default set
						// above.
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

				// This runs even when some reads came back null, so it sees whatever the
				// application already held for those.
				getAllSetupSetting();
			}
		};
		
		mGetAllSetupSettingTask.execute();
	}	
	
}
