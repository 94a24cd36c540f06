package com.BelreVo.smartphone.activity.setup;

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

public class SetupAllActivity extends SmartphoneActivity {
    private SmartPhoneAsyncTask<Void, Void, APModeInfo2> mGetAllSettingTask;
    private CameraService mCameraService;
    private APModeInfo2 apModeInfo;
	Camera camera2;
	CameraGeneralSetting cameraSetting;
	private CameraTimeSetting timeSetting;
    
    private PhoneMainActivity mPhoneMainActivity;
    private SmartphoneApplication mSmartphoneApplication;
    
    private GetCameraStatus mGetCameraStatus;
    private GetCameraStatus4in1 mGetCameraStatus4in1;
    
    private ToggleButton resolution_fhd_tbtn;
    private ToggleButton resolution_hd60_tbtn;
    private ToggleButton resolution_hd30_tbtn;

    private ToggleButton light_tbtn;
    private ToggleButton night_mode_tbtn;
    private ToggleButton slow_motion_tbtn;
    private ToggleButton time_lapse_tbtn;
    private ToggleButton self_timer_tbtn;
	private CxxGeneralSetting cxxSetupSetting ;
	private CarCamcorderGeneralSetting carcamcorderSetting ;
	
	private List<HashMap<String,String>> fillMapsSites;
	private String[] fromSite;
	 
	private Dialog dialog;
	
	private String saved_sensr_active_status, saved_ustream_active_status;
	private String saved_sensr_new_status, saved_ustream_new_status;
	private String saved_sensr_username, saved_ustream_username;
	private String saved_sensr_password, saved_ustream_password;
	private String saved_ap_ssid;
    private static WifiManager wifiManager;
    private Timer timer;
    private boolean reStartScanflag = false;
    private boolean ScanTimeOutflag = false, go2Scanlistflag = false;
    
    private int scan_loopcount = 0, cloudErrorCode=0;
    private TextView cloudAP_ssid_text;
    private SmartPhoneAsyncTask<Void, Void, Void> mRestartScanPollingCameraAP;
    /**
     * Maps the camera's cloud report to cloudErrorCode and an alert. Only the AP status "-1" and
     * the site statuses "-2", "-3" and "-4" are recognised. Any other nonzero AP status leaves
     * cloudErrorCode unchanged and shows nothing.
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
        	 
        	 	// Sites are checked only when the AP status is "0". If several active sites report
        	 	// errors, each one shows its own alert and the last one decides cloudErrorCode.
        	 	if(result.getAP_Status().equals("0"))
        	 		for(int i=0; i<result.getSiteList().size();i++){
        	 			Site st = result.getSiteList().get(i);
        			 	// Inactive sites are never checked, whatever their status.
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
     * Clears the fromSite[12] value ("0") on a site entry once the user has changed the input that
     * caused the recorded cloud error. Requires at least two entries in fillMapsSites and at least
     * 13 keys in fromSite.
     */
    private void resetCloudErrorStatus(){
		 // For an AP error, the AP status goes back to "0" only if the displayed SSID differs from
		 // the one saved when the error occurred.
		 if(cloudErrorCode == -1){
			 	if(!cloudAP_ssid_text.getText().equals(saved_ap_ssid))
		  			apModeInfo.setAP_Status("0");
			 	cloudErrorCode = 0;
		 	
		 }else if(cloudErrorCode == -2){
			 	// Entry 0 is paired with the saved_ustream values and entry 1 with the saved_sensr
			 	// values. Only the first of them whose saved active status is "1" is compared, so
			 	// entry 1 is skipped whenever entry 0 was saved as active.
			 	if(saved_ustream_active_status.equals("1")){
			 		if(!saved_ustream_active_status.equals(fillMapsSites.get(0).get(fromSite[0])))
    			 			fillMapsSites.get(0).put(fromSite[12], "0");
			 	}else if(saved_sensr_active_status.equals("1")){
		 			if(!saved_sensr_active_status.equals(fillMapsSites.get(1).get(fromSite[0])))
			 			fillMapsSites.get(1).put(fromSite[12], "0");
			 	}
			 	cloudErrorCode = 0;
			 	
		 }else if(cloudErrorCode == -3){
			 
 				// A change to either the username or the password is enough to clear the error
 				// mark.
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

				// Compares the saved new-status value with the current value under fromSite[11].
				if(saved_ustream_new_status.equals("1")){
	 				if(!saved_ustream_new_status.equals(fillMapsSites.get(0).get(fromSite[11])))
	 					fillMapsSites.get(0).put(fromSite[12], "0");

				}else if(saved_sensr_new_status.equals("1")){
				 if(!saved_sensr_new_status.equals(fillMapsSites.get(1).get(fromSite[11])))
					 fillMapsSites.get(1).put(fromSite[12], "0");

				}
				cloudErrorCode = 0;
		 }else{
    		  	// With no recorded error (or an unrecognised code), both entries are cleared
    		  	// unconditionally, and cloudErrorCode is left as it is.
    		  	fillMapsSites.get(0).put(fromSite[12], "0");
    		  	fillMapsSites.get(1).put(fromSite[12], "0");
		 }
  	
    }
    
