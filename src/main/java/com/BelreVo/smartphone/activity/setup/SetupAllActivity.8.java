package com.BelreVo.smartphone.activity.setup;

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

public class SetupAllActivity extends SmartphoneActivity {
		
		private String cameraIdLast6Char;
		private Dialog dialog;
		
		private Camera mCamera;
		private Constants.RemoteControlAction mAction;
		private String password;
		private boolean isBack2CameraScan = false;
		private String wifi_id;
		private String wifi_id_last_save = "";
		private boolean bIDModified = false;
		private boolean bAnyModified = false;
		private boolean bSaving_Cloud = false;
		private boolean bGoCloud = false;
		private boolean isResetDefaulted = false;
		
		private SmartPhoneAsyncTask<Void, Void, BaseResponse> mSaveAPModeSettingTask;
		private SmartPhoneAsyncTask<Void, Void, Object> mGetWifiIDTask;
		private SmartPhoneAsyncTask<Void, Void, JSONObject> mSensrLoginTask;
		private EditText wifiid_et;
		private EditText camera_name_et;
		private EditText password_et;
		private EditText comfirm_password_et;
		
		private BaseResponse mBaseResponse;
		private BaseResponse mBaseResponse0;
		
		private String[] fromSite;
		
		private JSONObject jArray;
		private String saved_ustream_username;
		private String saved_ustream_password;
		private List<HashMap<String, String>> fillMapsSites;
		private CameraService mCameraService;
		private SmartphoneApplication mSmartphoneApplication;
		private List<Camera> mCameraList;
		
