/*
 * Drives one camera-preview screen through its lifecycle. onCreate builds the views and, on the
 * H.264 path, the shared decoder; onResume picks single or 4-in-1 view from the static
 * found-camera list and starts Timers, and onPause undoes all of it. Button handlers send commands
 * through remoteControl and lock the controls until a later GetCameraStatus poll confirms the new
 * camera state; that poll is also where the H.264 stream and the audio tasks start. Entering
 * 4-in-1 stops the single stream, logs out keeping a QUADVIEW item and scans Wi-Fi for more camera
 * APs. It then joins each AP in turn to send it the group SSID, rejoins the group AP, and finds
 * and logs into every camera before the round-robin icon loop runs. Exit paths either dismiss
 * every 4-in-1 camera one at a time or log out, then set FIRSTRUN in SETTING_INFO and end the
 * process.
 */
package com.BelreVo.smartphone.activity.preview;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.GoCloudInfo;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.BelreVo.smartphone.util.SmartPhoneRunnable;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import ntut.ntil.ffmpeg.FFMPEG;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
import ntut.ntil.viewer.NTILCore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.service.WindowOrientationService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import java.util.List;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEG;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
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
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DataUtil;
import com.BelreVo.smartphone.util.ItemUtil;
import com.BelreVo.smartphone.util.SmartPhoneRunnable;
import com.BelreVo.smartphone.util.SmartphoneUtil;
import java.util.List;
import java.util.Locale;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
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
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DateUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.PhoneMainActivity;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.item.ItemButton;
import com.BelreVo.smartphone.item.ItemCamerView;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.DateUtil;
import com.BelreVo.smartphone.util.SmartPhoneAsyncTask;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.SmartphoneActivity;
import com.BelreVo.smartphone.activity.cameraList.CameraScanListActivity;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraAP;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.BelreVo.smartphone.util.SmartPhoneRunnable;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import java.util.List;
import java.util.Timer;
import ntut.ntil.ffmpeg.FFMPEGListener;
import ntut.ntil.viewer.NTILCallback;


/**
 * 顯示即時影音的畫面
 *
 * Camera preview screen with a single-camera view and a 4-in-1 view.
 *
 * Preview screen for one camera. Background tasks pull preview frames and camera audio and send
 * microphone audio back; each loop runs until quit() or cancellation sets its done flag.
 *
 * Preview screen whose status polling, zoom, record time, car clock and four-slot setup are driven
 * by timers. The timers post numbered messages to one handler.
 *
 * Fills up to four camera slots, one login at a time. Each successful login stores that camera's
 * inverter flag and icon at slot cfgOKCameraIdx, then sends ON_4IN1 with the group SSID.
 *
 * Preview screen that plays the camera stream: decoded video frames pass through a three-slot ring
 * buffer (VBuf) to a polling task that draws them, and decoded AAC audio is written to an
 * AudioTrack.
 *
 * Preview screen that also takes FFMPEG, NTIL and RTP callbacks. Much of its state is static, so
 * it is shared with and left over from earlier instances.
 */