    /**
     * Stops the timer and both status-polling tasks, and nulls them, so none of them runs after a
     * rescan starts. A later null check then never picks up a cancelled instance.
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
     * Starts a Wi-Fi scan and, on a background task, waits for go2Scanlistflag. When the wait
     * ends, by that flag or by timeout, it always logs out and returns to the camera scan list.
     */
    private void RestartScanPolling(){

    	mRestartScanPollingCameraAP = new SmartPhoneAsyncTask<Void, Void,  Void>(this,true){
	            
	            @Override
	            protected Void doInBackground(Void params)
						throws ConnectionException, ResponseException,
						InvalidNetworkException {
	            	int reStartScanCount = 0;
	            	
	            	// Set before every startScan call, so the flag is already true when the scan
	            	// it marks is issued.
	            	isScanByApp = true;
	   		      	Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount + " go2Scanlistflag="+go2Scanlistflag);
	   	            wifiManager.startScan();
	   	            Log.e("ModaLog", "debuglog: Call wifiManager.startScan()");
	   	            
	   	            // poll once a second until the scan list is reached or 30 polls have passed
	   	            while(!go2Scanlistflag)
	   				{
	   		            	Log.i("ModaLog", "debuglog: scan_loopcount="+scan_loopcount);  
	   		            	// reStartScanflag asks for one more scan. It is cleared at once, so
	   		            	// each request triggers a single startScan.
	   		            	if(reStartScanflag){
	   		            		
	   		            		 reStartScanflag = false;
	   		            		 reStartScanCount++;
	   		            		 Log.e("ModaLog", "debuglog: reStartScanCount--->"+reStartScanCount);

								isScanByApp = true;
								wifiManager.startScan();
	   		        		}			       				
		       				
	   		            	// scan_loopcount is a field and is not reset here, so the 30-poll
	   		            	// limit counts on from whatever value it already holds.
	   		            	if(scan_loopcount >= 30){
	            			
	            				Log.e("ModaLog", "debuglog: scan_loopcount>=30 : scan_loopcount= "+scan_loopcount);
				        			ScanTimeOutflag = true;
				        			break;
	            		  }
						
	   		            	try {
	   						Thread.sleep(1000);
	   		            	} catch (InterruptedException e) {
	   		            		Log.e("ModaLog", "debuglog: InterruptedException e= "+scan_loopcount);
	   		            		e.printStackTrace();
	   		            	}
	   		            	
	   					scan_loopcount++;
	   					
	   				}//end of while
 	   		            	

	   	           // The "not found" toast appears only when the timeout happened while a restart
	   	           // request was still pending.
	   	           if(ScanTimeOutflag && reStartScanflag ){
	   	        	   Toast.makeText(SetupAllActivity.this, getString(R.string.wifi_not_found_label), Toast.LENGTH_LONG).show();
	   	        	   ScanTimeOutflag = false;
	   	        	   reStartScanflag = false;
	   	           }
	   	         
	   	           // This teardown runs whether the loop ended through go2Scanlistflag or through
	   	           // the timeout.
	   	           mSmartphoneApplication.logout();
	   	           mCameraService.resetHttpCount();
	   	        	   
	   	        	// FIRSTRUN is committed synchronously before the activities are replaced, so
	   	        	// the next launch reads true.
	   	        	SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
	   	        	settings.edit().putBoolean("FIRSTRUN", true).commit();

	   	        	mSmartphoneApplication.stopBackgroundService();   	             
	   	        	mCameraService.closeDatagramSocket();
	   	        	
	   	        	Intent in = new Intent();
					in.setClass(SetupAllActivity.this, CameraScanListActivity.class);
					// CLEAR_TOP removes any activities above an existing scan list. Both this
					// activity and PhoneMainActivity are then finished.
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
    
    private boolean isScanByApp= false;

    private void getCamera_Time_WifiId_CloudModeSetting(final String ip){
        // Reads the general, time, MAC/ID and AP-mode settings plus a model-specific setting, one
        // after another. An exception stops the remaining reads, and whatever was fetched before
        // it stays in the fields.
        mGetAllSettingTask = new SmartPhoneAsyncTask<Void, Void,  APModeInfo2>(this,true){
	            
	            @Override
	            protected APModeInfo2 doInBackground(Void params)
						throws ConnectionException, ResponseException,
						InvalidNetworkException {

	    				// Results are kept in fields rather than only returned, because
	    				// doOnSuccess reads them from there.
	    				cameraSetting = mCameraService.getCameraGeneralSetting();
	    				
	    				timeSetting = mCameraService.getCameraTimeSetting();
	    				
	    				camera2 = mCameraService.getCameraMacAndId(ip);
	    				
	    				apModeInfo = mCameraService.getAPModeSetting2();

	    			
						// getModel() must be non-null here and in doOnSuccess. Models other than
						// the four listed get no extra setting.
						if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
		            		
		            		carcamcorderSetting = mCameraService.getCarCamcorderGeneralSetting();
		            		
		            	}else if(mSmartphoneApplication.getModel().equals("C120")|| mSmartphoneApplication.getModel().equals("C200") ){
		            		
		            		cxxSetupSetting = mCameraService.getCxxGeneralSetting();

		            	}

					return apModeInfo;
	            }
	            @Override
	    		protected boolean handleException(Exception ex) { 
	    			
	    			 // Error code "-10" returns false without going through the base class
	    			 // handling. Every other exception goes through the base class.
	    			 if (ex instanceof ResponseException) {
	    			     ResponseException responseException = (ResponseException) ex;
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
	            	
	            	// Each setting is copied to the application only when its read produced a
	            	// value, so a null result keeps the application's earlier value.
	            	if(cameraSetting != null){
	    			   	// save to application
	    				mSmartphoneApplication.setCameraGeneralSetting(cameraSetting);
	    				
	    				// Any value other than "ON" (or other than "60HZ" below) counts as off, or
	    				// 50 Hz.
	    				boolean bSoundOn = cameraSetting.getCameraGeneralSetting().getSound().equals("ON")?true:false;
	    				boolean b60HZ = cameraSetting.getCameraGeneralSetting().getTVSystem().equals("60HZ")?true:false;
	    				
	    				//update Sound setup. (ON/OFF)
	    				mSmartphoneApplication.setSoundType(bSoundOn);
	    				//update TV system setup.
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
					
	    		
	            	// save to application
	            	if(mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")){
	            		
	            		if(carcamcorderSetting != null){
		    			   	// save to application
	            			mSmartphoneApplication.setCarCamcorder_GeneralSetting(carcamcorderSetting);
		    				
		    				boolean bAutoRecordingOn = carcamcorderSetting.getCarCamGeneralSetting().getAutoRecording().equals("ON")?true:false;
		    				boolean bMotionDectorOn = carcamcorderSetting.getCarCamGeneralSetting().getMotionDetector().equals("ON")?true:false;
		    				// Any value other than "OFF" is stored as "10SEC".
		    				String delayShutdownOn = carcamcorderSetting.getCarCamGeneralSetting().getDelayedShutdown().equals("OFF")?"OFF":"10SEC";
		    				
		    				mSmartphoneApplication.setAutoRecordingType(bAutoRecordingOn);
		    				mSmartphoneApplication.setMotionDectorType(bMotionDectorOn);
		    				mSmartphoneApplication.setDelayedShutdownType(delayShutdownOn);
		    			}
     
	            	}else if(mSmartphoneApplication.getModel().equals("C120")|| mSmartphoneApplication.getModel().equals("C200") ){
	            		
	            		if(cxxSetupSetting != null){
				   	// save to application
	            			mSmartphoneApplication.setCxx_GeneralSetting(cxxSetupSetting);
	            			boolean bLightOn = cxxSetupSetting.getCxxGeneralSetting().getLight().equals("ON")?true:false;
	        				boolean bSlowMotionOn = cxxSetupSetting.getCxxGeneralSetting().getSlow_motion().equals("ON")?true:false;
	        				boolean bNightModeOn = cxxSetupSetting.getCxxGeneralSetting().getNight_mode().equals("ON")?true:false;
	        				boolean bTimeLapseOn = cxxSetupSetting.getCxxGeneralSetting().getTime_lapse().equals("ON")?true:false;
	        				boolean bSelfTimerOn = cxxSetupSetting.getCxxGeneralSetting().getSelf_timer().equals("ON")?true:false;
	        				    				
	        				// "FHD" and "HD60" are kept as they are. Any other value, including an
	        				// unknown one, becomes "HD30".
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
	        					
	            				// Exactly one resolution button is checked, based on the value
	            				// just stored in the application. The other toggles are also set
	            				// from the application values rather than from the local booleans.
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
    
    
    
}
