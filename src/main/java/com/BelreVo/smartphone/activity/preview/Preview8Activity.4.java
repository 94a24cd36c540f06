package com.BelreVo.smartphone.activity.preview;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder.AudioSource;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.rtsp.PCMU;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;

/**
 * Preview screen for one camera. Background tasks pull preview frames and camera audio and send
 * microphone audio back; each loop runs until quit() or cancellation sets its done flag.
 */
public class Preview8Activity extends SmartphoneActivity implements Runnable,
		RTSPClient.OnRTPReceiveDataListener, NTILCallback,
		FFMPEGListener {

	private ImageView mCamerView;
	private Camera mCamer;
	private LinearLayout mCamViewLL;
	private ProgressBar mProgressBar;
	private int screenWidth;
	private int screenHeight;
	private int recording;
	private int rotate;
	private boolean breverser_flag;
	private byte[] getArray;
	private byte[] pcm16Array;
	AudioTrack track;
	private static boolean mScreenButton_ProgressbBarFlag = false;
	static boolean isTcpStreamFlag = false;
	static boolean is4in1TcpStreamFlag = false;

	static int BUF_SIZE_CAM = (int) 65536;
	static int SAMPLE_RATE_IN_DIV_GCD = 44100 / SAMPLE_RATE_GCD;
	static int SAMPLE_RATE_OUT_DIV_GCD = 12000 / SAMPLE_RATE_GCD;

	/**
	 * 264600 bytes are 132300 16-bit mono samples, which is 3 s at 44100 Hz.
	 */
	static int BUF_SIZE_IN = 264600;
	/**
	 * 72000 bytes are 36000 16-bit samples, which is 3 s at 12000 Hz, so each output buffer spans
	 * the same time as one input buffer.
	 */
	static int BUF_SIZE_OUT = 72000;

	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPlayStream;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioPost;
	private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpAudioGetStream;

	private boolean isVideoNotAllowStreamMode;
	private boolean isAlreadyGetVideoPhotoMode;

	private void startTcpAudioStream() {
		mStartTcpAudioGetStream = new SmartPhoneAsyncTask<Void, Void, Void>(
				this, false) {
			private boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException, InterruptedException {

				// Decoded camera audio is played as 16-bit mono at 48000 Hz.
				AudioTrack track = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						48000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						BUF_SIZE_CAM,
						AudioTrack.MODE_STREAM);
				track.play();

				int iconCnt=0;
				long t0 = System.currentTimeMillis();
				while (!done) {

					Log.i("ModaLog_get", "+++ in startTcpAudioStream(), iconCnt:"
							+ iconCnt
							+ ", time: "
							+ Long.toString(System.currentTimeMillis() - t0));					
					// getArray is overwritten on every pass, and only non-empty replies are
					// played.
					getArray = mCameraService.getCameraAudio(mCamer.getIp());
					Log.i("ModaLog_get", "+++ getCameraAudio time: "
							+ Long.toString(System.currentTimeMillis() - t0));

					if (getArray != null && getArray.length > 0) {
						pcm16Array = new byte[getArray.length];

						System.arraycopy(getArray, 0, pcm16Array, 0,
								getArray.length);

						if (pcm16Array != null && pcm16Array.length > 0) {

							// decode u-law samples to linear PCM before playing
							byte[] pcm = PCMU.ulaw2linear(pcm16Array, pcm16Array.length);
							track.write(pcm, 0, pcm.length);
							// Cleared after writing so the same chunk is not played twice.
							pcm16Array = null;
						}
					}

					Log.i("ModaLog_get", "+++ arraycopy time: "
							+ Long.toString(System.currentTimeMillis() - t0));					
					
					iconCnt++;
				}

				track.stop();
				track.release();

				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				// The socket is reset only after the loop ends and the track is released.
				mCameraService.resetTcpAudioStreamSocket();

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {

				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result) {
			}
		};

		mStartTcpAudioGetStream.execute();

		mStartTcpAudioPlayStream = new SmartPhoneAsyncTask<Void, Void, Void>(
				this, false) {
			private boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException, InterruptedException {

				AudioTrack track = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						48000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						BUF_SIZE_CAM,
						AudioTrack.MODE_STREAM);
				track.play();
				int iconCnt=0;
				long t0 = System.currentTimeMillis();
				while (!done) {

					// Plays whatever chunk pcm16Array holds as raw 16-bit PCM, then clears it so
					// each chunk is written once.
					if (pcm16Array != null && pcm16Array.length > 0) {

						Log.i("ModaLog_play",
								"+++ in mStartTcpAudioPlayStream, iconCnt:"
										+ iconCnt
										+ ", time: "
										+ Long.toString(System.currentTimeMillis()- t0));
						track.write(pcm16Array, 0, pcm16Array.length);
						pcm16Array = null;
					}
					iconCnt++;
				}

				track.stop();
				track.release();

				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
				mCameraService.resetTcpAudioStreamSocket();

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {

				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result) {
			}
		};
	}

	private BaseResponse mBaseResponse;
	private CameraService mCameraService;

	private void startTcpAudioPost() {
		mStartTcpAudioPost = new SmartPhoneAsyncTask<Void, Void, Void>(this,
				false) {
			private boolean done = false;
			private int bytes_read = 0;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				AudioRecord audio_recorder = new AudioRecord(
						AudioSource.DEFAULT,
						44100,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						BUF_SIZE_IN);

				byte audio_buffer_in[] = new byte[BUF_SIZE_IN]; 
				byte audio_buffer_out[] = new byte[BUF_SIZE_OUT];

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				audio_recorder.startRecording();
				Log.i("ModaLog", "BUF_SIZE_IN:" + BUF_SIZE_IN + ", BUF_SIZE_OUT:" + BUF_SIZE_OUT
						+ ", SAMPLE_RATE_OUT_DIV_GCD:" + SAMPLE_RATE_OUT_DIV_GCD 
						+ ", SAMPLE_RATE_IN_DIV_GCD:" + SAMPLE_RATE_IN_DIV_GCD);
				while (!done) {
					Log.i("ModaLog", "+++ in startTcpAudioPost(), iconCnt:"
							+ iconCnt);

					// Reads up to BUF_SIZE_IN bytes; bytes_read is only logged.
					bytes_read = audio_recorder.read(audio_buffer_in, 0,
							BUF_SIZE_IN);

					// Linear Interpolation: resample 44100 Hz input to 12000 Hz output
					for (int i = 0; i < BUF_SIZE_OUT / 2; i++) {
						// i * 44100 stays within int: the largest i is 35999, giving 1587555900.
						int iXSampleRateIn = i * 44100;
						// idx is the input sample at or before output sample i, so i=1 gives idx=3
						// with remainder 8100. The largest idx is 132296, so idx+1 stays inside
						// the 132300 input samples.
						int idx = (iXSampleRateIn) / 12000;
						int remainderXSampleRateOut = iXSampleRateIn - idx * 12000;

						// A zero remainder means output sample i falls exactly on an input sample,
						// as it does every 40 output samples (40 * 44100 = 147 * 12000). Its two
						// bytes are copied unchanged.
						if (remainderXSampleRateOut == 0) {
							audio_buffer_out[2 * i] = audio_buffer_in[2 * idx];
							audio_buffer_out[2 * i + 1] = audio_buffer_in[2 * idx + 1];
						} else {
							// Samples are little-endian: the low byte is at the even index. The &
							// 0xff stops the signed low byte from sign-extending into the high
							// byte.
							Short sample0 = (short) (audio_buffer_in[2 * idx + 1] << 8 | audio_buffer_in[2 * idx] & 0xff),
									sample1 = (short) (audio_buffer_in[2 * (idx + 1) + 1] << 8 | audio_buffer_in[2 * (idx + 1)] & 0xff);
							// Weighted average of the two neighbours. For i=1 this is (s0*3900 +
							// s1*8100) / 12000, so the nearer sample gets the larger weight.
							Integer newSample = (((sample0 * (12000 - remainderXSampleRateOut)) + (sample1 * remainderXSampleRateOut)) / 12000);

							// The result is written back low byte first, matching the input
							// layout.
							audio_buffer_out[2 * i] = (byte) (newSample.shortValue() & 0xff);
							audio_buffer_out[2 * i + 1] = (byte) (newSample.shortValue() >> 8 & 0xff);
						}
					}

					Log.i("ModaLog", "+++ read, bytes_read:" + bytes_read);

					mBaseResponse = mCameraService
							.postMobileAudio(audio_buffer_out);
					Log.i("ModaLog", "+++ postMobileAudio time: "
							+ Long.toString(System.currentTimeMillis() - t0));

					iconCnt++;
				}

				Log.i("ModaLog_leave_loop", "+++ in startTcpAudioPost()");

				audio_recorder.stop();
				audio_recorder.release();

				// The post socket is reset only after the recorder is stopped and released.
				mCameraService.resetTcpAudioPostSocket();

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {

				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result) {
			}
		};

		mStartTcpAudioPost.execute();
	}

	private Bitmap bitmap;
	private boolean isClickCamera;
	private boolean isClickInvertButton;
	boolean previewIsRecordingstatus;

	private void startTcpStream() {
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			private boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				// These flags mark the single-camera TCP stream as the active mode.
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				while (!done) {
					
					t0 = System.currentTimeMillis();

					// While a camera or invert click is pending, no frame is fetched. The loop
					// only republishes the last frame every 100 ms.
					if (isClickCamera || isClickInvertButton) {
						publishProgress();

						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					} else {

						// Frames are fetched only once the photo mode is known and streaming is
						// allowed. Otherwise the held bitmap is recycled to free its memory.
						if (isAlreadyGetVideoPhotoMode == true
								&& isVideoNotAllowStreamMode == false) {

							bitmap = mCameraService.getCameraIcon2(mCamer
									.getIp());

							Log.i("ModaLog", "+++ getCameraIcon2 time: "
									+ Long.toString(System.currentTimeMillis()
											- t0));

							publishProgress();
							
							iconCnt++;
						} else {
							if (bitmap != null && bitmap.isRecycled() != true) {
								bitmap.recycle();
								bitmap = null;
							}
						}
					}
				}

				Log.i("ModaLog_leave_loop", "+++ in startTcpStream()");
				mCameraService.resetTcpStreamSocket();

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				if (bitmap != null && bitmap.getWidth() > 0
						&& bitmap.getHeight() > 0) {
					// For rotate 1 or 3, the screen width and height are passed in swapped order.
					if (rotate == 1 || rotate == 3) {
						mCamerView.setImageBitmap(setImageViewScale(
								screenHeight, screenWidth, rotate, bitmap,
								breverser_flag));
						// The frame is kept rather than recycled while
						// mScreenButton_ProgressbBarFlag is set.
						if (bitmap != null && bitmap.isRecycled() != true
								&& !mScreenButton_ProgressbBarFlag) {
							bitmap.recycle();
							bitmap = null;
						}

						// When recording, the progress bar is hidden only once:
						// previewIsRecordingstatus is cleared after the first frame.
						if (recording == 0) {
							mProgressBar.setVisibility(View.INVISIBLE);
						} else {
							if (previewIsRecordingstatus == true) {
								mProgressBar.setVisibility(View.INVISIBLE);
								previewIsRecordingstatus = false;
							}
						}
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL
								.getLayoutParams();
						// The 4 pixels are removed before scaling and added back, so only the
						// inner area follows the frame's aspect ratio. A 724 px wide layout with a
						// 640x480 frame gives 720*480/640 + 4 = 544.
						params.height = ((mCamViewLL.getWidth() - 4)
								* bitmap.getHeight() / bitmap.getWidth()) + 4;
						mCamViewLL.setLayoutParams(params);

						mCamerView
								.setImageBitmap(setImageViewScale(
										mCamerView.getWidth(), mCamerView
												.getHeight(), rotate, bitmap,
										breverser_flag));

						if (bitmap != null && bitmap.isRecycled() != true
								&& !mScreenButton_ProgressbBarFlag) {
							bitmap.recycle();
							bitmap = null;
						}

						if (recording == 0) {
							mProgressBar.setVisibility(View.INVISIBLE);
						} else {
							if (previewIsRecordingstatus == true) {
								mProgressBar.setVisibility(View.INVISIBLE);
								previewIsRecordingstatus = false;
							}
						}
					}
				}
				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result) {
			}
		};

		mStartTcpStream.execute();
	}

	private void getTcpPic() {
		// This single fetch reuses the mStartTcpStream field, so a later quit() on that field
		// reaches this task.
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			private boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				long t0 = System.currentTimeMillis();

				t0 = System.currentTimeMillis();

				bitmap = mCameraService.getCameraIcon(mCamer.getIp());

				Log.i("ModaLog", "+++ getCameraIcon2 time: "
						+ Long.toString(System.currentTimeMillis() - t0));

				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {

				super.onProgressUpdate(values);
			}

			@Override
			public void quit() {
				done = true;
			}

			@Override
			protected void onCancelled() {
				done = true;
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object result) {

				super.onPostExecute(result);
			}

			@Override
			protected void doOnSuccess(Void result) {
				if (bitmap != null && bitmap.getWidth() > 0
						&& bitmap.getHeight() > 0) {
					if (rotate == 1 || rotate == 3) {
						mCamerView.setImageBitmap(setImageViewScale(
								screenHeight, screenWidth, rotate, bitmap, false));
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL
								.getLayoutParams();
						params.height = ((mCamViewLL.getWidth() - 4)
								* bitmap.getHeight() / bitmap.getWidth()) + 4;
						mCamViewLL.setLayoutParams(params);

						mCamerView
								.setImageBitmap(setImageViewScale(
										mCamerView.getWidth(), mCamerView
												.getHeight(), rotate, bitmap,
										false));
					}
					// Unlike the streaming path, the bitmap is always recycled here once drawn.
					bitmap.recycle();
					bitmap = null;
				}
			}
		};

		mStartTcpStream.execute();
	}

}
