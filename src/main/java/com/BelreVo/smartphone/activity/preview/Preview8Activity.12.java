package com.BelreVo.smartphone.activity.preview;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.GoCloudInfo;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DataUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Timer;

import ntut.ntil.ffmpeg.FFMPEG;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

/**
 * Preview screen that plays the camera stream: decoded video frames pass through a three-slot ring
 * buffer (VBuf) to a polling task that draws them, and decoded AAC audio is written to an
 * AudioTrack.
 */
public class Preview8Activity extends SmartphoneActivity  implements Runnable,RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener {

	private static FFMPEG ntilCodec;
	/**
	 * Ring indices are static, so every instance of this activity shares them; the polling task
	 * resets both to 0 when it ends.
	 */
	static int VBufPutIndex = 0;
	static int VBufPlayIndex = 0;
	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;
	private static boolean bH264Path = true;
	private CameraService mCameraService;
	private ImageView mCamerView;
	private LinearLayout mCamViewLL;
	private int screenWidth;
	private int screenHeight;
	private TextView warningMessage;
	private Timer cameraStatusTimer;
	private Dialog dialogWarnMessage;
	private int rotate;
	private boolean breverser_flag;
	private boolean notAllowOrientation;//已Cxx取得General Setting時，判斷是否為不允許方向狀態
	private boolean isAlreadyGetVideoPhotoMode;//是否已從Cxx取得General Setting
	boolean previewIsRecordingstatus;
	private boolean isVideoNotAllowStreamMode;//已Cxx取得General Setting時，判斷是否為不允許串流狀態
	private GoCloudInfo goCloudStatusInfo;
	private CxxGeneralSetting cxxSetting;
	private int cloudErrorCode;
	private String time_lapse;
	private String selftimer;
	
	private Bitmap bitmap;
	private int JD_count;
	
	private boolean isFirst;
	
	private TextView mPreviewNoStreamText;
	private ProgressBar mProgressBar;
	private boolean isFirst4Tcpstream;
	
	private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;
	/**
	 * Ring of three frame slots: VBufLen holds each slot's byte count, and VBufFull marks slots
	 * written by onFFMPEGVideo and not yet drawn.
	 */
	byte[][] VBuf;
    int[] VBufLen;
    boolean[] VBufFull;
    
    private boolean isClickCamera;//已點擊拍照
	private boolean isClickInvertButton;//已點擊反轉鍵按鈕
    private ItemCamerView itemCamerView;
    private SmartphoneApplication mSmartphoneApplication;
    private String strEventShow;
    
    AudioTrack track;
	
