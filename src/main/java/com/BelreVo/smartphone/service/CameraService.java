/*
 * Declares the calls the screens make on the camera. Each call blocks until it has a reply and
 * returns it already parsed. The calls that take ip and session address one camera directly, as
 * the quad view does. The others go to the application's current camera with its stored session
 * key. Finder calls come in pairs: refreshCameraList sends a request and receiveCameraList
 * collects the answers into the shared list.
 */
package com.BelreVo.smartphone.service;

import android.graphics.Bitmap;

import com.BelreVo.smartphone.Constants.RemoteControlAction;
import com.BelreVo.smartphone.Constants.SetupItem;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.BaseResponse;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.CameraGeneralSetting;
import com.BelreVo.smartphone.pojo.CameraStatus;
import com.BelreVo.smartphone.pojo.CameraTimeSetting;
import com.BelreVo.smartphone.pojo.CarCamcorderGeneralSetting;
import com.BelreVo.smartphone.pojo.CxxGeneralSetting;
import com.BelreVo.smartphone.pojo.GoCloudInfo;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import org.json.JSONObject;

import java.util.List;

/**
 * Everything the screens ask of the camera: its CGI over HTTP, the finder over UDP, its JPEG
 * frames and audio, the RTSP stream, and the Sensr cloud.
 */
public interface CameraService {

    /**
     * Broadcast sent once a finder round has ended (no reply for a while after the request).
     */
    String CAMERA_LIST_BROADCAST = "CAMERALISTBROADCAST";

    /**
     * CameraServiceImpl sends the password as a URL-encoded query parameter and no session header,
     * and picks the H.264 login URL when the application is on that path.
     */
    LoginResponse loginCamera(Camera camera, String password) throws ConnectionException, ResponseException,
            InvalidNetworkException;

    /**
     * Same as getCameraStatus(true).
     */
    CameraStatus getCameraStatus() throws ConnectionException, ResponseException, InvalidNetworkException;

    /**
     * @param withQuery true asks for RSSI and format status as well
     */
    CameraStatus getCameraStatus(boolean withQuery) throws ConnectionException, ResponseException,
            InvalidNetworkException;

    /**
     * @param withQuery true asks for the format status as well
     */
    CameraStatus getCameraStatus4in1(String ip, String session, boolean withQuery) throws ConnectionException,
            ResponseException, InvalidNetworkException;

    /**
     * Same as remoteControl(action, ""), an action with no parameter XML.
     */
    BaseResponse remoteControl(RemoteControlAction action) throws ConnectionException, ResponseException,
            InvalidNetworkException;

    /**
     * @param parameter XML sent after the action, for example {@code <STREAM>HTTP_JPEG_WQVGA</STREAM>}
     */
    BaseResponse remoteControl(RemoteControlAction action, String parameter) throws ConnectionException,
            ResponseException, InvalidNetworkException;

    /**
     * For a quad view tile: the camera at ip is addressed with its own session, not the
     * application's.
     */
    BaseResponse remoteControl4in1(String ip, String session, RemoteControlAction action)
            throws ConnectionException, ResponseException, InvalidNetworkException;

    /**
     * Sends the action to a separate dismiss URL on the camera at ip, in the same XML body as
     * remoteControl4in1.
     */
    BaseResponse dismissCamera4in1(String ip, String session, RemoteControlAction action)
            throws ConnectionException, ResponseException, InvalidNetworkException;

    CameraGeneralSetting getCameraGeneralSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException;

    /**
     * The settings XML is posted unchanged, so the caller builds it and escapes any values in it;
     * setAPModeSetting2 works the same way.
     */
    BaseResponse setCameraGeneralSetup(String xml) throws ConnectionException, ResponseException,
            InvalidNetworkException;

    CameraTimeSetting getCameraTimeSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException;

    CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException;

    CxxGeneralSetting getCxxGeneralSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException;

    /**
     * Returns the same CxxGeneralSetting type as getCxxGeneralSetting, read by the same parser
     * from a different request.
     */
    CxxGeneralSetting getCxxTimeLapse_SelfTimerSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException;

