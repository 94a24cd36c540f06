package com.BelreVo.smartphone.activity.preview;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DataUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.net.DatagramPacket;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity implements Runnable, RTSPClient.OnRTPReceiveDataListener, NTILCallback, FFMPEGListener {

	private WifiReceiver receiverWifi;
	private static List<Camera> mCameraList;

	private boolean isStreaming;
	private boolean receiveRTPData;
	private boolean isClickVideo;
	private boolean isKeyBack;
	private boolean startRecord;
	private boolean ischangeTab;

	private ImageView mCamerView;
	private ItemCamerView itemCamerView;

	private CameraService mCameraService;
	private SmartphoneApplication mSmartphoneApplication;
	private PhoneMainActivity mPhoneMainActivity;

	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;

	private static boolean bH264Path = true;

	private boolean isShowingActivity;

	private PowerManager.WakeLock wakeLock;
	private Timer timer;
	private Timer longTimer;
	private Timer cameraStatusTimer;
	private Timer cameraStatus4in1Timer;
	private Timer cameraRecordTimer;

	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask;
	private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatus4in1Task;
	private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartH264Stream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;

	AudioTrack track;

	static int VBufPutIndex = 0;
	static int VBufPlayIndex = 0;
	boolean[] VBufFull;

private Dialog dialog;
private Dialog dialog1;
private static boolean mScreenButton_ProgressbBarFlag = false;

private Constants.RemoteControlAction mAction;

	private BroadcastReceiver ChangeTabReceive;

	Matrix matrix;
	@Override
	 protected void onPause(){
		super.onPause();

			isShowingActivity = false;

			// The packet is cleared and streaming stopped before the RTSP socket closes and the
			// H264 task quits.
			if (bH264Path) {
				itemCamerView.setDatagramPacket(null);

				stopRTP();
				Log.i("ModaLog", "RTSPClient isStreaming=" + isStreaming);
				mCameraService.closeRTSPSocket();

				if (mStartH264Stream != null) {
					mStartH264Stream.quit();
					mStartH264Stream.cancel(true);
					mStartH264Stream = null;
				}
				if (track!=null){
					try{
						track.stop();
						track=null;
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			}

			if (ChangeTabReceive != null) {
				unregisterReceiver(ChangeTabReceive);
			}
			if (receiverWifi != null) {
				unregisterReceiver(receiverWifi);
				// Nulled so that a second pause does not unregister the same receiver again.
				receiverWifi = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (longTimer != null) {
				longTimer.cancel();
				longTimer = null;
			}
			if (cameraStatusTimer != null) {
				cameraStatusTimer.cancel();
				cameraStatusTimer = null;
			}
			if (cameraStatus4in1Timer != null) {
				cameraStatus4in1Timer.cancel();
				cameraStatus4in1Timer = null;
			}
			if (cameraRecordTimer != null) {
				cameraRecordTimer.cancel();
				cameraRecordTimer = null;
			}
			if (mCameraStatusTask != null) {
				mCameraStatusTask.cancel(true);
				mCameraStatusTask = null;
			}
			if (mCameraStatus4in1Task != null) {
				mCameraStatus4in1Task.cancel(true);
				mCameraStatus4in1Task = null;
			}

			if (itemCamerView.getTimer() != null) {
				itemCamerView.getTimer().cancel(); // Cancel the view's timer while paused
				itemCamerView.setTimer(null);
			}

			if (mStartTcpStream != null) {
				// Records which TCP stream was running at pause. If both were running, the 4-in-1
				// block below runs later and its values win.
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;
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
			if (mStart4in1TcpStream != null) {
				isTcpStreamFlag = false;
				is4in1TcpStreamFlag = true;
				mStart4in1TcpStream.quit();
				mStart4in1TcpStream.cancel(true);
				mStart4in1TcpStream = null;
			}
			releaseWakeLock();
			mPhoneMainActivity.setOnOrientationChangeListener(null);

		// Resets the three video buffer slots. The indices are static and shared by every
		// instance.
		for (int idx = 0; idx <= 3 - 1; idx++) {
			VBufFull[idx] = false;
		}
		VBufPutIndex = 0;
		VBufPlayIndex = 0;

		if(mScreenButton_ProgressbBarFlag){
			// With no cameras left, the app logs out, marks the next launch as a first run, shows
			// the home screen and ends the process.
			if(mCameraList.size() > 0){
				dismissAllCameras();
			}else{
				// clear login state
				mSmartphoneApplication.logout();
				mCameraService.resetHttpCount();
				SharedPreferences settings = getSharedPreferences("SETTING_INFO", MODE_PRIVATE);
			    settings.edit().putBoolean("FIRSTRUN", true).commit();
				mSmartphoneApplication.stopBackgroundService();
				mCameraService.closeDatagramSocket();
				finish();
				Exit2CloseTaskandTimer();
				CameraScanListActivity.exitConnectOrigAP();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);
			}

		}

}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCathch=true;
        if(keyCode==KeyEvent.KEYCODE_BACK) {
        	// While video is clicked and not recording, back is still reported as handled, so it
        	// is swallowed with no exit dialog.
        	if(!isClickVideo || startRecord) {


				isKeyBack=true;
        		exitHandle();

        	}
        }else if(keyCode == KeyEvent.KEYCODE_HOME){

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

        }else {
            isCathch=super.onKeyDown(keyCode,event); //pass other keys on to the default handling
        }

        return isCathch;//true means the key was handled here

    }


	private void exitHandle() {


			String languageToLoad = Locale.getDefault().getLanguage();


		// dialog1 aliases the same dialog, and the button listener cancels through it.
		dialog = new Dialog(this);
		dialog1 = dialog;
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		String text = getString(R.string.exit_config_message);
		String str_AppName = mSmartphoneApplication.getAppName();
		// "####" in the message text is replaced with the application name.
		text = text.replace("####", str_AppName);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

		// The layout is sized to 280dp wide and offset 20dp vertically, and it is applied before
		// show.
		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();

		TextView view = (TextView) dialog.findViewById(R.id.item_message_dialog_title);
		TextView mtext = (TextView) dialog.findViewById(R.id.item_message_dialog_text);
		mtext.setText(text);
		Button cancel_btn = (Button) dialog.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_message_dialog_ok);

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog1.cancel();
				isKeyBack = false;
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status polling is stopped first so that it does not run while the cameras are
				// being dismissed. This handler does not close the dialog.
				if(mCameraList != null && mCameraList.size() >0){
					if(cameraStatusTimer != null){    // Stop getting camera status
						cameraStatusTimer.cancel();
						cameraStatusTimer = null;
					}
					if(cameraStatus4in1Timer != null){
						cameraStatus4in1Timer.cancel();
						cameraStatus4in1Timer = null;
					}
					if(mCameraStatusTask != null){
						mCameraStatusTask.cancel(true);
						mCameraStatusTask = null;
					}
					if(mCameraStatus4in1Task != null){
						mCameraStatus4in1Task.cancel(true);
						mCameraStatus4in1Task = null;
					}

					dismissAllCameras();
				}else{
					// logout ipcam
					mAction = Constants.RemoteControlAction.LOGOUT;
					remoteControl(mAction);
				}

			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				// Back is consumed, so the dialog closes only through its buttons.
				return (keyCode==KeyEvent.KEYCODE_BACK);//consume only the back key, let the system handle the others
			}} );


	}

	@Override
	public void onRTPReceiveData(DatagramPacket mDatagramPacket) {
		// Packets are ignored while paused. A payload of 10 bytes or less counts as no RTP data.
		if (isShowingActivity) {
			if (mDatagramPacket.getLength()>10 ) {
				receiveRTPData = true;
			}else {
				receiveRTPData = false;
			}
			// Posts this activity to the view's thread; run() does nothing.
			mCamerView.post(this);
			itemCamerView.setDatagramPacket(mDatagramPacket);
		}

	}

	@Override
	public void run() {
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			// Nulled after release so that a later call does not release the lock again.
			wakeLock = null;
		}
	}

	private void exitPreview() {

		// While recording, the preview is not left. The video is stopped remotely, and ischangeTab
		// marks that a tab change is pending.
		if (!startRecord) {

			stopRTP();

			mSmartphoneApplication.logout();

			Intent in = new Intent();
			in.setClass(this, CameraScanListActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mPhoneMainActivity.startActivity(in);

			finish();
			mPhoneMainActivity.finish();
		} else {
			ischangeTab = true;

			mAction = Constants.RemoteControlAction.VIDEO_STOP;
			remoteControl(mAction);
		}
	}

	private void stopRTP() {
		try {
			mCameraService.stopStreaming();
			// If stopStreaming throws, isStreaming stays unchanged.
			isStreaming = false;
		} catch (ResponseException e1) {
			e1.printStackTrace();
		} catch (ConnectionException e1) {
			e1.printStackTrace();
		} catch (InvalidNetworkException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fits the frame inside the view at its own aspect ratio, then rotates it. The shared matrix
	 * is reset at entry and exit so that no earlier scale or rotation carries over.
	 */
	private Bitmap setImageViewScale(int argCameraViewWidth, int argCameraViewHeigth, int iFrameRotate, Bitmap bmp, boolean argIsPreview) {

		int view_width = argCameraViewWidth;
		int view_height = argCameraViewHeigth;
		float newbitmap_width = 0;
		float newbitmap_height = 0;
		float scale_width = 0;
		float scale_height = 0;
		matrix.reset();
		if (bmp == null) {
			Log.i("ModaLog", "bmp: " + bmp);
			return null;
		}
		int BmpOriginalW = bmp.getWidth();
		int BmpOriginalH = bmp.getHeight();

		// transform 4:3

		if ((float) (BmpOriginalW) / (float) (BmpOriginalH) == (float) 4 / 3) {
			// The integer division truncates. For a 1080x600 view and a 640x480 frame, 1080/4*3 =
			// 810 > 600, so the height is bound to 600 and the width becomes 800. Both scales are
			// then 1.25.
			if (view_width / 4 * 3 > view_height) {
				newbitmap_height = view_height;
				newbitmap_width = newbitmap_height / 3 * 4;
			} else {
				newbitmap_width = view_width;
				newbitmap_height = newbitmap_width / 4 * 3;
			}
		}
		// transform 16:9
		if ((float) (BmpOriginalW) / (float) (BmpOriginalH) == (float) 16 / 9) {
			if (view_width / 16 * 9 > view_height) {
				newbitmap_height = view_height;
				newbitmap_width = newbitmap_height / 9 * 16;
			} else {
				newbitmap_width = view_width;
				newbitmap_height = newbitmap_width / 16 * 9;
			}
		}
		// transform 18:10
		if ((float) (BmpOriginalW) / (float) (BmpOriginalH) == (float) 18 / 10) {
			if (view_width / 18 * 10 > view_height) {
				newbitmap_height = view_height;
				newbitmap_width = newbitmap_height / 10 * 18;
			} else {
				newbitmap_width = view_width;
				newbitmap_height = newbitmap_width / 18 * 10;
			}
		}
		// transform 53:30
		if ((float) (BmpOriginalW) / (float) (BmpOriginalH) == (float) 53 / 30) {
			if (view_width / 53 * 30 > view_height) {
				newbitmap_height = view_height;
				newbitmap_width = newbitmap_height / 30 * 53;
			} else {
				newbitmap_width = view_width;
				newbitmap_height = newbitmap_width / 53 * 30;
			}
		}
		scale_width = (float) (newbitmap_width / BmpOriginalW);
		scale_height = (float) (newbitmap_height / BmpOriginalH);
		matrix.postScale(scale_width, scale_height);

		// Scaling comes before rotation, so the view-sized image is what gets turned. A value of 1
		// turns it +90 degrees, 3 turns it -90, and any other value leaves it unrotated.
		if(iFrameRotate==1){
			matrix.postRotate(90);
		}if(iFrameRotate==3){
			matrix.postRotate(-90);
		}
		Bitmap resizeBitmap = null;
		resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, BmpOriginalW, BmpOriginalH, matrix, true);
		matrix.reset();
		return resizeBitmap;
	}

}