public class Preview8Activity extends SmartphoneActivity implements
        FFMPEGListener, NTILCallback, RTSPClient.OnRTPReceiveDataListener, Runnable {

    /**
     * Microphone capture rate in Hz. The AudioRecord in startTcpAudioPost uses it, and the
     * resampler there uses it as the numerator when it maps each output sample back to an input
     * position.
     */
    static final int SAMPLE_RATE_IN = 44100;
    /**
     * Rate in Hz of the audio posted to the camera. The resampler maps output sample i to input
     * position i * 44100 / 12000, so each output sample advances 3.675 input samples.
     */
    static final int SAMPLE_RATE_OUT = 12000;
    /**
     * Filled in by the static block from BigInteger.gcd, giving 300 for 44100 and 12000. Static
     * initializers run in text order and the block comes before the later DIV_GCD initializers, so
     * this is already set when those divide by it.
     */
    static int SAMPLE_RATE_GCD;
    /**
     * Set by the static block to 44100 * 12000 / 300 = 1764000. The intermediate product,
     * 529200000, is formed in int and stays below the int limit of 2147483647.
     */
    static int SAMPLE_RATE_LCM;
    /**
     * Bytes per 16-bit PCM sample. BUF_SIZE_IN multiplies by it to turn a sample count into bytes,
     * and the resampler addresses sample n as the byte pair 2n and 2n+1.
     */
    static final int SAMPLE_SIZE = 2;
    /**
     * Length in milliseconds of one microphone block. BUF_SIZE_IN and BUF_SIZE_OUT are both sized
     * for this span, so each read in startTcpAudioPost yields exactly one posted buffer.
     */
    static final int SAMPLE_INTERVAL = 3000;

    /**
     * Playback rate in Hz for every AudioTrack here: the stereo track on the H.264 path and the
     * mono tracks built inside the TCP audio tasks.
     */
    static final int SAMPLE_RATE_CAM = 48000;
    static final int SAMPLE_SIZE_CAM = 2;
    static final int SAMPLE_INTERVAL_CAM = 6000;

    /**
	 * 264600 bytes are 132300 16-bit mono samples, which is 3 s at 44100 Hz.
	 *
     * 44100 * 3000 / 1000 * 2 = 264600. Multiplying before dividing peaks at 132300000, which is
     * within int range.
     */
    static int BUF_SIZE_IN = ((SAMPLE_RATE_IN * SAMPLE_INTERVAL / 1000) * SAMPLE_SIZE);

    static boolean bGoPlay = false;


    // UI
    private RelativeLayout mRecordLayout, mrlAudioButton,mrlMuteButton;
    /**
     * Layout containers that are switched between single view and 4-in-1 view. mllCtrl,
     * mllCtrl_4in1 and mllCtrl_Cxx are alternative control bars, and onResume picks which one is
     * visible from the model string.
     */
    private LinearLayout mCamViewLL, mZoomLayout, mCameraViewParentLayout, mCameraView4in1Layout,
            mCameraView4in1ParentLayout,mllCtrl_Cxx,mllCtrl_4in1;
    /**
     * mrlscreen holds the button that enters 4-in-1 and mrlscreen1 the one that returns to single
     * view; each click handler shows one and hides the other. mCameraViewLayout is the single-view
     * frame that is moved into a separate window in landscape.
     */
    private RelativeLayout mrlscreen,mrlscreen1, mCameraViewLayout;
    /**
     * SSID label rows of the 4-in-1 view. They are made visible together with the quad layout and
     * hidden again with the single layout.
     */
    private RelativeLayout mCamera4in1SsidLayout1, mCamera4in1SsidLayout2;
    /**
     * Command buttons. Most click handlers disable all of them while a command is pending.
     * GetCameraStatus.doOnSuccess, the error handlers or cardErrorBehaviorHandle turn them back on
     * once the camera state is known.
     */
    private Button mScreenButton, mScreen1Button, mAudioButton, mMuteButton, mRefreshButton, mRecordButton, mCameraButton,
    mRecButton;
    /**
     * Shows the camera's inverter state. After a click, its new checked state picks INVERTER_ON or
     * INVERTER_OFF, and each status poll that passes the gates sets it back from the reported
     * inverter value.
     */
    private ToggleButton mInverterButton;
    /**
     * Zoom buttons. ItemButton adds a release callback, which the long-press handlers use to stop
     * the repeating zoom timer.
     */
    private ItemButton mZoomWButton, mZoomTButton;
    // Record Bar
    // Bar Icon
    private ImageView mBarWifi,mBarRecordMode, mBarRecordLight, mCameraView;
    /**
     * Four image tiles and four warning icons, indexed by view position. In rotation 1 or 3,
     * camera slot i is drawn at map4in1_R1[i] or map4in1_R3[i], so view position and slot differ.
     */
    private ImageView[] mCameraView4in1=new ImageView[4], mCameraNotFound4in1 = new ImageView[4];
    /**
     * Frames around the four tiles. DisplayCameraView4in1Layout_RL colours one as selected and the
     * rest as unselected, and their click listeners choose the camera to open.
     */
    private RelativeLayout[] mCameraView4in1Layout_RL=new RelativeLayout[4];

    // Bar Data
    private TextView mCameraSsidText, mCameraSsidText4in1_1, mCameraSsidText4in1_2,
            mCameraSsidText4in1_3, mCameraSsidText4in1_4, mBarZoomText, mBarPower, mBarRecordingTime,
            mPreviewNoStreamText, mVideoResolutionText, warningMessage;

    /**
     * Spinner over the single view. Its visibility also gates GetCameraStatus.doOnSuccess: while
     * it is VISIBLE the button-state update is skipped. Hiding it when a frame is drawn is
     * therefore what lets the controls come alive.
     */
    private ProgressBar mProgressBar;

    // stream

    private Thread sendDatagramPacketThread, receiveDatagramPacketThread;

    /**
     * Last command picked by a button or timer. remoteControl copies its argument into the task,
     * but remoteControl4in1 and dismissAllCameras read this field from their handlers, so a later
     * assignment changes what those handlers see. dismissAllCameras sets it to OFF_4IN1 before
     * each of its requests.
     */
    private Constants.RemoteControlAction mAction;

    /**
     * Worker loops built by refreshHandle for the camera finder. The threads that run them are
     * stopped through setBreakThread(true) whenever the finder is shut down.
     */
    private SmartPhoneRunnable refreshCameraListRunnable, receiveCameraListRunnable;

    /**
     * Wall-clock start of the current camera search. dealWithReceiver accepts a partial result
     * once more than 40000 ms have passed. Restarting the finder from dealWithReceiver does not
     * reset it, so the 40 s are counted from the first start.
     */
    private long timeStartFinder;

    /**
     * Default display size, read once in setUpView. Landscape drawing passes the two swapped,
     * height first, because the frame is turned 90 degrees after scaling.
     */
    private int screenWidth, screenHeight;

    /**
     * After getTimeSetting, mMonth holds the camera's month minus one, and updateDisplay adds the
     * one back. sdStatus is parsed from each status poll.
     */
    private int sdStatus, mYear, mMonth, mDay, mHour, mMinute;

    private boolean receiveBroadcast;

    /**
     * dialog is reused for the exit, password and add-AP dialogs, and broadcastReceiver skips a
     * camera-list result while it is showing. dialog1 keeps the exit dialog, so that dialog's
     * cancel button closes it even after dialog has been pointed at another one.
     */
    private Dialog dialog, dialogWarnMessage, dialog1;

    /**
     * Hosting tab activity, taken in onCreate. It is used for the tab title, for locking and
     * unlocking other tabs, for closing its dialog, for switching tabs and for the orientation
     * listener.
     */
    private PhoneMainActivity mPhoneMainActivity;

    /**
     * Service from the application that makes every camera request, opens and resets the stream
     * sockets, and runs the finder calls made by this screen.
     */
    private CameraService mCameraService;

    private CameraAP mCameraAP;

    private CameraGeneralSetting cameraSetting;

    /**
     * Time-lapse and self-timer settings, fetched in the background step of
     * getGoCloudStatusSetting and applied in its doOnSuccess.
     */
    private CxxGeneralSetting cxxSetting;

    /**
     * Set true by start4in1TcpStream and by onPause when a 4-in-1 loop was running. Set false by
     * the single-view loops and by mScreen1Button. onResume reads it to reopen the same view, and
     * ChangeTabReceive refuses a tab change while it is true.
     */
    static boolean is4in1TcpStreamFlag = false;

    /**
     * recording, loop, mute, audio and inverter hold 0 or 1 as parsed from the last status.
     * zoomType is -1 while the zoom-in button is held and 1 while the zoom-out button is held;
     * handler message 3 reads it on each tick.
     */
    private int streamMode, time, loop, mute, recording, zoomType, audio, inverter,inverter4in1temp,inverter4in1;

    /**
     * adapter 1 shows the plug icon instead of the battery level. mVideoStatus, mLoopRecStatus,
     * mAudioStatus and mMuteStatus are 0 when their feature is off and 1 when it is on; each
     * button reads its own status to choose between the on and off command.
     */
    private int adapter,mVideoStatus,mLoopRecStatus,mAudioStatus,mMuteStatus;

    /**
     * Seconds shown on the recording bar. On its first tick, showRecordVideoTimeUi seeds
     * time_timer from the camera's recording time and then adds one on every tick; time_timer_temp
     * is a copy taken after the increment.
     */
    private int time_timer = 0, time_timer_temp = 0;
    
    /**
     * Set true when AUDIO_ON succeeds. Set false when AUDIO_OFF succeeds and by status results
     * that report audio 0 on the JPEG path or while the audio task exists. Static, so the value
     * outlives the instance; ChangeTabReceive blocks tab changes while it is true.
     */
    private static boolean startAudio=false;

    /**
     * Camera read from the application in each onResume. Its IP seeds the settings fetch and its
     * name goes into the SSID label.
     */
    private Camera mCamera;

    /**
     * Camera whose IP the stream loops, the audio fetch and remoteControl's frame grabs use. A
     * tile click or the first successful 4-in-1 login replaces it with that slot's camera.
     */
    private Camera mCurrentCamera;

    /**
     * Raw strings from the last status poll. initCameraView turns cameraRSSI into one of four
     * Wi-Fi icons and shows cameraBattery as text.
     */
    private String cameraRemainingTime, cameraRecordingTime, cameraBattery, cameraRSSI;

    /**
     * Set true when the back key opens the exit dialog and false again when that dialog is
     * cancelled. It is passed as the second constructor argument of the command tasks and of
     * dismissAllCameras.
     */
    private boolean isKeyBack;
    
    /**
     * On the H.264 path, isFirst marks that RTP has not started yet; the first qualifying status
     * poll starts it and clears the flag. isSearch stops the finder sending more than one refresh
     * request per search. isPressAudio, isPressMute and isPressVideoStop mark commands that the
     * camera status does not show yet.
     */
    private boolean isFirst,isSearch,isPressAudio,isPressMute,isPressVideoStop,isPressLoopStop;
    
    /**
     * The remaining pending-press flags, for stopping audio and mute and for starting video and
     * loop recording. GetCameraStatus.doOnSuccess clears each pair once the reported value matches
     * the request.
     */
    private boolean isPressAudioStop,isPressMuteStop,isPressVideo,isPressLoop;

    /**
     * isClickVideo is set by a video-start click and holds until the camera state resolves it.
     * While isClickCamera is true, both stream loops pause frame fetching. isChangeTab records a
     * tab change to carry out after the current command.
     */
    private boolean isClickLoopRec, isClickVideo, isClickCamera, isChangeTab;

    /**
     * isShowingActivity is true between onResume and onPause, and onRTPReceiveData drops packets
     * outside that span. The long-click flags let a release listener cancel longTimer only after a
     * long press.
     */
    private boolean isShowingActivity, isZoomTLongClick, isZoomWLongClick;

    /**
     * Hides the soft keyboard when the password dialog's OK is pressed.
     */
    private InputMethodManager imm;

    /**
     * Last Wi-Fi connection info. WifiReceiver refreshes it before each SSID comparison.
     */
    private WifiInfo wifiInfo;

    /**
     * Created in setCameraView on the UI thread, so messages sent from Timer threads are handled
     * on the UI thread, where views can be touched. It must exist before setTimerTask is first
     * called.
     */
    private Handler handler;

    /**
     * One Timer per message stream: timer carries the one-shot messages 4 and 6, longTimer 3,
     * cameraStatusTimer 2, cameraStatus4in1Timer 5, cameraRecordTimer 8, timerConnect 10,
     * timerConnect2 11 and carCamSysTimer 12. A cancelled java.util.Timer can't be scheduled
     * again, so each one is created anew before reuse.
     */
    private Timer timer, timerConnect, longTimer, timerConnect2, cameraStatusTimer,cameraStatus4in1Timer, cameraRecordTimer, carCamSysTimer;

    /**
     * Lets handler message 4 start the JPEG loop. onResume sets it on the JPEG path, and
     * time-lapse mode clears it so no frames are fetched.
     */
    private boolean isFirst4Tcpstream;

    /**
     * Registered when 4-in-1 view starts a Wi-Fi scan. It is set to null after each unregister, so
     * onPause and dealWithReceiver don't unregister it twice.
     */
    private WifiReceiver receiverWifi;

    private WifiManager wifiManager;

    private Camera camera2;

    /**
     * Camera time-lapse and self-timer settings. They are compared through "ON".equals, so a value
     * not yet read counts as off. time_lapse "ON" keeps the spinner hidden when recording is
     * stopped, and selftimer picks the photo timing.
     */
    private String time_lapse,selftimer;

    /**
     * AP candidates for 4-in-1 setup. Index 0 is the AP the phone was on when the scan arrived,
     * and the rest follow in falling signal strength. Each finished or skipped AP is removed at
     * curCfgCameraIdx, so the next candidate slides into that index. mCameraAPListTmp receives the
     * same insertions.
     */
    private List<CameraAP> mCameraAPList, mCameraAPListTmp;

    /**
     * Default control bar. It is also the bar shown in 4-in-1 view.
     */
    private LinearLayout mllCtrl;

    /**
     * WindowManager holding the layout that was added as a separate full-size window in landscape.
     * The tablet branch sets it back to null once the layout has returned to the activity.
     */
    private WindowManager mWm;

    /**
     * Full wake lock that keeps the screen on during preview. A new one is taken in each onResume
     * and releaseWakeLock drops it in onPause.
     */
    private PowerManager.WakeLock wakeLock;

    private PowerManager mPowerManager;

    /**
     * Response of the latest loginCamera call, shared by all login tasks. Each task reads it right
     * after its own call.
     */
    private LoginResponse mLoginResponse;

    /**
     * Camera clock read by getTimeSetting for the clock bar.
     */
    private CameraTimeSetting timeSetting;

    /**
     * Row that shows the camera clock. It is visible for the mute-button models and hidden while
     * switching to 4-in-1.
     */
    private RelativeLayout mrlCarCamSysTime;

    private APModeInfo2 apModeInfo;

    // Server Task
    private SmartPhoneAsyncTask<Void, Void, Object> mLoginCameraTask,mAutoLoginCameraTask,mAutoLoginCamera4in1Task,
            mAutoLoginCamera4in1OnlyOneTask;
    /**
     * mRemoteControlTask holds the latest command task, and most buttons cancel it before sending
     * a new one. mStartStream starts RTP, and mDismissCamera is the current link of the dismiss
     * chain.
     */
    private SmartPhoneAsyncTask<Void, Void, BaseResponse> mRemoteControlTask, mSetCameraSetupTask,mStartStream, mDismissCamera;
    private SmartPhoneAsyncTask<Void, Void, CameraTimeSetting> mGetTimeSettingTask;
    private SmartPhoneAsyncTask<Void, Void, GoCloudInfo> mGetGoCloudStatusTask;
    /**
     * Status polls for the single camera and for all 4-in-1 cameras, created by handler messages 2
     * and 5.
     */
    private SmartPhoneAsyncTask<Void, Void, CameraStatus> mCameraStatusTask,mCameraStatus4in1Task;
    /**
     * Single-view loops: mStartTcpStream fetches JPEG frames, mStartTcpAudioGetStream pulls camera
     * audio, mStartTcpAudioPost sends microphone audio and mStartH264Stream draws decoded frames.
     * Each ends when quit() or cancel(true) sets its done flag, and the stop paths call both.
     */
    private SmartPhoneAsyncTask<Void, Void, Void> mStartTcpStream,mStartTcpAudioPost,mStartTcpAudioPlayStream,mStartTcpAudioGetStream,mStartH264Stream;
    /**
     * Round-robin icon loop of the 4-in-1 view. Its progress value is the slot that was just
     * fetched.
     */
    private SmartPhoneAsyncTask<Void, Integer, Void> mStart4in1TcpStream;

    // record
    private CameraStatus mCameraStatus;

    private int cloudErrorCode;

    /**
     * Passed to the first refreshCameraList call of a search and then cleared. mScreenButton sets
     * it again when it resets the lists for a new group.
     */
    private boolean isApplyRefresh = true;

    /**
     * autoSearchCameraTime is overwritten with 5000 in refreshHandle and passed to the refresh
     * runnable's constructor.
     */
    private int cameraLoadingTime = 6 * 1000, autoSearchCameraTime = 10 * 1000;

    /**
     * Current and maximum digital zoom from the last status. Zoom-in is sent only while cameraZoom
     * is below maxCameraZoom, and zoom-out only while it is above minZoom. Both values change only
     * when a poll arrives, so a held button can send several steps before they update.
     */
    private float cameraZoom,maxCameraZoom;

    //已點擊拍照
    private boolean isClickInvertButton,isStreaming;

    /**
     * Decoder kept in a static, so one instance serves every activity instance. It is created
     * once, on the H.264 path, together with ntilCore, and each onCreate points its listener at
     * the newest activity.
     */
    private static FFMPEG ntilCodec;

    /**
     * Created together with the codec and given the activity that created it as its callback.
     * Later instances reuse it without building it again.
     */
    private static NTILCore ntilCore;

    /**
     * Reused by setImageViewScale, which resets it before and after each frame so no transform
     * carries over. It is used only from UI-thread code.
     */
    Matrix matrix;

    FileOutputStream FOS;

    /**
     * Last audio reply fetched by startTcpAudioStream, overwritten on every pass.
     */
    private byte[] cameraAudioBytes;

    /**
     * Copy of the last fetched audio bytes, set to null once it has been decoded and written.
     */
    private byte[] pcm16Array;

    /**
     * Static. It is true from a mScreenButton click until the 4-in-1 loop starts (message 6) or an
     * auto-login finishes. While true, rotation and tile clicks are ignored, JPEG frames are kept
     * rather than recycled, remoteControl follows a JPEG stream change with SUPER_AP, and onPause
     * ends the session.
     */
    private static boolean mScreenButton_ProgressBarFlag = false;

    /**
     * isClickVideoStop blocks tab changes until 2 s after a VIDEO_STOP or LOOP_OFF success.
     * isPressInvert and isPressInvertStop hold status updates back until the camera reports the
     * requested inverter value.
     */
    private boolean isClickVideoStop,isClickLoopRecStop,isPressInvert,isPressInvertStop;

    /**
     * startCamera is true from a photo click until the delayed reset after PHOTO succeeds, or
     * until an error. While it is true, ChangeTabReceive records a pending tab change instead of
     * switching. receiveRTPData tells whether the last RTP packet was longer than 10 bytes.
     */
    private boolean startCamera,
            readyReceive,
            receiveRTPData;

    final int SLEEP_FPS30 = (int) (1000L / 30L), SLEEP_FPS15 = (int) (1000L / 15L),
            SLEEP_FPS10 = (int) (1000L / 10L), SLEEP_FPS05 = (int) (1000L / 5L);
    /**
     * Three slots of VBuf_MAXSIZE bytes each. onFFMPEGVideo copies len bytes into a slot, so a
     * decoded frame's len must not exceed VBuf_MAXSIZE.
     */
    final int VBuf_MAXNUM = 3, VBuf_MAXSIZE = 311094;
    /**
     * Ring storage owned by each instance. The decoder callback fills it and startH264Stream
     * drains it.
     */
    byte VBuf[][] = new byte[VBuf_MAXNUM][VBuf_MAXSIZE];
    /**
     * Byte count of the frame held in each slot, since a frame may be shorter than its slot.
     */
    int VBufLen[] = new int[VBuf_MAXNUM];
    /**
     * True while a slot holds a frame not yet drawn. The producer writes only into a false slot
     * and the consumer reads only a true one, so neither overwrites the other. onResume, onPause
     * and the view switches clear it.
     */
    boolean VBufFull[] = new boolean[VBuf_MAXNUM];
    /**
     * Static, so the buffer indices are shared by all instances and survive recreation. onResume
     * resets them only on the H.264 path.
     *
     * Static ring positions for the video buffers. Both are reset to 0 whenever single view is
     * entered on the H.264 path.
     *
	 * Ring indices are static, so every instance of this activity shares them; the polling task
	 * resets both to 0 when it ends.
	 *
     * These indices are static, so they keep their values across instances, while VBuf itself
     * belongs to each instance.
     */
    static int VBufPutIndex = 0, VBufPlayIndex = 0;

    private static final String mModelTypeR30 = "R30";
    private static final String mModelTypeU30 = "U30";
    private static final String mModelTypeC200 = "C200";
    private static final String mModelTypeU30R = "U30R";
    private static final String mModelTypeU40 = "U40";
    private static final String mModelTypeC120 = "C120";

    private static final String mPnU30 = "A02";
    private static final String mPnCarCam = "A03";

    public static final int fwForH264Ver = 0x02b7;
    /**
     * Static, so the 4-in-1 selection survives between instances and is looked up again by name in
     * onResume.
     *
     * Selected tile, 0 to 3. It is static, so the highlight is restored by
     * DisplayCameraView4in1Layout_RL when the 4-in-1 view is shown again.
     *
     * Index into the found-camera list for the selected tile. It is only updated when the
     * configured and found lists differ in size.
     */
    private static int cur4in1_Sel = 0,cur4in1_SelTemp=0;

    /**
     * Firmware version, model and part-number strings, read from the application in onCreate.
     * mModelType decides which settings getGoCloudStatusSetting fetches.
     */
    private static String mFwVer;
    private static int mFwVernum = 0;
    private static String mModelType;
    private static String mPnVer;

    /**
     * Number of onFFMPEGVideo calls, logged with each frame.
     */
    private int decodedFrameCount = 0;

    /**
     * Names of the NTIL events seen so far, one per line, appended by NTILEvent.
     */
    private String strEventShow = "";
    private static boolean[] mCameraNotFound4in1tempflag = new boolean[4];
    static boolean isFirstEnter = true;
    /**
     * Set when cameraRecordTimer is created, so the first tick of showRecordVideoTimeUi copies the
     * camera's recording time before it starts counting.
     */
    private boolean isFirstEnterRecordTimer= false;

    /**
     * loadCameraStatus4in1 does for GetCameraStatus4in1 what loadCameraStatus does for
     * GetCameraStatus. onResume sets both; mScreenButton and mScreen1Button each set one so the
     * next poll may run.
     */
    private boolean loadCameraStatus = true, loadCameraStatus4in1 = true;
    /**
     * True while the camera records. The back key acts only if isClickVideo is false or this is
     * true, and exitPreview stops the video instead of leaving while it is set.
     */
    private boolean startRecord = false;
    /**
     * False while a stream-mode change is under way. It becomes true after the change succeeds: at
     * once for the JPEG change and 3 s later for the H.264 change. GetCameraStatus starts the
     * H.264 stream only while it is true.
     */
    private boolean isStreamChangeflag = true;
    /**
     * Result of isTablet at the last rotation event.
     */
    private boolean isTabletFlag = false;
    /**
     * Set when the scan finds more camera APs. The LOGOUT that follows then clears it and opens
     * the add-AP dialog instead of ending the app.
     */
    private boolean isGoQuadView = false;

    /**
     * BigInteger computes the gcd once at class load. 44100 = 2^2 * 3^2 * 5^2 * 7^2 and 12000 =
     * 2^5 * 3 * 5^3 share 2^2 * 3 * 5^2 = 300.
     */
    static BigInteger b1 = new BigInteger(SAMPLE_RATE_IN + "");
    static BigInteger b2 = new BigInteger(SAMPLE_RATE_OUT + "");
    static BigInteger gcd = b1.gcd(b2);
    static {
        SAMPLE_RATE_GCD = gcd.intValue();
        SAMPLE_RATE_LCM = (SAMPLE_RATE_IN * SAMPLE_RATE_OUT) / SAMPLE_RATE_GCD;
        SAMPLE_RATE_IN_DIV_GCD = SAMPLE_RATE_IN / SAMPLE_RATE_GCD;
        SAMPLE_RATE_OUT_DIV_GCD = SAMPLE_RATE_OUT / SAMPLE_RATE_GCD;
    }

    private static final String TAG = "Preview8Activity";

    /**
     * Camera image inversion as last reported or commanded. The first OK status seeds it, later
     * polls update it, and INVERTER_ON and INVERTER_OFF successes set it.
     */
    private boolean isInverted = false;
    /**
     * notAllowOrientation makes the orientation listener ignore rotation. onCreate sets it, alerts
     * hold it while they are shown, and the settings fetch clears it unless time-lapse is on in an
     * upright rotation.
     */
    private boolean isInverted4in1Temp = false,notAllowOrientation=false;

    private static final float IMAGESCALE1 = 960f / 720f;
    private static final float IMAGESCALE2 = 1280f / 720f;
    private static final float IMAGESCALE3 = 1.8F;
    private static final float IMAGESCALE4 = 1.7666667F;

    /**
     * Consecutive connection failures of the status polls, shared by the single and 4-in-1 polls.
     * Failures at counts 0, 1 and 2 are absorbed silently and the fourth is reported. A successful
     * poll and onResume reset it to 0.
     */
    private int cntGetCameraStatusFail = 0;
    //是否已從Cxx取得General Setting
    boolean firstenter4invertflag=false,previewIsRecordingstatus=false;

    /**
     * cur4in1 is the slot the 4-in-1 loop fetches next. totalCams fixes the cycle at 4, so the
     * loop visits slots 0, 1, 2, 3, 0 and so on, however many cameras were found.
     */
    private int cur4in1 = 0,totalCams=4;
    /**
     * bitmap is the newest single-view frame. A stream loop hands it to the UI thread under
     * bitmapLock, and it is recycled after drawing. bitmap4in1 holds one icon per slot, written by
     * the 4-in-1 loop and the login tasks and drawn on the UI thread.
     */
    private Bitmap bitmap,bitmap4in1[]=new Bitmap[4];
    private static final int P_FRAME = 1;
    private static final int I_FRAME = 0;
    /**
     * Display rotation 0 to 3 from the orientation listener. On a tablet the stored value is
     * reversed: the upright branch stores 1 and the sideways branch stores 0.
     */
    private int rotate = 0;

    /**
     * Single-view counterpart of is4in1TcpStreamFlag. It is set by the single-view loops, and by
     * onPause when a JPEG loop was running, so onResume can reopen single view.
     */
    static boolean isTcpStreamFlag = false;
    /**
     * True while 4-in-1 view is active or available. onResume sets it when found cameras exist,
     * mScreenButton sets it and mScreen1Button clears it. Layout moves and error handling choose
     * the quad or the single layout from it.
     */
    private boolean b4in1=false;

    /**
     * Slot of the last icon the 4-in-1 loop drew.
     */
    private int current4in1_Index=0;

    // Index remap of the 4-in-1 views for rotation 1 and rotation 3
    // camera index mappings for the 4-in-1 view when rotated
    int[] map4in1_R1 = {1, 3, 0, 2};
    /**
     * With rotation 3, slot 0 is drawn at view 2 and slot 1 at view 0. The two tables undo each
     * other, so R3[R1[i]] equals i: for example R1 sends 2 to 0 and R3 sends 0 back to 2.
     */
    int[] map4in1_R3 = {2, 0, 3, 1};

    //已Cxx取得General Setting時，判斷是否為不允許方向狀態
    private boolean isVideoNotAllowStreamMode = false, isAlreadyGetVideoPhotoMode = false;

    // switches tab only when no preview, recording or capture action is in progress
    private BroadcastReceiver ChangeTabReceive = new BroadcastReceiver() {
        // Each busy state is tested in turn and the first match wins, so a pending video start is
        // logged ahead of 4-in-1, audio or recording. The tab switches only when no busy state
        // applies and no photo or stop is pending.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isClickVideo && !startRecord) {
                Log.i("ModaLog", "ChangeTabReceive isClickVideo:" + isClickVideo + " startRecord:" + startRecord);
            } else if (b4in1 && mllCtrl_4in1.getVisibility() == View.VISIBLE) {
                Log.i("ModaLog", "ChangeTabReceive b4in1: " + b4in1 + " mllCtrl_4in1.getVisibility(): "
                        + mllCtrl_4in1.getVisibility());
            } else if (is4in1TcpStreamFlag) {
                Log.i("ModaLog", "ChangeTabReceive is4in1TcpStreamFlag: " + is4in1TcpStreamFlag);
            } else if (mScreenButton_ProgressBarFlag) {
                Log.i("ModaLog", "ChangeTabReceive mScreenButton_ProgressBarFlag: " + mScreenButton_ProgressBarFlag);
            } else if (startAudio) {
                Log.i("ModaLog", "ChangeTabReceive startAudio: " + startAudio);
            } else if (startRecord) {
                Log.i("ModaLog", "ChangeTabReceive startRecord: " + startRecord);
            } else if (startCamera) {
                Log.i("ModaLog", "ChangeTabReceive startCamera: " + startCamera);
                // Only this busy state records the request, in isChangeTab. The other busy states
                // just log it.
                isChangeTab = true;
            } else if (!isClickCamera && !isClickVideoStop) {
                // In rotation 1 or 3 the request is dropped silently. The tab does not change,
                // nothing is logged and isChangeTab is left as it was.
                if (rotate != 1 && rotate != 3) {
                    Log.i("ModaLog", "ChangeTabReceive changeTab()");
                    mPhoneMainActivity.changeTab();
                }
            } else {
                Log.i("ModaLog", "ChangeTabReceive isClickCamera: " + isClickCamera
                        + " isClickVideoStop: " + isClickVideoStop);
            }
        }
    };

    final Lock lock = new ReentrantLock();
    final Condition notRead = lock.newCondition();
    final Lock lock2 = new ReentrantLock();
    final Condition notWrite = lock2.newCondition();

    /**
     * Receives the finder's CAMERALISTBROADCAST. The list is processed at once unless a dialog is
     * on screen, in which case this broadcast is passed over and receiveBroadcast is the only
     * trace of it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            receiveBroadcast = true;
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dealWithReceiver();
                }
            } else {
                dealWithReceiver();
            }
        }
    };

    /**
     * Reads the model and the stream path before building views. setUpView picks button IDs by
     * model and ItemCamerView takes the decoder, so the application fields and ntilCodec must be
     * ready before setUpView runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        Log.i("ModaLog","Debuglog: ==onCreate==");

        mPhoneMainActivity = getPhoneMainActivity();
        mSmartphoneApplication = (SmartphoneApplication) this.getApplication();

        mFwVer = mSmartphoneApplication.getFwVersion();
        mModelType = mSmartphoneApplication.getModel();
        mPnVer = mSmartphoneApplication.getPn();
        // Lets the first OK status set isInverted from the camera, and locks rotation until the
        // camera settings say otherwise.
        firstenter4invertflag = true;
        notAllowOrientation = true;
        // bH264Path is static, so this overwrites whatever an earlier instance left in it.
        if (mSmartphoneApplication.getH264Path() == true){
            bH264Path = true;
        }else{
            bH264Path = false;
        }

        // Reads /proc/cpuinfo on the UI thread for this log line.
        Log.i("ModaLog", "CameraInfo Available Processors=" + getAvailableProcessorsNum() +" BogoMIPSInfo="+getCpuBogoMIPSInfo() + " bH264Path=" +bH264Path);

        // Builds the codec once per process; later instances on the H.264 path reuse it.
        if(ntilCodec == null && bH264Path)
        {
            ntilCore = new NTILCore(this);
            ntilCodec = new FFMPEG();
            ntilCodec.CFFMPEGInitial();
        }

        // Points the codec's callbacks at this instance, so decoded frames fill this instance's
        // VBuf.
        if (bH264Path){
            ntilCodec.setOnFFMPEGListener(this);
        }
        matrix = new Matrix();

        mCameraService = mSmartphoneApplication.getCameraService();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Snapshot of the current connection; WifiReceiver refreshes it later.
        wifiInfo = wifiManager.getConnectionInfo();
        // The view layout starts attached to the activity, not in a separate window.
        isLandscape = false;
        setUpView();
        isStreaming = false;
    }
    private static boolean firstEntryFlag = true;
    /**
     * One flag per 4-in-1 tile, indexes 0 to 3. Both arrays are static and are reset together when
     * entering 4-in-1 view.
     *
	 * Static, so it is shared by every instance; true marks a configured slot whose camera was not
	 * found.
	 *
     * Indexed by camera slot. mCameraNotFound4in1tempflag holds the same flags remapped to view
     * positions for rotation 1 and 3.
     */
    private static boolean[] mCameraNotFound4in1flag = new boolean[4];

    /**
     * Sets up one preview session: a fresh track and ring on the H.264 path, the wake lock, the
     * tab receiver, reset flags and disabled controls, then a choice between 4-in-1 and single
     * view from the static found-camera list. The controls stay disabled until
     * GetCameraStatus.doOnSuccess enables them from the first status, and the orientation listener
     * registered at the end is removed in onPause.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        isShowingActivity = true;
        isAlreadyGetVideoPhotoMode = false;
        mCamera = mSmartphoneApplication.getCamera();

        if (Preview8Activity.bH264Path)
        {
            // Stereo 16-bit track at 48000 Hz with the smallest buffer the platform allows for
            // that format. onFFMPEGAudio writes decoded audio into it.
            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    SAMPLE_RATE_CAM, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE_CAM, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                    AudioTrack.MODE_STREAM);

            track.play();
            // Lets the next qualifying status poll start RTP and the frame loop.
            isFirst = true;
            for (int i = 0; i < VBuf_MAXNUM; i++)
            {
                // Empties the ring so frames left from the last session are not drawn.
                VBufFull[i] = false;
            }
            VBufPutIndex = 0;
            VBufPlayIndex = 0;
        } else
        {
            // JPEG path: RTP is not started here; handler message 4 may start the JPEG loop
            // instead.
            isFirst = false;
            isFirst4Tcpstream = true;
        }
        // Blanks the last frame until a new one arrives.
        mCameraView.setImageBitmap(null);

        mPhoneMainActivity.setItemTitle(getString(R.string.Item_Tab_View));

        // The status task is null on the first resume and after onPause clears it, so the settings
        // fetch runs then. Its doOnSuccess sets isAlreadyGetVideoPhotoMode, which both the JPEG
        // loop and the H.264 start wait for.
        if (mCameraStatusTask == null)
        {
        	getGoCloudStatusSetting( mCamera.getIp() );
        }
        mCameraSsidText.setText(mCamera.getName());
        // The per-slot inverse flags are static and are cleared only on the first resume in the
        // process.
        if (firstEntryFlag)
        {
            for (int i = 0; i < 4; i++)
            {
                cur4in1_InverseFlag[i] = false;
            }
            firstEntryFlag = false;
        }
        // 註冊廣播接收者
        IntentFilter intentFilter1 = new IntentFilter("CHANGETABBROADCAST");
        registerReceiver(ChangeTabReceive, intentFilter1);

        mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A new lock on each resume; releaseWakeLock in onPause drops it.
        wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
        wakeLock.acquire();

        // mCurrentCamera and mCamera both come from getCamera(); the name matching below uses mCurrentCamera.
        mCurrentCamera = mSmartphoneApplication.getCamera();
        // Found 4-in-1 cameras from the service. A null or empty list means single view.
        mCameraList = mCameraService.getCameraList( false );

        // All controls start disabled. The first status that passes the gates in
        // GetCameraStatus.doOnSuccess enables the ones that apply.
        mZoomTButton.setEnabled(false);
        mZoomWButton.setEnabled(false);
        mRecordButton.setEnabled(false);
        mCameraButton.setEnabled(false);
        mRecButton.setEnabled(false);
        mInverterButton.setEnabled(false);
        mAudioButton.setEnabled(false);
        mMuteButton.setEnabled(false);
        mScreenButton.setEnabled(false);
        mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);

        mRecordButton.setBackgroundResource(R.drawable.btn_bg_video);
		mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);

        // Clears every pending-command flag, so a command from the last session can't hold back
        // status updates in this one.
        isSearch = false;
        receiveRTPData = false;
        readyReceive = false;
        showError = false;
        isKeyBack = false;
        ignoreCameraStatus = false;
        isClickVideoStop = false;
        isClickCamera = false;
        isClickInvertButton = false;
        isClickVideo = false;
        isPressVideo = false;
        isPressVideoStop = false;
        isPressAudio = false;
        isPressAudioStop = false;
        isPressLoop = false;
        isPressLoopStop = false;
        isChangeTab = false;
        startCamera = false;
        isPressInvert = false;
        isPressInvertStop = false;
        loadCameraStatus = true;
        loadCameraStatus4in1 = true;
        cntGetCameraStatusFail = 0;

        // onPause cancels and nulls timer, and a cancelled Timer can't be scheduled, so messages 4
        // and 6 need a new one.
        timer = new Timer();
        // Creates the handler before any setTimerTask call posts to it.
        setCameraView();
        if ((mCameraList == null) || (mCameraList.size() == 0))
        {
            b4in1 = false;
        } else
        {
            b4in1 = true;
        }
        if (b4in1)
        {
            // 4-in-1 status poll: message 5 every 1000 ms after a 500 ms delay. It is scheduled
            // whichever of the branches below runs.
            cameraStatus4in1Timer = new Timer();
            setTimerTask(5,1000);

            // Restores the tile selection by camera name. When some configured cameras were not
            // found the two lists differ in length, so the configured list, whose order matches
            // the tiles, is searched. For example, configured A, B, C with found A, C and current
            // camera C gives cur4in1_Sel 2.
            if (mCfgCameraList.size() != mCameraList.size())
            {
                for (int i = 0; i < mCfgCameraList.size(); i++)
                {
                    if (mCfgCameraList.get(i).getName().equals(mCurrentCamera.getName()))
                    {
                        cur4in1_Sel = i;
                        break;
                    }
                }
            } else
            {
                for (int i = 0; i < mCameraList.size(); i++)
                {
                    if (mCameraList.get(i).getName().equals(mCurrentCamera.getName()))
                    {
                        cur4in1_Sel = i;
                        break;
                    }
                }
            }
            // Reopens the view that was running at pause. For the 4-in-1 loop, message 6 starts it
            // 100 ms later.
            if ( !isTcpStreamFlag&&is4in1TcpStreamFlag )
            {
                mCameraViewParentLayout.setVisibility( View.GONE );
                mCameraView4in1ParentLayout.setVisibility( View.VISIBLE );
                mCamera4in1SsidLayout1.setVisibility( View.VISIBLE );
                mCamera4in1SsidLayout2.setVisibility( View.VISIBLE );
                setTimerTask( 6, 100 );
                
                mllCtrl.setVisibility( View.VISIBLE );
        		mllCtrl_4in1.setVisibility( View.GONE );

                for (int i = 0; i < 4; i++)
                {
                    mCameraView4in1[i].setImageBitmap( null );
                    mProgressBar4in1_1.setVisibility( View.VISIBLE );
                    mProgressBar4in1_2.setVisibility( View.VISIBLE );
                    mProgressBar4in1_3.setVisibility( View.VISIBLE );
                    mProgressBar4in1_4.setVisibility( View.VISIBLE );
                }
            }
            else if ( ( isTcpStreamFlag || bH264Path )&&!is4in1TcpStreamFlag )
            {
                cameraStatusTimer = new Timer();
                setTimerTask(2, 1000);
            	mCameraViewParentLayout.setVisibility( View.VISIBLE );
                mCameraView4in1ParentLayout.setVisibility( View.GONE );
                mCamera4in1SsidLayout1.setVisibility( View.GONE );
                mCamera4in1SsidLayout2.setVisibility( View.GONE );
                mProgressBar.setVisibility( View.VISIBLE );
                setTimerTask( 4, 1000 );
            }
            
            // Picks the control bar by model: the two Cxx models get mllCtrl_Cxx and every other
            // model the default bar.
            if (mSmartphoneApplication.getModel().equals("U30"))
            {
            	 mllCtrl.setVisibility( View.VISIBLE );
             	 mllCtrl_4in1.setVisibility( View.GONE );
             	 mllCtrl_Cxx.setVisibility( View.GONE );
            }else if (mSmartphoneApplication.getModel().equals("C120")||mSmartphoneApplication.getModel().equals("C200"))
            {
            	mllCtrl.setVisibility( View.GONE );
            	mllCtrl_4in1.setVisibility( View.GONE );
            	mllCtrl_Cxx.setVisibility( View.VISIBLE );    
            }else 
            {
            	mllCtrl.setVisibility( View.VISIBLE );
               	mllCtrl_4in1.setVisibility( View.GONE );
               	mllCtrl_Cxx.setVisibility( View.GONE );
            }
            /**
             * Check is R30 or U30R not
             */
			if ((mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel()
                    .equals("R30")) && !is4in1TcpStreamFlag)
            {
                // Mute-button models swap the audio button for the mute button and show the camera
                // clock, read now and then every 60000 ms by message 12.
                mrlAudioButton.setVisibility( View.GONE );
                mrlMuteButton.setVisibility( View.VISIBLE );
                mrlCarCamSysTime.setVisibility( View.VISIBLE );
                setTimerTask(12,60000);
            }
        } else
        {
            // No found cameras: single view only, with the same model-dependent bars. The status
            // poll runs every 1000 ms and message 4 follows 1000 ms later.
            cameraStatusTimer = new Timer();
            setTimerTask(2, 1000);

            mCameraViewParentLayout.setVisibility( View.VISIBLE );
            mCameraView4in1ParentLayout.setVisibility( View.GONE );
            mCamera4in1SsidLayout1.setVisibility( View.GONE );
            mCamera4in1SsidLayout2.setVisibility( View.GONE );
            mProgressBar.setVisibility( View.VISIBLE );
            if (mSmartphoneApplication.getModel().equals("U30"))
            {
            	 mllCtrl.setVisibility( View.VISIBLE );
             	 mllCtrl_4in1.setVisibility( View.GONE );
             	 mllCtrl_Cxx.setVisibility( View.GONE );
            }else if (mSmartphoneApplication.getModel().equals("C120")||mSmartphoneApplication.getModel().equals("C200"))
            {
            	mllCtrl.setVisibility( View.GONE );
            	mllCtrl_4in1.setVisibility( View.GONE );
            	mllCtrl_Cxx.setVisibility( View.VISIBLE );    
            }else 
            {
            	mllCtrl.setVisibility( View.VISIBLE );
               	mllCtrl_4in1.setVisibility( View.GONE );
               	mllCtrl_Cxx.setVisibility( View.GONE );
            }
            if ((mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel()
                    .equals("R30")))
            {
                mrlAudioButton.setVisibility( View.GONE );
                mrlMuteButton.setVisibility( View.VISIBLE );
                mrlCarCamSysTime.setVisibility( View.VISIBLE );
                setTimerTask(12,60000);
            }

            setTimerTask(4, 1000);
        }

        // For each rotation this remaps the 4-in-1 highlight and warnings, then moves the view
        // layout between the activity and a separate window so that it fills the screen in
        // landscape.
        mPhoneMainActivity.setOnOrientationChangeListener(new WindowOrientationService.OnOrientationChangeListener()
        {
            @Override
            public void onOrientationChanged(int rotation)
            {
                Log.i("ModaLog", "Debuglog: onOrientationChanged" + " rotation=" + rotation);
                // Rotation events are ignored while either mScreenButton_ProgressBarFlag or
                // notAllowOrientation is set.
                if ((!mScreenButton_ProgressBarFlag) && (!notAllowOrientation))
                {
                    isTabletFlag = isTablet(Preview8Activity.this);
                    Log.i("ModaLog", "DebugLog: rotation=" + rotation + " showError=" + showError + " b4in1=" + b4in1
                            + " isLandscape=" + isLandscape + " cur4in1_Sel=" + cur4in1_Sel + " isTabletFlag="
                            + isTabletFlag + " isTcpStreamFlag=" + isTcpStreamFlag +" is4in1TcpStreamFlag="+ is4in1TcpStreamFlag + " isTabletFlag="+isTabletFlag );
                    rotate = rotation;
                    if (b4in1)
                    {
                        // Tiles are blanked so the next icons are drawn at the positions used by
                        // the new rotation.
                        for (int i = 0; i < 4; i++)
                        {
                            mCameraView4in1[i].setImageBitmap(null);
                        }

                        // Upright rotations use slots as view positions directly.
                        if ((rotation == 0) || (rotation == 2))
                        {
                            DisplayCameraView4in1Layout_RL(cur4in1_Sel);
                            for (int i = 0; i < 4; i++)
                            {
                                if (mCameraNotFound4in1flag[i] == true)
                                {
                                    mCameraNotFound4in1[i].setVisibility(View.VISIBLE);
                                    mCameraNotFound4in1[i].setImageResource(R.drawable.ico_warning);
                                } else
                                {
                                    mCameraNotFound4in1[i].setVisibility(View.INVISIBLE);
                                }
                            }
                        } else if (rotation == 1)
                        {
                            // Rotation 1 draws slot i at view map4in1_R1[i]; for example, a
                            // selected slot 0 is highlighted at view 1.
                            DisplayCameraView4in1Layout_RL(map4in1_R1[cur4in1_Sel]);

                            for (int i = 0; i < 4; i++)
                            {
                                // Remaps the not-found flags to view positions. A missing slot 2,
                                // for example, lights the warning at view 0, using the
                                // right-pointing icon.
                                mCameraNotFound4in1tempflag[map4in1_R1[i]] = mCameraNotFound4in1flag[i];
                            }
                            for (int i = 0; i < 4; i++)
                            {
                                if (mCameraNotFound4in1tempflag[i] == true)
                                {
                                    mCameraNotFound4in1[i].setVisibility(View.VISIBLE);
                                    mCameraNotFound4in1[i].setImageResource(R.drawable.ico_warning_right);
                                } else
                                {
                                    mCameraNotFound4in1[i].setVisibility(View.INVISIBLE);
                                }
                            }

                        } else
                        {
                            // Rotation 3 mirrors the rotation-1 case, using map4in1_R3 and the
                            // left-pointing warning icon.
                            DisplayCameraView4in1Layout_RL(map4in1_R3[cur4in1_Sel]);
                            for (int i = 0; i < 4; i++)
                            {
                                mCameraNotFound4in1tempflag[map4in1_R3[i]] = mCameraNotFound4in1flag[i];
                            }
                            for (int i = 0; i < 4; i++)
                            {
                                if (mCameraNotFound4in1tempflag[i] == true)
                                {
                                    mCameraNotFound4in1[i].setVisibility(View.VISIBLE);
                                    mCameraNotFound4in1[i].setImageResource(R.drawable.ico_warning_left);
                                } else
                                {
                                    mCameraNotFound4in1[i].setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                    }

                    // Tablets work the other way round: an upright rotation puts the layout into a
                    // window, and a sideways one brings it back.
                    if (isTabletFlag == true)
                    {
                        if ((rotation != 1) && (rotation != 3))
                        {
                            if (b4in1)
                            {
                                if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                {
                                    // The layout is detached from its parent first, because
                                    // WindowManager.addView refuses a view that still has a
                                    // parent.
                                    mCameraView4in1ParentLayout.removeAllViews();
                                }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                {
                                    mCameraViewParentLayout.removeAllViews();
                                }
                            } else
                            {
                                mCameraViewParentLayout.removeAllViews();
                            }

                            // Shows the spinner while the view is laid out again.
                            itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
                            mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
                            // Default WindowManager.LayoutParams are MATCH_PARENT in both
                            // directions, so the added window fills the screen.
                            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                            if (b4in1)
                            {
                                if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                {
                                    mWm.addView(mCameraView4in1Layout, mParams);
                                }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                {
                                    mWm.addView(mCameraViewLayout, mParams);
                                }
                            } else
                            {
                                mWm.addView(mCameraViewLayout, mParams);
                            }

                            // isLandscape stays false even though the layout now sits in a window.
                            // Removing it on a later rotation 1 or 3 is guarded by mWm instead.
                            isLandscape = false;
                            rotate = 1;
                            Log.i("ModaLog", "DebugLog: "
                                    + "rotation Tablet rotation 0 But Portrait display!!");
                        }
                        else if (!showError)
                        {
                            if (b4in1)
                            {
                                if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                {
                                    mCameraView4in1ParentLayout.removeAllViews();
                                    // In this listener mWm is assigned when a view is added to a
                                    // window and cleared once it is taken out again. A null mWm
                                    // means there is no window to remove.
                                    if (mWm != null)
                                    {
                                        mWm.removeViewImmediate(mCameraView4in1Layout);
                                    }
                                    mCameraView4in1ParentLayout.addView(mCameraView4in1Layout);
                                }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                {
                                    mCameraViewParentLayout.removeAllViews();
                                    if (mWm != null)
                                    {
                                        mWm.removeViewImmediate(mCameraViewLayout);
                                    }
                                    mCameraViewParentLayout.addView(mCameraViewLayout);
                                }
                                
                            } else
                            {
                                mCameraViewParentLayout.removeAllViews();
                                if (mWm != null)
                                {
                                    mWm.removeViewImmediate(mCameraViewLayout);
                                }
                                mCameraViewParentLayout.addView(mCameraViewLayout);

                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            mWm = null;
                            isLandscape = true;
                            rotate = 0;
                            Log.i("ModaLog", "DebugLog: "
                                    + "rotation Tablet rotation 1 or 3 But Landscape display!!");
                        }
                    } else
                    {// not Tablet
                        // Phones: a sideways rotation moves the layout into a full-screen window
                        // unless showError is set.
                        if ((rotation == 1) || (rotation == 3))
                        {
                            if (!showError)
                            {
                                if (b4in1)
                                {
                                    if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                    {
                                        mCameraView4in1ParentLayout.removeAllViews();
                                    }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                    {
                                        mCameraViewParentLayout.removeAllViews();
                                    }
                                } else
                                {
                                    mCameraViewParentLayout.removeAllViews();
                                }

                                // Already in a window, as when turning from 1 straight to 3: that
                                // window is removed first so the same view isn't added twice.
                                if (isLandscape == true)
                                {
                                    if (b4in1)
                                    {
                                        if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                        {
                                            mWm.removeViewImmediate(mCameraView4in1Layout);
                                        }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                        {
                                            mWm.removeViewImmediate(mCameraViewLayout);
                                        }
                                    } else
                                    {
                                        mWm.removeViewImmediate(mCameraViewLayout);
                                    }
                                }

                                itemCamerView.getLoadingProgressBar().setVisibility(View.VISIBLE);
                                mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
                                if (b4in1)
                                {
                                    if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                    {
                                        mWm.addView(mCameraView4in1Layout, mParams);
                                    }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                    {
                                        mWm.addView(mCameraViewLayout, mParams);
                                    }
                                } else
                                {
                                    mWm.addView(mCameraViewLayout, mParams);
                                }

                                // setRotate tells ItemCamerView which way its frames are turned.
                                isLandscape = true;
                                if (rotation == 1)
                                {
                                    itemCamerView.setRotate(1);
                                } else
                                {
                                    itemCamerView.setRotate(3);
                                }
                            }
                        } else
                        {
                            // Back upright: the window is removed, the layout goes back into its
                            // parent and ItemCamerView's rotation returns to 0.
                            if (isLandscape == true)
                            {
                                if (b4in1)
                                {
                                    if (!isTcpStreamFlag&&is4in1TcpStreamFlag)
                                    {
                                        mWm.removeViewImmediate(mCameraView4in1Layout);
                                        mCameraView4in1ParentLayout.addView(mCameraView4in1Layout);
                                    }else if ( isTcpStreamFlag&&!is4in1TcpStreamFlag )
                                    {
                                        mWm.removeViewImmediate(mCameraViewLayout);
                                        mCameraViewParentLayout.addView(mCameraViewLayout);
                                    }
                                } else
                                {
                                    mWm.removeViewImmediate(mCameraViewLayout);
                                    mCameraViewParentLayout.addView(mCameraViewLayout);

                                    mProgressBar.setVisibility(View.VISIBLE);
                                }

                            }
                            isLandscape = false;
                            itemCamerView.setRotate(0);
                        }
                    }// endif not Tablet

                    if (isVideoNotAllowStreamMode)
                    {
                        if ((rotate == 0) || (rotate == 2))
                        {
                            // lock the orientation and hide the progress bar
                            notAllowOrientation = true;
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                }

            }
        });

    }

    /**
     * 1L widens to 1.0f.
     *
     * This is the zoom floor. Zoom out is refused at or below it.
     */
    private  static float minZoom= 1;

    /**
     * True when the current camera streams H.264 over RTP, false when it streams JPEG frames over
     * TCP. Static and changed in several places: onCreate, mScreen1Button and tile clicks copy it
     * from the application, and a successful JPEG stream change sets it false.
     */
    private static boolean bH264Path = true;

    /**
     * Highlights tile cur, 0 to 3: all four frames are coloured unselected first, then tile cur
     * selected.
     */
    private void DisplayCameraView4in1Layout_RL(int cur) {
        for (int i = 0; i < 4; i++) {
            mCameraView4in1Layout_RL[i].setBackgroundColor(getResources().getColor(R.color.rect_unselected));
        }
        mCameraView4in1Layout_RL[cur].setBackgroundColor(getResources().getColor(R.color.rect_selected));
    }

    /**
     * Inflates the layout, binds the views and wires every button. Button IDs depend on the model,
     * so mSmartphoneApplication must be set first; the two Cxx models use their own IDs for every
     * command button except mute.
     */
    private void setUpView(){
        setContentView(R.layout.page_preview_8);
        zoomType = 0;

        mCameraView = (ImageView)findViewById(R.id.PagePreview_CamerView);
        mCameraView4in1[0] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_1);
        mCameraView4in1[1] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_2);
        mCameraView4in1[2] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_3);
        mCameraView4in1[3] = (ImageView)findViewById(R.id.PagePreview_CamerView4in1_4);
        mCameraNotFound4in1[0] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_1);
        mCameraNotFound4in1[1] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_2);
        mCameraNotFound4in1[2] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_3);
        mCameraNotFound4in1[3] = (ImageView)findViewById(R.id.PagePreview_CamerNotFound4in1_4);
        mRecordLayout = (RelativeLayout)findViewById(R.id.PagePreview_RelativeRecorderLayout);
        mVideoResolutionText = (TextView)findViewById(R.id.PagePreview_VideoRevolution);
        mZoomLayout = (LinearLayout)findViewById(R.id.PagePreview_ZoomLayout);
        mCamViewLL = (LinearLayout)findViewById(R.id.ll_CamView);
        mCameraViewParentLayout = (LinearLayout)findViewById(R.id.PagePreview_CamerViewParentLayout);
        mCameraView4in1ParentLayout = (LinearLayout)findViewById(R.id.PagePreview_CamerView4in1ParentLayout);
        mCameraViewLayout = (RelativeLayout)findViewById(R.id.PagePreview_CamerViewLayout);
        mCameraView4in1Layout = (LinearLayout)findViewById(R.id.PagePreview_CamerView4in1Layout);
        mCamera4in1SsidLayout1 = (RelativeLayout)findViewById(R.id.PagePreview_RelativeSsidLayout1);
        mCamera4in1SsidLayout2 = (RelativeLayout)findViewById(R.id.PagePreview_RelativeSsidLayout2);
        mCameraView4in1Layout_RL[0] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_1);
        mCameraView4in1Layout_RL[1] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_2);
        mCameraView4in1Layout_RL[2] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_3);
        mCameraView4in1Layout_RL[3] = (RelativeLayout)findViewById(R.id.PagePreview_CamerView4in1Layout_4);

        mBarRecordLight = (ImageView)findViewById(R.id.PagePreview_BarRecorder_Light);
        mBarRecordMode = (ImageView)findViewById(R.id.PagePreview_Mode);
        mBarZoomText = (TextView)findViewById(R.id.PagePreview_BarZoomText);
        mBarRecordingTime = (TextView)findViewById(R.id.PagePreview_BarRecorder_Time);
        mBarWifi =(ImageView)findViewById(R.id.PagePreview_BarWifi);
        mBarPower = (TextView)findViewById(R.id.PagePreview_BarPower);
        mCameraSsidText = (TextView)findViewById(R.id.PagePreview_U2_Ssid);
        mCameraSsidText4in1_1 = (TextView)findViewById(R.id.PagePreview_U2_Ssid1);
        mCameraSsidText4in1_2 = (TextView)findViewById(R.id.PagePreview_U2_Ssid2);
        mCameraSsidText4in1_3 = (TextView)findViewById(R.id.PagePreview_U2_Ssid3);
        mCameraSsidText4in1_4 = (TextView)findViewById(R.id.PagePreview_U2_Ssid4);
        carCamSysTime = (TextView)findViewById(R.id.PagePreview_CarCamSysTime);
        mPreviewNoStreamText = (TextView)findViewById(R.id.PagePreview_NoStream_Message);
        if (mSmartphoneApplication.getModel().equals("U30") ||
                mSmartphoneApplication.getModel().equals("U30R") ||
                mSmartphoneApplication.getModel().equals("R30")) {
            mZoomTButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button)findViewById(R.id.PagePreview_RecordButton);
            mCameraButton = (Button)findViewById(R.id.PagePreview_CameraButton);
            mInverterButton = (ToggleButton)findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button)findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button)findViewById(R.id.PagePreview_MuteButton);
        } else if (mSmartphoneApplication.getModel().equals("C120") ||
                mSmartphoneApplication.getModel().equals("C200")) {
            mZoomTButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_TButton_Cxx);
            mZoomWButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_WButton_Cxx);
            mRecordButton = (Button)findViewById(R.id.PagePreview_RecordButton_Cxx);
            mCameraButton = (Button)findViewById(R.id.PagePreview_CameraButton_Cxx);
            mInverterButton = (ToggleButton)findViewById(R.id.PagePreview_ReversionButton_Cxx);
            mAudioButton = (Button)findViewById(R.id.PagePreview_AudioButton_Cxx);
            mMuteButton = (Button)findViewById(R.id.PagePreview_MuteButton);
        } else {
            mZoomTButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_TButton);
            mZoomWButton = (ItemButton)findViewById(R.id.PagePreview_Zoom_WButton);
            mRecordButton = (Button)findViewById(R.id.PagePreview_RecordButton);
            mCameraButton = (Button)findViewById(R.id.PagePreview_CameraButton);
            mInverterButton = (ToggleButton)findViewById(R.id.PagePreview_ReversionButton);
            mAudioButton = (Button)findViewById(R.id.PagePreview_AudioButton);
            mMuteButton = (Button)findViewById(R.id.PagePreview_MuteButton);
        }
        mRecButton = (Button)findViewById(R.id.PagePreview_RecButton);
        mScreenButton = (Button)findViewById(R.id.PagePreview_ScreenButton);

        mProgressBar = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar);
        mProgressBar4in1_1 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_1);
        mProgressBar4in1_2 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_2);
        mProgressBar4in1_3 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_3);
        mProgressBar4in1_4 = (ProgressBar)findViewById(R.id.PagePreview_CamerLoadingProgressBar4in1_4);

        mllCtrl = (LinearLayout)findViewById(R.id.ll_CTRL);
        mllCtrl_4in1 = (LinearLayout)findViewById(R.id.ll_CTRL_4in1);
        mllCtrl_Cxx = (LinearLayout)findViewById(R.id.ll_CTRL_CXX);

        mRefreshButton = (Button)findViewById(R.id.PagePreview_RefreshButton);
        mScreen1Button = (Button)findViewById(R.id.PagePreview_Screen1Button);
        mrlscreen = (RelativeLayout)findViewById(R.id.PagePreview_RlScreenButton);
        mrlscreen1 = (RelativeLayout)findViewById(R.id.PagePreview_RlScreen1Button);
        mrlCarCamSysTime = (RelativeLayout)findViewById(R.id.PagePreview_RelativeCarCamSysTimeLayout);
        mrlAudioButton = (RelativeLayout)findViewById(R.id.PagePreview_RlAudioButton);

        mrlMuteButton = (RelativeLayout)findViewById(R.id.PagePreview_RlMuteButton);

        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();
        // Display size at setup; later rotations don't update it.
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();

        // On the H.264 path the camera view is given the shared decoder.
        if (bH264Path) {
            itemCamerView = new ItemCamerView(mCameraView, mSmartphoneApplication, screenWidth, screenHeight, ntilCodec);
        } else {
            itemCamerView = new ItemCamerView(mCameraView, mSmartphoneApplication, screenWidth, screenHeight);
        }
        mProgressBar.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_1.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_2.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_3.setBackgroundColor(Color.TRANSPARENT);
        mProgressBar4in1_4.setBackgroundColor(Color.TRANSPARENT);
        itemCamerView.setLoadingProgressBar(mProgressBar);

        // With CENTER the ImageView doesn't scale frames; setImageViewScale sizes each frame
        // before it is set.
        mCameraView.setScaleType(ImageView.ScaleType.CENTER);
        mCameraView.setBackgroundColor(Color.BLACK);
        mCameraView4in1[0].setScaleType(ImageView.ScaleType.CENTER);
        mCameraView4in1[1].setScaleType(ImageView.ScaleType.CENTER);
        mCameraView4in1[2].setScaleType(ImageView.ScaleType.CENTER);
        mCameraView4in1[3].setScaleType(ImageView.ScaleType.CENTER);
        mCameraView4in1[0].setBackgroundColor(Color.BLACK);
        mCameraView4in1[1].setBackgroundColor(Color.BLACK);
        mCameraView4in1[2].setBackgroundColor(Color.BLACK);
        mCameraView4in1[3].setBackgroundColor(Color.BLACK);

        // Cancels the pending command task first, then zooms in one step, but only while
        // cameraZoom is below maxCameraZoom.
        mZoomTButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                isZoomTLongClick = false;

                if (maxCameraZoom > cameraZoom) {
                    mAction = Constants.RemoteControlAction.ZOOM_IN;
                    remoteControl(mAction);
                }
            }
        });

        // Holding the button repeats ZOOM_IN through message 3 every 350 ms from the first tick;
        // held for 1 s, it ticks at 0, 350 and 700 ms. The handler checks against maxCameraZoom
        // again on each tick, but cameraZoom changes only when a status poll arrives.
        mZoomTButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                isZoomTLongClick = true;

                if (maxCameraZoom > cameraZoom) {
                    longTimer = new Timer();
                    zoomType = -1;
                    setTimerTask(3, 350);
                }
                return true;
            }
        });
        // Releasing the button after a long press cancels the repeat timer.
        mZoomTButton.setReleaseListener(new ItemButton.OnReleaseListener() {

            @Override
            public void onReleaseListener() {
                if (isZoomTLongClick) {
                    if (longTimer != null) {
                        longTimer.cancel();
                    }
                }
            }
        });
        // Cancels the pending command, then zooms out one step, but only while cameraZoom is above
        // minZoom (1.0).
        mZoomWButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                isZoomWLongClick = false;

                if (minZoom <cameraZoom) {
                    mAction = Constants.RemoteControlAction.ZOOM_OUT;
                    remoteControl(mAction);
                }
            }
        });

        // A long press repeats ZOOM_OUT every 350 ms; message 3 keeps sending while cameraZoom is
        // above 0.
        mZoomWButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                isZoomWLongClick = true;

                if (minZoom <cameraZoom) {
                    longTimer = new Timer();
                    zoomType = 1;
                    setTimerTask(3, 350);
                }
                return true;
            }
        });
        mZoomWButton.setReleaseListener(new ItemButton.OnReleaseListener() {

            @Override
            public void onReleaseListener() {
                if (isZoomWLongClick) {
                    if (longTimer != null) {
                        longTimer.cancel();
                    }
                }
            }
        });

        // Starts recording when mVideoStatus is 0 and stops it when it is 1. ignoreCameraStatus
        // makes handler message 2 skip polls until the command's result clears it, so no poll can
        // re-enable the buttons partway through the command.
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                ignoreCameraStatus = true;
                if (mVideoStatus == 0) {
                    isClickVideo = true;
                    isPressVideo = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    // Mute-button models also grey out the mute button while recording starts.
                    if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
                    }
                    mAction = Constants.RemoteControlAction.VIDEO_START;
                    // Locks the other tabs while recording starts; status polls keep them locked
                    // while the camera records.
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mVideoStatus == 1) {
                    isClickVideoStop = true;
                    isPressVideoStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    // In time-lapse mode the spinner is not shown while stopping.
                    if (!"ON".equals(time_lapse)) {
                        mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    mAction = Constants.RemoteControlAction.VIDEO_STOP;
                }
                // The command is sent whatever the status is. If mVideoStatus is neither 0 nor 1,
                // mAction still holds whatever action was set last, and that action is what gets
                // sent.
                remoteControl(mAction);
            }
        });

        // Takes a photo. startCamera blocks tab changes and the status-driven button update until
        // the delayed reset after success. With the self-timer on, isClickCamera stays false at
        // first, so frames keep coming until the 10 s mark set in the success handler.
        mCameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                ignoreCameraStatus = true;
                if ("ON".equals(selftimer)) {
                    isClickCamera = false;
                    startCamera = true;
                    Log.i("ModaLog", "Preview8Activity selftimer=" + selftimer);
                } else {
                    isClickCamera = true;
                    startCamera = true;
                    Log.i("ModaLog", "Preview8Activity selftimer=" + selftimer);
                }
                mCameraButton.setEnabled(false);
                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecButton.setEnabled(false);
                mRecordButton.setEnabled(false);
                mInverterButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mMuteButton.setEnabled(false);
                mScreenButton.setEnabled(false);
                // Resets the video state so the next status decides what the record button does.
                mVideoStatus = 0;
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    mMuteButton.setEnabled(false);
                    mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
                }
                mAction = Constants.RemoteControlAction.PHOTO;
                remoteControl(mAction);
                mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
            }
        });

        // Loop-recording version of the record button: LOOP_ON when mLoopRecStatus is 0, LOOP_OFF
        // when it is 1.
        mRecButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                ignoreCameraStatus = true;
                if (mLoopRecStatus == 0) {
                    isClickLoopRec = true;
                    isPressLoop = true;
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                        mMuteButton.setEnabled(false);
                        mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
                    }
                    mAction = Constants.RemoteControlAction.LOOP_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mLoopRecStatus == 1) {
                    // Unlike the video stop path, the loop stop path leaves mMuteButton as it is.
                    isClickLoopRecStop = true;
                    isPressLoopStop = true;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    if (!"ON".equals(time_lapse)) {
                        mProgressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    mAction = Constants.RemoteControlAction.LOOP_OFF;
                }
                // As with recording, this sends mAction even when mLoopRecStatus is neither 0 nor
                // 1. In that case it is the previous action.
                remoteControl(mAction);
            }
        });

        // Sends INVERTER_ON or INVERTER_OFF from the toggle's new checked state.
        // isClickInvertButton pauses frame fetching until 1 s after the success, and isPressInvert
        // or isPressInvertStop holds status updates back until the camera reports the new value.
        mInverterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("ModaLog", "mInverterButton isChecked=" + mInverterButton.isChecked());
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                if (mInverterButton.isChecked()) {
                    isPressInvert = true;
                    isPressInvertStop = false;
                    isClickInvertButton =true;
                    mAction = Constants.RemoteControlAction.INVERTER_ON;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                } else {
                    isPressInvert = false;
                    isPressInvertStop = true;
                    isClickInvertButton =true;
                    mAction = Constants.RemoteControlAction.INVERTER_OFF;
                    mCameraButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                }
                remoteControl(mAction);
            }
        });

        // Turns talk-back on at status 0 or off at status 1. All TCP audio loops are stopped first
        // so none keeps running across the switch. The next status poll that reports audio 1
        // starts the microphone task.
        mAudioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ignoreCameraStatus = true;
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
                if (mAudioStatus == 0) {
                    isPressAudio = true;
                    isPressAudioStop = false;
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    // The player is only stopped and released here on the H.264 path, before audio
                    // is switched on.
                    if (bH264Path && track != null) {
                        try {
                            track.stop();
                            track.release();
                            // The reference is cleared only when stop() and release() succeed. If
                            // either throws, track keeps pointing at the old instance.
                            track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_ON;
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mAudioStatus == 1) {
                    isPressAudio = false;
                    isPressAudioStop = true;
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mAudioButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    mAction = Constants.RemoteControlAction.AUDIO_OFF;
                }
                // This sends mAction even when mAudioStatus is neither 0 nor 1, reusing the last
                // action.
                remoteControl(mAction);
            }
        });

        mMuteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Status 0 turns voice recording on and status 1 turns it off. Unlike the other
                // command buttons, this one neither cancels a pending remote command nor sets
                // ignoreCameraStatus.
                if (mMuteStatus == 0) {
                    isPressMute = true;
                    isPressMuteStop = false;
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    // The new value is written into the cached car settings, and
                    // callSetCarCamVoiceRecordingApi builds its XML from that object, so
                    // getGoCloudStatusSetting must have loaded it.
                    if(carCamGenSet!=null){
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("ON");
                    }
                    callSetCarCamVoiceRecordingApi();
                    mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                } else if (mMuteStatus == 1) {
                    isPressMute = false;
                    isPressMuteStop = true;
                    if(mStartTcpAudioGetStream != null){
                        mStartTcpAudioGetStream.quit();
                        mStartTcpAudioGetStream.cancel(true);
                        mStartTcpAudioGetStream = null;
                    }
                    if(mStartTcpAudioPlayStream != null){
                        mStartTcpAudioPlayStream.quit();
                        mStartTcpAudioPlayStream.cancel(true);
                        mStartTcpAudioPlayStream = null;
                    }
                    if(mStartTcpAudioPost != null){
                        mStartTcpAudioPost.quit();
                        mStartTcpAudioPost.cancel(true);
                        mStartTcpAudioPost = null;
                    }
                    mCameraButton.setEnabled(false);
                    mZoomTButton.setEnabled(false);
                    mZoomWButton.setEnabled(false);
                    mRecordButton.setEnabled(false);
                    mRecButton.setEnabled(false);
                    mInverterButton.setEnabled(false);
                    mMuteButton.setEnabled(false);
                    mScreenButton.setEnabled(false);
                    if(carCamGenSet!=null){
                        carCamGenSet.getCarCamGeneralSetting().setVoiceRecording("OFF");
                    }
                    callSetCarCamVoiceRecordingApi();
                }
            }
        });

        // Switches to 4-in-1 view. The flag set first makes rotation, tile clicks and onPause
        // treat the screen as switching. Every single-view timer, poll and loop stops. On the
        // H.264 path the camera is asked for the JPEG stream, and that command's success starts
        // the scan or the 4-in-1 loop; on the JPEG path this handler starts them itself below.
        mScreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mScreenButton_ProgressBarFlag = true;
                Log.i("ModaLog", "Debuglog: mScreenButton mCameraList=" + mCameraList + " mCameraList.size()=" + mCameraList.size());
                Log.i("ModaLog", "Debuglog: mScreenButton mCfgCameraList=" + mCfgCameraList + " mCfgCameraList.size=" + mCfgCameraList.size());
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    if(carCamSysTimer != null){
                        carCamSysTimer.cancel();
                        carCamSysTimer = null;
                    }
                    mrlCarCamSysTime.setVisibility(View.GONE);
                }
                if(cameraStatusTimer!=null){
                    cameraStatusTimer.cancel();
                    cameraStatusTimer = null;
                }
                if(mCameraStatusTask!=null){
                    mCameraStatusTask.cancel(true);
                    mCameraStatusTask = null;
                }
                if(mStartTcpStream != null){
                    mStartTcpStream.quit();
                    mStartTcpStream.cancel(true);
                    mStartTcpStream = null;
                }

                if(mStartTcpAudioGetStream != null){
                    mStartTcpAudioGetStream.quit();
                    mStartTcpAudioGetStream.cancel(true);
                    mStartTcpAudioGetStream = null;
                }
                if(mStartTcpAudioPlayStream != null){
                    mStartTcpAudioPlayStream.quit();
                    mStartTcpAudioPlayStream.cancel(true);
                    mStartTcpAudioPlayStream = null;
                }
                if(mStartTcpAudioPost != null){
                    mStartTcpAudioPost.quit();
                    mStartTcpAudioPost.cancel(true);
                    mStartTcpAudioPost = null;
                }
                // H.264 path: RTP, the decode loop and the audio track are shut down and the ring
                // is emptied before the stream change is requested.
                if (bH264Path) {
                    itemCamerView.setDatagramPacket(null);
                    stopRTP();
                    if (isStreaming) {
                        // The RTSP socket is closed only if streaming had started.
                        mCameraService.closeRTSPSocket();
                    }
                    if(mStartH264Stream != null){
                        mStartH264Stream.quit();
                        mStartH264Stream.cancel(true);
                        mStartH264Stream = null;
                    }
                    if (track != null) {
                        try {
                            track.stop();
                            track.release();
                            track = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < VBuf_MAXNUM; i++) {
                        VBufFull[i] = false;
                    }
                    // Held false until the JPEG change succeeds, so no status poll starts RTP in
                    // the meantime.
                    isStreamChangeflag = false;

                    mAction = Constants.RemoteControlAction.STREAM_CHANGE;
                    remoteControl(mAction, "<STREAM>HTTP_JPEG_WQVGA</STREAM>");
                } else {
                    // Blocks the UI thread for 500 ms after the loops were told to quit.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                loadCameraStatus = true;
                b4in1 = true;
                // With exactly one found camera the lists are emptied for a new group, and the
                // scan below rebuilds them from the Wi-Fi results.
                if (mCameraList.size() == 1) {
                    if (cameraStatus4in1Timer != null) {
                        cameraStatus4in1Timer.cancel();
                        cameraStatus4in1Timer = null;
                    }
                    mCameraAPList.clear();
                    mCameraAPListTmp.clear();
                    mCameraList.clear();
                    mCfgCameraList.clear();
                    isFinderWorking = false;
                    isApplyRefresh = true;
                    isSearch = false;
                    mCameraSsidText4in1_2.setText("");
                    mCameraSsidText4in1_3.setText("");
                    mCameraSsidText4in1_4.setText("");
                }

                mCameraNotFound4in1[0].setVisibility(ImageView.INVISIBLE);
                mCameraNotFound4in1[1].setVisibility(ImageView.INVISIBLE);
                mCameraNotFound4in1[2].setVisibility(ImageView.INVISIBLE);
                mCameraNotFound4in1[3].setVisibility(ImageView.INVISIBLE);

                // Warning flags are cleared here; dealWithReceiver sets them again for configured
                // cameras it doesn't find.
                mCameraNotFound4in1flag[0] = false;
                mCameraNotFound4in1flag[1] = false;
                mCameraNotFound4in1flag[2] = false;
                mCameraNotFound4in1flag[3] = false;

                mCameraNotFound4in1tempflag[0] = false;
                mCameraNotFound4in1tempflag[1] = false;
                mCameraNotFound4in1tempflag[2] = false;
                mCameraNotFound4in1tempflag[3] = false;

                mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
                mBarPower.setVisibility(TextView.INVISIBLE);
                mRecordLayout.setVisibility(View.GONE);
                mZoomLayout.setVisibility(LinearLayout.INVISIBLE);

                // JPEG path only: several cameras go straight to the 4-in-1 loop through message
                // 6, while one camera or none triggers a Wi-Fi scan that WifiReceiver handles.
                if (!bH264Path) {

                    if (mCameraList != null && mCameraList.size() != 0 && mCameraList.size() != 1) {
                        setTimerTask(6, 100);
                    } else {
                        if(wifiManager.isWifiEnabled()){
                            receiverWifi = new WifiReceiver();
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

                            registerReceiver(receiverWifi, filter);
                            wifiManager.startScan();
                            isScanByApp = true;
                        }else{
                            showWiFiOffAlert();
                        }
                    }
                }

                mCamera4in1SsidLayout1.setVisibility(RelativeLayout.VISIBLE);
                mCamera4in1SsidLayout2.setVisibility(RelativeLayout.VISIBLE);

                // Slot 1's label shows the first stored 4-in-1 camera when a found list exists,
                // otherwise the current camera.
                if (mCameraList != null && mCameraList.size() != 0) {
                    mCameraSsidText4in1_1.setText(mSmartphoneApplication.getCamera4in1(0).getName());
                } else {
                    mCameraSsidText4in1_1.setText(mCamera.getName());
                }

                mCameraViewParentLayout.setVisibility(LinearLayout.GONE);
                mCameraView4in1ParentLayout.setVisibility(LinearLayout.VISIBLE);

                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecordButton.setEnabled(false);
                mCameraButton.setEnabled(false);
                mRecButton.setEnabled(false);
                mInverterButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mMuteButton.setEnabled(false);
                mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);

                mllCtrl.setVisibility(LinearLayout.VISIBLE);
                mllCtrl_4in1.setVisibility(LinearLayout.GONE);
                mrlscreen.setVisibility(View.GONE);
                mrlscreen1.setVisibility(View.VISIBLE);
                mScreen1Button.setBackgroundResource(R.drawable.btn_bg_screen_1);
                mScreen1Button.setEnabled(false);

                for (int i = 0; i < 4; i++) {
                    mCameraView4in1[i].setImageBitmap(null);
                }
                // Labels and spinners follow the camera count. When some configured cameras are
                // missing, each configured slot is matched by name: a miss blanks that slot's
                // label and all later ones, and a later match fills its own label back in. For
                // example, configured A, B, C with found A, C: B misses and blanks labels 2 to 4,
                // then C matches and sets label 3.
                if (mCameraList.size() == 0 || mCameraList.size() == 1) {
                    mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                } else {
                    if (mCameraList.size()== 2) {
                        if (mCfgCameraList.size() == mCameraList.size()) {
                            mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                            mProgressBar4in1_2.setVisibility(ProgressBar.VISIBLE);
                            mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
                        } else {
                            for (int i = 0; i < mCfgCameraList.size(); i++) {
                                int matchIdx = -1;
                                for (int j = 0; j < mCameraList.size(); j++) {
                                    if (mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())) {
                                        matchIdx = j;
                                        if (i == 1) {
                                            mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
                                        } else if (i == 2) {
                                            mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
                                        } else if (i == 3) {
                                            mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
                                        }
                                        Log.i("ModaLog", "Debuglog: mScreenButton matchIdx=" + matchIdx + " mCameraList.get("+ j + ").getName()=" + mCameraList.get(j).getName() + " i=" + i);
                                        break;
                                    }
                                }
                                if (matchIdx == -1) {
                                    Log.i("ModaLog", "Debuglog: mScreenButton matchIdx=" + matchIdx + " i=" + i);
                                    if (i == 1) {
                                        mCameraSsidText4in1_2.setText("");
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 2) {
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 3) {
                                        mCameraSsidText4in1_4.setText("");
                                    }
                                }

                            }

                        }
                    } else if (mCameraList.size() == 3) {
                        // Three found cameras: labelled the same way as two.
                        if (mCfgCameraList.size() == mCameraList.size()) {
                            mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                            mProgressBar4in1_2.setVisibility(ProgressBar.VISIBLE);
                            mProgressBar4in1_3.setVisibility(ProgressBar.VISIBLE);
                            mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
                            mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
                        } else {
                            for (int i = 0; i < mCfgCameraList.size(); i++) {
                                int matchIdx = -1;
                                for (int j = 0; j < mCameraList.size(); j++) {
                                    if (mCameraList.get(j).getName().equals(mCfgCameraList.get(i).getName())) {
                                        matchIdx = j;
                                        if (i == 1) {
                                            mCameraSsidText4in1_2.setText(mCameraList.get(j).getName());
                                        } else if (i == 2) {
                                            mCameraSsidText4in1_3.setText(mCameraList.get(j).getName());
                                        } else if (i == 3) {
                                            mCameraSsidText4in1_4.setText(mCameraList.get(j).getName());
                                        }
                                        break;
                                    }
                                }
                                if (matchIdx == -1) {
                                    if (i == 1) {
                                        mCameraSsidText4in1_2.setText("");
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 2) {
                                        mCameraSsidText4in1_3.setText("");
                                        mCameraSsidText4in1_4.setText("");
                                    } else if (i == 3) {
                                        mCameraSsidText4in1_4.setText("");
                                    }
                                }

                            }

                        }
                    } else if (mCameraList.size() == 4) {
                        // Four found cameras fill every slot, so all four spinners and labels come
                        // from the stored 4-in-1 cameras.
                        mProgressBar4in1_1.setVisibility(ProgressBar.VISIBLE);
                        mProgressBar4in1_2.setVisibility(ProgressBar.VISIBLE);
                        mProgressBar4in1_3.setVisibility(ProgressBar.VISIBLE);
                        mProgressBar4in1_4.setVisibility(ProgressBar.VISIBLE);
                        mCameraSsidText4in1_2.setText(mSmartphoneApplication.getCamera4in1(1).getName());
                        mCameraSsidText4in1_3.setText(mSmartphoneApplication.getCamera4in1(2).getName());
                        mCameraSsidText4in1_4.setText(mSmartphoneApplication.getCamera4in1(3).getName());
                    }
                }

                DisplayCameraView4in1Layout_RL(cur4in1_Sel);
            }
        });

        // Returns to single view. The 4-in-1 loop stops. On the H.264 path the ring is reset, the
        // H.264 stream is requested and a fresh track is started. Status polling then restarts.
        mScreen1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mSmartphoneApplication.getH264Path()){
                    bH264Path = true;
                }else{
                    bH264Path = false;
                }
                //for 4in1
                if(mStart4in1TcpStream != null){
                    // Cleared before quit so a pause from now on doesn't reopen the quad view.
                    Preview8Activity.is4in1TcpStreamFlag = false;
                    mStart4in1TcpStream.quit();
                    mStart4in1TcpStream.cancel(true);
                    mStart4in1TcpStream = null;
                }
                loadCameraStatus4in1 = true;

                // Mute-button models get the mute button and the clock back.
                if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
                    mrlAudioButton.setVisibility(View.GONE);
                    mrlMuteButton.setVisibility(View.VISIBLE);
                    mrlCarCamSysTime.setVisibility(View.VISIBLE);
                    setTimerTask(12, 60000);
                }

                Log.i("ModaLog", "Debuglog: bH264Path=" + bH264Path);
                if(bH264Path){
                    // Lets the first status poll after the H.264 change settles start RTP and the
                    // decode loop.
                    isFirst = true;
                    isShowingActivity = true;
                    receiveRTPData = false;
                    isStreamChangeflag = false;
                    for (int i = 0; i < VBuf_MAXNUM; i++) {
                        VBufFull[i] = false;
                    }
                    VBufPutIndex = 0;
                    VBufPlayIndex = 0;

                    mAction = Constants.RemoteControlAction.STREAM_CHANGE;
                    remoteControl(mAction, "<STREAM>RTP_H264_WQVGA</STREAM>");

                    track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_CAM
                            , AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(SAMPLE_RATE_CAM
                            , AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                    track.play();

                }else{
                    isFirst = false;
                }
                b4in1 = false;
                mCameraViewParentLayout.setVisibility(LinearLayout.VISIBLE);
                mRecordLayout.setVisibility(View.VISIBLE);
                mCameraView4in1ParentLayout.setVisibility(LinearLayout.GONE);
                mCamera4in1SsidLayout1.setVisibility(RelativeLayout.GONE);
                mCamera4in1SsidLayout2.setVisibility(RelativeLayout.GONE);

                mZoomTButton.setEnabled(false);
                mZoomWButton.setEnabled(false);
                mRecordButton.setEnabled(false);
                mCameraButton.setEnabled(false);
                mRecButton.setEnabled(false);
                mInverterButton.setEnabled(false);
                mAudioButton.setEnabled(false);
                mScreenButton.setEnabled(false);
                // Unlocks the other tabs that mScreenButton locked.
                mPhoneMainActivity.enableTab(Constants.MAIN_CATEGORY_TYPE.VIEW);

                // Polls every 100 ms starting now, with message 4 after 100 ms; loadCameraStatus
                // still keeps only one poll in flight.
                cameraStatusTimer = new Timer();
                setTimerTask(2, 100);
                setTimerTask(4, 100);

                mllCtrl.setVisibility(LinearLayout.VISIBLE);
                mllCtrl_4in1.setVisibility(LinearLayout.GONE);
                mrlscreen.setVisibility(View.VISIBLE);
                mrlscreen1.setVisibility(View.GONE);

                mCameraView.setImageBitmap(null);

                mProgressBar.setVisibility(ProgressBar.VISIBLE);

            }
        });

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mRemoteControlTask!=null){
                    mRemoteControlTask.cancel(true);
                }
            }
        });


        // Opens the camera of tile 0 in single view. A tile with no configured camera or no found
        // IP does nothing. When the lists differ, the tile's IP is looked up in the found list,
        // whose index is where that camera's login data is stored. That slot's camera, session,
        // password and ID become the application's current ones before mScreen1Button.performClick
        // switches views.
        mCameraView4in1Layout_RL[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tiles can't be selected while switching to 4-in-1 or in landscape
                if (mScreenButton_ProgressBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tileIdx = 0;
                    if (mCfgCameraList.size() <= tileIdx) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tileIdx].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tileIdx;
                    DisplayCameraView4in1Layout_RL(0);

                    if (mCfgCameraList.size() != mCameraList.size()) {
                        // The last found camera with the tile's IP wins the search.
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tileIdx])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());
                    }
                    // Reads the settings of the newly chosen camera; their arrival lets the stream
                    // start.
                    getGoCloudStatusSetting(mCurrentCamera.getIp());
                    mCameraSsidText.setText(mCurrentCamera.getName());

                    // Each camera may use a different stream path, so the path is read again here.
                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvailableProcessorsNum() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();

                }
            }
        });

        // Same as tile 0, for tile 1.
        mCameraView4in1Layout_RL[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mScreenButton_ProgressBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tileIdx = 1;
                    if (mCfgCameraList.size() <= tileIdx) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tileIdx].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tileIdx;
                    DisplayCameraView4in1Layout_RL(1);

                    if (mCfgCameraList.size() != mCameraList.size()) {
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tileIdx])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());
                    }
                    getGoCloudStatusSetting(mCurrentCamera.getIp());
                    mCameraSsidText.setText(mCurrentCamera.getName());

                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvailableProcessorsNum() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }
        });

        // Same as tile 0, for tile 2.
        mCameraView4in1Layout_RL[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mScreenButton_ProgressBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tileIdx = 2;
                    if (mCfgCameraList.size() <= tileIdx) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tileIdx].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tileIdx;
                    DisplayCameraView4in1Layout_RL(2);

                    if (mCfgCameraList.size() != mCameraList.size()) {
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tileIdx])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());
                    }
                    getGoCloudStatusSetting(mCurrentCamera.getIp());
                    mCameraSsidText.setText(mCurrentCamera.getName());

                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvailableProcessorsNum() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();
                }
            }
        });

        // Same as tile 0, for tile 3.
        mCameraView4in1Layout_RL[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mScreenButton_ProgressBarFlag) {
                } else if(rotate==1 || rotate==3) {
                } else {
                    int tileIdx = 3;
                    if (mCfgCameraList.size() <= tileIdx) {
                        return;
                    }
                    if (ApiConstant.SP_4in1IP[tileIdx].equals("")) {
                        return;
                    }
                    cur4in1_Sel = tileIdx;
                    DisplayCameraView4in1Layout_RL(3);

                    if (mCfgCameraList.size() != mCameraList.size()) {
                        for (int i = 0; i < mCameraList.size() ; i++) {
                            if (mCameraList.get(i).getIp().equals(ApiConstant.SP_4in1IP[tileIdx])) {
                                cur4in1_SelTemp = i;
                            }
                        }
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_SelTemp));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_SelTemp));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());
                    } else {
                        mSmartphoneApplication.setCamera(mSmartphoneApplication.getCamera4in1(cur4in1_Sel));
                        mSmartphoneApplication.setSessionKey(mSmartphoneApplication.getSessionKey4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraPassword(mSmartphoneApplication.getCameraPassword4in1(cur4in1_Sel));
                        mSmartphoneApplication.setCameraID(mSmartphoneApplication.getCameraID4in1(cur4in1_Sel));
                        mCurrentCamera = mSmartphoneApplication.getCamera();
                        ApiConstant.initLinkType(mCurrentCamera.getIp());

                    }
                    getGoCloudStatusSetting(mCurrentCamera.getIp());
                    mCameraSsidText.setText(mCurrentCamera.getName());

                    bH264Path = mSmartphoneApplication.getH264Path();

                    Log.i("ModaLog", "CameraInfo Available Processors=" + getAvailableProcessorsNum() + " BogoMIPSInfo=" + getCpuBogoMIPSInfo() + " bH264Path=" + bH264Path);
                    if (bH264Path) {
                        isFirst = true;
                    } else {
                        isFirst = false;
                    }

                    mScreen1Button.performClick();

                }
            }
        });

        // The AP lists belong to each instance, while the configured-camera list is static and is
        // created only once.
        mCameraAPList = new ArrayList<CameraAP>();
        mCameraAPListTmp = new ArrayList<CameraAP>();
        if (mCfgCameraList == null) {
            mCfgCameraList = new ArrayList<Camera>();
        }
    }

	/**
	 * Byte size of the AudioTrack buffers in the TCP audio tasks: 65536 bytes are 32768 16-bit
	 * mono samples, about 0.68 s at 48000 Hz.
	 */
	static int BUF_SIZE_CAM = 65536;
	/**
	 * Assigned again by its own initializer, which runs after the static block because it comes
	 * later in the text; the value is still 147.
	 */
	static int SAMPLE_RATE_IN_DIV_GCD = SAMPLE_RATE_IN / SAMPLE_RATE_GCD;
	/**
	 * Likewise set again to 40. Both reduced rates are only logged in startTcpAudioPost; the
	 * resampler itself uses the full rates.
	 */
	static int SAMPLE_RATE_OUT_DIV_GCD = SAMPLE_RATE_OUT / SAMPLE_RATE_GCD;
	/**
     * 12000 * 3000 / 1000 * 2 = 72000.
     *
	 * 72000 bytes are 36000 16-bit samples, which is 3 s at 12000 Hz, so each output buffer spans
	 * the same time as one input buffer.
	 */
	static int BUF_SIZE_OUT = 72000;

	/**
	 * Starts the camera-audio loop. Each pass fetches u-law bytes from the current camera, decodes
	 * them to 16-bit PCM and writes them to a 48000 Hz mono track owned by the task.
	 */
	private void startTcpAudioStream() {
		mStartTcpAudioGetStream = new SmartPhoneAsyncTask<Void, Void, Void>(
				this, false) {
			private volatile boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException, InterruptedException {

				// A track local to this task and separate from the field track; the finally block
				// releases it.
				AudioTrack track = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						SAMPLE_RATE_CAM,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						BUF_SIZE_CAM,
						AudioTrack.MODE_STREAM);
				track.play();

				int iconCnt=0;
				long t0 = System.currentTimeMillis();
				try {
					// No sleep here: each pass is paced by the blocking audio fetch.
					while (!done) {

						Log.i("ModaLog_get", "+++ in startTcpAudioStream(), iconCnt:"
								+ iconCnt
								+ ", time: "
								+ Long.toString(System.currentTimeMillis() - t0));					
						// cameraAudioBytes is overwritten on every pass, and only non-empty replies are
						// played.
						cameraAudioBytes = mCameraService.getCameraAudio(mCurrentCamera.getIp());
						Log.i("ModaLog_get", "+++ getCameraAudio time: "
								+ Long.toString(System.currentTimeMillis() - t0));

						if (cameraAudioBytes != null && cameraAudioBytes.length > 0) {
							// The fetched bytes are copied out so the next fetch can overwrite
							// cameraAudioBytes.
							pcm16Array = new byte[cameraAudioBytes.length];

							System.arraycopy(cameraAudioBytes, 0, pcm16Array, 0,
									cameraAudioBytes.length);

							if (pcm16Array != null && pcm16Array.length > 0) {

								// decode u-law samples to linear PCM before playing
								byte[] pcm = PCMU.ulaw2linear(pcm16Array, pcm16Array.length);
								track.write(pcm, 0, pcm.length);
								pcm16Array = null;
							}
						}

						Log.i("ModaLog_get", "+++ arraycopy time: "
								+ Long.toString(System.currentTimeMillis() - t0));					
					
						iconCnt++;
					}
				} finally {
					// Reached on quit, on cancel or when a fetch throws, so the track is stopped
					// and released in each case.
					track.stop();
					track.release();

					Log.i("ModaLog_leave_loop", "+++ in startTcpAudioStream()");
					// The socket is reset only after the loop ends, or a fetch throws, and the
					// track is released.
					mCameraService.resetTcpAudioStreamSocket();
				}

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
			private volatile boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException, InterruptedException {

				AudioTrack track = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						SAMPLE_RATE_CAM,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						BUF_SIZE_CAM,
						AudioTrack.MODE_STREAM);
				track.play();
				int iconCnt=0;
				long t0 = System.currentTimeMillis();
				while (!done) {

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

	/**
	 * Talk-back sender. It records 3 s blocks of 44100 Hz mono microphone audio, resamples each
	 * block to 12000 Hz and posts it to the camera until quit or cancel.
	 */
	private void startTcpAudioPost() {
		mStartTcpAudioPost = new SmartPhoneAsyncTask<Void, Void, Void>(this,
				false) {
			private volatile boolean done = false;
			private int bytes_read = 0;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				// The recorder's own buffer is one whole block, BUF_SIZE_IN bytes.
				AudioRecord audio_recorder = new AudioRecord(
						AudioSource.DEFAULT,
						SAMPLE_RATE_IN,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						BUF_SIZE_IN);

				// Input holds one 3 s block, and output holds the same span at the lower rate.
				byte audio_buffer_in[] = new byte[BUF_SIZE_IN]; 
				byte audio_buffer_out[] = new byte[BUF_SIZE_OUT];

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				// Recording starts before the loop; the finally block stops and releases the
				// recorder.
				audio_recorder.startRecording();
				Log.i("ModaLog", "BUF_SIZE_IN:" + BUF_SIZE_IN + ", BUF_SIZE_OUT:" + BUF_SIZE_OUT
						+ ", SAMPLE_RATE_OUT_DIV_GCD:" + SAMPLE_RATE_OUT_DIV_GCD 
						+ ", SAMPLE_RATE_IN_DIV_GCD:" + SAMPLE_RATE_IN_DIV_GCD);
				try {
					while (!done) {
						Log.i("ModaLog", "+++ in startTcpAudioPost(), iconCnt:"
								+ iconCnt);

						// Waits for up to one block; the count actually read is only logged.
						bytes_read = audio_recorder.read(audio_buffer_in, 0,
								BUF_SIZE_IN);

						// Linear Interpolation: resample 44100 Hz input to 12000 Hz output
						for (int i = 0; i < BUF_SIZE_OUT / 2; i++) {
							// For output sample i the input position is i * 44100 / 12000, split
							// into an index and a remainder in 1/12000ths of a sample. For
							// example, i = 1 gives idx 3 and remainder 8100, so the output is (s3
							// * 3900 + s4 * 8100) / 12000. The largest product, 35999 * 44100 =
							// 1587555900, fits in int.
							int iXSampleRateIn = i * SAMPLE_RATE_IN;
							int idx = (iXSampleRateIn) / SAMPLE_RATE_OUT;
							int remainderXSampleRateOut = iXSampleRateIn - idx * SAMPLE_RATE_OUT;

							// Every 40th output sample lands exactly on an input sample (i = 40
							// gives idx 147) and is copied without interpolation.
							if (remainderXSampleRateOut == 0) {
								audio_buffer_out[2 * i] = audio_buffer_in[2 * idx];
								audio_buffer_out[2 * i + 1] = audio_buffer_in[2 * idx + 1];
							} else {
								// Little-endian 16-bit samples: the high byte keeps its sign
								// through the shift and the low byte is masked to 0..255. The last
								// step has idx 132296 and reads byte 264595, inside the
								// 264600-byte buffer.
								Short sample0 = (short) (audio_buffer_in[2 * idx + 1] << 8 | audio_buffer_in[2 * idx] & 0xff),
										sample1 = (short) (audio_buffer_in[2 * (idx + 1) + 1] << 8 | audio_buffer_in[2 * (idx + 1)] & 0xff);
								// The two weights add up to 12000, so the blend stays in 16-bit
								// range; the largest product, 32768 * 12000 = 393216000, fits in
								// int.
								Integer newSample = (((sample0 * (SAMPLE_RATE_OUT - remainderXSampleRateOut)) + (sample1 * remainderXSampleRateOut)) / SAMPLE_RATE_OUT);

								// Written back low byte first, matching the input order.
								audio_buffer_out[2 * i] = (byte) (newSample.shortValue() & 0xff);
								audio_buffer_out[2 * i + 1] = (byte) (newSample.shortValue() >> 8 & 0xff);
							}
						}

						Log.i("ModaLog", "+++ read, bytes_read:" + bytes_read);

						// Posts the whole 72000-byte buffer; the reply goes into the shared
						// mBaseResponse.
						mBaseResponse = mCameraService
								.postMobileAudio(audio_buffer_out);
						Log.i("ModaLog", "+++ postMobileAudio time: "
								+ Long.toString(System.currentTimeMillis() - t0));

						iconCnt++;
					}
				} finally {
					// Whatever ends the loop, the recorder is stopped and released and the post
					// socket reset.
					Log.i("ModaLog_leave_loop", "+++ in startTcpAudioPost()");

					audio_recorder.stop();
					audio_recorder.release();

					mCameraService.resetTcpAudioPostSocket();
				}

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

	/**
	 * JPEG single-view loop. It fetches one frame per pass from the current camera and publishes
	 * it, marks single view as the running mode for onResume, and resets the TCP stream socket
	 * when it ends.
	 */
	private void startTcpStream() {
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			private volatile boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;

				int iconCnt = 0;
				long t0 = System.currentTimeMillis();

				while (!done) {
					
					// t0 is taken on each pass, so each logged time covers a single fetch.
					t0 = System.currentTimeMillis();

					// While a photo or inverter command is pending no frame is fetched; a progress
					// update still runs every 100 ms with whatever frame is held.
					if (isClickCamera || isClickInvertButton) {
						publishProgress();

						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

					} else {

						// Frames are fetched only after the settings fetch has finished and when
						// time-lapse is off; otherwise any held frame is recycled and dropped.
						if (isAlreadyGetVideoPhotoMode == true
								&& isVideoNotAllowStreamMode == false) {

							Bitmap frame = mCameraService.getCameraIcon2(mCurrentCamera
									.getIp());
							// Replaced under bitmapLock, the same lock onProgressUpdate holds
							// while it draws and recycles.
							synchronized (bitmapLock) {
								bitmap = frame;
							}

							Log.i("ModaLog", "+++ getCameraIcon2 time: "
									+ Long.toString(System.currentTimeMillis()
											- t0));

							publishProgress();
							
							iconCnt++;
						} else {
							synchronized (bitmapLock) {
								if (bitmap != null && bitmap.isRecycled() != true) {
									bitmap.recycle();
									bitmap = null;
								}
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
				// Runs on the UI thread. An update can find bitmap null, for example after a
				// pending-command publish or once the frame was already drawn, so it checks first.
				// After drawing, the frame is recycled and the field cleared so it isn't drawn
				// twice.
				synchronized (bitmapLock) {
					if (bitmap != null && bitmap.getWidth() > 0
							&& bitmap.getHeight() > 0) {
						// Landscape: the frame is fitted to the screen with width and height
						// swapped, then rotated.
						if (rotate == 1 || rotate == 3) {
							mCameraView.setImageBitmap(setImageViewScale(
									screenHeight, screenWidth, rotate, bitmap,
									isInverted));
							// The frame is kept rather than recycled while
							// mScreenButton_ProgressBarFlag is set.
							if (bitmap != null && bitmap.isRecycled() != true
									&& !mScreenButton_ProgressBarFlag) {
								bitmap.recycle();
								bitmap = null;
							}

							// When not recording, each frame hides the spinner. While recording,
							// it is hidden only once, when the settings fetch set
							// previewIsRecordingstatus.
							if (recording == 0) {
								mProgressBar.setVisibility(View.INVISIBLE);
							} else {
								if (previewIsRecordingstatus == true) {
									mProgressBar.setVisibility(View.INVISIBLE);
									previewIsRecordingstatus = false;
								}
							}
						} else {
							// Portrait: the container height follows the frame's aspect ratio plus
							// a 4 px border. For example, a 724 px wide container and a 640 x 360
							// frame give (720 * 360 / 640) + 4 = 409.
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL
									.getLayoutParams();
							params.height = ((mCamViewLL.getWidth() - 4)
									* bitmap.getHeight() / bitmap.getWidth()) + 4;
							mCamViewLL.setLayoutParams(params);

							mCameraView
									.setImageBitmap(setImageViewScale(
											mCameraView.getWidth(), mCameraView
													.getHeight(), rotate, bitmap,
											isInverted));

							if (bitmap != null && bitmap.isRecycled() != true
									&& !mScreenButton_ProgressBarFlag) {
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
		mStartTcpStream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			private boolean done = false;

			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {

				long t0 = System.currentTimeMillis();


				bitmap = mCameraService.getCameraIcon(mCurrentCamera.getIp());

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
						mCameraView.setImageBitmap(setImageViewScale(
								screenHeight, screenWidth, rotate, bitmap, false));
					} else {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL
								.getLayoutParams();
						params.height = ((mCamViewLL.getWidth() - 4)
								* bitmap.getHeight() / bitmap.getWidth()) + 4;
						mCamViewLL.setLayoutParams(params);

						mCameraView
								.setImageBitmap(setImageViewScale(
										mCameraView.getWidth(), mCameraView
												.getHeight(), rotate, bitmap,
										false));
					}
					bitmap.recycle();
					bitmap = null;
				}
			}
		};

		mStartTcpStream.execute();
	}
    /**
     * 4-in-1 loop. It fetches the icon of slot cur4in1 from SP_4in1IP, publishes the slot number
     * and moves to the next slot until quit or cancel, then resets the 4-in-1 socket.
     */
    private void start4in1TcpStream() {
        mStart4in1TcpStream = new SmartPhoneAsyncTask<Void, Integer, Void>(
                this, false) {
            private volatile boolean done = false;

            @Override
            protected Void doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {

                isTcpStreamFlag = false;
                is4in1TcpStreamFlag = true;
                cur4in1 = 0;
                int iconCnt = 0;
                // Cycle through the cameras, fetching one icon each, until quit
                while (!done) {
                    Log.i("ModaLog", "+++ in start4in1TcpStream()" + ", iconCnt:" +
                            iconCnt + ", ip(" + cur4in1 + "): " + ApiConstant.SP_4in1IP[cur4in1]);
                    bitmap4in1[cur4in1] = mCameraService
                            .getCameraIcon4in1(ApiConstant.SP_4in1IP[cur4in1]);
                    publishProgress(new Integer[] { cur4in1 });
                    iconCnt++;
                    cur4in1 = (cur4in1 + 1) % totalCams;
                }
                Log.i("ModaLog_leave_loop", "+++ in start4in1TcpStream()");
                mCameraService.resetTcpStream4in1Socket();
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Draws the slot's icon, with that slot's inverse flag, at the tile for the
                // current rotation and hides the tile's spinner; a null icon leaves the tile
                // unchanged. In landscape each tile is half the screen less 4 px, for example 956
                // x 536 on a 1080 x 1920 screen.
                int cur = values[0];
                Log.i("ModaLog","bitmap4in1["+cur+"]: "+String.valueOf(bitmap4in1[cur]));
                if (bitmap4in1[cur] != null) {
                    current4in1_Index = cur;
                    Log.i("ModaLog","+++++ start4in1TcpStream"+", onProgressUpdate"+", curCfgCameraIdx: "+ curCfgCameraIdx+", cfgOKCameraIdx: "+ cfgOKCameraIdx);
                    if (rotate == 1) {
                        setProgressBar4in1Visibility(map4in1_R1[cur], View.INVISIBLE);
                        mCameraView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cur]));
                    } else if (rotate == 3) {
                        setProgressBar4in1Visibility(map4in1_R3[cur], View.INVISIBLE);
                        mCameraView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(
                                        screenHeight / 2 - 4,
                                        screenWidth / 2 - 4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cur]));
                    } else {
                        setProgressBar4in1Visibility(cur, View.INVISIBLE);
                        mCameraView4in1[cur].setImageBitmap(setImageViewScale(
                                mCameraView4in1[cur].getWidth(),
                                mCameraView4in1[cur].getHeight(), rotate,
                                bitmap4in1[cur],cur4in1_InverseFlag[cur]));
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

        };
        mStart4in1TcpStream.execute(new Void[0]);
    }
    /**
     * Starts RTP streaming through the service and registers this activity for the packets.
     * isStreaming becomes true once that returns without an error.
     */
    private void startStream() {
        mStartStream = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
                false) {

            @Override
            protected BaseResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException,
                    InvalidNetworkException {
                // Failures are printed and rethrown, so only a started stream reaches
                // doOnSuccess; on success this returns null.
                try {
                    mCameraService.startStreaming();
                    mCameraService.setOnRTPReceiverDataListener(Preview8Activity.this);
                    Log.i("ModaLog", "Debuglog: startStream");
                } catch (ResponseException e) {
                    e.printStackTrace();
                    throw e;
                } catch (ConnectionException e) {
                    e.printStackTrace();
                    throw e;
                } catch (InvalidNetworkException e) {
                    e.printStackTrace();
                    throw e;
                }
                return null;
            }

            @Override
            protected void doOnSuccess(BaseResponse result) {
                isStreaming = true;
            }
        };
        mStartStream.execute(new Void[0]);
    }

    /**
     * Sends a command without a parameter.
     */
    private void remoteControl(Constants.RemoteControlAction action) {
        remoteControl(action, "");
    }
	/**
	 * True while a phone's view layout sits in a separate window; the error handlers bring it back
	 * when this is set.
	 */
	private boolean isLandscape = false;
	/**
	 * Set by command error -7 and status error -2. It keeps rotation from moving the layout into a
	 * window until the next onResume clears it.
	 */
	private boolean showError = false;

	// Sends a remote control command to the camera in the background and
	// handles its error and success results.
	private void remoteControl(final Constants.RemoteControlAction action,
			final String parameter) {
		// Every branch below tests the task's own mAction, the action argument, so each callback
		// follows the command this task sent, whatever a later command puts in the field.
		mRemoteControlTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this,
				isKeyBack) {
			private final Constants.RemoteControlAction mAction = action;

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				// A successful JPEG stream change also turns bH264Path off, waits 2 s, grabs one
				// frame into bitmap and resets the TCP stream socket. If the switch to 4-in-1 is
				// in progress, SUPER_AP is sent next with another 2 s wait and frame grab, so that
				// command takes at least 4 s.
				mBaseResponse = mCameraService.remoteControl(action, parameter);
				if (mBaseResponse.getResultStatus().equals("OK")
						&& mAction == Constants.RemoteControlAction.STREAM_CHANGE
						&& parameter
								.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) {
					bH264Path = false;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bitmap = mCameraService.getCameraIcon2(mCurrentCamera.getIp());
					mCameraService.resetTcpStreamSocket();
				}
				if (mBaseResponse.getResultStatus().equals("OK")
						&& mAction == Constants.RemoteControlAction.STREAM_CHANGE
						&& parameter
								.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")
						&& mScreenButton_ProgressBarFlag) {
					mBaseResponse = mCameraService.remoteControl(
							Constants.RemoteControlAction.SUPER_AP, "");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i("ModaLog", "Debuglog: Do SUPER_AP mBaseResponse="
							+ mBaseResponse);
					bitmap = mCameraService.getCameraIcon2(mCurrentCamera.getIp());
					mCameraService.resetTcpStreamSocket();
				}

				return mBaseResponse;
			}

			@Override
			protected void getErrorCode(String errorCode) {
				// -7 stops RTP and, when 4-in-1 cameras exist, starts dismissing all of them.
				if (errorCode.equals("-7")) {
					showError = true;
					stopRTP();
					if (mCameraList != null && mCameraList.size() > 0) {
						dismissAllCameras();
					}
				}

				// A refused start (-5, -6, -8 or -9 for video, photo or loop) just unlocks the
				// controls and returns before the layout restore and the base handler.
				if (mAction == Constants.RemoteControlAction.VIDEO_START
						|| mAction == Constants.RemoteControlAction.PHOTO
						|| mAction == Constants.RemoteControlAction.LOOP_ON) {
					if (errorCode.equals("-5") || errorCode.equals("-6")
							|| errorCode.equals("-8") || errorCode.equals("-9")) {
						isClickCamera = false;
						startCamera = false;
						isPressVideo = false;
						isPressVideoStop = false;
						isPressAudio = false;
						isPressAudioStop = false;
						isPressLoop = false;
						isPressLoopStop = false;
						mLoopRecStatus = 0;
						mVideoStatus = 0;
						isClickVideo = false;
						mCameraButton.setEnabled(true);
						mZoomTButton.setEnabled(true);
						mZoomWButton.setEnabled(true);
						mRecordButton.setEnabled(true);
						mRecButton.setEnabled(true);
						mInverterButton.setEnabled(true);
						mAudioButton.setEnabled(true);
						mMuteButton.setEnabled(true);
						mScreenButton.setEnabled(true);
						ignoreCameraStatus = false;
						return;
					}
				}
				if (mAction == Constants.RemoteControlAction.VIDEO_START
						&& errorCode.equals("-8")) {
					mVideoStatus = 0;
					isClickVideo = false;
					mCameraButton.setEnabled(true);
					mZoomTButton.setEnabled(true);
					mZoomWButton.setEnabled(true);
					mRecordButton.setEnabled(true);
					mRecButton.setEnabled(true);
					mInverterButton.setEnabled(true);
					mAudioButton.setEnabled(true);
					mMuteButton.setEnabled(true);
					mScreenButton.setEnabled(true);
					ignoreCameraStatus = false;
					return;
				}

				// Any other error: the layout comes back from its window, all command state is
				// reset and the controls are unlocked before the base handler runs.
				if (isLandscape) {
					if (b4in1) {
						mWm.removeViewImmediate(mCameraView4in1Layout);
						mCameraView4in1ParentLayout
								.addView(mCameraView4in1Layout);
					} else {
						mWm.removeViewImmediate(mCameraViewLayout);
						mCameraViewParentLayout.addView(mCameraViewLayout);
					}
				}
				isLandscape = false;
				itemCamerView.setRotate(0);

				startRecord = false;
				startCamera = false;
				isClickCamera = false;
				isClickVideo = false;
				isClickVideoStop = false;
				isChangeTab = false;
				ignoreCameraStatus = false;
				mZoomTButton.setEnabled(true);
				mZoomWButton.setEnabled(true);
				mCameraButton.setEnabled(true);
				mRecordButton.setEnabled(true);
				mRecButton.setEnabled(true);
				mInverterButton.setEnabled(true);
				mAudioButton.setEnabled(true);
				mMuteButton.setEnabled(true);
				mScreenButton.setEnabled(true);

				mPhoneMainActivity.closeDialog();
				super.getErrorCode(errorCode);
			}

			@Override
			protected boolean handleException(Exception ex) {
				// Any failure of LOGOUT counts as logged out: with a quad-view setup pending the
				// add-AP dialog opens, otherwise the app ends. -6 and -13 show storage alerts
				// whose OK resets the controls, and other errors go to the base handler.
				if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					if (isGoQuadView) {
						isGoQuadView = false;
						showCameraAPDialog();
						return false;
					} else {
						// Exit sequence shared by the exit paths: set FIRSTRUN, stop the
						// background service, close the finder socket, finish, stop the streams
						// and status poll, call CameraScanListActivity.exitConnectOrigAP, go to
						// the home screen and end the process.
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();
						closeTaskAndTimerOnExit();
						CameraScanListActivity.exitConnectOrigAP();
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
					}
				} else if (ex instanceof ResponseException) {
					ResponseException e = (ResponseException) ex;
					String errorCode = e.getErrorResponse().getErrorCode();
					notAllowOrientation = true;
					if (errorCode.equals("-6")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.memory_full),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorBehaviorHandle();
									}
								});
						return false;
					} else if (errorCode.equals("-13")) {
						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.no_enough_space),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										cardErrorBehaviorHandle();
									}
								});
						return false;
					}
				}
				return super.handleException(ex);
			}

			@Override
			protected void doOnSuccess(BaseResponse result) {
				// Only an OK result changes state, and each block below tests this task's own
				// action.
				if (result.getResultStatus().equals("OK")) {
					// isClickInvertButton is cleared 1 s later, so frame fetching stays paused for
					// a second after the reply.
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_ON)) {
						isInverted = true;
						mInverterButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickInvertButton = false;
							}
						}, 1000);
					}
					if (mAction.equals(Constants.RemoteControlAction.INVERTER_OFF)) {
						isInverted = false;
						mInverterButton.postDelayed(new Runnable() {
							@Override
							public void run() {
								isClickInvertButton = false;
							}
						}, 1000);
					}

					// Talk-back is confirmed; the next poll that reports audio 1 starts the
					// microphone task.
					if (mAction.equals(Constants.RemoteControlAction.AUDIO_ON)) {
						startAudio = true;
						ignoreCameraStatus = false;
					}
					if (mAction.equals(Constants.RemoteControlAction.AUDIO_OFF)) {
						startAudio = false;
						ignoreCameraStatus = false;
						if (bH264Path) {
							// Each successful AUDIO_OFF on the H.264 path releases the player it
							// replaces, then creates and starts a new 48000 Hz, 16-bit, stereo
							// track. The buffer is the minimum size the platform reports for that
							// format.
							if (track != null) {
								track.release();
							}
							track = new AudioTrack(AudioManager.STREAM_MUSIC,
									SAMPLE_RATE_CAM,
									AudioFormat.CHANNEL_IN_STEREO,
									AudioFormat.ENCODING_PCM_16BIT,
									AudioTrack.getMinBufferSize(
											SAMPLE_RATE_CAM,
											AudioFormat.CHANNEL_IN_STEREO,
											AudioFormat.ENCODING_PCM_16BIT),
									AudioTrack.MODE_STREAM);
							track.play();
						}
					}

					// setZoomView still uses cameraZoom from the last poll, so the new level shows
					// after the next one.
					if (mAction.equals(Constants.RemoteControlAction.ZOOM_IN)) {
						setZoomView();
					}
					if (mAction.equals(Constants.RemoteControlAction.ZOOM_OUT)) {
						setZoomView();
					}

					// LOOP_ON and VIDEO_START mark recording at once; the next poll that reports
					// recording 1 shows the stop button.
					if (mAction.equals(Constants.RemoteControlAction.LOOP_ON)) {
						startRecord = true;
						ignoreCameraStatus = false;
						mRecButton.postDelayed(new Runnable() {
							public void run() {
							}
						}, 2000);
					}
					// Stop successes keep isClickVideoStop set for 2 more seconds, during which
					// tab changes stay blocked.
					if (mAction.equals(Constants.RemoteControlAction.LOOP_OFF)) {
						isClickVideo = false;
						ignoreCameraStatus = false;
						mRecButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
							}
						}, 2000);
					}
					if (mAction
							.equals(Constants.RemoteControlAction.VIDEO_START)) {
						startRecord = true;
						ignoreCameraStatus = false;
						mRecordButton.postDelayed(new Runnable() {
							public void run() {
							}
						}, 2000);
					}
					if (mAction
							.equals(Constants.RemoteControlAction.VIDEO_STOP)) {
						isClickVideo = false;
						ignoreCameraStatus = false;
						mRecordButton.postDelayed(new Runnable() {
							public void run() {
								isClickVideoStop = false;
							}
						}, 2000);
					}

					// selftimer stays null when the entry's settings read failed, which counts as
					// off. With the self-timer, isClickCamera is set at 10 s, and both flags are
					// cleared at 13.5 s. Without it, they are cleared at 3.5 s.
					if ("ON".equals(selftimer)) {
						if (mAction
								.equals(Constants.RemoteControlAction.PHOTO)) {
							ignoreCameraStatus = false;
							mCameraButton.postDelayed(new Runnable() {
								public void run() {
									startCamera = false;
									isClickCamera = false;
								}
							}, 13500);
							mCameraButton.postDelayed(new Runnable() {
								public void run() {
									isClickCamera = true;
								}
							}, 10000);
						}
					} else {
						if (mAction
								.equals(Constants.RemoteControlAction.PHOTO)) {
							ignoreCameraStatus = false;
							mCameraButton.postDelayed(new Runnable() {
								public void run() {
									startCamera = false;
									isClickCamera = false;
								}
							}, 3500);
						}
					}
					// A tab change asked for during the command happens now: RTP stops, and 3 s
					// later the host's dialog is closed and the tab switches.
					if (isChangeTab) {
						stopRTP();
						startRecord = false;
						mCameraButton.postDelayed(new Runnable() {
							public void run() {
								mPhoneMainActivity.closeDialog();
								mPhoneMainActivity.changeTab();
							}
						}, 3000);
					}
					// A successful LOGOUT takes the same course as a failed one.
					if (mAction.equals(Constants.RemoteControlAction.LOGOUT)) {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						if (isGoQuadView) {
							isGoQuadView = false;
							showCameraAPDialog();
						} else {
							SharedPreferences settings = getSharedPreferences(
									"SETTING_INFO", MODE_PRIVATE);
							settings.edit().putBoolean("FIRSTRUN", true)
									.commit();
							mSmartphoneApplication.stopBackgroundService();
							mCameraService.closeDatagramSocket();
							finish();
							closeTaskAndTimerOnExit();
							CameraScanListActivity.exitConnectOrigAP();
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(startMain);
							System.exit(0);
						}
					}

					// Follow-up to a stream change. For JPEG, a runnable posted with no delay
					// starts the scan (one camera or none, Wi-Fi on) or message 6 (several
					// cameras). For H.264, isStreamChangeflag is set after 3 s, after which a poll
					// may start RTP.
					if (mAction
							.equals(Constants.RemoteControlAction.STREAM_CHANGE)) {
						if (parameter
								.equals("<STREAM>HTTP_JPEG_WQVGA</STREAM>")) {
							mScreenButton.postDelayed(new Runnable() {
								public void run() {
									isStreamChangeflag = true;
									if (Preview8Activity.this.mCameraList == null
											|| mCameraList.size() == 0
											|| mCameraList.size() == 1) {
										if (wifiManager.isWifiEnabled() ==  true){
											receiverWifi = new WifiReceiver();
									        IntentFilter intentFilter = new IntentFilter();
										    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); //--- WIFI Scan
										    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //----- WiFi STATE_CHANGE
									        registerReceiver(receiverWifi, intentFilter);
										    wifiManager.startScan();
										    isScanByApp = true;
										}else {
											showWiFiOffAlert();
										}
									} else {
										setTimerTask(6, 100);
									}
								}
							}, 0);
						} else if (parameter
								.equals("<STREAM>RTP_H264_WQVGA</STREAM>")) {
							mScreenButton.postDelayed(new Runnable() {
								public void run() {
									isStreamChangeflag = true;
								}
							}, 3000);
						}
					}
				}
			}
		};
		// The task is stored in mRemoteControlTask, so the latest one launched is always reachable from
		// there.
		mRemoteControlTask.execute();
	}

	/**
	 * Sends a 4-in-1 setup command. A normal reply gets no handling; setup moves on from
	 * handleException when the activity's mAction is ON_4IN1, counting the slot as filled and
	 * dropping its AP. For example, with APs [group, X, Y], curCfgCameraIdx 1 and cfgOKCameraIdx
	 * 1, X is removed, cfgOKCameraIdx becomes 2 and the dialog asks about Y.
	 */
	private void remoteControl4in1(final Constants.RemoteControlAction action, final String parameter) {
		mRemoteControlTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				Preview8Activity.this, isKeyBack) {

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				mBaseResponse = mCameraService.remoteControl(action, parameter);
				return mBaseResponse;
			}

			@Override
			protected void doOnSuccess(BaseResponse response) {
			}

			@Override
			protected boolean handleException(Exception ex) {
				if (mAction.equals(Constants.RemoteControlAction.ON_4IN1)) {
					cfgOKCameraIdx++;
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ remoteContorl4in1, handleExceptioin, curCfgCameraIdx: " + curCfgCameraIdx
							+ ", cfgOKCameraIdx: " + cfgOKCameraIdx);

					// no camera left to configure: hide remaining progress bars and rejoin the group AP
					if ( (mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >= 4)) {

						for (int t=cfgOKCameraIdx; t < 4; t++) {
							setProgressBar4in1Visibility(t, View.INVISIBLE);
						}

						CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						// Rejoins the group AP; 40 s later, message 11 checks that Wi-Fi is
						// connected.
						setTimerTask(11, (40*1000));
						return false;
					} else {
						showCameraAPDialog();
					}

				}
				return false;
			}


		};
		mRemoteControlTask.execute(new Void[] {});
	}

	/**
	 * Dismisses the 4-in-1 cameras one per task, last first. Each run removes the last entry of
	 * the static list and sends OFF_4IN1 with that slot's IP and session. A reply or an error
	 * starts the next run, and a run that finds the list empty returns null, which ends the app.
	 * Three cameras give runs for slots 2, 1 and 0, then a fourth that exits.
	 */
	private void dismissAllCameras() {
		mDismissCamera = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(
				Preview8Activity.this, isKeyBack) {

			@Override
			protected void getErrorCode(String errorCode) {
			}

			@Override
			protected BaseResponse doInBackground(Void params)
					throws ConnectionException, ResponseException,
					InvalidNetworkException {
				String mIp;
				String mSessionKey;

				if (mCameraList.size() > 0) {

					mAction = Constants.RemoteControlAction.OFF_4IN1;
					mIp = mSmartphoneApplication.getCamera4in1(mCameraList.size() - 1).getIp();
					mSessionKey = mSmartphoneApplication.getSessionKey4in1(mCameraList.size() - 1);
					mCameraList.remove(mCameraList.size() - 1);
					mBaseResponse = mCameraService.dismissCamera4in1(mIp, mSessionKey, mAction);
					return mBaseResponse;
				} else {
					return null;
				}
			}

			@Override
			protected boolean handleException(final Exception exception) {
				if (mAction.equals(Constants.RemoteControlAction.OFF_4IN1)) {

					if (mCameraList.size() > 0 ) {
						// The chain continues from here and from doOnSuccess. Each run dismisses
						// and removes the last camera until the list is empty.
						dismissAllCameras();
					} else {
						mSmartphoneApplication.logout();
						mCameraService.resetHttpCount();
						SharedPreferences settings = getSharedPreferences(
								"SETTING_INFO", MODE_PRIVATE);
						settings.edit().putBoolean("FIRSTRUN", true).commit();
						mSmartphoneApplication.stopBackgroundService();
						mCameraService.closeDatagramSocket();
						finish();

						closeTaskAndTimerOnExit();
						CameraScanListActivity.exitConnectOrigAP();

						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);

						System.exit(0);
					}

				} else {
					return super.handleException(exception);
				}
				return false;
			}

			@Override
			protected void doOnSuccess(BaseResponse response) {
				// all cameras dismissed: leave the app
				if (response == null) {
					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", MODE_PRIVATE);
					settings.edit().putBoolean("FIRSTRUN", true).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					finish();

					closeTaskAndTimerOnExit();
					CameraScanListActivity.exitConnectOrigAP();

					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);

					System.exit(0);
				} else {
					// A camera that answered its dismiss: the chain goes on with the next one.
					dismissAllCameras();
				}
			}
		};
		mDismissCamera.execute(new Void[] {});
	}

	/**
	 * Refreshes the status bar from the last poll. RSSI 1, 2 and 3 pick their own icons and any
	 * other value the fourth. adapter 1 shows the plug; otherwise the battery text is shown when
	 * known. The resolution label is fixed to HD.
	 */
	private void initCameraView() {

		if (cameraRSSI != null) {
			int RSSIValue = Integer.parseInt(cameraRSSI);
			if (RSSIValue == 1) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_1);
			} else if (RSSIValue == 2) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_2);
			} else if (RSSIValue == 3) {
				mBarWifi.setImageResource(R.drawable.ico_wifi_3);
			} else {
				mBarWifi.setImageResource(R.drawable.ico_wifi_4);
			}
		}

		if (adapter == 1) {
			mBarPower.setVisibility(View.VISIBLE);
			mBarPower.setBackgroundResource(R.drawable.ico_plug);
			mBarPower.setText("");
		} else {
			if (cameraBattery != null) {
				mBarPower.setVisibility(View.VISIBLE);
				mBarPower.setBackgroundResource(R.drawable.ico_battery);
				Integer.parseInt(cameraBattery);
				mBarPower.setText(cameraBattery);
			}
		}
		mVideoResolutionText.setText("HD");


		setZoomView();
	}

	// schedules a timer that posts message messId to the handler
	private void setTimerTask(final int messId, final int time) {
		// Schedules message messId on the Timer for that id. 2, 3, 5, 8 and 12 repeat every time
		// ms, 5 after a 500 ms delay and the rest from now; 4, 6, 10 and 11 fire once after time
		// ms. Callers must create the Timer for 2, 3, 4, 5, 6 and 8, while 10, 11 and 12 replace
		// their own. Any other id schedules nothing.
		if (messId == 3) {
			longTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Each tick builds a new Message, since a Message already sent can't be sent
					// again.
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		} else if (messId == 2) {
			cameraStatusTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		} else if (messId == 4) {
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 5) {
			cameraStatus4in1Timer.schedule(new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 500, time);
		} else if (messId == 6) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 8) {
			cameraRecordTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		} else if (messId == 10) {
			if (timerConnect != null) {
				timerConnect.cancel();
				timerConnect = null;
			}
			timerConnect = new Timer();
			timerConnect.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 11) {
			if (timerConnect2 != null) {
				timerConnect2.cancel();
				timerConnect2 = null;
			}
			timerConnect2 = new Timer();
			timerConnect2.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, time);
		} else if (messId == 12) {
			if (carCamSysTimer != null) {
				carCamSysTimer.cancel();
				carCamSysTimer = null;
			}
			carCamSysTimer = new Timer();
			carCamSysTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = messId;
					handler.sendMessage(message);
				}
			}, 0, time);
		}
	}

	/**
	 * Creates the handler that turns timer messages into UI work: status polls (2 and 5), held
	 * zoom (3), stream starts (4 and 6), recording time (8), connection checks (10 and 11) and the
	 * camera clock (12).
	 */
	private void setCameraView() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 2:

					Log.i("ModaLog", "setCameraView.handleMessage messId is 2"
					+ ", ignoreCameraStatus"
					+ (ignoreCameraStatus ? " True" : " False"));

					// While ignoreCameraStatus is true the polling timer keeps ticking, but no
					// status request is sent.
					if (!ignoreCameraStatus) {
						mCameraStatusTask = new GetCameraStatus(
								Preview8Activity.this);
						mCameraStatusTask.execute(new Void[] {});
					}
					break;

				case 3:
					// This runs on every longTimer tick. zoomType 1 sends ZOOM_OUT while
					// cameraZoom is above 0, and -1 sends ZOOM_IN while it is below maxCameraZoom.
					if (zoomType == 1) {
						if (cameraZoom > 0) {
							mAction = Constants.RemoteControlAction.ZOOM_OUT;
							remoteControl(mAction);
						}
					} else if (zoomType == (-1)) {
						if (cameraZoom < maxCameraZoom) {
							mAction = Constants.RemoteControlAction.ZOOM_IN;
							remoteControl(mAction);
						}
					}
					break;
				// Starts the JPEG loop once per resume when allowed; the H.264 path starts its
				// stream from the status poll instead.
				case 4:
					if (!bH264Path) {
						if (isFirst4Tcpstream) {
							startTcpStream();
						}
					}
					break;

				case 5:

					Log.i("ModaLog", "setCameraView.handleMessage messId is 5"
							+ ", ignoreCameraStatus"
							+ (ignoreCameraStatus ? " True" : " False"));

					if (!ignoreCameraStatus) {

						mCameraStatus4in1Task = new GetCameraStatus4in1(
								Preview8Activity.this);
						mCameraStatus4in1Task.execute(new Void[] {});
					}
					break;

				// End of the switch to 4-in-1: spinners are hidden, the icon loop starts and the
				// switching flag is cleared. Returning to single view is allowed only with a
				// single camera.
				case 6:

					mProgressBar4in1_1.setVisibility(View.INVISIBLE);
					mProgressBar4in1_2.setVisibility(View.INVISIBLE);
					mProgressBar4in1_3.setVisibility(View.INVISIBLE);
					mProgressBar4in1_4.setVisibility(View.INVISIBLE);
					start4in1TcpStream();

					if (mCameraList.size() == 1) {
						mScreen1Button.setEnabled(true);
					} else {
						mScreen1Button.setEnabled(false);
					}
					mScreenButton_ProgressBarFlag = false;
					break;
				case 8:
					showRecordVideoTimeUi();
					break;
				// Fires 30 s after asking to join a camera's AP; a successful join cancels it in
				// WifiReceiver first. If Wi-Fi is not connected the user is told, and the alert's
				// OK drops the AP and offers the next one, or ends setup by rejoining the group
				// AP.
				case 10:
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi.isConnected());
					if ( ! mWifi.isConnected() ) {
						notAllowOrientation = true;

						ItemUtil.showAlert(Preview8Activity.this,
								getString(R.string.wifi_not_found_label),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										notAllowOrientation = false;
										dialog.cancel();
										if (mCameraAPList.size() > curCfgCameraIdx) {
											mCameraAPList.remove(curCfgCameraIdx);
										}

										if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >= 4)) {

											for (int t=cfgOKCameraIdx; t < 4; t++) {
												setProgressBar4in1Visibility(t, View.INVISIBLE);
											}

											CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
											setTimerTask(11, (40*1000));
										} else {
											showCameraAPDialog();
										}
									}
								});
					}
					break;
				// Fires 40 s after rejoining the group AP. If Wi-Fi is still not connected, the
				// alert's OK runs the exit sequence.
				case 11:
					ConnectivityManager connManager2 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi2 = connManager2
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					Log.i("ModaLog", "Connect timeout check, isConnected: " + mWifi2.isConnected());
					if ( ! mWifi2.isConnected() ) {
						notAllowOrientation = true;

						ItemUtil.showAlert(Preview8Activity.this,
																getString(R.string.connect_problems_label),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,
																			int which) {
																		notAllowOrientation = false;
																		dialog.cancel();

					mSmartphoneApplication.logout();
					mCameraService.resetHttpCount();
					SharedPreferences settings = getSharedPreferences(
							"SETTING_INFO", MODE_PRIVATE);
					settings.edit().putBoolean("FIRSTRUN", true).commit();
					mSmartphoneApplication.stopBackgroundService();
					mCameraService.closeDatagramSocket();
					finish();

					closeTaskAndTimerOnExit();
					CameraScanListActivity.exitConnectOrigAP();

					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);

					System.exit(0);
				}
			});
		}
			break;

		case 12:
			showCarCamSysTimeUi();
			break;
		default:

			break;
		}
	}

	};
	}

	/**
	 * Shows the zoom level unless it is 1.0 or not positive, except that a level equal to the
	 * maximum shows even at 1.0. For example, 2.0 shows "2.0X", 1.0 with a maximum of 4.0 hides
	 * the bar, and 1.0 with a maximum of 1.0 shows "1.0X".
	 */
	private void setZoomView() {
		if (cameraZoom > 0) {
			if (cameraZoom == maxCameraZoom) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText((cameraZoom + "X"));
			} else if (cameraZoom != 1.0) {
				mZoomLayout.setVisibility(View.VISIBLE);
				mBarZoomText.setText((cameraZoom + "X"));
			} else {
				mZoomLayout.setVisibility(View.GONE);
			}
		} else {
			mZoomLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Undoes onResume and stops every stream. A running loop sets the static stream flags to its
	 * mode so the next onResume reopens the same view. If the screen was switching to 4-in-1,
	 * pausing ends the session instead.
	 */
	@Override
	 protected void onPause(){
		super.onPause();

			isShowingActivity = false;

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
						track.release();
						track=null;
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			}

			// Unregistered on every pause to match the register in onResume.
			if (ChangeTabReceive != null) {
				unregisterReceiver(ChangeTabReceive);
			}
			if (receiverWifi != null) {
				unregisterReceiver(receiverWifi);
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

			// ItemCamerView's own timer is stopped as well.
			if (itemCamerView.getTimer() != null) {
				itemCamerView.getTimer().cancel(); // Cancel the view's timer while paused
				itemCamerView.setTimer(null);
			}

			// A running JPEG loop marks single view as the mode to restore.
			if (mStartTcpStream != null) {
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
			// A running 4-in-1 loop marks the quad view. It is checked after the JPEG loop, so it
			// wins when both exist.
			if (mStart4in1TcpStream != null) {
				isTcpStreamFlag = false;
				is4in1TcpStreamFlag = true;
				mStart4in1TcpStream.quit();
				mStart4in1TcpStream.cancel(true);
				mStart4in1TcpStream = null;
			}
			releaseWakeLock();
			mPhoneMainActivity.setOnOrientationChangeListener(null);

		for (int idx = 0; idx < VBuf_MAXNUM; idx++) {
			VBufFull[idx] = false;
		}
		VBufPutIndex = 0;
		VBufPlayIndex = 0;

		// During the switch to 4-in-1, found cameras are dismissed one by one; with none found,
		// the app exits at once.
		if(mScreenButton_ProgressBarFlag){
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
				closeTaskAndTimerOnExit();
				CameraScanListActivity.exitConnectOrigAP();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
				System.exit(0);
			}

		}

}

    /**
     * Back opens the exit dialog unless a video start is pending and recording hasn't begun; the
     * key is consumed either way. Home starts the launcher, and other keys go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled=true;
        if(keyCode==KeyEvent.KEYCODE_BACK) {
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
            isHandled=super.onKeyDown(keyCode,event); //pass other keys on to the default handling
        }

        return isHandled;//true means the key was handled here

    }


	private void exitHandle() {




		dialog = new Dialog(this);
		dialog1 = dialog;
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		String text = getString(R.string.exit_config_message);
		String str_AppName = mSmartphoneApplication.getAppName();
		text = text.replace("####", str_AppName);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.item_message_dialog);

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

				return (keyCode==KeyEvent.KEYCODE_BACK);//consume only the back key, let the system handle the others
			}} );


	}

	@Override
	public void onRTPReceiveData(DatagramPacket mDatagramPacket) {
		if (isShowingActivity) {
			if (mDatagramPacket.getLength()>10 ) {
				receiveRTPData = true;
			}else {
				receiveRTPData = false;
			}
			mCameraView.post(this);
			itemCamerView.setDatagramPacket(mDatagramPacket);
		}

	}

	@Override
	public void run() {
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void exitPreview() {

		// While recording, the preview is not left. The video is stopped remotely, and isChangeTab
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
			isChangeTab = true;

			mAction = Constants.RemoteControlAction.VIDEO_STOP;
			remoteControl(mAction);
		}
	}

	private void stopRTP() {
		try {
			mCameraService.stopStreaming();
			isStreaming = false;
		} catch (ResponseException e1) {
			e1.printStackTrace();
		} catch (ConnectionException e1) {
			e1.printStackTrace();
		} catch (InvalidNetworkException e1) {
			e1.printStackTrace();
		}
	}

	private Bitmap setImageViewScale(int view_width, int view_height, int iFrameRotate, Bitmap bmp, boolean argIsInverted) {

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
		scale_width = newbitmap_width / BmpOriginalW;
		scale_height = newbitmap_height / BmpOriginalH;
		matrix.postScale(scale_width, scale_height);

		if(iFrameRotate==1){
			matrix.postRotate(90);
		}if(iFrameRotate==3){
			matrix.postRotate(-90);
		}
		Bitmap resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, BmpOriginalW, BmpOriginalH, matrix, true);
		matrix.reset();
		return resizeBitmap;
	}
	private int curCfgCameraIdx = 0, cfgOKCameraIdx = 0;

	public void callLoginCameraApi(final Camera camera, final Dialog dialog, final String password) {
		mLoginCameraTask = new SmartPhoneAsyncTask<Void, Void, Object>(this, true,false) {

				@Override
				protected Object doInBackground(Void params) throws ConnectionException, ResponseException,
						InvalidNetworkException
				{
					mLoginResponse = mCameraService.loginCamera(camera, password);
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
					else if (mLoginResponse.getResultStatus().equals("OK"))
					{
						mSmartphoneApplication.setCamera(camera);
						mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword(password);
						mCameraStatus = mCameraService.getCameraStatus(true);
						inverter4in1temp = Integer.parseInt(mCameraStatus.getInverter());
						if(inverter4in1temp==0){
							cur4in1_InverseFlag[cfgOKCameraIdx] = false;
						}
						else{
							cur4in1_InverseFlag[cfgOKCameraIdx] = true;
						}
						bitmap4in1[cfgOKCameraIdx] = mCameraService.getCameraIcon(camera.getIp());
						Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx] );
						mCfgCameraList.add(camera);
						returnObj = mLoginResponse;
					}
					return returnObj;
				}

				@Override
				protected boolean handleException(Exception exception)
				{
					dialog.cancel();
					mSmartphoneApplication.setCamera(null);
					mSmartphoneApplication.setSessionKey(null);
					mSmartphoneApplication.setCameraPassword(null);

					Log.i("ModaLog", "++++++++++ callLoginCameraApi, handleException, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);

					if (exception instanceof ResponseException) {
						ResponseException responseException = (ResponseException)exception;
						String errorCode = responseException.getErrorResponse().getErrorCode();
						if (errorCode.equals("-1") ||
						    errorCode.equals("-9")) {
							return false;
						}
					}
					return super.handleException(exception);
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

						final int cur = cfgOKCameraIdx;
						Log.i("ModaLog", "Debuglog: WifiReceiver callLoginCameraApi doOnSuccess cfgOKCameraIdx=" + cfgOKCameraIdx + " cur4in1_InverseFlag[cfgOKCameraIdx]="+cur4in1_InverseFlag[cfgOKCameraIdx] );
                		if(rotate==1){
                    		mCameraView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else if(rotate==3){
                    		mCameraView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else{
                    		mCameraView4in1[cur].setImageBitmap(setImageViewScale(mCameraView4in1[cur].getWidth(), mCameraView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		mAction = Constants.RemoteControlAction.ON_4IN1;
                        remoteControl4in1(mAction, "<SSID>"+mCameraGroupAP.getSSID()+"</SSID>");
					}
					else
					{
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
					// Returning false for "-1" and "-9" means the base handler never runs for them.
					if (exception instanceof ResponseException) {
						ResponseException responseException = (ResponseException)exception;
						String errorCode = responseException.getErrorResponse().getErrorCode();
						if (errorCode.equals("-1")) {
							Log.i("ModaLog", "+++++ callAutoLoginCameraApi, handleException, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
							showPassWordDialog(camera);
							return false;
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
							return false;
						}
					}
					return super.handleException(exception);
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
                    		mCameraView4in1[map4in1_R1[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else if(rotate==3){
                    		mCameraView4in1[map4in1_R3[cur]].setImageBitmap(setImageViewScale(screenHeight/2 - 4, screenWidth/2-4, rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		else{
                    		mCameraView4in1[cur].setImageBitmap(setImageViewScale(mCameraView4in1[cur].getWidth(), mCameraView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]));
                		}
                		mAction = Constants.RemoteControlAction.ON_4IN1;
                        remoteControl4in1(mAction, "<SSID>"+mCameraGroupAP.getSSID()+"</SSID>");
					}
					else // saved password is not correct
					{
						Log.i("ModaLog", "+++++ callAutoLoginCameraApi, doOnSuccess, go showPassWordDialog, curCfgCameraIdx: " + curCfgCameraIdx + ", cfgOKCameraIdx: " + cfgOKCameraIdx);
						showPassWordDialog(camera);
					}
				}

			};

			mAutoLoginCameraTask.execute();
	}

	/**
     * Static, so the found-camera list is shared by every instance of this screen. Clearing it in
     * one instance empties it for all.
     *
	 * This list is static, so it is shared by every instance of this activity and outlives any
	 * single one.
	 *
	 * These lists are static, so every instance of this activity shares them. mCfgCameraList holds
	 * the pairing order that the labels follow.
	 */
	private static List<Camera> mCameraList = null;
	private static List<Camera> mCfgCameraList = null;  //record pairing cameras
	private ProgressBar mProgressBar4in1_1, mProgressBar4in1_2, mProgressBar4in1_3, mProgressBar4in1_4;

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
							mSmartphoneApplication.setCameraFwVersion4in1(i, mLoginResponse.getFwVer());
							mSmartphoneApplication.setCameraModel4in1(i, mLoginResponse.getModel());							
							mSmartphoneApplication.setCameraID4in1(i, mLoginResponse.getCameraID());
						}
						mSmartphoneApplication.setCamera4in1(i, camera);
						mSmartphoneApplication.setSessionKey4in1(i, mLoginResponse.getSession());
						mSmartphoneApplication.setCameraPassword4in1(i, password);
						if (i==0) {
							mSmartphoneApplication.setCamera(camera);
							mSmartphoneApplication.setSessionKey(mLoginResponse.getSession());
							mSmartphoneApplication.setCameraPassword(password);
							mCurrentCamera=mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCurrentCamera.getIp());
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
					mScreenButton_ProgressBarFlag = false;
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
							mCurrentCamera=mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCurrentCamera.getIp());
						}
					}	
					//log out and log in again, then store fw ver, model, cameraID
					mAction = Constants.RemoteControlAction.LOGOUT;
					mBaseResponse = mCameraService.remoteControl(mAction, "");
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
							mCurrentCamera=mSmartphoneApplication.getCamera();
							ApiConstant.initLinkType(mCurrentCamera.getIp());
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
				
					mScreenButton_ProgressBarFlag = false;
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


	private void showPassWordDialog(final Camera camera) {
		String languageCode = Locale.getDefault().getLanguage();
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// no title
		if (languageCode.equals("ar")) {
			dialog.setContentView(R.layout.item_arab_login_dialog);
		} else {
			dialog.setContentView(R.layout.item_login_dialog);
		}
		lp.width = (int) DataUtil.dip2px(this, 260);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView mtitle = (TextView) dialog
				.findViewById(R.id.item_login_dialog_title);
		mtitle.setText(camera.getName());
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_login_dialog_cancel);
		Button ok_btn = (Button) dialog.findViewById(R.id.item_login_dialog_ok);
		final EditText password_input_et = (EditText) dialog
				.findViewById(R.id.item_login_dialog_password_input);
		password_input_et
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							dialog.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
				mCameraAPList.remove(curCfgCameraIdx);
				Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
				if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >=4)) {
					for (int i=cfgOKCameraIdx; i<4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}
					CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					setTimerTask(11, 40000);
				} else {
					showCameraAPDialog();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = password_input_et.getText().toString().trim();
				imm.hideSoftInputFromWindow(password_input_et.getWindowToken(),
						0);
				callLoginCameraApi(camera, dialog, password);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The back key does the same as cancel, once, on its release, and consumes the
					// event.
					if (event.getAction() != KeyEvent.ACTION_UP) return true;
					dialog.dismiss();
					mCameraAPList.remove(curCfgCameraIdx);
					Log.i("ModaLog", "++++++++++ callLoginCameraApi, onPostExecute, InvalidNetworkExceptioin, curCfgCameraIdx: " + curCfgCameraIdx);
					if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >=4)) {
						for (int i=cfgOKCameraIdx; i<4; i++) {
							setProgressBar4in1Visibility(i, View.INVISIBLE);
						}
						CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
						setTimerTask(11, 40000);
					} else {
						showCameraAPDialog();
					}	
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void showCameraAPDialog() {
		dialog = new Dialog(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		String msg;
		if (mSmartphoneApplication.getModel().equals("U30")
				|| mSmartphoneApplication.getModel().equals("U40")) {
			msg = getString(R.string.add_u2_label);
			String new_str = mCameraAPList.get(curCfgCameraIdx).getSSID();
			msg = msg.replace("U2-xxxxxxxx", new_str);
		} else if (mSmartphoneApplication.getModel().equals("U30R")
				|| mSmartphoneApplication.getModel().equals("R30")) {
			msg = getString(R.string.add_r2_label);
			String new_str = mCameraAPList.get(curCfgCameraIdx).getSSID();
			msg = msg.replace("R2-xxxxxxxx", new_str);
		} else {
			msg = "Add " + mCameraAPList.get(curCfgCameraIdx).getSSID() + " ?";
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // no title
		dialog.setContentView(R.layout.item_message_dialog);

		lp.width = (int) DataUtil.dip2px(this, 280);
		lp.y = (int) DataUtil.dip2px(this, 20);
		dialogWindow.setAttributes(lp);
		dialog.show();
		TextView view = (TextView) dialog
				.findViewById(R.id.item_message_dialog_title);

		TextView mtext = (TextView) dialog
				.findViewById(R.id.item_message_dialog_text);
		mtext.setText(msg);
		Button cancel_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_cancel);
		Button ok_btn = (Button) dialog
				.findViewById(R.id.item_message_dialog_ok);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				mCameraAPList.remove(curCfgCameraIdx);
				if ((mCameraAPList.size() <= curCfgCameraIdx) || (cfgOKCameraIdx >=4)) {
					for (int i=cfgOKCameraIdx; i<4; i++) {
						setProgressBar4in1Visibility(i, View.INVISIBLE);
					}
					CameraScanListActivity.connectCameraAP(mCameraGroupAP.getSSID());
					setTimerTask(11, 40000);
				} else {
					showCameraAPDialog();
				}
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Log.e("ModaLog", "DebugQuadView: " + "curCfgCameraIdx=" + curCfgCameraIdx + " cfgOKCameraIdx=" + cfgOKCameraIdx);		
				if (cfgOKCameraIdx==1) {
					mProgressBar4in1_2.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_2.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());					
				} else if (cfgOKCameraIdx==2) {
					mProgressBar4in1_3.setVisibility(View.VISIBLE);	
					mCameraSsidText4in1_3.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());		
				} else if (cfgOKCameraIdx==3) {
					mProgressBar4in1_4.setVisibility(View.VISIBLE);
					mCameraSsidText4in1_4.setText(mCameraAPList.get(curCfgCameraIdx).getSSID());					
				}
				CameraScanListActivity.connectCameraAP(mCameraAPList.get(curCfgCameraIdx).getSSID());
				setTimerTask(10, 30000);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					
					return true;
					
				} else {
					return false;
				}
			}
		});
	}

	private void showWiFiOffAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.mobile_wifi_not_available_and_turnon))
				.setPositiveButton(getResources().getString(R.string.ok_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (wifiManager.isWifiEnabled()) {				
									wifiManager.startScan();
									isScanByApp = true;
								} else {
									mSmartphoneApplication.logout();								
									mCameraService.resetHttpCount();									
									SharedPreferences settings = getSharedPreferences(
											"SETTING_INFO", MODE_PRIVATE);
									settings.edit()
									.putBoolean("FIRSTRUN", true)
									.commit();
									mSmartphoneApplication.stopBackgroundService();
									mCameraService.closeDatagramSocket();
									finish();
									Intent startMain = new Intent(Intent.ACTION_MAIN);
									startMain.addCategory(Intent.CATEGORY_HOME);
									startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(startMain);
									System.exit(0);									
									}
							}
						}).create();		
		builder.show();
	}

	private void refreshHandle() {
		autoSearchCameraTime = 5 * 1000;
		refreshCameraListRunnable = new SmartPhoneRunnable(autoSearchCameraTime) {
			@Override
			public void runLoop() {			
				if (!isSearch) {
					mCameraService.refreshCameraList(isApplyRefresh);
					isApplyRefresh = false;
					isSearch = true;
				}
			}
		};
		receiveCameraListRunnable = new SmartPhoneRunnable(1 * 1000) {
			@Override
			protected void runLoop() {
				mCameraService.receiveCameraList();
			}
		};
	}
	
	private void dealWithReceiver() {
		mCameraList = mCameraService.getCameraList();
		SmartphoneUtil.checkWifi(this);
		long timeEnd = System.currentTimeMillis();
		long timeDiff = timeEnd - timeStartFinder;
		Log.i("Preview8Activity", "mCameraList =========" + mCameraList);
		Log.i("ModaLog", "mCameraList.size():" + mCameraList.size() + ", cfgOKCameraIdx:" + cfgOKCameraIdx + ", time:" +timeDiff);
		if (mCameraList.size() > 1) {
			Toast.makeText(this, mCameraList.size() + " " + "cameras", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, mCameraList.size() + " " + "camera", Toast.LENGTH_SHORT).show();
		}	
		if ((timeDiff > 40000L) || (mCameraList.size() >= cfgOKCameraIdx)) {			
			if (isFinderWorking) {
				mCameraService.closeDatagramSocket();
				if (refreshCameraListRunnable != null) {
					refreshCameraListRunnable.setBreakThread(true);
				}
				if (receiveCameraListRunnable != null) {
					receiveCameraListRunnable.setBreakThread(true);
				}								
				unregisterReceiver(broadcastReceiver); 									
				if (receiverWifi != null) {							
					unregisterReceiver(receiverWifi);
					receiverWifi = null;
				}
				isFinderWorking = false;	

			}
			
			
			mSmartphoneApplication.stopBackgroundService();
			if (mCameraList.size() != 0)  {
				int camCount = 0;	
				for (int cfgIdx = 0; cfgIdx<mCfgCameraList.size(); cfgIdx++) {
					boolean camFound = false;
					for (int camIdx = camCount; camIdx<mCameraList.size(); camIdx++) {
						if (mCameraList.get(camIdx).getName().equals(mCfgCameraList.get(cfgIdx).getName())) {							
							setProgressBar4in1Visibility(cfgIdx, View.INVISIBLE);
							Camera cam = mCameraList.get(camIdx);
							mCameraList.remove(camIdx);
							mCameraList.add(camCount, cam);
							camCount++;
							camFound = true;
							break;
						}
					}	
					if (camFound == false) {
						setProgressBar4in1Visibility(cfgIdx, View.INVISIBLE);
						mCameraNotFound4in1[cfgIdx].setVisibility(View.VISIBLE);	
						mCameraNotFound4in1flag[cfgIdx] = true;						
					}
				}					
				ApiConstant.CameraFound4in1 = mCameraList.size(); 
				for (int cfgIdx = 0; cfgIdx<mCfgCameraList.size(); cfgIdx++) {
					for (int camIdx = 0; camIdx<mCameraList.size(); camIdx++) {
						if (mCameraList.get(camIdx).getName().equals(mCfgCameraList.get(cfgIdx).getName())) {	
							ApiConstant.SP_4in1IP[cfgIdx] = mCameraList.get(camIdx).getIp();			
							break;
						} else {
							ApiConstant.SP_4in1IP[cfgIdx] = "";
						}
					}
				}		
				if (mCameraList.size() != 1) { 
					callAutoLoginCamera4in1Api();
				} else {
					callAutoLoginCamera4in1OnlyOneApi();
				}
			} else {
				notAllowOrientation = true;
				ItemUtil.showAlert(this,
						getString(R.string.wifi_not_found_label),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								notAllowOrientation = false;
								dialog.cancel();
								exitPreview();
							}
						});
			}
		} else {
			// hide the progress of cameras already found and drop them from the list
			if (mCameraList.size() > 0) {
				for (int cfgIdx = 0; cfgIdx<mCfgCameraList.size(); cfgIdx++) {
					for (int camIdx = 0; camIdx<mCameraList.size(); camIdx++) {
						if (mCameraList.get(camIdx).getName().equals(mCfgCameraList.get(cfgIdx).getName())) {
							setProgressBar4in1Visibility(cfgIdx, View.INVISIBLE);
							Log.i("ModaLog", "setProgressBar4in1Invisible " + cfgIdx);
							mCameraList.remove(camIdx);
							break;
						}
					}
				}
			}
			if (isFinderWorking) {
				mCameraService.closeDatagramSocket();
				if (refreshCameraListRunnable != null) {
					refreshCameraListRunnable.setBreakThread(true);
				}
				if (receiveCameraListRunnable != null) {
					receiveCameraListRunnable.setBreakThread(true);
				}
				unregisterReceiver(broadcastReceiver);
				isFinderWorking = false;
			}
			mSmartphoneApplication.stopBackgroundService();
			isSearch = false;

			if (!isFinderWorking) {
				IntentFilter intentFilter = new IntentFilter(
						"CAMERALISTBROADCAST");
				registerReceiver(broadcastReceiver, intentFilter);
				isFinderWorking = true;
				refreshHandle();
				refreshCameraListRunnable.setBreakThread(false);
				sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
				sendDatagramPacketThread.start();
				receiveCameraListRunnable.setBreakThread(false);
				receiveDatagramPacketThread = new Thread(
						receiveCameraListRunnable);
				receiveDatagramPacketThread.start();
			}
		}
	}

	private void cardErrorBehaviorHandle() {

		isClickCamera = false;
		startCamera = false;
		isPressVideo = false;
		isPressVideoStop = false;
		isPressAudio = false;
		isPressAudioStop = false;
		isPressLoop = false;
		isPressLoopStop = false;
		mLoopRecStatus = 0;
		mVideoStatus = 0;
		isClickVideo = false;
		mCameraButton.setEnabled(true);
		mZoomTButton.setEnabled(true);
		mZoomWButton.setEnabled(true);
		mRecordButton.setEnabled(true);
		mRecButton.setEnabled(true);
		mInverterButton.setEnabled(true);
		mAudioButton.setEnabled(true);
		mScreenButton.setEnabled(true);
		ignoreCameraStatus = false;
	}//已Cxx取得General Setting時，判斷是否為不允許串流狀態
	private GoCloudInfo goCloudStatusInfo;//已點擊反轉鍵按鈕
    private ItemCamerView itemCamerView;
    
    AudioTrack track;
    /** Guards bitmap between the stream loops that set it and the UI thread that draws it. */
    private final Object bitmapLock = new Object();
	
	private void closeTaskAndTimerOnExit() {
		if (Preview8Activity.bH264Path) {
			itemCamerView.setDatagramPacket(null);
			stopRTP();
			mCameraService.closeRTSPSocket();
		}
		if (mStartH264Stream != null) {
			mStartH264Stream.quit();
			mStartH264Stream.cancel(true);
			mStartH264Stream = null;
		}
    	if(track != null) {
	        try {
	        	track.stop();
	        	track.release();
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
		mGetGoCloudStatusTask = new SmartPhoneAsyncTask<Void, Void, GoCloudInfo>(this, true) {

			@Override
			protected GoCloudInfo doInBackground(Void params) throws ConnectionException,
					ResponseException, InvalidNetworkException {
					goCloudStatusInfo = mCameraService.getGoCloudInfo();
					cxxSetting = mCameraService.getCxxTimeLapse_SelfTimerSetting();
					if (mModelType.equals(mModelTypeR30) || mModelType.equals(mModelTypeU30R)) carCamGenSet = mCameraService.getCarCamcorderGeneralSetting();
					Log.i("ModaLog", "Preview8Activity getGoCloudStatusSetting:" + goCloudStatusInfo);
					Log.i("ModaLog", "Preview8Activity cxxSetting:" + cxxSetting);
					return goCloudStatusInfo;
			}

			@Override
			protected boolean handleException(Exception ex) {
				Log.i("ModaLog", "Preview8Activity handleException ex:" + ex);
				boolean result = false;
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
		    		if (bH264Path && time_lapse.equals("ON")) {
		    			isFirst = false;
		    			if ((rotate == 0 || rotate == 2)) {
	    	    			notAllowOrientation = true;
	    	    		} 
		    			
		    			isVideoNotAllowStreamMode = true;
		    			mPreviewNoStreamText.setVisibility(View.VISIBLE);//顯示 Not Allow Stream Text
	    	    		mProgressBar.setVisibility(View.INVISIBLE);//隱藏轉圈圈
	    	    		
		    	    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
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
	    	    		mProgressBar.setVisibility(View.INVISIBLE);//隱藏轉圈圈
	    	    		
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
	
	private void checkCloudInfoIfError(GoCloudInfo result) {
		if (!result.getGoCloudStatus().equals("0")) {
			dialogWarnMessage = new Dialog(this);
		    Window dialogWindow = dialogWarnMessage.getWindow();
		    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		    dialogWarnMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialogWarnMessage.setContentView(R.layout.item_cloudmessage_dialog);
		    lp.width = (int)DataUtil.dip2px(this, 300);
		    lp.y = (int)DataUtil.dip2px(this, 20);	    
		    dialogWindow.setAttributes(lp);
		    dialogWarnMessage.show();
		    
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
		if (mSmartphoneApplication.getModel().equals("U30R")==false && mSmartphoneApplication.getModel().equals("R30")==false) {
			  if( track != null ) {
				  track.write(buf, 0, len);
			  }
		}
	}

	@Override
	public void onFFMPEGVideo(int id, byte[] buf, int len) {
			decodedFrameCount++;
			Log.e("ModaLog_Video", "VideoProcessdebug JD_count=" + decodedFrameCount + " VBufFull[" + VBufPutIndex + "]=" + VBufFull[VBufPutIndex] + " len="+len);
	        if( VBufFull[VBufPutIndex] == false ) {
	        	Log.e("ModaLog_Video", "## SET VBufFull[" + VBufPutIndex + "]=" + VBufFull[VBufPutIndex]);
	        	System.arraycopy(buf, 0, VBuf[VBufPutIndex], 0, len);
	        	VBufLen[VBufPutIndex] = len;
	        	
	        	VBufFull[VBufPutIndex] = true;
	        	VBufPutIndex++;
	            if( VBufPutIndex >= VBuf_MAXNUM ) VBufPutIndex = 0;
	        }
	}
	
	private void startH264Stream() {
		mStartH264Stream = new SmartPhoneAsyncTask<Void, Void, Void>(this, false) {
			
			private volatile boolean done = false;
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, ResponseException, InvalidNetworkException {
				isTcpStreamFlag = true;
				is4in1TcpStreamFlag = false;
	            
	            while (!done) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		            if (VBufFull[VBufPlayIndex]) {
		            	if (isClickCamera || isClickInvertButton) {//點擊拍照或反轉鍵時不解碼圖框
		            		publishProgress();
		            		try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		            	} else {
		                	Bitmap frame = BitmapFactory.decodeByteArray(VBuf[VBufPlayIndex], 0, VBufLen[VBufPlayIndex]);
		                	synchronized (bitmapLock) {
		                		bitmap = frame;
		                	}
		                	if(bitmap != null) {
		                		publishProgress();
		                	} else {
		                		Log.e("ModaLog_Video", "## bitmap = null ");
		                	}
		            	}
		                VBufFull[VBufPlayIndex] = false;
		                VBufPlayIndex++;
		                if (VBufPlayIndex >= VBuf_MAXNUM) VBufPlayIndex = 0;
		            }
	            }
	            for (int i=0; i<VBuf_MAXNUM; i++) {
                	VBufFull[i] = false;
                }
	            VBufPutIndex = 0;
	        	VBufPlayIndex = 0;
				return null;
			}

			protected void onProgressUpdate(Void... values) {
				synchronized (bitmapLock) {
					if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
						if (rotate == 1 || rotate == 3) {//左、右
							mCameraView.setImageBitmap(setImageViewScale(screenHeight, screenWidth, rotate, bitmap, isInverted));
							mProgressBar.setVisibility(View.INVISIBLE);//隱藏轉圈圈
							if (bitmap != null && bitmap.isRecycled() == false) {
								bitmap.recycle();
								bitmap = null;
							}
						} else {//上、下
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCamViewLL.getLayoutParams();
							params.height = (mCamViewLL.getWidth()-4 ) * bitmap.getHeight() / bitmap.getWidth() + 4;
			    	    	mCamViewLL.setLayoutParams(params);

			    	    	mCameraView.setImageBitmap(setImageViewScale(mCameraView.getWidth(), mCameraView.getHeight(), rotate, bitmap, isInverted));
			    	    	if (bitmap != null && bitmap.isRecycled() == false) {
								bitmap.recycle();
								bitmap = null;
							}
							mProgressBar.setVisibility(View.INVISIBLE);//隱藏轉圈圈
						}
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
	        	track.release();
	        	track = null;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
    	}
		
		for (int i=0; i<VBuf_MAXNUM; i++) {
        	VBufFull[i] = false;
        }
		
		
	}
	 public void startH264AacSetting(){
		 
		 if(mStartTcpStream != null) {
				mStartTcpStream.quit();
				mStartTcpStream.cancel(true);
				mStartTcpStream = null;
			}
		 track = new AudioTrack( AudioManager.STREAM_MUSIC,
				  SAMPLE_RATE_CAM,
				  AudioFormat.CHANNEL_OUT_STEREO,
				  AudioFormat.ENCODING_PCM_16BIT,
				  AudioTrack.getMinBufferSize( SAMPLE_RATE_CAM, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT ),
				  AudioTrack.MODE_STREAM );
			track.play(); 
			isFirst = true;
	 }

	public boolean isTablet(Context context) {
        // Only extra-large screens count as tablets. The other three flags are computed just for
        // the log line.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL);
        Log.i("ModaLog", "DebugLog: rotation: xlarge=" + xlarge + " large=" + large + " normal=" + normal + " small=" + small);
        return xlarge;
    }//isTablet

    /**
     * Read the integer part of the BogoMIPS value from /proc/cpuinfo
     *
     * @return BogoMIPS, or 0 if it cannot be read
     */
    private int getCpuBogoMIPSInfo() {
        int bogoMips = 0;
        StringBuffer sb = new StringBuffer();
        sb.append("abi: ").append(Build.CPU_ABI).append("\n");
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File(
                        "/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    sb.append(aLine + "\n"); // read Content
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String str = sb.toString();
        int str_index, str_index_End;
        String substr, trimSubstr;
        try {
            str_index = str.indexOf("BogoMIPS");
            str_index_End = str.indexOf(".", str_index); // contain dot
            if (str_index_End == -1) {
                str_index_End = str.indexOf("\n", str_index);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return bogoMips;
        }
        try {
            // skip "BogoMIPS" and the following separator
            substr = str.substring(str_index + 10, str_index_End);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return bogoMips;
        }

        trimSubstr = substr.trim();
        try {
            bogoMips = Integer.parseInt(trimSubstr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return bogoMips;
    }

    /**
     * Read Total CPU numbers
     *
     * @return CPU numbers
     */
    private int getAvailableProcessorsNum() {
        return (Runtime.getRuntime().availableProcessors());
    }

    /**
     * Show Record Video Time on a Text View
     */
    private void showRecordVideoTimeUi() {
        Log.i("ModaLog","Record Time is"+time);
		if (!isPressVideoStop && !isPressLoopStop) {
            mProgressBar.setVisibility(View.INVISIBLE);
			if (isFirstEnterRecordTimer) {
                time_timer = time;
				isFirstEnterRecordTimer = false;
            }
            time_timer++;
            time_timer_temp = time_timer;
            // blink the record light every other second
            if (time_timer % 2 == 1) {
                mBarRecordLight.setVisibility(View.VISIBLE);

            } else {
                mBarRecordLight.setVisibility(View.INVISIBLE);
            }
            if (loop == 1) {
                mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer_temp));

            } else {
				mBarRecordingTime.setText(DateUtil.timeForSecond(time_timer));
            }
        }
    }

    private void showCarCamSysTimeUi() {
        getTimeSetting();
    }

    private void callSetCarCamVoiceRecordingApi() {

        mSetCameraSetupTask = new SmartPhoneAsyncTask<Void, Void, BaseResponse>(this, true) {
            @Override
            protected BaseResponse doInBackground(Void params)
                    throws ConnectionException, ResponseException, InvalidNetworkException {

                StringBuilder sb = new StringBuilder();
                sb.append("<CameraSetup>");
				sb.append("<VOICE_RECORDING>")
				.append(carCamGenSet.getCarCamGeneralSetting().getVoiceRecording())
				.append("</VOICE_RECORDING>");
                sb.append("</CameraSetup>");
                String strXML = sb.toString();

                mBaseResponse = mCameraService
                        .setCameraGeneralSetup(strXML);

                return mBaseResponse;

            }

            @Override
            protected void doOnSuccess(BaseResponse result) {

                result.getResultStatus().equals("OK");
            }

            @Override
            protected boolean handleException(Exception ex) {

                return super.handleException(ex);
            }
        };
        mSetCameraSetupTask.execute();
    }


    private CarCamcorderGeneralSetting carCamGenSet;


	private void getTimeSetting() {
        mGetTimeSettingTask = new SmartPhoneAsyncTask<Void, Void, CameraTimeSetting>(this, true) {
            @Override
            protected CameraTimeSetting doInBackground(Void params)
                    throws ConnectionException, ResponseException, InvalidNetworkException {

				timeSetting = mCameraService.getCameraTimeSetting();

                Log.i("ModaLog", "getTimeSetting" + String.valueOf(timeSetting));
                return timeSetting;

            }

            @Override
            protected void doOnSuccess(CameraTimeSetting result) {

                if (result != null) {
                    mYear = Integer.valueOf(result.getCameraTimeSetting().getYear());
                    mMonth = Integer.valueOf(result.getCameraTimeSetting().getMonth()) - 1;
                    mDay = Integer.valueOf(result.getCameraTimeSetting().getDay());
                    mHour = Integer.valueOf(result.getCameraTimeSetting().getHour());
                    mMinute = Integer.valueOf(result.getCameraTimeSetting().getMinute());

                    updateDisplay();

                }
            }

        };

        mGetTimeSettingTask.execute();
    }

    private void updateDisplay() {


        StringBuilder sb = new StringBuilder();


        mMonth++;
        sb.append(mYear).append("/");
        if (mMonth >= 10) {
            sb.append(mMonth).append("/");

        } else {
            sb.append("0").append(mMonth).append("/");
        }
        if (mDay >= 10) {
            sb.append(mDay).append(" ");

        } else {
            sb.append("0").append(mDay).append(" ");
        }
        if (mHour >= 10) {
            sb.append(mHour).append(":");

        } else {
            sb.append("0").append(mHour).append(":");
        }
        if (mMinute >= 10) {
            sb.append(mMinute);

        } else {
            sb.append("0").append(mMinute);
        }


        carCamSysTime.setText(sb.toString());
    }
    private TextView carCamSysTime;

    public static native int CFFMPEGDecoder(byte[] buffer, int size);
    public native int CFFMPEGInitial();
    public native int CFFMPEGRelease();
    public native int CPlatformControl(int handle, int value);
    public native int CPlatformPushAudio(short[] shortArray, int dataLength);
    public native int CRecordStart();
    public native int CRecordStop();
    public native int CPlatformInitial();
    public native int CPlatformRelease();
    public native int CPlatformCallOut(String sipServer, String sipUser,
                                       String sipPassWord, String sipDisplayName, String sipCallFrom,
                                       int sipCallFromSipPort, String sipCallTo, String sipCallToP2pUrl,
                                       String sipCallToUrl, int sipCallToSipPort);
    public native int CPlatformCallStop();
	private boolean ignoreCameraStatus = false;
	private int videoResolution;
	private int timeRemain;

	/**
	 * Polls the camera status once per task. The loadCameraStatus flag keeps at most one poll in
	 * flight. doInBackground clears it, and onFinishHandle or a swallowed error sets it again.
	 */
	protected class GetCameraStatus extends SmartPhoneAsyncTask<Void, Void, CameraStatus> {

		public GetCameraStatus(Activity context) {
			super(context, false);
			Log.i("ModaLog", "CameraStatus constructor, loadCameraStatus:"+((loadCameraStatus) ? " True" : " False"));
			if(!loadCameraStatus)
				this.cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(Void params)
				throws ConnectionException, ResponseException,
				InvalidNetworkException {
			loadCameraStatus = false;
			mCameraStatus = mCameraService.getCameraStatus(true);
			if(mCameraStatus.getResultStatus().equals("OK")) {
				 // The inverter value seeds isInverted only from the first OK status; later
				 // polls update it in doOnSuccess.
				 if (firstenter4invertflag) {
					firstenter4invertflag = false;
					inverter = Integer.parseInt(mCameraStatus.getInverter());
					if (inverter == 0) {
						isInverted = false;
					} else {
						isInverted = true;
					}
				}
			}
			return mCameraStatus;
		}

		@Override protected void getErrorCode(String errorCode) {
			Log.i("ModaLog", "CameraStatus.getErrorCode");

			if (errorCode.equals("-2")) {
				showError = true;
				stopRTP();
			}

			if (isLandscape) {
				if (b4in1) {
					mWm.removeViewImmediate(mCameraView4in1Layout);
					mCameraView4in1ParentLayout.addView(mCameraView4in1Layout);
				} else {
					mWm.removeViewImmediate(mCameraViewLayout);
					mCameraViewParentLayout.addView(mCameraViewLayout);
				}
			}
			isLandscape = false;
			itemCamerView.setRotate(0);
			super.getErrorCode(errorCode);
		}

		@Override
		protected boolean handleException(Exception ex) {
			Log.i("ModaLog", "CameraStatus.handleException, ex: "+ex);
			if(ex instanceof ConnectionException) {
				ConnectionException ce = (ConnectionException)ex;
				Log.i("ModaLog", "CameraStatus.handleException, ce status code: "+ce.getStatusCode());
				// retry silently a few times before reporting the connection error
				if(cntGetCameraStatusFail<3) {
					loadCameraStatus = true;
					cntGetCameraStatusFail++;
					return false;
				}
				else {
					if (cameraRecordTimer != null) {

						cameraRecordTimer.cancel();
						cameraRecordTimer = null;
					}
				}
			}
			else if(ex instanceof ResponseException) {
				loadCameraStatus = true;
				ResponseException re = (ResponseException)ex;
				if(re.getErrorResponse().getErrorCode().equals("-14")) {
					Log.e("ModaLog", "Debuglog: "+"==GetCameraStatus ResponseException -14");
					return false;
				}
			}
			else
				Log.i("ModaLog", "CameraStatus.handleException, else");
			// Any error that gets reported also clears ignoreCameraStatus, so the next successful
			// status updates the recording controls in full.
			Preview8Activity.this.ignoreCameraStatus = false;
			return super.handleException(ex);

		}

		@Override protected void onFinishHandle() {
			Log.i("ModaLog", "CameraStatus.onFinishHandle");
			loadCameraStatus = true;
			super.onFinishHandle();
		}

		@Override protected void doOnSuccess(CameraStatus result) {

			cntGetCameraStatusFail = 0;

			if (result != null) {
				cameraRSSI = result.getRssi();
				cameraBattery = result.getBattery();
				recording = Integer.parseInt(result.getRecording());
				cameraRecordingTime = result.getRecordingTime();
				time = Integer.parseInt(cameraRecordingTime);
				cameraRemainingTime = result.getRemainingTime();
				timeRemain = Integer.parseInt(cameraRemainingTime);
				cameraZoom = Float.parseFloat(result.getDigitalZoom());
				maxCameraZoom = Float.parseFloat(result.getDigitalZoomMax());


			if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
				mute = Integer.parseInt(result.getVoiceRecording());
			}
			audio = Integer.parseInt(result.getAudio());

			inverter = Integer.parseInt(result.getInverter());
		
			loop = Integer.parseInt(result.getLoop());

				sdStatus = Integer.parseInt(result.getSd());
				adapter = Integer.parseInt(result.getAdaptor() == null ? "0" : result.getAdaptor());
			String.format("Rssi(%s), Adap(%d), Batt(%s), rec(%d), recT(%s), zoom(%f), zoomMax(%f), stream(%d), vdoRes(%d), audio(%d), inverter(%d), loop(%d), Sd(%d)",
				cameraRSSI, adapter, cameraBattery, recording, cameraRecordingTime, cameraZoom, maxCameraZoom,streamMode, videoResolution , audio, inverter, loop, sdStatus);

				if(recording == 0) {
					mBarRecordingTime.setText(DateUtil.timeForSecond(timeRemain));
				}

				initCameraView();

				if(isFirst && isStreamChangeflag && bH264Path && isAlreadyGetVideoPhotoMode) {
					isFirst = false;
					startStream();   
					startH264Stream();

				}

				// skip the update while a pressed action is not yet reflected in the camera status
				if (!startCamera && !mScreenButton_ProgressBarFlag && mProgressBar.getVisibility() != ProgressBar.VISIBLE
						&& !(isPressVideo && recording == 0) && !(isPressVideoStop && recording == 1)) {
					isPressVideo = false;
					isPressVideoStop = false;
				if (!(isPressLoop && (recording == 0 || loop == 0)) && !(isPressLoopStop && (recording == 1 || loop == 1))) {
					isPressLoop = false;
					isPressLoopStop = false;
					
						Log.i("ModaLog", "Debuglog: audio="+audio+", isPressAudio="+isPressAudio+", isPressAudioStop= "+isPressAudioStop);
						Log.i("ModaLog", "Debuglog: "+"mStartTcpAudioPost="+mStartTcpAudioPost+", mStartTcpAudioGetStream="+mStartTcpAudioGetStream);
						if (!((inverter==0 && isPressInvert) || ((inverter==1) && isPressInvertStop))) {
							isPressInvert = false;
							isPressInvertStop = false;

							if (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")) {
								if ((mute == 0 && isPressMute) || (mute == 1 && isPressMuteStop)) {
									return;
								} else {
									isPressMute = false;
									isPressMuteStop = false;
									if (mute == 1 && recording != 1) {
										mMuteStatus = 1;
										mMuteButton.setEnabled(true);
										mMuteButton.setBackgroundResource(R.drawable.btn_bg_press_mute);
									} else if (mute == 1 && recording == 1) {
										mMuteStatus = 1;
										mMuteButton.setEnabled(false);
										mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
									} else if (mute == 0) {
										mMuteStatus = 0;
										mMuteButton.setEnabled(true);
										mMuteButton.setBackgroundResource(R.drawable.btn_bg_mute);
									}
								}
							} else {
								if ((audio == 0 && isPressAudio) || (audio == 1 && isPressAudioStop)) {
									return;
								}
								isPressAudio = false;
								isPressAudioStop = false;
								if (audio == 1 && mStartTcpAudioPost == null) {
									mAudioStatus = 1;
									startTcpAudioPost();
									mInverterButton.setEnabled(false);
									mScreenButton.setEnabled(false);
									mZoomTButton.setEnabled(false);
									mZoomWButton.setEnabled(false);
									mCameraButton.setEnabled(false);
									mRecordButton.setEnabled(false);
									mRecButton.setEnabled(false);
									mAudioButton.setEnabled(true);
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
									return;
								}
								if (audio == 1 && mStartTcpAudioPost != null) {
									mAudioStatus = 1;
									mInverterButton.setEnabled(false);
									mScreenButton.setEnabled(false);
									mZoomTButton.setEnabled(false);
									mZoomWButton.setEnabled(false);
									mCameraButton.setEnabled(false);
									mRecordButton.setEnabled(false);
									mRecButton.setEnabled(false);
									mAudioButton.setEnabled(true);
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_press_audio);
									return;
								}
								if (audio == 0 && mStartTcpAudioGetStream == null) {
									mAudioStatus = 0;
									if (!bH264Path) {
										startTcpAudioStream();
										startAudio = false;
										mAudioButton.setEnabled(true);
										mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
									}
								} else if (audio == 0 && mStartTcpAudioGetStream != null) {
									mAudioStatus = 0;
									startAudio = false;
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
								}
							}



							
							if (inverter == 0) {
								isInverted = false;
								mInverterButton.setChecked(isInverted);
							} else {
								isInverted = true;
								mInverterButton.setChecked(isInverted);
								mInverterButton.setEnabled(true);
							}
							
							// While ignoreCameraStatus is set, recording == 0 only stops the timer
							// and leaves the buttons as they are.
							if (recording == 0 && !ignoreCameraStatus) {
								isClickVideo = false;
								isClickVideoStop = false;
								mVideoStatus = 0;
								mLoopRecStatus = 0;
								if (cameraRecordTimer != null) {
									cameraRecordTimer.cancel();
									cameraRecordTimer = null;
								}
								mRecordLayout.setVisibility(View.VISIBLE);
								mBarRecordLight.setVisibility(View.INVISIBLE);
								if (startRecord) {
									mRecordButton.setBackgroundResource(R.drawable.btn_bg_video);
									mRecButton.setBackgroundResource(R.drawable.btn_bg_rec);
									mVideoStatus = 0;
									startRecord = false;
								}
								mInverterButton.setEnabled(true);
								if (bH264Path) {
									mAudioButton.setEnabled(true);
									mAudioButton.setBackgroundResource(R.drawable.btn_bg_audio);
								} else {
									mAudioButton.setEnabled(true);
								}
								mScreenButton.setEnabled(true);

								mZoomTButton.setEnabled(true);
								mZoomWButton.setEnabled(true);
								mCameraButton.setEnabled(true);
								mRecordButton.setEnabled(true);
								mRecButton.setEnabled(true);
							} else if (recording == 0 && ignoreCameraStatus) {
								mVideoStatus = 0;
								mLoopRecStatus = 0;
								if (cameraRecordTimer != null) {
									cameraRecordTimer.cancel();
									cameraRecordTimer = null;
								}
							} else if (recording == 1) {
								if (!startRecord) {
									startRecord = true;
								}
								if (loop == 0) {
									mVideoStatus = 1;
								} else {
									mLoopRecStatus = 1;
								}
								mRecordLayout.setVisibility(View.VISIBLE);
								if (cameraRecordTimer == null) {
									cameraRecordTimer = new Timer();
									isFirstEnterRecordTimer = true;
									setTimerTask(8, 1000);
								}

								mZoomTButton.setEnabled(true);
								mZoomWButton.setEnabled(true);
								mCameraButton.setEnabled(false);
								mInverterButton.setEnabled(false);

								mAudioButton.setEnabled(false);
								mMuteButton.setEnabled(false);

								mScreenButton.setEnabled(false);
								mRecordButton.setEnabled(false);
								mRecButton.setEnabled(false);
								if (loop == 0) {
									mRecordButton.setEnabled(true);
									mRecordButton.setBackgroundResource(R.drawable.btn_bg_stop_video);
								} else {
									mRecButton.setEnabled(true);
									mRecButton.setBackgroundResource(R.drawable.btn_bg_stop_rec);
								}
								mPhoneMainActivity.disableOtherTab(Constants.MAIN_CATEGORY_TYPE.VIEW);
							}
						}
					}
				}
			}
		}
	}
	
	protected class GetCameraStatus4in1 extends
												  SmartPhoneAsyncTask<Void, Void, CameraStatus> 
	{
		public GetCameraStatus4in1(final Activity context)
		{
			super(context, false);
			Log.i("ModaLog", "CameraStatus4in1 constructor, loadCameraStatus4in1:"+(loadCameraStatus4in1?" True":" False"));
			if(!loadCameraStatus4in1)
				cancel(true);
		}

		@Override
		protected CameraStatus doInBackground(final Void params)
		throws ConnectionException, ResponseException, InvalidNetworkException
		{
			loadCameraStatus4in1 = false;
			for(int idx=0;idx<mCameraList.size();idx++)
			{
				final String ip = mSmartphoneApplication.getCamera4in1(idx).getIp();
				final String session = mSmartphoneApplication.getSessionKey4in1(idx);
				mCameraStatus = mCameraService.getCameraStatus4in1(ip, session, true);
				inverter4in1 = Integer
						.parseInt(mCameraStatus.getInverter());
				if (inverter4in1==0)
					cur4in1_InverseFlag[idx] = false;
				else
					cur4in1_InverseFlag[idx] = true;
			}			
			return mCameraStatus;
		}
		
		@Override
		protected void getErrorCode(String errorcode)
		{
			Log.i("ModaLog", "CameraStatus4in1.getErrorCode");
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
					loadCameraStatus4in1 = true;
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
			loadCameraStatus4in1 = true;
			super.onFinishHandle();
		}

		@Override
		protected void doOnSuccess(CameraStatus result) {
			cntGetCameraStatusFail = 0;
			loadCameraStatus4in1 = true;
		}
	}
    private boolean isScanByApp = false;
    private boolean                 isFinderWorking     = false;
    private BaseResponse            mBaseResponse;
    private CameraAP                mCameraGroupAP;
    private SmartphoneApplication   mSmartphoneApplication;

    /**
     * Static arrays of four entries, matching the four 4-in-1 views, all false until set.
     *
	 * Static and sized for four slots. cfgOKCameraIdx must stay below 4 when it indexes this array
	 * or bitmap4in1.
	 *
	 * Holds one inverse flag per 4-in-1 slot, indexed by the camera's position in mCameraList.
	 *
     * Static, so the four per-tile inverse flags are shared by all instances. There is one flag
     * per quad view slot.
     */
    private static boolean[]        cur4in1_InverseFlag = new boolean[4];

    // Handles WiFi scan results and connection state changes of the camera access points.
    class WifiReceiver       extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.i("ModaLog", "WiFiReceiver action: " + action);

            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) //掃瞄可連接的AP及結果
            {
                Log.i("ModaLog", "WiFiReceiver, SCAN, isScanByApp: " + isScanByApp);
                if (isScanByApp)
                {
                    isScanByApp = false;
                    mCameraAPList.clear();
                    mCameraAPListTmp.clear();
                    mCfgCameraList.clear();
                    curCfgCameraIdx=0;
                    cfgOKCameraIdx=0;
                    boolean isConnected = false;
                    wifiInfo = wifiManager.getConnectionInfo();

                    ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (mWifi.isConnected() && wifiInfo.getSSID() != null)          //已連接
                    {
                        CameraAP cameraAP = new CameraAP();
                        String ssid      = wifiInfo.getSSID();
                        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);
                        cameraAP.setSSID(ssid);
                        cameraAP.setMac(wifiInfo.getMacAddress());
                        cameraAP.setRssi(wifiInfo.getRssi());
                        if (ssid.indexOf("U2-") == 0)
                        {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                        }
                        else if (ssid.indexOf("R2-") == 0 || ssid.indexOf("C2-") == 0)
                        {
                            cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                        }
                        else cameraAP.setType(Constants.WIFI_AP_TYPE.EXTERNAL_AP);
                        cameraAP.setState(Constants.WIFI_AP_STATE.CONNECTED);
                        mCameraAPList.add(cameraAP);
                        mCameraAPListTmp.add(cameraAP);
                        isConnected = true;

                        mCameraGroupAP = cameraAP;
                        bitmap4in1[cfgOKCameraIdx] = bitmap;

                        Camera cam = new Camera();
                        cam.setName(cameraAP.getSSID());
                        mCfgCameraList.add(cam);
                        int cur = cfgOKCameraIdx;
                        if (inverter == 0)  cur4in1_InverseFlag[cfgOKCameraIdx] = false;
                        else                cur4in1_InverseFlag[cfgOKCameraIdx] = true;

                        if      (rotate == 1) mCameraView4in1[map4in1_R1[cur]].setImageBitmap( setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
                        else if (rotate == 3) mCameraView4in1[map4in1_R3[cur]].setImageBitmap( setImageViewScale(screenHeight/2-4, screenWidth/2-4, rotate, bitmap4in1[cur],cur4in1_InverseFlag[cfgOKCameraIdx]));
                        else mCameraView4in1[cur].setImageBitmap( setImageViewScale(mCameraView4in1[cur].getWidth(), mCameraView4in1[cur].getHeight(), rotate, bitmap4in1[cur], cur4in1_InverseFlag[cfgOKCameraIdx]) );

                        Log.i("ModaLog", "Debuglog: WifiReceiver  cfgOKCameraIdx="+ cfgOKCameraIdx +" cur4in1_InverseFlag[cfgOKCameraIdx]=" + cur4in1_InverseFlag[cfgOKCameraIdx]
                        + " mCameraView4in1[cur].getWidth()="+ mCameraView4in1[cur].getWidth()+ " mCameraView4in1[cur].getHeight()=" +  mCameraView4in1[cur].getHeight());

                    }


                    List<ScanResult> scanResult = wifiManager.getScanResults();
                    boolean         bFoundOtherU2 = false;
                    for (int index=0; index < scanResult.size(); index++)
                    {
                        if (((scanResult.get(index).SSID.indexOf("U2-") == 0 && (mSmartphoneApplication.getModel().equals("U30") || mSmartphoneApplication.getModel().equals("U40"))) ||
                            (scanResult.get(index).SSID.indexOf("R2-") == 0 && (mSmartphoneApplication.getModel().equals("U30R") || mSmartphoneApplication.getModel().equals("R30")))) &&
                            scanResult.get(index).capabilities.indexOf("IBSS") <= -1 &&
                            scanResult.get(index).capabilities.indexOf("WPA") <= -1 &&
                            scanResult.get(index).capabilities.indexOf("WEP") <= -1)
                        {
                            String ssid      = wifiInfo.getSSID();
                            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length()-1);
                            if (ssid == null || !ssid.equals(scanResult.get(index).SSID))
                            {
                                bFoundOtherU2 = true;
                                CameraAP cameraAP = new CameraAP();
                                cameraAP.setSSID(scanResult.get(index).SSID);
                                cameraAP.setMac(scanResult.get(index).BSSID);
                                cameraAP.setRssi(scanResult.get(index).level);
                                cameraAP.setType(Constants.WIFI_AP_TYPE.U2_AP);
                                cameraAP.setState(Constants.WIFI_AP_STATE.AVAILABLE);
                                boolean isInserted = false;
                                for (int startIndex = (isConnected)?1:0; startIndex < mCameraAPList.size(); startIndex++)
                                {
                                    if (cameraAP.getRssi() > mCameraAPList.get(startIndex).getRssi())
                                    {
                                        mCameraAPList.add(startIndex, cameraAP);
                                        mCameraAPListTmp.add(startIndex, cameraAP);
                                        isInserted = true;
                                        break;
                                    }
                                }
                                if (!isInserted)
                                {
                                    mCameraAPList.add(cameraAP);
                                    mCameraAPListTmp.add(cameraAP);
                                }
                            }
                        }
                    }
                    Log.i("ModaLog", "get scanned list, bFoundOtherU2: " + bFoundOtherU2 + ", mCameraAPList: " + mCameraAPList);
                    if (bFoundOtherU2)
                    {
                        curCfgCameraIdx=1;
                        cfgOKCameraIdx=1;
                        isGoQuadView = true;
                        mAction = Constants.RemoteControlAction.LOGOUT;
                        remoteControl(mAction, "<NotClear><Item>QUADVIEW</Item></NotClear>");
                    }
                    else {
                        mBaseResponse = null;
                        try {
                            mBaseResponse = mCameraService.remoteControl(Constants.RemoteControlAction.LOGOUT, "<NotClear><Item>QUADVIEW</Item></NotClear>");
                        } catch (ResponseException e) {
                            e.printStackTrace();
                        } catch (ConnectionException e) {
                            e.printStackTrace();
                        } catch (InvalidNetworkException e) {
                            e.printStackTrace();
                        }

                        // Only an "OK" status starts the camera finder. Any other status, or a
                        // failed request, just shows a toast.
                        if (mBaseResponse != null && mBaseResponse.getResultStatus().equals("OK"))       //LOGOUT OK
                        {
                            if (!isFinderWorking)
                            {
                                timeStartFinder = System.currentTimeMillis();
                                IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
                                registerReceiver(broadcastReceiver, intentFilter);
                                isFinderWorking = true;

                                refreshHandle();

                                refreshCameraListRunnable.setBreakThread(false);
                                sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                                sendDatagramPacketThread.start();
                                receiveCameraListRunnable.setBreakThread(false);
                                receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                                receiveDatagramPacketThread.start();
                            }
                        } else             //LOGOUT NG
                        {
                            Toast.makeText(Preview8Activity.this, "LOGOUT NG", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                wifiInfo = wifiManager.getConnectionInfo();
                Log.i("ModaLog", "WiFiReceiver State: " + nwInfo.getState() + ", isConnected: " + nwInfo.isConnected() + ", ssid: " + wifiInfo.getSSID());
                if (NetworkInfo.State.CONNECTED.equals(nwInfo.getState()))
                {
                    if (mCameraAPList.size() > 0)
                    {
                        int     index = 0;
                        boolean bConnect2GroupAP    = false, bGetConnectedAP = false;

                        wifiInfo = wifiManager.getConnectionInfo();
                        if (nwInfo.isConnected() && wifiInfo.getSSID() != null)
                        {
                            String ssid = wifiInfo.getSSID();
                            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length()-1);
                            Log.i("ModaLog", "WiFi is Connected to " + ssid);
                            for (index = 0; index < mCameraAPList.size(); index++)
                            {
                                if (mCameraAPList.get(index).getSSID().equals(ssid))
                                {
                                    mCameraAPList.get(index).setState(Constants.WIFI_AP_STATE.CONNECTED);
                                    bGetConnectedAP = true;
                                    if (timerConnect != null) {timerConnect.cancel(); timerConnect = null;}
                                    if (index == 0) {
                                        bConnect2GroupAP = true;
                                        if (timerConnect2 != null) {timerConnect2.cancel(); timerConnect2 = null;}
                                    }
                                    break;
                                }
                            }
                        }

                        if (bConnect2GroupAP)             //只支援1個CamrGroup，所以第1個成功就break;
                        {
                            if (!isFinderWorking)
                            {
                                timeStartFinder = System.currentTimeMillis();
                                IntentFilter intentFilter = new IntentFilter("CAMERALISTBROADCAST");
                                registerReceiver(broadcastReceiver, intentFilter);
                                isFinderWorking = true;

                                refreshHandle();

                                refreshCameraListRunnable.setBreakThread(false);
                                sendDatagramPacketThread = new Thread(refreshCameraListRunnable);
                                sendDatagramPacketThread.start();
                                receiveCameraListRunnable.setBreakThread(false);
                                receiveDatagramPacketThread = new Thread(receiveCameraListRunnable);
                                receiveDatagramPacketThread.start();
                            }
                        }
                        else if (bGetConnectedAP)                 //不是CamerGroup
                        {
                            Camera          camera = new Camera();
                            camera.setIp("192.168.1.1");
                            String cameraName = mCameraAPList.get(index).getSSID();
                            camera.setName(cameraName);
                            callAutoLoginCameraApi(camera, "");
                        }
                    }
                }
                else if (NetworkInfo.State.CONNECTING.equals(nwInfo.getState()))          //連接中
                {
                    if (mCameraAPList.size() > 0)
                    {
                        wifiInfo = wifiManager.getConnectionInfo();
                        ConnectivityManager connManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (mWifi.isConnected() && wifiInfo.getSSID() != null)
                        {
                            String ssid = wifiInfo.getSSID();
                            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length()-1);
                            for (int index=0; index < mCameraAPList.size(); index++)
                            {
                                if (mCameraAPList.get(index).getSSID().equals(ssid))
                                {
                                    mCameraAPList.get(index).setState(Constants.WIFI_AP_STATE.CONNECTING);
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (NetworkInfo.State.DISCONNECTED.equals(nwInfo.getState()))        //中斷連接
                {
                    if (CameraScanListActivity.bDisconnectByAP)
                    {
                          CameraScanListActivity.bDisconnectByAP = false;
                    }
                }
                else if (mCameraAPList.size() > 0 && (mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTED || mCameraAPList.get(0).getState() == Constants.WIFI_AP_STATE.DISCONNECTING))
                {
                    mCameraAPList.get(0).setState(Constants.WIFI_AP_STATE.DISCONNECTED);
                }
            }
        }
    }
}