	/**
	 * Stops streaming, audio, tasks and the status timer; each step checks for null, so calling it
	 * twice is harmless.
	 */
	private void Exit2CloseTaskandTimer() {
		if (Preview8Activity.bH264Path) {
			// The RTP source is detached and its socket closed before the drawing task is stopped,
			// so no new frames are pushed into the ring during shutdown.
			itemCamerView.setDatagramPacket(null);
			stopRTP();
			mCameraService.closeRTSPSocket();
		}
		if (mStartH264Stream != null) {
			// quit() sets the loop flag, and cancel(true) interrupts its sleep; the loop needs
			// both to end promptly, because it catches the interrupt and keeps running until done
			// is set.
			mStartH264Stream.quit();
			mStartH264Stream.cancel(true);
			mStartH264Stream = null;
		}
    	if(track != null) {
	        try {
	        	track.stop();
	        	track = null;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
		if (mStartTcpStream != null) {
			mStartTcpStream.quit();
			mStartTcpStream.cancel(true);
			mStartTcpStream = null;
		}
		if (mStartTcpAudioGetStream != null) {
			mStartTcpAudioGetStream.quit();
			mStartTcpAudioGetStream.cancel(true);
			mStartTcpAudioGetStream = null;
		}
		if (mStartTcpAudioPlayStream != null) {
			mStartTcpAudioPlayStream.quit();
			mStartTcpAudioPlayStream.cancel(true);
			mStartTcpAudioPlayStream = null;
		}
		if (mStartTcpAudioPost != null) {
			mStartTcpAudioPost.quit();
			mStartTcpAudioPost.cancel(true);
			mStartTcpAudioPost = null;
		}
		if (cameraStatusTimer != null) {
			cameraStatusTimer.cancel();
			cameraStatusTimer = null;
		}
		if (mCameraStatusTask != null) {
			mCameraStatusTask.cancel(true);
			mCameraStatusTask = null;
		}
	}
	
	private void getGoCloudStatusSetting(String ip) {
		// Fetches cloud status and the time-lapse/self-timer setting in one background call; the
		// UI reacts to both in doOnSuccess.
		mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void, Void, GoCloudInfo>(this, true) {

			@Override
			protected GoCloudInfo doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
					goCloudStatusInfo = mCameraService.getGoCloudInfo();
					cxxSetting = mCameraService.getCxxTimeLapse_SelfTimerSetting();
					Log.i("ModaLog", "Preview8Activity getGoCloudStatusSetting:" + goCloudStatusInfo);
					Log.i("ModaLog", "Preview8Activity cxxSetting:" + cxxSetting);
					return goCloudStatusInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "Preview8Activity handleException ex:" + ex);
				boolean result = false;
				// Error code "-10" is taken to mean the camera is recording; it sets
				// previewIsRecordingstatus and returns false instead of passing to the default
				// handler.
				if (ex instanceof ResponseException
						&& ((ResponseException) ex).getErrorResponse().getErrorCode().equals("-10")){
					previewIsRecordingstatus=true;
				} else {
					result = super.handleException(ex);
				}
				return result;
			}

			@Override
			protected void onFinishHandle() {
				super.onFinishHandle();
			}

			@Override
			protected void doOnSuccess(GoCloudInfo result) {
				if (result != null) {
					checkCloudInfoIfError(result);//如果有 cloud err,就要彈出視窗
				}
				if (cxxSetting != null) {
					mSmartphoneApplication.setCxx_GeneralSetting(cxxSetting);
			    	boolean bTimeLapseOn = cxxSetting.getCxxGeneralSetting().getTime_lapse().equals("ON");
			    	boolean bSelfTimerOn = cxxSetting.getCxxGeneralSetting().getSelf_timer().equals("ON");
			    	selftimer = cxxSetting.getCxxGeneralSetting().getSelf_timer();
			    	time_lapse = cxxSetting.getCxxGeneralSetting().getTime_lapse();
			    	mSmartphoneApplication.setTimeLapseType(bTimeLapseOn);
			    	mSmartphoneApplication.setSelfTimerType(bSelfTimerOn);
		    		// With time lapse ON, streaming is not allowed, so the "no stream" text
		    		// replaces the spinner; only the first-frame flag of the active path is
		    		// cleared.
		    		if (bH264Path && time_lapse.equals("ON")) {
		    			isFirst = false;
		    			// Only rotate 0 or 2 (up/down) counts as a disallowed orientation here.
		    			if ((rotate == 0 || rotate == 2)) {
	    	    			notAllowOrientation = true;
	    	    		} 
		    			
		    			isVideoNotAllowStreamMode = true;
		    			mPreviewNoStreamText.setVisibility(View.VISIBLE);//顯示 Not Allow Stream Text
	    	    		mProgressBar.setVisibility(View.INVISIBLE);;//隱藏轉圈圈
	    	    		
		    	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
		    	    	// Keeps a 432:240 picture inside a 4 px border, e.g. width 868 gives
		    	    	// 864*240/432+4 = 484.
		    	    	params.height = (mCamViewLL.getWidth()-4 ) * 240 / 432 + 4;
		    	    	Log.i("ModaLog", "W:"+mCamViewLL.getWidth()+", H:"+params.height);
		    	    	mCamViewLL.setLayoutParams(params);
		    		} else if (!bH264Path && time_lapse.equals("ON")) {
		    			if ((rotate == 0 || rotate == 2)) {
	    	    			notAllowOrientation = true;
	    	    		}
		    			
		    			isFirst4Tcpstream = false;
		    			isVideoNotAllowStreamMode = true;
		    			mPreviewNoStreamText.setVisibility(View.VISIBLE);//顯示 Not Allow Stream Text
	    	    		mProgressBar.setVisibility(View.INVISIBLE);;//隱藏轉圈圈
	    	    		
		    	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
		    	    	params.height = (mCamViewLL.getWidth()-4 ) * 240 / 432 + 4;
		    	    	Log.i("ModaLog", "W:"+mCamViewLL.getWidth()+", H:"+params.height);
		    	    	mCamViewLL.setLayoutParams(params);
		    		} else {
		    			notAllowOrientation = false;
		    		}
		    		isAlreadyGetVideoPhotoMode = true;
		    		Log.i("ModaLog", "Debuglog: getCxxGeneralSetting notAllowOrientation="+notAllowOrientation+" isAlreadyGetVideoPhotoMode="+isAlreadyGetVideoPhotoMode);
				}
			}
		};
		mGetGoCloudStatusTask.execute();
	}
	
