package com.BelreVo.smartphone.activity.preview;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

public class Preview8Activity extends SmartphoneActivity
implements Runnable, RTSPClient.OnRTPReceiveDataListener,
		   NTILCallback, FFMPEGListener
{
	private static List<Camera> mCameraList;
	private SmartphoneApplication mSmartphoneApplication;
	private CameraService mCameraService;
	private CameraStatus mCameraStatus;

	private boolean showError;
	private int inverter4in1;
	/**
	 * Holds one inverse flag per 4-in-1 slot, indexed by the camera's position in mCameraList.
	 */
	private static boolean[] cur4in1_InverseFlag = new boolean[4];
	
	private boolean loadCameraStatu4in1;
	
	private int cntGetCameraStatusFail;
	
	protected class GetCameraStatus4in1 extends
												  SmartPhoneAsyncTask<Void, Void, CameraStatus> 
	{
		public GetCameraStatus4in1(final Activity context)
		{
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatu4in1:"+(loadCameraStatu4in1?" True":" False"));
			// A task created while another poll is still running cancels itself, so at most one
			// status poll runs at a time.
			if(!loadCameraStatu4in1)
				cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(final Void params)
		throws ConnectionException, ResponseException, InvalidNetworkException
		{
			// Cleared before polling starts. onFinishHandle and doOnSuccess set it back so the
			// next task can run.
			loadCameraStatu4in1 = false;
			for(int idx=0;idx<mCameraList.size();idx++)
			{
				final String ip = mSmartphoneApplication.getCamera4in1(idx).getIp();
				final String session = mSmartphoneApplication.getSessionKey4in1(idx);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, session, true);
				inverter4in1 = Integer
						.parseInt(mCameraStatus.getInverter());
				// An inverter value of 0 means the slot is not inverted. Any other number marks it
				// as inverted.
				if (inverter4in1==0)
					cur4in1_InverseFlag[idx] = false;
				else
					cur4in1_InverseFlag[idx] = true;
			}			
			// Only the status of the last camera in the list is returned.
			return mCameraStatus;
		}
		
		@Override
		protected void getErrorCode(String errorcode)
		{
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
			// Error code "-2" sets showError and stops the RTP stream before the base handling
			// runs.
			if(errorcode.equals("-2"))
			{
				showError = true;
				stopRTP();
			}
			super.getErrorCode(errorcode);
		}
		@Override
		protected boolean handleException(Exception ex)
		{
			Log.i("ModaLog", "CameraStatus4in1.handleException, ex: "+ex);
			if (ex instanceof ConnectionException)
			{
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "CameraStatus4in1.handleException, ce status code: "+ce.getStatusCode());
				// allow a few more attempts before alerting the user
				if(cntGetCameraStatusFail < 3)
				{
					// The first three connection failures only re-arm polling for a later retry.
					// From the fourth failure on, the connection alert is shown instead.
					loadCameraStatu4in1 = true;
					cntGetCameraStatusFail++;
				}
				else
				{
					ItemUtil.showConnectionAlert(Preview8Activity.this,
							getString(R.string.connect_problems_label),new DialogInterface.OnClickListener()
		                                                                        {
		                                                                                @Override
		                                                                                public void onClick(DialogInterface dialog, int which)
		                                                                                {
		                                                                                        dismissAllCameras();
		                                                                                }
		                                                                        });
				}
				return false;
			}
			else
				return super.handleException(ex);
		}
		
		@Override
		protected void onFinishHandle()
		{
			Log.i("ModaLog", "CameraStatus4in1.onFinishHandle");
			loadCameraStatu4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			loadCameraStatu4in1 = true;
		}
	}
}