    GoCloudInfo getGoCloudInfo() throws ConnectionException, ResponseException, InvalidNetworkException;

    APModeInfo2 getAPModeSetting2() throws ConnectionException, ResponseException, InvalidNetworkException;

    BaseResponse setAPModeSetting2(String xml) throws ConnectionException, ResponseException,
            InvalidNetworkException;

    /**
     * @return a camera whose name is its Wi-Fi ID and whose mac is its MAC
     */
    Camera getCameraMacAndId(String ip) throws ConnectionException, ResponseException, InvalidNetworkException;

    /**
     * CameraServiceImpl XML-escapes username and password into the posted body.
     */
    BaseResponse remoteCameraSetup(SetupItem item, String username, String password) throws ConnectionException,
            ResponseException, InvalidNetworkException;

    /**
     * Sends the finder request to the broadcast address of the phone's Wi-Fi.
     *
     * @param isApplyRefresh true empties the list first
     */
    void refreshCameraList(boolean isApplyRefresh);

    /**
     * Takes the finder replies that arrive, and sends CAMERA_LIST_BROADCAST when a round ends.
     */
    void receiveCameraList();

    /**
     * Returns the live list that the finder fills, not a snapshot; CameraServiceImpl changes it
     * while holding the list's own lock.
     */
    List<Camera> getCameraList();

    /**
     * @param isApplyRefresh true empties the list first
     */
    List<Camera> getCameraList(boolean isApplyRefresh);

    /**
     * Ends a finder round with no broadcast; a blocked receiveCameraList then returns quietly, and
     * the next refreshCameraList opens a new socket.
     */
    void closeDatagramSocket();

    /**
     * getCameraIcon uses the general request connection, while getCameraIcon2 and
     * getCameraIcon4in1 each use their own, dropped by resetTcpStreamSocket and
     * resetTcpStream4in1Socket.
     */
    Bitmap getCameraIcon(String ip) throws ConnectionException, InvalidNetworkException;

    Bitmap getCameraIcon2(String ip) throws ConnectionException, InvalidNetworkException;

    /** A quad view tile's frame; null for a slot without a camera (ip null or empty). */
    Bitmap getCameraIcon4in1(String ip) throws ConnectionException, InvalidNetworkException;

    /**
     * @return u-law samples
     */
    byte[] getCameraAudio(String ip) throws ConnectionException, InvalidNetworkException;

    /**
     * @param audio the phone's 16-bit PCM samples
     */
    BaseResponse postMobileAudio(byte[] audio) throws ConnectionException, ResponseException,
            InvalidNetworkException;

    /**
     * Drops the connection used by the general requests; the reset calls that follow drop the ones
     * used by the single stream, the quad view, the audio fetch and the audio post.
     */
    void resetHttpCount();

    void resetTcpStreamSocket();

    void resetTcpStream4in1Socket();

    void resetTcpAudioStreamSocket();

    void resetTcpAudioPostSocket();

    /**
     * Asks the camera to start streaming, then closes any earlier RTSP client and opens a new one
     * on the returned video link.
     */
    void startStreaming() throws ConnectionException, ResponseException, InvalidNetworkException;

    /**
     * The RTSP client is closed before the camera is asked to stop, so the stream ends locally
     * even if that request fails.
     */
    void stopStreaming() throws ConnectionException, ResponseException, InvalidNetworkException;

    void closeRTSPSocket();

    /**
     * May be called before or after startStreaming; the listener is kept and reaches later streams
     * as well.
     */
    void setOnRTPReceiverDataListener(RTSPClient.OnRTPReceiveDataListener listener);

    /**
     * The three cloud calls return the parsed JSON reply whether it reports success or an error,
     * and they don't throw ResponseException, so the caller checks the reply's fields.
     */
    JSONObject SensrGetToken(String email, String password) throws ConnectionException, InvalidNetworkException;

    JSONObject SensrGetCamera(String accessToken) throws ConnectionException, InvalidNetworkException;

    /**
     * accessibility and timeZone are sent as given, URL-encoded.
     */
    JSONObject SensrUpdateCamera(String accessToken, String cameraID, String accessibility, String timeZone)
            throws ConnectionException, InvalidNetworkException;
}
