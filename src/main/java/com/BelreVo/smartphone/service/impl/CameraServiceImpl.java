/*
 * Implements every camera call as one blocking HTTP request on the caller's thread. Each reply is
 * read whole into memory and handed to a parser. The finder shares one UDP socket between
 * refreshCameraList, which sends the request, and receiveCameraList, which blocks reading replies
 * until a timeout ends the round. Connections are remembered per channel so that the reset calls
 * can disconnect one from another thread. startStreaming hands the stream link to an RTSPClient,
 * which keeps receiving on its own thread after the call returns.
 */
package com.BelreVo.smartphone.service.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.Constants.RemoteControlAction;
import com.BelreVo.smartphone.Constants.SetupItem;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.parser.GetAPModeSettingParser;
import com.BelreVo.smartphone.parser.GetCameraGeneralSettingParser;
import com.BelreVo.smartphone.parser.GetCameraMacAndIdParser;
import com.BelreVo.smartphone.parser.GetCameraStatusParser;
import com.BelreVo.smartphone.parser.GetCameraTimeSettingParser;
import com.BelreVo.smartphone.parser.GetCarCamcorderGeneralSettingParser;
import com.BelreVo.smartphone.parser.GetCxxGeneralSettingParser;
import com.BelreVo.smartphone.parser.GetGoCloudInfoParser;
import com.BelreVo.smartphone.parser.LoginCameraParser;
import com.BelreVo.smartphone.parser.RemoteCameraSetupParser;
import com.BelreVo.smartphone.parser.RemoteControlParser;
import com.BelreVo.smartphone.parser.StartStreamingParser;
import com.BelreVo.smartphone.parser.StopStreamingParser;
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
import com.BelreVo.smartphone.pojo.StreamingInfo;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.BelreVo.smartphone.service.CameraService;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera service over HttpURLConnection and UDP.
 * <ul>
 * <li>CGI requests carry the session key in the request header "Session"; the login carries the
 * password as the query parameter "Password".</li>
 * <li>A reply that is not HTTP 200, or no reply, raises ConnectionException with the status code
 * (-1 when there is none); no active network raises InvalidNetworkException; a reply with an
 * ErrorCode raises ResponseException from its parser.</li>
 * <li>The finder sends ApiConstant.MSGB to the broadcast address of the phone's Wi-Fi. A camera
 * answers from its own address with 8 bytes (MSGB with its last byte 2), its 6-byte MAC, and its
 * name in UTF-8 up to the end of the datagram.</li>
 * </ul>
 */
public class CameraServiceImpl implements CameraService {

    private static final String TAG = "CameraServiceImpl";
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Applies to each read separately, so a reply that keeps sending bytes slowly can take longer
     * overall.
     */
    private static final int READ_TIMEOUT = 10000;
    /**
     * A finder round ends when no reply came for this long.
     */
    private static final int FINDER_TIMEOUT = 2000;
    /**
     * data[7], the last byte of the 8-byte header, must hold this value for a datagram to count as
     * a reply.
     */
    private static final byte FINDER_REPLY = 2;
    /**
     * The MAC is data[8] to data[13] and the name follows at 14, so a reply shorter than 14 bytes
     * is ignored.
     */
    private static final int FINDER_MAC_OFFSET = 8;
    private static final int FINDER_NAME_OFFSET = 14;
    private static final String HEADER_SESSION = "Session";
    private static final String PARAM_PASSWORD = "Password";
    private static final String XML = "text/xml; charset=utf-8";
    private static final String FORM = "application/x-www-form-urlencoded";

    /**
     * Each loop keeps its connection here until its reset call drops it.
     */
    private static final int CHANNEL_HTTP = 0;
    private static final int CHANNEL_STREAM = 1;
    private static final int CHANNEL_STREAM_4IN1 = 2;
    private static final int CHANNEL_AUDIO_STREAM = 3;
    private static final int CHANNEL_AUDIO_POST = 4;
    /**
     * Indexed by the CHANNEL_ constants. request() stores each new connection here before using
     * it, so reset() can disconnect the one in use from another thread; a channel remembers only
     * its latest connection.
     */
    private final HttpURLConnection[] connections = new HttpURLConnection[5];