	/**
	 * Status "0" means no cloud error; "-1" to "-4" each pick their own message, and OK only
	 * closes the dialog.
	 */
	private void checkCloudInfoIfError(GoCloudInfo result) {
		if (!result.getGoCloudStatus().equals("0")) {
			dialogWarnMessage = new Dialog(this);
		    Window dialogWindow = dialogWarnMessage.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    // Window features must be requested before content is set, or Android throws.
		    dialogWarnMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialogWarnMessage.setContentView(R.layout.item_cloudmessage_dialog);
		    lp.width = (int)DataUtil.dip2px(this, 300);
		    lp.y = (int)DataUtil.dip2px(this, 20);	    
		    dialogWindow.setAttributes(lp);
		    dialogWarnMessage.show();
		    
	    	// The views are looked up only after show(), once the dialog's content is in place.
	    	warningMessage = (TextView) dialogWarnMessage.findViewById(R.id.item_cloudmessage_dialog_text);
			Button ok_btn = (Button) dialogWarnMessage.findViewById(R.id.item_cloudmessage_dialog_ok);
			if (result.getGoCloudStatus().equals("-1")) {
				cloudErrorCode = -1;
				warningMessage.setText(getString(R.string.cloud_ap_not_connected));
				ok_btn.setOnClickListener(new View.OnClickListener() {
					@Override
    				public void onClick(View v) {
						dialogWarnMessage.cancel();
    				}
				});
			} else if (result.getGoCloudStatus().equals("-2")) {
				cloudErrorCode = -2;
				warningMessage.setText(getString(R.string.connect_fail_label));
				ok_btn.setOnClickListener(new View.OnClickListener() {
					@Override
    				public void onClick(View v) {
						dialogWarnMessage.cancel();
    				}
				});
			} else if (result.getGoCloudStatus().equals("-3")) {
				cloudErrorCode = -3;
				warningMessage.setText(getString(R.string.cloud_login_ng));
				ok_btn.setOnClickListener(new View.OnClickListener() {
					@Override
    				public void onClick(View v) {
						dialogWarnMessage.cancel();
    				}
				});
			} else if (result.getGoCloudStatus().equals("-4")) {
				cloudErrorCode = -4;
				warningMessage.setText(getString(R.string.account_not_create));
				ok_btn.setOnClickListener(new View.OnClickListener() {
					@Override
    				public void onClick(View v) {
						dialogWarnMessage.cancel();
    				}
				});
			}
		}
	}

