package com.BelreVo.smartphone.activity.preview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.ErrorResponse;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

/**
 * Fills up to four camera slots, one login at a time. Each successful login stores that camera's
 * inverter flag and icon at slot cfgOKCameraIdx, then sends ON_4IN1 with the group SSID.
 */
public class Preview8Activity extends SmartphoneActivity implements Runnable,
		RTSPClient.OnRTPReceiveDataListener,
		NTILCallback,
		FFMPEGListener {

	/**
	 * Static and sized for four slots. cfgOKCameraIdx must stay below 4 when it indexes this array
	 * or bitmap4in1.
	 */
	private static boolean[] cur4in1_InverseFlag = new boolean[4];
	private int inverter4in1temp;
	private ImageView[] mCamerView4in1;
	private Bitmap[] bitmap4in1;
	private int rotate;
	private boolean notAllowOrientation;
	private SmartPhoneAsyncTask<Void,Void, Object> mLoginCameraTask;
	private LoginResponse mLoginResponse;
	private CameraService mCameraService;
	private SmartPhoneAsyncTask<Void,Void, Object> mAutoLoginCameraTask;
	private static List<Camera> mCfgCameraList;
	private int curCfgCameraIdx = 0, cfgOKCameraIdx = 0;
	private CameraAP mCameraGroupAP;
	private List<CameraAP> mCameraAPList;
	int[] map4in1_R1;
	int[] map4in1_R3;

	private int screenWidth;
	private int screenHeight;
	private Constants.RemoteControlAction mAction;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraStatus mCameraStatus;

	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true,false) {

				@Override
				protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
						InvalidNetworkException
				{
					// Exceptions thrown here reach handleException, not the branches below.
					mLoginResponse = mCameraService.loginCamera(camera, password);
					try {
						// The 3-second pause always runs before the response is examined. An
						// interrupt only prints a trace and does not cut it short.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Object returnObj = mLoginResponse;
					// an empty session means the login failed
					if(mLoginResponse.getSession().equals("") == true)
					{
						ErrorResponse mErrorResponse = new ErrorResponse();
						mErrorResponse.setErrorCode("-10");
						returnObj = new ResponseException(mErrorResponse);
					}
					else if (mLoginResponse.getResultStatus().equals("OK"))
					{
						// Camera, session and password go into the application before
						// getCameraStatus, which takes no camera argument.
						mSmartphoneApplication.setCamera(camera);
						mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword(password);
						mCameraStatus = mCameraService.getCameraStatus(true);
						// 0 means not inverted and any other number means inverted. A non-numeric
						// value makes parseInt throw NumberFormatException.
						inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());
						if(inverter4in1temp==0){
							cur4in1_InverseFlag[cfgOKCameraIdx] = false;
						}
						else{
							cur4in1_InverseFlag[cfgOKCameraIdx] = true;
						}
						bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
						Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx] );
						// Appended from the background thread. The list is static and shared by
						// every instance.
						mCfgCameraList.add(camera);
						returnObj = mLoginResponse;
					}
					return returnObj;
				}

				@Override
				protected boolean handleException(Exception exception)
				{
					// Any failure clears camera, session and password, so no half-logged-in camera
					// stays in the application.
					dialog.cancel();
					mSmartphoneApplication.setCamera(null);
					mSmartphoneApplication.setSessionKey(null);
					mSmartphoneApplication.setCameraPassword(null);

					Log.i("ModaLog", "++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

					if (exception instanceof ResponseException) {
						ResponseException responseException = (ResponseException)exception;
						String errorCode = responseException.getErrorResponse().getErrorCode();
						// Returning false for "-1" and "-9" skips the base handler. Their alerts
						// come from onPostExecute instead.
						if (errorCode.equals("-1") ||
						    errorCode.equals("-9")) {
							return false;
						}
					}
					boolean rc = super.handleException(exception);
					return rc;
				}

				@Override
				protected void doOnSuccess(Object result)
				{
					if (((LoginResponse) result).getResultStatus().equals("OK"))
					{
						dialog.cancel();
						String cameraName = camera.getName();
						if (!mSmartphoneApplication.getCameraPassword(cameraName).equals(password)) {
							mSmartphoneApplication.saveCameraPassword(password, cameraName);
						}

						Log.i("ModaLog", "+++++ callLoginCameraApi, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

						// Snapshot of the slot this login filled, used for the view and bitmap
						// lookups below.
						final int cur = cfgOKCameraIdx;
						Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi doOnSuccess cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx] );
                		// Rotations 1 and 3 remap the slot through map4in1_R1 or map4in1_R3 and
                		// size it from the screen, halved with 4 px taken off. For example,
                		// 1080x1920 gives 956 and 536. Other rotations use the view's own size.
                		if(rotate==1){
                    		mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else if(rotate==3){
                    		mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else{
                    		mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		mAction = Constants.RemoteControlAction.ON_4IN1;
                        // Sent only after the slot image is drawn.
                        remoteControl4in1(mAction, "<SSID>"+mCameraGroupAP.getSSID()+"</SSID>");
					}
					else
					{
						// A non-empty session whose status is not OK ends here.
						Toast.makeText(Preview8Activity.this, getString(R.string.fail_login),
							Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				protected void onPostExecute(Object result)
				{
					super.onPostExecute(result);
					if (result instanceof InvalidNetworkException) {
						mCameraAPList.remove(curCfgCameraIdx);
						Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						// Removing at curCfgCameraIdx shifts the next AP into the same index, so
						// the index is not advanced. When no AP remains there, or four slots are
						// filled, the leftover progress bars are hidden and the phone rejoins the
						// group AP with timer task 11 at 40000 ms. Otherwise the next AP is
						// offered.
						if (mCameraAPList.size() <=  curCfgCameraIdx || cfgOKCameraIdx >= 4) {
							for (int i = cfgOKCameraIdx; i < 4; i++) //hide the progress bars of the remaining slots
                	    		setProgressBar4in1Visibility(i, View.INVISIBLE);
							CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
							setTimerTask(11, 40000);
						} else {
							showCameraAPDialog();
						}
					}
					else if (result instanceof ConnectionException) {
			        	mCameraAPList.remove(curCfgCameraIdx);
			        	Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ConnecitonExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
			        	if (mCameraAPList.size() <=  curCfgCameraIdx || cfgOKCameraIdx >= 4) {
							for (int i = cfgOKCameraIdx; i < 4; i++) //hide the progress bars of the remaining slots
                	    		setProgressBar4in1Visibility(i, View.INVISIBLE);
							CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
							setTimerTask(11, 40000);
						} else {
			        		showCameraAPDialog();
						}
					}
					else if (result instanceof ResponseException) {
						final ResponseException responseException = (ResponseException) result;
						String errorCode = responseException.getErrorResponse().getErrorCode();
						
						if (errorCode.equals("-1")) {
							// Set while an alert is showing and cleared when it is dismissed.
							notAllowOrientation = true;
							ItemUtil.showAlert(Preview8Activity.this, getString(R.string.wrong_password),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										notAllowOrientation = false;
										showPassWordDialog(camera);
									}
								});
						} else if (errorCode.equals("-9")) {
							notAllowOrientation = true;
							ItemUtil.showAlert(Preview8Activity.this, getString(R.string.camera_occupied2),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										notAllowOrientation = false;
										// For an occupied camera, the AP is dropped only after the
										// user dismisses the alert.
										mCameraAPList.remove(curCfgCameraIdx);
							        	Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
							        	if (mCameraAPList.size() <=  curCfgCameraIdx || cfgOKCameraIdx >= 4) {
											for (int i = cfgOKCameraIdx; i < 4; i++) //hide the progress bars of the remaining slots
                	    		    			setProgressBar4in1Visibility(i, View.INVISIBLE);
											CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
											setTimerTask(11, 40000);
										} else {
											showCameraAPDialog();
										}
									}
								});
						} else {
							mCameraAPList.remove(curCfgCameraIdx);
							Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, ResponseExceptioin, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
							if (mCameraAPList.size() <=  curCfgCameraIdx || cfgOKCameraIdx >= 4) {
								for (int i = cfgOKCameraIdx; i < 4; i++) //hide the progress bars of the remaining slots
                	    			setProgressBar4in1Visibility(i, View.INVISIBLE);
								CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
								setTimerTask(11, 40000);
							} else {
								showCameraAPDialog();
							}
						}
					}
				}
			};
			mLoginCameraTask.execute();
	}

	//---- for auto-login ----
	public void callAutoLoginCameraApi(final Camera camera, final String actualPassword) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true,false) {

				@Override
				protected Object doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException
				{
					mLoginResponse = mCameraService.loginCamera(camera, actualPassword);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Object returnObj = mLoginResponse;
					// an empty session means the login failed
					if(mLoginResponse.getSession().equals("") == true)
					{
						ErrorResponse mErrorResponse = new ErrorResponse();
						mErrorResponse.setErrorCode("-10");
						returnObj = new ResponseException(mErrorResponse);
					}
					else if (mLoginResponse.getResultStatus().equals("OK")) // if the password is correct
					{
						mSmartphoneApplication.setCamera(camera);
						mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword(actualPassword);
						mCameraStatus = mCameraService.getCameraStatus(true);
						inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());
						if(inverter4in1temp==0){
							cur4in1_InverseFlag[cfgOKCameraIdx] = false;
						}
						else{
							cur4in1_InverseFlag[cfgOKCameraIdx] = true;
						}
						bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
						mCfgCameraList.add(camera);
						returnObj = mLoginResponse;
					}
					return returnObj;
				}

				@Override
				protected boolean handleException(Exception exception)
				{
					// rc stays false for "-1" and "-9", so the base handler never runs for them.
					boolean rc = false;
					if (exception instanceof ResponseException) {
						ResponseException responseException = (ResponseException)exception;
						String errorCode = responseException.getErrorResponse().getErrorCode();
						if (errorCode.equals("-1")) {
							Log.i("ModaLog", "+++++ callAutoLoginCameraApi, handleException, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
							// Goes straight to manual entry, which restarts the login through the
							// password dialog.
							showPassWordDialog(camera);
							return rc;
						} else if (errorCode.equals("-9")) {
							notAllowOrientation = true;
							ItemUtil.showAlert(Preview8Activity.this, getString(R.string.camera_occupied2),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										notAllowOrientation = false;
										mCameraAPList.remove(curCfgCameraIdx);
										if (mCameraAPList.size() <=  curCfgCameraIdx || cfgOKCameraIdx >= 4) {
											for (int i = cfgOKCameraIdx; i < 4; i++) //hide the progress bars of the remaining slots
                	    		    			setProgressBar4in1Visibility(i, View.INVISIBLE);
											CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
											setTimerTask(11, 40000);
										} else {
											showCameraAPDialog();
										}
									}
								});
							return rc;
						}
					}
					rc = super.handleException(exception);
					return rc;
				}

				@Override
				protected void doOnSuccess(Object result)
				{
					if (((LoginResponse) result).getResultStatus().equals("OK"))
					{
						Log.i("ModaLog", "+++++ callAutoLoginCameraApi, doOnSuccess, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						final int cur = cfgOKCameraIdx;
						Log.i("ModaLog", "Debuglog: callAutoLoginCameraApi doOnSuccess cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx] );
                		if(rotate==1){
                    		mCamerView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else if(rotate==3){
                    		mCamerView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else{
                    		mCamerView4in1[cur].setImageBitmap(setImageViewScale(mCamerView4in1[cur].getWidth(), mCamerView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		mAction = Constants.RemoteControlAction.ON_4IN1;
                        remoteControl4in1(mAction, "<SSID>"+mCameraGroupAP.getSSID()+"</SSID>");
					}
					else // saved password is not correct
					{
						// A non-empty session with a non-OK status falls back to manual password
						// entry.
						Log.i("ModaLog", "+++++ callAutoLoginCameraApi, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						showPassWordDialog(camera);
					}
				}

			};

			mAutoLoginCameraTask.execute();
	}

}
