package com.BelreVo.smartphone.activity.preview;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.ErrorResponse;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements Runnable,RTSPClient.OnRTPReceiveDataListener,NTILCallback,FFMPEGListener {

	/**
	 * These lists are static, so every instance of this activity shares them. mCfgCameraList holds
	 * the pairing order that the labels follow.
	 */
	private static List<Camera> mCameraList = null;
	private static List<Camera> mCfgCameraList = null;  //record pairing cameras
	private ProgressBar mProgressBar4in1_1, mProgressBar4in1_2, mProgressBar4in1_3, mProgressBar4in1_4;
	private TextView mCameraSsidText4in1_2, mCameraSsidText4in1_3, mCameraSsidText4in1_4;
	private Button mScreen1Button;
	private Camera mCamer;
	private CameraService mCameraService;
	private LoginResponse mLoginResponse;
	private BaseResponse mBaseResponse;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	private Constants.RemoteControlAction mAction;
	private SmartphoneApplication mSmartphoneApplication;
	private SmartPhoneAsyncTask<Void, Void, Object> mAutoLoginCamera4in1Task, mAutoLoginCamera4in1OnlyOneTask, mAutoLoginCameraTask;
	private Timer cameraStatus4in1Timer;

	public void callAutoLoginCameraGroupApi(final Camera camera, final String password) {
		mAutoLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {

			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				
				mLoginResponse = mCameraService.loginCamera(camera, password); // try login
				// auto login fail, let user input pwd
				if (mLoginResponse.getSession().equals("")) {
					ErrorResponse errorResponse = new ErrorResponse();
					errorResponse.setErrorCode("-10");
					return new ResponseException(errorResponse);
				}
				// Application state changes only on an OK status. A non-OK response is still
				// returned, and doOnSuccess then asks for the password.
				if (mLoginResponse.getResultStatus().equals("OK")) {
					mSmartphoneApplication.setCamera(camera);
					mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
					mSmartphoneApplication.setCameraPassword(password);				
				}
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				// auto login fail, let user input pwd
				showPassWordDialog(camera);
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				LoginResponse loginResponse = (LoginResponse) result;
				String Login_Success = "OK";
				if (loginResponse.getResultStatus().equals(Login_Success)){
					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);
					// end progressbar

					start4in1TcpStream();
				  } else {
				// auto login fail, let user input pwd
				showPassWordDialog(camera);
				}
				return;
			}
		};
		mAutoLoginCameraTask.execute();
	}

	/**
	 * idx runs from 0 to 3, one per preview slot. Any other value changes nothing.
	 */
	private void setProgressBar4in1Invisible(int idx) {
		if (idx==0) {
			mProgressBar4in1_1.setVisibility(View.INVISIBLE);
		} else if (idx==1) {
			mProgressBar4in1_2.setVisibility(View.INVISIBLE);
		} else if (idx==2) {
			mProgressBar4in1_3.setVisibility(View.INVISIBLE);
		} else if (idx==3) {
			mProgressBar4in1_4.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * flag is passed straight to setVisibility, so it must be one of the View visibility
	 * constants. An idx outside 0 to 3 is ignored.
	 */
	private void setProgressBar4in1Visibility(int idx, int flag) {
		if (idx == 0) {
			mProgressBar4in1_1.setVisibility(flag);
		} else if (idx == 1) {
			mProgressBar4in1_2.setVisibility(flag);
		} else if (idx == 2) {
			mProgressBar4in1_3.setVisibility(flag);
		} else if (idx == 3) {
			mProgressBar4in1_4.setVisibility(flag);
		}
	}
		

	public void callAutoLoginCamera4in1Api() {
		mAutoLoginCamera4in1Task = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {

			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {				
				// mCameraList must hold at least one camera, since index 0 is read after the loop.
				// The loop stops at the first camera with an empty session, so later cameras are
				// not tried.
				for (int i = 0; i < mCameraList.size(); i++) {
					Camera camera = mCameraList.get(i);
					String password = mSmartphoneApplication.getCameraPassword(camera.getName());
					mLoginResponse = mCameraService.loginCamera(camera, password); // try login
					// auto login failed
					if (mLoginResponse.getSession().equals("")) {
						//may be the camera is turn off, or other reasons
						ErrorResponse errorResponse = new ErrorResponse();
						errorResponse.setErrorCode("-10");
						return new ResponseException(errorResponse);
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						if (mLoginResponse.getFwVer()!=null && mLoginResponse.getModel()!=null &&
								mLoginResponse.getCameraID()!=null) {
							// Slot i in the application follows position i in mCameraList.
							// Firmware, model and ID are stored only when all three are present;
							// otherwise the slot keeps whatever it held before.
							mSmartphoneApplication.setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
							mSmartphoneApplication.setCameraModel4in1(i, mLoginResponse.getModel());							
							mSmartphoneApplication.setCameraID4in1(i, mLoginResponse.getCameraID());
						}
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						// The first camera also becomes the single-camera session, so code that
						// reads getCamera() or the plain session key talks to camera 0.
						if (i==0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer=(Camera)mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp());
						}
					}					
				}
				ApiConstant.initLinkType((mCameraList.get(0)).getIp());
				// Only the last camera's response is returned, so doOnSuccess judges the whole
				// group by that camera's status alone.
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				LoginResponse loginResponse = (LoginResponse) result;
				String Login_Success = "OK";
				if (loginResponse.getResultStatus().equals(Login_Success)){
					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);
					// end progressbar
					// on screen button
					
					if (mCameraList.size() == 1) {
						mScreen1Button.setEnabled(true);
						mCameraSsidText4in1_2.setText("");
						mCameraSsidText4in1_3.setText("");
						mCameraSsidText4in1_4.setText("");
					} else {
						mScreen1Button.setEnabled(false);
						//1.2 or 1.2.3 or 1.2.3.4
						//when a camera is missing, the labels follow the pairing camera list, not the camera list.
						if (mCfgCameraList.size() == mCameraList.size()) {
					      if (mCameraList.size() == 2) {
							mCameraSsidText4in1_3.setText("");
							mCameraSsidText4in1_4.setText("");
					      } else if (mCameraList.size() == 3) {
							mCameraSsidText4in1_4.setText("");
					      }
						} else {//a camera was changed, or disappeared.
							int ii;
							int j;
							int k;
							// Label slot ii follows the pairing list, not the current list. Slot 0
							// is never written here. For example, with pairing list A,B,C and
							// current list A,C: ii=1 finds no B and clears labels 2 to 4, then
							// ii=2 finds C and sets label 3 to C.
							for (ii=0; ii<mCfgCameraList.size(); ii++) {
								k = -1;
								for (j=0; j<mCameraList.size(); j++) {
									if ((mCameraList.get(j).getName()).equals(mCfgCameraList.get(ii).getName())) {
										k = j;
										break;
									}	
								}
								if (k != -1) {
									if (ii==1) {
										// After the break, j equals k, so this is the matched
										// current camera.
										mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
									} else if (ii==2) {
										mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
									} else if (ii==3) {
										mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
									}
								} else {//got this ii of camera was changed, or disappeared.
									if (ii==1) {
										mCameraSsidText4in1_2.setText("");
										mCameraSsidText4in1_3.setText("");
										mCameraSsidText4in1_4.setText("");
									} else if (ii==2) {
										mCameraSsidText4in1_3.setText("");
										mCameraSsidText4in1_4.setText("");
									} else if (ii==3) {
										mCameraSsidText4in1_4.setText("");
									}
								}
							}
						}
					}
					// The flag is static, so this reset is seen by every instance of this
					// activity.
					mScreenButton_ProgressbBarFlag = false;
					start4in1TcpStream();
					cameraStatus4in1Timer = new Timer();  //new second timer
					/*  A cancelled Timer cannot be scheduled again,
					 * so a new one is created here. */
					setTimerTask(5,1000);                                    		                          
								
				  } 
			}
		};
		mAutoLoginCamera4in1Task.execute();
	}
	
	public void callAutoLoginCamera4in1OnlyOneApi() {
		mAutoLoginCamera4in1OnlyOneTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true, false) {

			@Override
			protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
					InvalidNetworkException {
				for (int i = 0; i < mCameraList.size(); i++) {
					Camera camera = mCameraList.get(i);
					String password = mSmartphoneApplication.getCameraPassword(camera.getName());
					mLoginResponse = mCameraService.loginCamera(camera, password); // try login
					// auto login failed
					if (mLoginResponse.getSession().equals("")) {
						//may be the camera is turn off, or other reasons
						ErrorResponse errorResponse = new ErrorResponse();
						errorResponse.setErrorCode("-10");
						return new ResponseException(errorResponse);
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						if (i==0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer=(Camera)mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp());
						}
					}	
					//log out and log in again, then store fw ver, model, cameraID
					mAction = Constants.RemoteControlAction.LOGOUT;
					// The logout result is stored but not checked, so a failed logout still goes
					// on to the second login.
					mBaseResponse = mCameraService.remoteControl(mAction, "");
					// A second login follows the logout, and only its response fills firmware,
					// model and ID. An empty session here also ends the whole loop.
					mLoginResponse = mCameraService.loginCamera(camera, password); // try login
					// auto login failed
					if (mLoginResponse.getSession().equals("")) {
						//may be the camera is turn off, or other reasons
						ErrorResponse errorResponse = new ErrorResponse();
						errorResponse.setErrorCode("-10");
						return new ResponseException(errorResponse);
					}
					if (mLoginResponse.getResultStatus().equals("OK")) {
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						if (mLoginResponse.getFwVer()!=null && mLoginResponse.getModel()!=null &&
								mLoginResponse.getCameraID()!=null) {
							mSmartphoneApplication.setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
							mSmartphoneApplication.setCameraModel4in1(i, mLoginResponse.getModel());							
							mSmartphoneApplication.setCameraID4in1(i, mLoginResponse.getCameraID());
						}
						if (i==0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCamer=(Camera)mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCamer.getIp());
						}
					}
				}
				ApiConstant.initLinkType((mCameraList.get(0)).getIp());
				return mLoginResponse;
			}

			@Override
			protected boolean handleException(Exception ex) {
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(Object result) {
				LoginResponse loginResponse = (LoginResponse) result;
				String Login_Success = "OK";
				if (loginResponse.getResultStatus().equals(Login_Success)){
					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);
					// end progressbar
					mCameraSsidText4in1_2.setText("");
					mCameraSsidText4in1_3.setText("");
					mCameraSsidText4in1_4.setText("");
					// on screen button
					if (mCameraList.size() == 1) {
						mScreen1Button.setEnabled(true);
					} else {
						mScreen1Button.setEnabled(false);
					}
				
					mScreenButton_ProgressbBarFlag = false;
					start4in1TcpStream();
					cameraStatus4in1Timer = new Timer();  //new second timer
					/*  A cancelled Timer cannot be scheduled again,
					 * so a new one is created here. */
					setTimerTask(5,1000);                                    		                          
								
				  } 
			}
		};
		mAutoLoginCamera4in1OnlyOneTask.execute();
	}


}