    private SmartphoneApplication mApplication;
    private DatagramSocket datagramSocket;
    /**
     * volatile: refreshCameraList sets it, and the receive loop or closeDatagramSocket clears it,
     * possibly on different threads.
     */
    private volatile boolean isSearching;
    /**
     * final, and locked on itself whenever it is changed or searched.
     */
    private final List<Camera> cameraList = new ArrayList<Camera>();
    private RTSPClient rtspClient;
    /**
     * Kept separately so that a client created later by startStreaming gets it too.
     */
    private RTSPClient.OnRTPReceiveDataListener onRTPReceiveDataListener;

    public CameraServiceImpl(SmartphoneApplication application) {
        mApplication = application;
    }

    @Override
    public LoginResponse loginCamera(Camera camera, String password) throws ConnectionException,
            ResponseException, InvalidNetworkException {
        ApiConstant.initLinkType(camera.getIp());
        // The login sends no session header, since get() receives null here.
        String url = mApplication.getH264Path() ? ApiConstant.LOGIN_CAMERA_H264 : ApiConstant.LOGIN_CAMERA;
        // Appended with &, since the login URL constant already carries a query. URL-encoding
        // keeps characters such as & or = in the password from splitting it.
        url = url + "&" + PARAM_PASSWORD + "=" + encode(password);
        return new LoginCameraParser().parse(get(url, null));
    }

    @Override
    public CameraStatus getCameraStatus() throws ConnectionException, ResponseException, InvalidNetworkException {
        return getCameraStatus(true);
    }

    @Override
    public CameraStatus getCameraStatus(boolean withQuery) throws ConnectionException, ResponseException,
            InvalidNetworkException {
        // true picks GET_CAMERA_STATUS, the query that also asks for RSSI and format status; false
        // picks GET_CAMERA_STATUS_ALL.
        String url = withQuery ? ApiConstant.GET_CAMERA_STATUS : ApiConstant.GET_CAMERA_STATUS_ALL;
        return new GetCameraStatusParser().parse(get(url, mApplication.getSessionKey()));
    }

    @Override
    public CameraStatus getCameraStatus4in1(String ip, String session, boolean withQuery)
            throws ConnectionException, ResponseException, InvalidNetworkException {
        String url = withQuery ? ApiConstant.GET_CAMERA_STATUS_4IN1_URL : ApiConstant.GET_CAMERA_STATUS_4IN1_ALL_URL;
        // The ### in the URL constant is replaced with ip, and the given session is sent instead
        // of the application's.
        return new GetCameraStatusParser().parse(get(url.replace("###", ip), session));
    }

    @Override
    public BaseResponse remoteControl(RemoteControlAction action) throws ConnectionException, ResponseException,
            InvalidNetworkException {
        return remoteControl(action, "");
    }

    @Override
    public BaseResponse remoteControl(RemoteControlAction action, String parameter) throws ConnectionException,
            ResponseException, InvalidNetworkException {
        return sendRemoteControl(ApiConstant.REMOTE_CONTROL, mApplication.getSessionKey(), action, parameter);
    }

    @Override
    public BaseResponse remoteControl4in1(String ip, String session, RemoteControlAction action)
            throws ConnectionException, ResponseException, InvalidNetworkException {
        return sendRemoteControl(ApiConstant.REMOTE_CONTROL_4IN1.replace("###", ip), session, action, "");
    }

    @Override
    public BaseResponse dismissCamera4in1(String ip, String session, RemoteControlAction action)
            throws ConnectionException, ResponseException, InvalidNetworkException {
        return sendRemoteControl(ApiConstant.REMOTE_CONTROL_DISMISS.replace("###", ip), session, action, "");
    }

