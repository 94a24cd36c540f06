package com.BelreVo.smartphone.activity.setup;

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

public class SetupAllActivity extends SmartphoneActivity{
    private List<Camera> mCameraList;
    private Camera mCamera;
	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private BaseResponse mBaseResponse;
	private SmartPhoneAsyncTask<Void,Void,BaseResponse> mDismissCamera;
	private SmartPhoneAsyncTask<Void,Void,BaseResponse> mDismissCamera4GoCloud;
	private Constants.RemoteControlAction mAction;
	private boolean reStartScanflag = false;
	private boolean ScanTimeOutflag = false;
	String mCurrentCameraIp;
	
    private EditText email_et_ustream;
    private EditText password_et_ustream;
    private EditText username_et_ustream;

    private List<HashMap<String, String>> fillMapsSites;

    private String[] fromSite;
    
    private Dialog dialog;
    private PhoneMainActivity mPhoneMainActivity;
    
    private int mHour;
    private int mMinute;
    
    private int mYear;
    private int mMonth;
    private int mDay;

    /* original cloud account values, used to detect whether the user changed them */
    private String saved_ustream_username;
    private String saved_ustream_password;
    private String saved_ustream_email;
    private String saved_ustream_new_status;
    private boolean bAnyModified_Cloud = false;
    private boolean bSaving_Cloud = false;
    
   	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// 0: time picker, 1: date picker
		switch (id) {
		case 0:
			// false selects the 12-hour display.
			dialog = new TimePickerDialog(SetupAllActivity.this, mTimeSetListener, mHour, mMinute, false);
			break;
		case 1:
			// mMonth is zero-based, as DatePickerDialog expects.
			dialog = new DatePickerDialog(SetupAllActivity.this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// A managed dialog is built once per id, so the current time or date is pushed into it
		// each time it is shown.
		switch (id) {
		case 0:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case 1:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	private void SaveCloudSetting() {
		// Re-entry guard: while bSaving_Cloud is true, nothing is written or sent.
		if (bSaving_Cloud)
			return;
		// The edited username, password and email go into the first map, under keys fromSite[1],
		// fromSite[2] and fromSite[13].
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
        	// If the account is unchanged and nothing else was modified, no save call is made.
        	if (!bAnyModified_Cloud)
        		return;
		}
        //reset the channel data whenever the user changes the account
        else {
        	// A changed account clears the values under fromSite[3] through fromSite[7], so
        	// channel data from the old account is not kept.
        	fillMapsSites.get(0).put(fromSite[3], "");	
    		fillMapsSites.get(0).put(fromSite[4], "");
    		fillMapsSites.get(0).put(fromSite[5], "");	
    		fillMapsSites.get(0).put(fromSite[6], "");	
    		fillMapsSites.get(0).put(fromSite[7], "");		
        }
        
        // Only bAnyModified_Cloud triggers the save. An account change without it updates the map
        // alone.
        if (bAnyModified_Cloud)
        	callSaveAPModeSettingApi();
	}

    /**
     * Tells the user the passwords do not match. OK only closes the alert.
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
    
	private void dismissAllCameras() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void aVoid) throws ConnectionException, ResponseException,InvalidNetworkException {
                // Each run handles only the last camera, and the next one starts from a fresh
                // call. An empty list returns null, which doOnSuccess takes as the end of the
                // chain.
                if(mCameraList.size()>0) {
                    mAction = Constants.RemoteControlAction.OFF_4IN1;
                    // Read before the remove below so the index still points at the camera being
                    // popped.
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    mCameraList.remove(mCameraList.size()-1);
                    mBaseResponse = mCameraService.dismissCamera4in1(ip, session, mAction);
                    return mBaseResponse;
                }
                return null;
            }

            @Override
            protected boolean handleException(Exception e) {
                // A failed dismiss does not stop the chain. The next camera is tried, and after
                // the last one the app exits the same way as on success.
                if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                {
                    if(mCameraList.size() > 0)
                        dismissAllCameras();
                    else
                    {
                        mSmartphoneApplication.logout();
                        mCameraService.resetHttpCount();
                        SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                        // commit() writes synchronously, which matters because the process is
                        // killed a few lines below.
                        settings.edit().putBoolean("FIRSTRUN", true).commit();
                        mSmartphoneApplication.stopBackgroundService();
                        mCameraService.closeDatagramSocket();
                        finish();
                        CameraScanListActivity.exitConnectOrigAP();
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        // System.exit(0) ends the process, so every cleanup step above must run
                        // before it.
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
                // Null comes only from an empty list, meaning every camera has already been
                // handled.
                if(result==null){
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
                    System.exit(0);
                }
            }
        };
        mDismissCamera.execute();
    }
	
	private void dismissAllCameras4Rescan() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void aVoid) throws ConnectionException, ResponseException,InvalidNetworkException {
            	Log.e("ModaLog", "debuglog: doInBackground--->mCameraList.size()=" + mCameraList.size());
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
                if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                {
                    if(mCameraList.size() > 0)
                        dismissAllCameras4Rescan();
                    else
                    {
                    	RestartScanPolling();
                    }
                }
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
            	Log.e("ModaLog", "debuglog: dismissAllCameras4Rescan doOnSuccess result--->" + result);
                if(result.getResultStatus().equals("OK")) {
                    if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                    {
                        if(mCameraList.size() > 0)
                            dismissAllCameras4Rescan();
                        else
                        {
                            RestartScanPolling();
                        }
                    }
                    
                    //handle rescan fail case
                	if (ScanTimeOutflag && reStartScanflag) {
                		Toast.makeText(SetupAllActivity.this,getString(R.string.wifi_not_found_label), Toast.LENGTH_LONG).show();
                		ScanTimeOutflag = false;
                		reStartScanflag = false;
                	}
                	          
                    mSmartphoneApplication.logout();
                    mCameraService.resetHttpCount();
                    SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0);
                    settings.edit().putBoolean("FIRSTRUN", true).commit();
                    mSmartphoneApplication.stopBackgroundService();
                    mCameraService.closeDatagramSocket();
                    Intent in = new Intent();
                    in.setClass(SetupAllActivity.this, CameraScanListActivity.class);
                    // CLEAR_TOP removes any activities above an existing scan list.
                    // mPhoneMainActivity starts it and is finished as well.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mPhoneMainActivity.startActivity(in);
                    finish();
                    mPhoneMainActivity.finish();
                }
            }
        };
        mDismissCamera.execute();
    }

	private void dismissAllCameras4GoCloud() {
		mDismissCamera4GoCloud = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void aVoid) throws ConnectionException, ResponseException,InvalidNetworkException {
            	// Read again on every run, so each step compares against the camera held in
            	// mCamera at that moment.
            	mCurrentCameraIp = mCamera.getIp();
            	String parentIP = "192.168.1.1";
            	Log.i("ModaLog","debuglog: mCurrentCameraIp=" + mCurrentCameraIp
            						+ " mCameraList.size()="+mCameraList.size()+" mCameraList="+mCameraList);
            	if(mCameraList.size()>0) {
                    mAction = Constants.RemoteControlAction.OFF_4IN1;
                                        
                    // ip and session are read at index size()-1 before the removal below, so they
                    // belong to the camera being popped. For example, with 3 cameras, index 2 is
                    // handled and the next run uses index 1.
                    String ip = mSmartphoneApplication.getCamera4in1(mCameraList.size()-1).getIp();
                    String session = mSmartphoneApplication.getSessionKey4in1(mCameraList.size()-1);
                    mCameraList.remove(mCameraList.size()-1);
                    
                    Log.i("ModaLog","debuglog: dismissAllCameras4GoCloud doInBackground ip="+ip
                    					+" mCameraList="+mCameraList);
                    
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
                    	// Both branches send the same dismiss request; only the log text differs.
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
                return null;
            }

            @Override
            protected boolean handleException(Exception e) {
            	Log.i("ModaLog","debuglog: handleException mAction="+mAction );
                if(mAction.equals(Constants.RemoteControlAction.OFF_4IN1))
                {
                    // As in the plain dismiss chain, a failure moves on to the next camera. After
                    // the last one, the user is asked to confirm before exiting.
                    if(mCameraList.size() > 0) 
                    	dismissAllCameras4GoCloud();                        
                    else
                    {
                    	String text = getString(R.string.exit_watch_liveview_from_Cloud_message);
                		String str_AppName = mSmartphoneApplication.getAppName( );
                		// "####" in the message is replaced by the application name.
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
				                	SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0); 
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
                if(result.getResultStatus().equals("OK")) {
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
    				                	SharedPreferences settings = getSharedPreferences("SETTING_INFO", 0); 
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

}