	@Override
	public void NTILEvent(int Event, int value) {
		String strEvent;
		switch( Event ) {
			// Only the codes listed here are recorded in strEventShow; any other event returns
			// without change.
			case 65503:
				strEvent = "SIP_CALLOUT_RINGING";
				break;
			case 65504:
				strEvent = "SIP_CALLOUT_ANSWER";
				break;
			case 65517:
				strEvent = "SIP_REGISTER_OK";
				break;
			case 65518:
				strEvent = "SIP_REGISTER_FAIL";
				break;
			case 65520:
				strEvent = "SIP_CALL_STOP_OK";
				break;
			case 65521:
				strEvent = "S_NO_ANS";
				break;
			case 65523:
				strEvent = "SIP_SEND_MSG_FAIL";
				break;
			case 65524:
				strEvent = "SIP_CALLOUT_FAIL";
				break;
			case 65535:
				strEvent = "SIP_CALL_STOP_FAIL";
				break;
			case 65537:
				strEvent = "SIP_REGISTER_STOP";
				break;
			case 65552:
				strEvent = "NETWORK_TCP_FD_CLOSE";
				break;
			case 65554:
				strEvent = "SIP_CAM_BUSY";
				break;
			case 65555:
				strEvent = "SIP_OPTIONS_AAA_SUCCESS";
				break;
			case 65556:
				strEvent = "SIP_OPTIONS_AAA_FAIL";
				break;
			case 65557:
				strEvent = "SIP_OPTIONS_CHECK_SUCESS";
				break;
			case 65701:
				strEvent = "RTP_PACKET_LOSS_EVENT";
				break;
			case 65705:
				strEvent = "RTP_PLAY_AUDIO_EVENT";
				break;
			default:
				return;
		}
		
		strEventShow = strEventShow + strEvent +"\n";
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		
	}

	@Override
	public void NTILVideoPush(int RTPType, byte[] Data, int DataLen) {
		Log.e("Sample", "receive video data");
		ntilCodec.CFFMPEGDecoder( Data, DataLen );	
	}

	@Override
	public void NTILAudioPush(int RTPType, byte[] Data, int DataLen) {
		Log.e("Sample", "receive audio data");
		ntilCodec.AACDecode( Data, DataLen );
	}

	@Override
	public void onFFMPEGAudio(byte[] buf, int len) {
		Log.e("ModaLog_Audio", "onFFMPEGAudio: decode AAC frame form FFMPEG library buf="+buf+" len="+len);
		// Models U30R and R30 get no audio output; after stop, track is null and decoded audio is
		// dropped.
		if (mSmartphoneApplication.getModel().equals("U30R")==false && mSmartphoneApplication.getModel().equals("R30")==false) {
			  if( track != null ) {
				  track.write(buf, 0, len);
			  }
		}
	}

	@Override
	public void onFFMPEGVideo(int id, byte[] buf, int len) {
			JD_count++;
			Log.e("ModaLog_Video", "VideoProcessdebug JD_count=" + JD_count + " VBufFull[" + VBufPutIndex + "]=" + VBufFull[VBufPutIndex] + " len="+len);
	        if( VBufFull[VBufPutIndex] == false ) {
	        	Log.e("ModaLog_Video", "## SET VBufFull[" + VBufPutIndex + "]=" + VBufFull[VBufPutIndex]);
	        	// len must not exceed the slot's length, or System.arraycopy throws
	        	// IndexOutOfBoundsException.
	        	System.arraycopy(buf, 0, VBuf[VBufPutIndex], 0, len);
	        	VBufLen[VBufPutIndex] = len;
	        	
	        	VBufFull[VBufPutIndex] = true;
	        	VBufPutIndex++;
	            // Wraps after slot 2, matching the three-slot ring.
	            if( VBufPutIndex >= 3 ) VBufPutIndex = 0;
	        }
	}
	
	private void startH264Stream() {
		// Consumer for the ring: polls about every 10 ms, decodes the next full slot into a Bitmap
		// and publishes it to the UI thread.
		mStartH264Stream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			
			private boolean done = false;
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;
	            int iconCnt = 0;
	            long curtime = System.currentTimeMillis();
	            long stime;
	            
	            while (!done) {
					stime = System.currentTimeMillis();
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		            if (VBufFull[VBufPlayIndex]) {
		            	// While a photo or invert click is pending, the frame is skipped but the
		            	// slot is still released below, so the producer keeps running.
		            	if (isClickCamera || isClickInvertButton) {//點擊拍照或反轉鍵時不解碼圖框
		            		publishProgress();
		            		try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		            	} else {
		                	bitmap = BitmapFactory.decodeByteArray(VBuf[VBufPlayIndex], 0, VBufLen[VBufPlayIndex]);
		                	if(bitmap != null) {
		                		publishProgress();
		                	} else {
		                		Log.e("ModaLog_Video", "## bitmap = null ");
		                	}
		            	}
		                // Frees the slot whether or not decoding succeeded; a null bitmap only
		                // costs that one frame.
		                VBufFull[VBufPlayIndex] = false;
		                VBufPlayIndex++;
		                if (VBufPlayIndex >= 3) VBufPlayIndex = 0;
		            }
		            iconCnt++;
	            }
	            // On exit all slots are cleared and both indices reset, so the next stream starts
	            // at slot 0 with an empty ring.
	            for (int i=0; i<3; i++) {
                	VBufFull[i] = false;
                }
	            VBufPutIndex = 0;
	        	VBufPlayIndex = 0;
				return null;
			}