		/**
		 * For site 0 or 1, fromSite[3] through fromSite[10] of that site's map are blanked before
		 * the user answers. Cancelling therefore leaves them blank, and confirming saves them
		 * blank. Any other site only changes the message.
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
						jArray = mCameraService.SensrGetToken(email, password);
						String str_temp = jArray.toString();
						// The token response carries the access token, so only its outcome is logged
						Log.i("ModaLog", "SensrGetToken error=" + (str_temp.indexOf("error") != -1));
						// Any occurrence of the text "error" in the JSON, even inside a value, is
						// treated as a failed request.
						if(str_temp.indexOf("error") == -1){
							try {								
								bLoginOK = true;
								accessToken = jArray.get("access_token").toString();
								jArray = mCameraService.SensrGetCamera(accessToken);
								// Only the first camera of the account is used. An empty "cameras"
								// array throws JSONException, which is caught below.
								JSONObject Cam = jArray.getJSONArray("cameras").getJSONObject(0).getJSONObject("camera");
								cameraID = Cam.get("id").toString();
								cameraName = Cam.get("name").toString();
								JSONObject ftp = Cam.getJSONObject("credentials").getJSONObject("ftp");
								ftpAcc = ftp.get("username").toString();
								ftpPas = ftp.get("password").toString();
								ftpUrl = ftp.get("host").toString();
									
								accessibility = "private";
								TimeZone mTimeZone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
								// This is the standard-time short name (false ignores daylight
								// saving) of the phone's default zone.
								timeZone = mTimeZone.getDisplayName(false, TimeZone.SHORT);										
								jArray = mCameraService.SensrUpdateCamera(accessToken, cameraID, accessibility, timeZone);
									
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
						}
						return jArray;		 
		    	} 						
				
				@Override 
				protected boolean handleException(Exception ex){
					// A network or response failure still lets the user save the settings with the
					// site 1 cloud fields blanked, before default handling runs.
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
		        
		        @Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					if( result != null && result instanceof org.json.JSONObject ){	
						JSONObject bres = (JSONObject) result;
						String str_temp = bres.toString();
						Log.i("ModaLog", "SensrUpdateCamera error=" + (str_temp.indexOf("error") != -1));
						if(str_temp.indexOf("error") == -1){
							// Only slots 3, 6, 8, 9 and 10 of the site 1 map are filled. Slots 4,
							// 5 and 7 keep whatever they held.
							fillMapsSites.get(1).put(fromSite[3], accessToken);
							fillMapsSites.get(1).put(fromSite[6], cameraName);
							fillMapsSites.get(1).put(fromSite[8], ftpUrl);
							fillMapsSites.get(1).put(fromSite[9], ftpAcc);
							fillMapsSites.get(1).put(fromSite[10], ftpPas);
							callSaveAPModeSettingApi();
						}else{
							// bLoginOK separates the two failures. After a token was issued, the
							// user may save without cloud data; a failed login only shows an
							// alert.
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
		
		private void callSaveAPModeSettingApi(){
			mSaveAPModeSettingTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse> (this, true, false, getString(R.string.waiting)){
		    	@Override
		    	protected BaseResponse doInBackground(Void params)
		    			throws ConnectionException, ResponseException,
		    			InvalidNetworkException {
		    		// Set for the duration of the save. Both doOnSuccess and handleException clear
		    		// it again.
		    		bSaving_Cloud = true;
		    		String strXML = save2camera_cloudingsetting();
		    		Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi::length=" + (strXML == null ? 0 : strXML.length()));
		    		mBaseResponse0 = mCameraService.setAPModeSetting2(strXML);
		    		
		    		// GOCLOUD is sent only when the save returned OK, cloud mode was requested,
		    		// and no cameras are listed. In every other case the save response itself is
		    		// the task result.
		    		if(mBaseResponse0.getResultStatus().equals("OK") && bGoCloud && (mCameraList==null || mCameraList.size()<=0)){				
							Log.i("ModaLog", "debuglog: mBaseResponse0=" + mBaseResponse0.getResultStatus() + " bGoCloud=" + bGoCloud + " mCameraList.size()=" + (mCameraList == null ? 0 : mCameraList.size()) + " mCameraList=" + mCameraList );
							mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.GOCLOUD);
		    			return mBaseResponse;
		    		}else{
		    			Log.i("ModaLog", "debuglog: return mBaseResponse0" + mBaseResponse0);
		    			return mBaseResponse0;
		    		}
		    	}
		    	
		    	@Override
		        protected void doOnSuccess( BaseResponse result ) {
		    		Log.i("ModaLog", "debuglog: callSaveAPModeSettingApi doOnSuccess result=" + result);
	    			bAnyModified = false;
					
	    			// These record the site 0 username and password as last saved to the camera.
	    			saved_ustream_username = fillMapsSites.get(0).get(fromSite[1]);
	    			saved_ustream_password = fillMapsSites.get(0).get(fromSite[2]);
	    			if(!bGoCloud){
	    				Toast.makeText(SetupAllActivity.this,
	    		    			getString(R.string.save_success_label), 
	    		    			Toast.LENGTH_LONG).show();	
	    				// After a plain save the settings are read back from the camera, which
	    				// also refreshes the wifi ID fields.
	    				getCamera_Time_WifiId_CloudModeSetting(mCamera.getIp());
	    			}else{
	    				// Cleared so that a later save is not sent as another cloud switch.
	    				bGoCloud = false;	    				
	    				// The exit flow runs only when no cameras are listed, which matches the
	    				// condition under which GOCLOUD was sent.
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
				    				
									// commit() writes synchronously, so the FIRSTRUN flag is on
									// disk before System.exit ends the process below.
									SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
									settings.edit().putBoolean("FIRSTRUN", true).commit();
							
				    				mSmartphoneApplication.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									CameraScanListActivity.exitConnectOrigAP();
					    			Intent startMain = new Intent(Intent.ACTION_MAIN);
					    			startMain.addCategory(Intent.CATEGORY_HOME);
					    			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    			startActivity(startMain);
									// System.exit kills the process, so every step above must come
									// before it. The home intent is started first so the launcher
									// comes forward rather than this task.
									System.exit(0);	}
				    		});
	    				}		    				
	    			}	
	    			bSaving_Cloud = false;
		        }  	
		    	
		    	@Override
		    	protected boolean handleException(Exception ex) {
					bSaving_Cloud = false;
					bGoCloud = false;
		    		// An OK save response here means the settings were written and the exception
		    		// came from the GOCLOUD call. Error code "-7" is then reported as handled with
		    		// no message, and any non-response exception still runs the exit flow as if
		    		// the switch succeeded.
		    		if(mBaseResponse0!=null && mBaseResponse0.getResultStatus().equals("OK")){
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
				    				
									SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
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
		    		}else{//mBaseResponse0 missing or not OK
		    			// The save itself failed or never answered. Only error code "-10" gets its
		    			// own alert, and any other response error falls through with no message.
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
		 * The wifi ID is taken from the name of the camera returned for this IP.
		 */
		private void getWifiId(String ip){		
			mGetWifiIDTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true	)
			{
				
		    	@Override
		    	protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {	    		
		    		Camera cam = mCameraService.getCameraMacAndId(ip);	
		    		Log.i("ModaLog", "debuglog: ip= " + ip + " camera=" + cam);
		    		return (Object)cam; 
		    	}
		    	
				@Override
		        protected void doOnSuccess( Object result ) {
		    		if(result!=null){
		    			
		    			Camera cam = (Camera) result;
		    			wifi_id = cam.getName();
		    			Log.i("ModaLog", "debuglog: wifi_id= " + wifi_id + " wifi_id_last_save=" + wifi_id_last_save + " cameraIdLast6Char=" + cameraIdLast6Char);
		    			
		    			// The model picks which three-character prefix the wifi ID is expected to
		    			// carry: "R2-", "C2-" or "U2-".
		    			if(mSmartphoneApplication.getModel().equals("U30R")||
		    			   mSmartphoneApplication.getModel().equals("R30") ){
		    				
		    				// The ID counts as changed only when an earlier read exists, differs
		    				// from this one, and its part after the three-character prefix differs
		    				// from cameraIdLast6Char. For example, "R2-ABC123" is compared as
		    				// "ABC123". Because substring(3) runs on any non-empty earlier value,
		    				// that value must be at least three characters long.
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
		    			
		    		// This is stored only after the comparison above, so the next call compares
		    		// against this read and the first call never flags a change.
		    		wifi_id_last_save = wifi_id;
		    		
		    		Log.i("ModaLog", "debuglog: wifi_id_last_save= " + wifi_id_last_save + " bIDModified=" + bIDModified);
		    		
		    			if( mSmartphoneApplication != null ){
			    			password = mSmartphoneApplication.getCameraPassword();
			    		
				    		if(mSmartphoneApplication.getModel().equals("U30R") ||
							   mSmartphoneApplication.getModel().equals("R30")){
				    			// The prefix is stripped for display, and an ID without it is
				    			// shown whole. The same text fills both the wifi ID and camera
				    			// name fields.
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
				    		// Both password fields get the stored camera password, so they match
				    		// until edited.
				    		password_et.setText(password);
				    		comfirm_password_et.setText(password);
				    	}
		    			
		    			// This runs only on the read that follows a reset to defaults, and the
		    			// flag is cleared so it runs once.
		    			if( isResetDefaulted ){
		    				isResetDefaulted = false;
		    			
		    				if(bIDModified){
		    					beforeRescanAction();
			    				Toast.makeText(SetupAllActivity.this,
					    			getString(R.string.default_settings_succ_label_camera_rescan), 
					    			Toast.LENGTH_LONG).show();

		    					if(bIDModified){
			    					isBack2CameraScan = true;										
			    					// With cameras listed they are all dismissed for the rescan;
			    					// otherwise the camera is sent LOGOUT.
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

	
}
