package com.BelreVo.smartphone.activity.setup;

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

/**
 * Setup screen for one connected camera: loads general, model-specific and time settings, and
 * offers SD formatting and a reset to defaults.
 */
public class SetupAllActivity extends SmartphoneActivity {
	
	private SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting> mGetCameraSetupTask;
	CameraGeneralSetting cameraSetting;
	
	private CxxGeneralSetting cxxSetupSetting;
	private CarCamcorderGeneralSetting carcamcorderSetting;
	
	private ToggleButton sound_tbtn, tv_system_tbtn;
	private ToggleButton light_tbtn, night_mode_tbtn, slow_motion_tbtn, time_lapse_tbtn, self_timer_tbtn;
	private ToggleButton resolution_fhd_tbtn, resolution_hd60_tbtn, resolution_hd30_tbtn;
	private ToggleButton auto_recording_tbtn, motion_detector_tbtn, delayed_shutdown_tbtn;
	
	private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
	private CameraTimeSetting timeSetting;
	
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetupTask;
	private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteCameraSetup2Task;
	private BaseResponse mBaseResponse;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;
	private CameraStatus mCameraStatus;
	
	private Dialog dialog;
	
	private Button date_btn, time_btn, format_btn;
	
	private boolean bFormating = false;
	private boolean loadCameraStatu;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	
	private boolean isBack2CameraScan = false;
	private boolean bIDModified = false;
	private boolean isResetDefaulted = false;
	
	private Constants.RemoteControlAction mAction;

	
	private void getCameraSetup() {
		mGetCameraSetupTask = new  SmartPhoneAsyncTask<Void, Void, CameraGeneralSetting>(this, true) {

			@Override
			protected CameraGeneralSetting doInBackground(Void param) throws ConnectionException, ResponseException, InvalidNetworkException {

				// These fields are written on the background thread and read again in doOnSuccess,
				// so they must be assigned before returning.
				cameraSetting = mCameraService.getCameraGeneralSetting();

				// Only U30R/R30 fetch car camcorder settings and only C120/C200 fetch Cxx
				// settings; any other model fetches neither.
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
				
				// A null result leaves the sound and TV system toggles as they were.
				if (result != null) {
					// Only an exact "ON" counts as on; any other string, including a different
					// case, turns the toggle off.
					bSoundOn = result.getCameraGeneralSetting().getSound().equals("ON")?true:false;
					b60HZ = result.getCameraGeneralSetting().getTVSystem().equals("60HZ")?true:false;
					
					sound_tbtn.setChecked(bSoundOn);
					tv_system_tbtn.setChecked(b60HZ);
				}
				
				if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
					
					if (carcamcorderSetting != null) {
						
						mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
						
						boolean bAutoRecordingOn = false;
						boolean bMotionDectorOn = false;
						String delayShutdownOn = "OFF";
						
						bAutoRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON")?true:false;
						bMotionDectorOn = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON")?true:false;
						// Any delayed shutdown value other than "OFF" is stored as "10SEC", so the
						// toggle is checked for every non-OFF value.
						delayShutdownOn = carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")?"OFF":"10SEC";
						
						mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
						mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
						mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);
						
						auto_recording_tbtn.setChecked(mSmartphoneApplication.getAutoRecordingType());
						motion_detector_tbtn.setChecked(mSmartphoneApplication.getMotionDectorType());
						delayed_shutdown_tbtn.setChecked(mSmartphoneApplication.getDelayedShutdownType().equals("10SEC")?true:false);
					}
				} else if (mSmartphoneApplication.getModel().equals("C120") || mSmartphoneApplication.getModel().equals("C200")) {
					
					if (cxxSetupSetting != null) {
						
						mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);
						
						boolean bLightOn = false;
						boolean bSlowMotionOn = false;
						boolean bNightModeOn = false;
						boolean bTimeLapseOn = false;
						boolean bSelfTimerOn = false;

						bLightOn = cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON")? true:false;
						bSlowMotionOn = cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON")? true:false;
						bNightModeOn = cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON")? true:false;
						bTimeLapseOn = cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON")? true:false;
						bSelfTimerOn = cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON")? true:false;

						// Resolution falls back to HD30 for any value other than FHD or HD60, so
						// exactly one of the three resolution toggles ends up checked.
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

						// The toggles are set from the application's stored values, which were
						// just written above, so the screen and application state agree.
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
					
					// Integer.valueOf throws NumberFormatException if the camera sends a
					// non-numeric field.
					mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());	
					// The month is kept zero-based here and updateDisplay adds 1 back, e.g. camera
					// "7" becomes mMonth 6 and is shown as 7.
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
    	
    	date_btn.setText(
            new StringBuilder()
        		.append(mYear)
        		.append(" / ")
        		.append(mMonth + 1)
        		.append(" / ")
        		.append(mDay));
    	
    	// Hours above 12 are shown on a 12-hour clock, e.g. 13:05 becomes "01:05 PM".
    	if (mHour>12) {
    		time_btn.setText(
                    new StringBuilder()
                		.append(pad(mHour-12))
                		.append(":")
                		.append(pad(mMinute))
                		.append(" PM"));
    	} else {
    		time_btn.setText(
                    new StringBuilder()
                		.append(pad(mHour))
                		.append(":")
                		.append(pad(mMinute))
                		.append(" AM"));
    	}
    }
    