    /**
     * Posts {@code <RemoteControl><Action>ACTION</Action>parameter</RemoteControl>}.
     */
    private BaseResponse sendRemoteControl(String url, String session, RemoteControlAction action, String parameter)
            throws ConnectionException, ResponseException, InvalidNetworkException {
        // action.name() is the enum constant's name as written. parameter is inserted unescaped,
        // so it must already be valid XML.
        String xml = "<RemoteControl><Action>" + action.name() + "</Action>" + parameter + "</RemoteControl>";
        // Posted as text/xml on the general channel, so resetHttpCount also drops it.
        return new RemoteControlParser().parse(post(url, session, xml));
    }

    @Override
    public CameraGeneralSetting getCameraGeneralSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException {
        return new GetCameraGeneralSettingParser().parse(get(ApiConstant.GET_GENERAL_SETTING,
                mApplication.getSessionKey()));
    }

    @Override
    public BaseResponse setCameraGeneralSetup(String xml) throws ConnectionException, ResponseException,
            InvalidNetworkException {
        // The reply is read by RemoteCameraSetupParser, the same parser that remoteCameraSetup
        // uses.
        return new RemoteCameraSetupParser().parse(post(ApiConstant.SET_GENERAL_SETTING,
                mApplication.getSessionKey(), xml));
    }

    @Override
    public CameraTimeSetting getCameraTimeSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException {
        return new GetCameraTimeSettingParser().parse(get(ApiConstant.GET_TIME_SETTING,
                mApplication.getSessionKey()));
    }

    @Override
    public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws ConnectionException,
            ResponseException, InvalidNetworkException {
        return new GetCarCamcorderGeneralSettingParser().parse(get(ApiConstant.GET_CAR_CAMCORDER_SETTING,
                mApplication.getSessionKey()));
    }

    @Override
    public CxxGeneralSetting getCxxGeneralSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException {
        return new GetCxxGeneralSettingParser().parse(get(ApiConstant.GET_CXX_GENERAL_SETTING,
                mApplication.getSessionKey()));
    }

    @Override
    public CxxGeneralSetting getCxxTimeLapse_SelfTimerSetting() throws ConnectionException, ResponseException,
            InvalidNetworkException {
        return new GetCxxGeneralSettingParser().parse(get(ApiConstant.GET_CXX_TIMELAPSE_SELFTIMER_SETTING,
                mApplication.getSessionKey()));
    }

    @Override
    public GoCloudInfo getGoCloudInfo() throws ConnectionException, ResponseException, InvalidNetworkException {
        return new GetGoCloudInfoParser().parse(get(ApiConstant.GET_GOCLOUDSTATUS, mApplication.getSessionKey()));
    }

    @Override
    public APModeInfo2 getAPModeSetting2() throws ConnectionException, ResponseException, InvalidNetworkException {
        return new GetAPModeSettingParser().parse(get(ApiConstant.GET_AP_MODE_SETTING,
                mApplication.getSessionKey()));
    }

    @Override
    public BaseResponse setAPModeSetting2(String xml) throws ConnectionException, ResponseException,
            InvalidNetworkException {
        return new RemoteCameraSetupParser().parse(post(ApiConstant.SET_AP_MODE_SETTING,
                mApplication.getSessionKey(), xml));
    }

    @Override
    public Camera getCameraMacAndId(String ip) throws ConnectionException, ResponseException,
            InvalidNetworkException {
        // The parser supplies name and MAC only; the IP comes from the argument.
        Camera camera = new GetCameraMacAndIdParser().parse(get(ApiConstant.FINDCAMERAID2.replace("###", ip),
                mApplication.getSessionKey()));
        camera.setIp(ip);
        return camera;
    }

