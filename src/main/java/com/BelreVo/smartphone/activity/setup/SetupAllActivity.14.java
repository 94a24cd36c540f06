package com.BelreVo.smartphone.activity.setup;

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

public class SetupAllActivity extends SmartphoneActivity {

	private CameraService mCameraService;
	private CameraStatus mCameraStatus;

	private SmartphoneApplication mSmartphoneApplication;
	private List<Camera> mCameraList;

	private int cntGetCameraStatusFail = 0;

	private boolean loadCameraStatu4in1;

	private String wifi_id;

	private static WifiManager wifiManager;
	private Intent intent;
	private WifiInfo wifiInfo;

	/************************************************* Get Camera Status 4in1 *************************************************/
	
	protected class GetCameraStatus4in1 extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus4in1(Activity context) {
			super(context, false);
			
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:" + (loadCameraStatu4in1 ? " True" : " False"));
			// Acts as a guard: a task built while another run has the flag cleared is cancelled at
			// once, so only one status poll runs at a time.
			if (!loadCameraStatu4in1)
				cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
			// Cleared here and set again in onFinishHandle, doOnSuccess or a retry in
			// handleException, which lets the next task through.
			loadCameraStatu4in1 = false;
			for (int i=0; i<mCameraList.size(); i++) {
				String ip = mSmartphoneApplication.getCamera4in1(i).getIp();
				String session = mSmartphoneApplication.getSessionKey4in1(i);
				// Each camera is queried in list order but this field is overwritten, so only the
				// last camera's status is returned; with an empty list the previous value is
				// returned unchanged.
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
			if (ex instanceof ConnectionException) {
				ConnectionException ce = ((ConnectionException) ex);
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: " + ce.getStatusCode());
				
				// The first three connection failures re-enable loading and return false instead
				// of the default handling; from the fourth on, and for any other exception type,
				// the superclass decides.
				if (cntGetCameraStatusFail < 3) { // reset and keep try
					loadCameraStatu4in1 = true;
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
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
		}

	}

	// WiFiReceiver 攔截事件並作處理
	private boolean isScanByApp = false;
	private boolean reStartScanflag = false;
	private boolean go2Scanlistflag = false;

	class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.i("ModaLog", "WiFiReceiver action: " + action);

			// Only scans started by the app are handled; the flag is cleared so later result
			// broadcasts are ignored until the app scans again.
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)&& isScanByApp) {
				isScanByApp = false;

				// wifiInfo 存放著現在已連接装置的訊息
				wifiInfo = wifiManager.getConnectionInfo();
				// 取得ConnectivityManager服務物件
				ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				// 取得ConnectivityManager存放網路狀態的物件
				conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	
				List<ScanResult> scanResult = wifiManager.getScanResults();
				
				scanResult.size();
				for (int i=0;i<scanResult.size();i++) {
					Log.i("ModaLog","debuglog: " +  "wifi_id=" +wifi_id + " i= " + i+ " scanResult.size()="+scanResult.size()+" scanResult.get(i).SSID=" + scanResult.get(i).SSID);
			
					// look for an open camera access point whose SSID matches wifi_id
	                    if ((scanResult.get(i).SSID.indexOf("U2-") == 0 || scanResult.get(i).SSID.indexOf("R2-") == 0  || scanResult.get(i).SSID.indexOf("C2-") == 0) 
	                         && scanResult.get(i).capabilities.indexOf("IBSS") <= -1 
	                         && scanResult.get(i).capabilities.indexOf("WPA") <= -1 
	                         && scanResult.get(i).capabilities.indexOf("WEP") <= -1) 
				         {
						String tmpString1 = wifi_id;
						
						// Only an exact SSID match with wifi_id sets go2Scanlistflag and ends the
						// search; wifi_id must be non-null once any camera-like SSID is seen.
						if(wifi_id.equals(scanResult.get(i).SSID))
						{			
									go2Scanlistflag = true ;
									Log.e("ModaLog","debuglog: " + "go2Scanlistflag=" + go2Scanlistflag);
									break;
						}
                 }
				}
				
				// Set whether or not the camera was found.
				reStartScanflag = true;
				Log.e("ModaLog","debuglog: " + "reStartScanflag= " + reStartScanflag);
				return;
			}
		}
	}; // WifiReceiver

} // public class SetupAllActivity extends SmartphoneActivity {