    /**
     * Pads to two digits, e.g. 5 becomes "05"; values of 10 or more are returned unchanged.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
	
	private void formatSD() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				   
		builder.setMessage(getResources().getString(R.string.page_setup_format_text))
			   .setNegativeButton(getResources().getString(R.string.ok_label), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    	   					// Other tabs are disabled and bFormating is set before the
			    	   					// request; the -8 error path and the success path are what
			    	   					// undo them.
			    	   					mPhoneMainActivity.disableOtherTab(MAIN_CATEGORY_TYPE.SETUP);
			    	    				bFormating = true;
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
	
	
	private void callCameraFormatSD(SetupItem setupItem, String value1, String value2) {

		mRemoteCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {

			@Override
			protected BaseResponse doInBackground(Void param)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				
				// loadCameraStatu stays false while formatting and is set back to true at the end
				// of doOnSuccess.
				loadCameraStatu = false;
				
				mBaseResponse = mCameraService.remoteControl(RemoteControlAction.FORMATSD, "");
				
				// poll the camera status until formatting is no longer in progress
				do {
					mCameraStatus = mCameraService.getCameraStatus();
				} while ((mCameraStatus != null) && (mCameraStatus.getFormatStatus().equals("0")));
				
				// This is the reply to the format command; doOnSuccess reads the outcome from the
				// last polled mCameraStatus instead.
				return mBaseResponse;
			}
			
			
			@Override
		    protected boolean handleException(Exception ex){

		        boolean handled = false;
		        
		        if (ex instanceof ResponseException) {
		        	ResponseException responseException = (ResponseException)ex;
		        	
		        	// Error code "-8" means no SD card: the flag and tab are restored here and
		        	// false is returned without passing the exception to the base handler.
		        	if (responseException.getErrorResponse().getErrorCode().equals("-8")) {
		        		Toast.makeText(SetupAllActivity.this, getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
		        		
		        		bFormating = false;
		        		
		        		mPhoneMainActivity.enableTab(MAIN_CATEGORY_TYPE.SETUP);
		        		return handled;
		        	}
		        }

		        // Every other exception goes to the base handler.
		        handled = super.handleException(ex);

		        return handled;
		    }
            
			@Override
			protected void doOnSuccess(BaseResponse result) {
				
				if (result != null) {
					
					if (result.getResultStatus().equals("OK")) {
						
						// Format status "1" is success and re-enables the setup tab; "-1" reports
						// that the card was not formatted.
						if (mCameraStatus.getFormatStatus().equals("1")) {
							Toast.makeText(SetupAllActivity.this, getString(R.string.format_sd_succ_label), Toast.LENGTH_LONG).show();
							mPhoneMainActivity.enableTab(MAIN_CATEGORY_TYPE.SETUP);
						} else if (mCameraStatus.getFormatStatus().equals("-1")) {
							Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_sd_is_not_formatted), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_sd_is_not_formatted), Toast.LENGTH_LONG).show();
					}
					
				} else {
					Toast.makeText(SetupAllActivity.this, getString(R.string.page_setup_sd_is_not_formatted), Toast.LENGTH_LONG).show();
				}
				
				// bFormating is cleared 3000 ms after the result rather than at once, so it stays
				// set while the toast is showing.
				format_btn.postDelayed(new Runnable() {
					public void run() { 
						bFormating = false;
					}
				}, 3000);
				
				loadCameraStatu = true;
			}
		};

		mRemoteCameraSetupTask.execute();
	}
	
	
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
			protected void doOnSuccess(com.BelreVo.smartphone.pojo.BaseResponse result) {
				
				if (result != null) {
					
					if (result.getResultStatus().equals("OK")) {
						
						// After a reset the stored password for this camera name and the in-memory
						// password are both set to the empty string.
						if (setupItem.equals(SetupItem.DEFAULT_SETTING)) {
							
							// default password
							mSmartphoneApplication.saveCameraPassword("", mSmartphoneApplication.getCamera().getName());
							mSmartphoneApplication.setCameraPassword("");
						}
					
						// The reset is marked and every section is reloaded from the camera; each
						// reload runs as its own task.
						isResetDefaulted= true;

						getCameraSetup();
						getTimeSetting();	
						getCloudModeSetting();
						getWifiId(mSmartphoneApplication.getCamera().getIp());
					}
					
				} else {
					
					// Only a null result shows the not-saved message; a non-OK status shows
					// nothing.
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

}