    /**
     * Posts {@code <RemoteCameraSetup><Item>ITEM</Item><Username>..</Username><Password>..</Password></RemoteCameraSetup>}.
     */
    @Override
    public BaseResponse remoteCameraSetup(SetupItem item, String username, String password)
            throws ConnectionException, ResponseException, InvalidNetworkException {
        // htmlEncode escapes &, <, >, and quotes, so a password holding < stays inside its
        // element.
        String xml = "<RemoteCameraSetup><Item>" + item.name() + "</Item><Username>" + TextUtils.htmlEncode(username)
                + "</Username><Password>" + TextUtils.htmlEncode(password) + "</Password></RemoteCameraSetup>";
        return new RemoteCameraSetupParser().parse(post(ApiConstant.REMOTECAMERASETUP,
                mApplication.getSessionKey(), xml));
    }

    @Override
    public void refreshCameraList(boolean isApplyRefresh) {
        // Clearing first drops cameras that no longer answer; without it, replies only add entries
        // or replace them by IP.
        if (isApplyRefresh) {
            getCameraList(true);
        }
        try {
            // Opens the shared socket if needed, so that receiveCameraList reads replies on the
            // same port the request left from.
            DatagramSocket socket = openDatagramSocket();
            InetAddress broadcast = getBroadcastAddress();
            // Without Wi-Fi nothing is sent, and the round ends with the list as it is.
            if (broadcast != null) {
                socket.send(new DatagramPacket(ApiConstant.MSGB, ApiConstant.MSGB.length, broadcast,
                        ApiConstant.DEST_PORT));
            }
            // Opens the round, so the next receive timeout sends CAMERA_LIST_BROADCAST. If opening
            // or sending throws, the flag stays unset and no broadcast follows.
            isSearching = true;
        } catch (IOException e) {
            Log.w(TAG, "finder request: " + e);
        }
    }

    @Override
    public void receiveCameraList() {
        // Copied once; if closeDatagramSocket runs meanwhile, the closed socket throws and the
        // loop ends quietly.
        DatagramSocket socket = datagramSocket;
        // Without an earlier refreshCameraList there is no socket and nothing to read.
        if (socket == null) {
            return;
        }
        // A reply longer than 256 bytes is cut to 256, which shortens the name.
        byte[] buffer = new byte[256];
        try {
            while (true) {
                // A new packet each time restores the length to the whole buffer; the buffer is
                // reused, and addCamera copies what it keeps.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                addCamera(packet);
            }
        } catch (SocketTimeoutException e) {
            // A timeout ends this call either way; the broadcast goes out only while a round is
            // open, and clearing the flag sends it once per round.
            if (isSearching) {
                isSearching = false;
                mApplication.sendBroadcast(new Intent(CAMERA_LIST_BROADCAST));
            }
        } catch (IOException e) {
            // closed by closeDatagramSocket
        }
    }

    private void addCamera(DatagramPacket packet) {
        byte[] data = packet.getData();
        int length = packet.getLength();
        // Length is checked first, so the header and MAC reads stay inside the datagram.
        if (length < FINDER_NAME_OFFSET || data[FINDER_MAC_OFFSET - 1] != FINDER_REPLY) {
            return;
        }
        // The first seven bytes must equal those of the request; only the last header byte
        // differs.
        for (int i = 0; i < FINDER_MAC_OFFSET - 1; i++) {
            if (data[i] != ApiConstant.MSGB[i]) {
                return;
            }
        }
        Camera camera = new Camera();
        camera.setIp(packet.getAddress().getHostAddress());
        // Twelve upper-case hex digits with no separators. The formatter treats a Byte as unsigned
        // for %X, so (byte) 0xAB prints as AB.
        camera.setMac(String.format("%02X%02X%02X%02X%02X%02X", data[8], data[9], data[10], data[11], data[12],
                data[13]));
        // The name runs from byte 14 to the end of the datagram, decoded as UTF-8.
        camera.setName(new String(data, FINDER_NAME_OFFSET, length - FINDER_NAME_OFFSET, StandardCharsets.UTF_8));
        synchronized (cameraList) {
            for (int i = 0; i < cameraList.size(); i++) {
                // A camera that answers again replaces its entry in place, so the list holds one
                // entry per IP and keeps its order.
                if (cameraList.get(i).getIp().equals(camera.getIp())) {
                    cameraList.set(i, camera);
                    return;
                }
            }
            cameraList.add(camera);
        }
    }