			protected void onProgressUpdate(Void... values) {
				if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
					// rotate 1 or 3 (left/right) scales to the screen with width and height
					// swapped; 0 or 2 sizes the layout from the frame itself.
					if (rotate == 1 || rotate == 3) {//左、右
						mCamerView.setImageBitmap(setImageViewScale((int) screenHeight, (int) screenWidth, rotate, bitmap, breverser_flag));
						mProgressBar.setVisibility(View.INVISIBLE);;//隱藏轉圈圈
						if (bitmap != null && bitmap.isRecycled() == false) {
							bitmap.recycle();
							bitmap = null;
						}
					} else {//上、下
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
						// Height follows the frame's aspect plus the 4 px border, e.g. width 644
						// with a 640x360 frame gives 640*360/640+4 = 364.
						params.height = (mCamViewLL.getWidth()-4 ) * bitmap.getHeight() / bitmap.getWidth() + 4;;
		    	    	mCamViewLL.setLayoutParams(params);

		    	    	mCamerView.setImageBitmap(setImageViewScale(mCamerView.getWidth(), mCamerView.getHeight(), rotate, bitmap, breverser_flag));
		    	    	if (bitmap != null && bitmap.isRecycled() == false) {
							bitmap.recycle();
							bitmap = null;
						}
						mProgressBar.setVisibility(View.INVISIBLE);;//隱藏轉圈圈
					}
				}
				super.onProgressUpdate(values);
			}

			public void quit() {
				done = true;
				Log.i("ModaLog", "VideoProcess quit()");
			}

			protected void onCancelled() {
				done = true;
				Log.i("ModaLog_Video", "VideoProcess onCancelled");
				super.onCancelled();
			}

			@Override
			protected void doOnSuccess(Void result) {
				
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog_Video", "handleException, ex: " + ex);
				return super.handleException(ex);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
			}
		}; 
		mStartH264Stream.execute();
	}
	
	public void stopMethod(){				
			
			finish();
		}
	/**
	 * Stops the H.264/AAC path and clears every slot flag so no stale frame is drawn after a
	 * restart; the ring indices are reset by the polling task as it exits.
	 */
	public void stopH264AacSetting(){
		itemCamerView.setDatagramPacket(null);
		stopRTP();
		mCameraService.closeRTSPSocket();
		if (mStartH264Stream != null) {
			mStartH264Stream.quit();
			mStartH264Stream.cancel(true);
			mStartH264Stream = null;
		}
		if(track != null) {
	        try {
	        	track.stop();
	        	track = null;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
		
		for (int i=0; i<3; i++) {
        	VBufFull[i] = false;
        }
		
		
	}
	 public void startH264AacSetting(){
		 
		 // The TCP stream task is stopped first, so only the H.264/AAC path feeds the view.
		 if(mStartTcpStream != null) {
				mStartTcpStream.quit();
				mStartTcpStream.cancel(true);
				mStartTcpStream = null;
			}
		 // 48 kHz, stereo, 16-bit PCM stream at the smallest buffer the platform allows;
		 // onFFMPEGAudio writes decoded audio here.
		 track = new AudioTrack( AudioManager.STREAM_MUSIC,
				  48000,
				  AudioFormat.CHANNEL_OUT_STEREO,
				  AudioFormat.ENCODING_PCM_16BIT,
				  AudioTrack.getMinBufferSize( 48000, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT ),
				  AudioTrack.MODE_STREAM );
			track.play(); 
			isFirst = true;
	 }
	
	}