    /**
     * synchronized with closeDatagramSocket, so the socket can't be created and closed at the same
     * time; it is created on first use and again after each close.
     */
    private synchronized DatagramSocket openDatagramSocket() throws IOException {
        if (datagramSocket == null) {
            datagramSocket = new DatagramSocket();
            // Sending to a broadcast address needs this enabled. The timeout turns silence into
            // the SocketTimeoutException that ends a round in receiveCameraList.
            datagramSocket.setBroadcast(true);
            datagramSocket.setSoTimeout(FINDER_TIMEOUT);
        }
        return datagramSocket;
    }

    /**
     * (ip & netmask) | ~netmask of the phone's Wi-Fi, whose DhcpInfo holds addresses as
     * little-endian ints; null without a Wi-Fi address.
     */
    private InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifiManager = (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.ipAddress == 0) {
            return null;
        }
        int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Byte k takes bits 8k to 8k+7, so the lowest byte becomes the first octet, undoing
            // the little-endian order.
            quads[k] = (byte) (broadcast >> (k * 8));
        }
        return InetAddress.getByAddress(quads);
    }

    @Override
    public List<Camera> getCameraList() {
        // The live list, also changed by the finder; iterating it while replies arrive needs the
        // list's lock.
        return cameraList;
    }

    @Override
    public List<Camera> getCameraList(boolean isApplyRefresh) {
        if (isApplyRefresh) {
            synchronized (cameraList) {
                cameraList.clear();
            }
        }
        return cameraList;
    }

    @Override
    public synchronized void closeDatagramSocket() {
        // Cleared first, so a round ended this way sends no CAMERA_LIST_BROADCAST.
        isSearching = false;
        if (datagramSocket != null) {
            datagramSocket.close();
            // Set to null so that the next refreshCameraList opens a new socket.
            datagramSocket = null;
        }
    }

    @Override
    public Bitmap getCameraIcon(String ip) throws ConnectionException, InvalidNetworkException {
        // Uses the general channel shared with the CGI calls, so resetHttpCount also drops an icon
        // fetch in progress.
        return toBitmap(request(CHANNEL_HTTP, ApiConstant.GET_CAMERA_ICON.replace("###", ip), null, null, null, false));
    }

    @Override
    public Bitmap getCameraIcon2(String ip) throws ConnectionException, InvalidNetworkException {
        // Same URL as the quad view but on the stream channel, so the single view and the quad
        // view can be reset apart.
        return toBitmap(request(CHANNEL_STREAM, ApiConstant.GET_CAMERA_ICON2.replace("###", ip), null, null, null,
                false));
    }

    @Override
    public Bitmap getCameraIcon4in1(String ip) throws ConnectionException, InvalidNetworkException {
        if (TextUtils.isEmpty(ip)) {
            return null; // a quad view slot without a camera ("" when not found, null when never set)
        }
        return toBitmap(request(CHANNEL_STREAM_4IN1, ApiConstant.GET_CAMERA_ICON2.replace("###", ip), null, null,
                null, false));
    }

    private Bitmap toBitmap(byte[] jpeg) {
        // decodeByteArray returns null for bytes it can't decode as an image, and callers then get
        // null.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Override
    public byte[] getCameraAudio(String ip) throws ConnectionException, InvalidNetworkException {
        // Returns the reply bytes as they arrive; PCMU.ulaw2linear turns such μ-law bytes into
        // PCM.
        return request(CHANNEL_AUDIO_STREAM, ApiConstant.GET_CAMERA_AUDIO.replace("###", ip), null, null, null, false);
    }

    @Override
    public BaseResponse postMobileAudio(byte[] audio) throws ConnectionException, ResponseException,
            InvalidNetworkException {
        // Posted as raw bytes with the session header on its own channel; the reply is read as a
        // remote control reply.
        byte[] reply = request(CHANNEL_AUDIO_POST, ApiConstant.POST_MOBILE_AUDIO, mApplication.getSessionKey(),
                "application/octet-stream", audio, false);
        return new RemoteControlParser().parse(new String(reply, StandardCharsets.UTF_8));
    }

    @Override
    public void resetHttpCount() {
        reset(CHANNEL_HTTP);
    }

    @Override
    public void resetTcpStreamSocket() {
        reset(CHANNEL_STREAM);
    }

    @Override
    public void resetTcpStream4in1Socket() {
        reset(CHANNEL_STREAM_4IN1);
    }

    @Override
    public void resetTcpAudioStreamSocket() {
        reset(CHANNEL_AUDIO_STREAM);
    }

    @Override
    public void resetTcpAudioPostSocket() {
        reset(CHANNEL_AUDIO_POST);
    }

    private void reset(int channel) {
        // The slot is emptied before disconnecting, so resetting an already reset channel does
        // nothing.
        HttpURLConnection connection = connections[channel];
        connections[channel] = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public void startStreaming() throws ConnectionException, ResponseException, InvalidNetworkException {
        // The camera is asked first; if that throws, any running client is left as it was.
        StreamingInfo streamingInfo = new StartStreamingParser().parse(get(ApiConstant.START_STREAMING,
                mApplication.getSessionKey()));
        // The previous client is closed before the new one starts, so only the newest stays open;
        // the old thread finishes its TEARDOWN on its own.
        closeRTSPSocket();
        RTSPClient client = new RTSPClient(streamingInfo.getVideoLink());
        // Passes on the listener already set; setOnRTPReceiverDataListener also reaches this
        // client afterwards.
        client.setOnRTPReceiveDataListener(onRTPReceiveDataListener);
        client.start();
        // Stored only after start(), so closeRTSPSocket only ever sees a started client.
        rtspClient = client;
    }

    @Override
    public void stopStreaming() throws ConnectionException, ResponseException, InvalidNetworkException {
        // Closed first, so the local stream ends even when the stop request fails. The parsed
        // reply is discarded, but an error reply still throws.
        closeRTSPSocket();
        new StopStreamingParser().parse(get(ApiConstant.STOP_STREAMING, mApplication.getSessionKey()));
    }

    @Override
    public synchronized void closeRTSPSocket() {
        if (rtspClient != null) {
            // close() only flags the client and closes its UDP socket; the client's own thread
            // sends TEARDOWN.
            rtspClient.close();
            rtspClient = null;
        }
    }

    /**
     * Also reaches a stream already started, since the screen sets the listener after
     * startStreaming returns.
     */
    @Override
    public synchronized void setOnRTPReceiverDataListener(RTSPClient.OnRTPReceiveDataListener listener) {
        onRTPReceiveDataListener = listener;
        if (rtspClient != null) {
            rtspClient.setOnRTPReceiveDataListener(listener);
        }
    }

    /**
     * Posts grant_type=password, username and password; the reply holds access_token, or error.
     */
    @Override
    public JSONObject SensrGetToken(String email, String password) throws ConnectionException,
            InvalidNetworkException {
        // Each value is URL-encoded into the form body, and the reply comes back even for an error
        // status.
        return requestJson(ApiConstant.SENSR_GET_TOKEN, "grant_type=password&username=" + encode(email)
                + "&password=" + encode(password));
    }

    /**
     * Gets the cameras the token owns: {"cameras":[{"camera":{"id","name","credentials":{"ftp":{..}}}}]}.
     */
    @Override
    public JSONObject SensrGetCamera(String accessToken) throws ConnectionException, InvalidNetworkException {
        // A GET: with no form there is no body, so the token travels in the query string.
        return requestJson(ApiConstant.SENSR_GET_CAMERA + "?access_token=" + encode(accessToken), null);
    }

    /**
     * Posts access_token, id, accessibility and time_zone; the reply holds the camera as updated.
     */
    @Override
    public JSONObject SensrUpdateCamera(String accessToken, String cameraID, String accessibility, String timeZone)
            throws ConnectionException, InvalidNetworkException {
        return requestJson(ApiConstant.SENSR_UPDATE_CAMERA, "access_token=" + encode(accessToken) + "&id="
                + encode(cameraID) + "&accessibility=" + encode(accessibility) + "&time_zone=" + encode(timeZone));
    }

    /**
     * A Sensr reply is JSON whatever its status, an error one included.
     */
    private JSONObject requestJson(String url, String form) throws ConnectionException, InvalidNetworkException {
        byte[] body = form == null ? null : form.getBytes(StandardCharsets.UTF_8);
        // acceptError true lets an error status return its JSON body instead of throwing.
        byte[] reply = request(CHANNEL_HTTP, url, null, FORM, body, true);
        try {
            return new JSONObject(new String(reply, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            // A reply that isn't JSON counts as a failed connection with code -1.
            throw new ConnectionException(-1);
        }
    }

    private String get(String url, String session) throws ConnectionException, InvalidNetworkException {
        // No content type and no body, so request() sends a GET.
        return new String(request(CHANNEL_HTTP, url, session, null, null, false), StandardCharsets.UTF_8);
    }

    private String post(String url, String session, String xml) throws ConnectionException, InvalidNetworkException {
        // The XML is sent as UTF-8, matching the charset named in the content type.
        byte[] reply = request(CHANNEL_HTTP, url, session, XML, xml.getBytes(StandardCharsets.UTF_8), false);
        return new String(reply, StandardCharsets.UTF_8);
    }

    /**
     * GETs url, or POSTs body when there is one, and returns the reply's bytes.
     *
     * @param acceptError true returns the body of an error status as well
     */
    private byte[] request(int channel, String url, String session, String contentType, byte[] body,
            boolean acceptError) throws ConnectionException, InvalidNetworkException {
        ConnectivityManager connectivityManager = (ConnectivityManager) mApplication
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checked before each request, so with no active network the call fails at once instead of
        // waiting out the connect timeout.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            throw new InvalidNetworkException();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Stored before connecting, so a reset from another thread can reach this request
            // while it is still running.
            connections[channel] = connection;
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (session != null) {
                connection.setRequestProperty(HEADER_SESSION, session);
            }
            if (body != null) {
                // setDoOutput(true) makes HttpURLConnection send a POST instead of its default
                // GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // Sends the request if it hasn't gone yet and waits for the status line; connect and
            // read timeouts surface here as IOException.
            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                return readAll(connection.getInputStream());
            }
            // getErrorStream is null when the error reply has no body.
            InputStream error = connection.getErrorStream();
            if (acceptError && error != null) {
                return readAll(error);
            }
            // Any status but 200 fails, other 2xx codes such as 204 included.
            throw new ConnectionException(statusCode);
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + e);
            // Every I/O failure, timeouts and unknown hosts included, becomes code -1, with the
            // cause only in the log.
            throw new ConnectionException(-1);
        }
    }

    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads to end of stream, so the call returns only once the server ends the body, all of
        // it held in memory.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Closing after a full read lets HttpURLConnection reuse the underlying connection.
        in.close();
        return out.toByteArray();
    }

    private String encode(String value) {
        try {
            // Form encoding: a space becomes + and & becomes %26, so a value can't split the
            // query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
