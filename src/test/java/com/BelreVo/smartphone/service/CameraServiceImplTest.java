package com.BelreVo.smartphone.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.BelreVo.smartphone.ApiConstant;
import com.BelreVo.smartphone.Constants;
import com.BelreVo.smartphone.Constants.RemoteControlAction;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.exception.ResponseException;
import com.BelreVo.smartphone.pojo.APModeInfo2;
import com.BelreVo.smartphone.pojo.Camera;
import com.BelreVo.smartphone.pojo.LoginResponse;
import com.BelreVo.smartphone.rtsp.RTSPClient;
import com.gt.common.http.InvalidNetworkException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CameraStandIn;
import standin.SensrStandIn;

/**
 * CameraServiceImpl against the camera stand-in on 127.0.0.9 (port 80, as the app's addresses
 * carry no port) and the Sensr stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraServiceImplTest {

    private static final String IP = "127.0.0.9";

    private CameraStandIn standIn;
    private SmartphoneApplication app;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        // The model, firmware version and password given here are what the login test reads back
        // and what login() must send.
        standIn = new CameraStandIn("R30", "2.20", "secret", IP, 80);
        standIn.start();
        ApiConstant.linkType = ApiConstant.LINK_TYPE.SIT_UAT;
        Constants.SIT_UAT_STATIC_IP = IP;
        ApiConstant.initLinkType(IP);
        app = (SmartphoneApplication) RuntimeEnvironment.getApplication();
        service = app.getCameraService();
        // The phone's Wi-Fi is 127.0.0.9/32, so the finder's broadcast address is 127.0.0.9.
        DhcpInfo dhcpInfo = new DhcpInfo();
        // DhcpInfo holds the first octet in the low byte; << binds tighter than |, so this is 127
        // | (9 << 24), which is 127.0.0.9.
        dhcpInfo.ipAddress = 127 | 9 << 24;
        // An all-ones netmask leaves no host bits, so the broadcast address (address OR inverted
        // mask) is the address itself.
        dhcpInfo.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    @After
    public void tearDown() {
        service.closeRTSPSocket();
        service.closeDatagramSocket();
        standIn.stop();
        Constants.SIT_UAT_STATIC_IP = null;
    }

    /**
     * Logs in with the password CameraStandIn was given and stores the camera and session on the
     * application, where the service reads them for later calls.
     */
    private Camera login() throws Exception {
        Camera camera = new Camera();
        camera.setIp(IP);
        LoginResponse response = service.loginCamera(camera, "secret");
        app.setCamera(camera);
        app.setSessionKey(response.getSession());
        return camera;
    }

    private String errorCode(ResponseException e) {
        return e.getErrorResponse().getErrorCode();
    }

    @Test
    public void finderListsTheCameraAndEndsTheRound() {
        service.refreshCameraList(true);
        service.receiveCameraList();
        List<Camera> cameras = service.getCameraList();
        assertEquals(1, cameras.size());
        assertEquals(IP, cameras.get(0).getIp());
        assertEquals("R2-000009", cameras.get(0).getName());
        assertEquals(standIn.mac, cameras.get(0).getMac());
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // The application's last broadcast must be the list broadcast, and afterwards
        // getCameraList(true) is expected to give an empty list.
        assertEquals(CameraService.CAMERA_LIST_BROADCAST, intents.get(intents.size() - 1).getAction());
        assertTrue(service.getCameraList(true).isEmpty());
    }

    @Test
    public void loginGivesASessionAndAWrongPasswordIsRefused() throws Exception {
        Camera camera = new Camera();
        camera.setIp(IP);
        try {
            // A wrong password must raise ResponseException with code -1 instead of returning a
            // response.
            service.loginCamera(camera, "wrong");
            fail();
        } catch (ResponseException e) {
            assertEquals("-1", errorCode(e));
        }
        LoginResponse response = service.loginCamera(camera, "secret");
        assertEquals("OK", response.getResultStatus());
        assertEquals(standIn.session, response.getSession());
        assertEquals("R30", response.getModel());
        assertEquals("2.20", response.getFwVer());
        assertEquals("R2-000009", response.getCameraID());
        // Replacing the stored key shows that getCameraStatus sends the application's session key:
        // the camera refuses the stale one with -2.
        app.setSessionKey("stale");
        try {
            service.getCameraStatus(true);
            fail();
        } catch (ResponseException e) {
            assertEquals("-2", errorCode(e));
        }
    }

    @Test
    public void remoteControlShowsInTheNextStatus() throws Exception {
        login();
        // Digital zoom starts at 1.0, and one ZOOM_IN moves it to 1.5, as the next status request
        // reads back.
        assertEquals("1.0", service.getCameraStatus(true).getDigitalZoom());
        assertEquals("OK", service.remoteControl(RemoteControlAction.ZOOM_IN, "").getResultStatus());
        service.remoteControl(RemoteControlAction.LOOP_ON);
        // STREAM_CHANGE carries its new mode as an XML body, which the camera stores as
        // streamMode.
        service.remoteControl(RemoteControlAction.STREAM_CHANGE, "<STREAM>RTP_H264_WQVGA</STREAM>");
        assertEquals("1.5", service.getCameraStatus().getDigitalZoom());
        assertEquals("1", service.getCameraStatus(false).getLoop());
        assertEquals("RTP_H264_WQVGA", standIn.streamMode);
        assertTrue(standIn.commands.contains("RemoteControl:ZOOM_IN"));
        // With sd set to SD_FULL, PHOTO is refused with code -6.
        standIn.sd = CameraStandIn.SD_FULL;
        try {
            service.remoteControl(RemoteControlAction.PHOTO);
            fail();
        } catch (ResponseException e) {
            assertEquals("-6", errorCode(e));
        }
        // The 4in1 calls take the IP and session as arguments.
        service.remoteControl4in1(IP, standIn.session, RemoteControlAction.INVERTER_ON);
        assertEquals("1", service.getCameraStatus4in1(IP, standIn.session, true).getInverter());
    }

    @Test
    public void settingsSavedAreReadBack() throws Exception {
        login();
        // The first call sends time, sound, TV system, ID and password; the second sends a
        // CameraSetup block. Each group is then read back through its own getter.
        service.setCameraGeneralSetup("<Time><Year>2031</Year><Month>2</Month><Day>3</Day><Hour>4</Hour>"
                + "<Minute>5</Minute></Time><Sound>OFF</Sound><TVSystem>50HZ</TVSystem>"
                + "<IDPassword><ID>R2-Garage</ID><Password>secret</Password></IDPassword>");
        service.setCameraGeneralSetup("<CameraSetup><VOICE_RECORDING>OFF</VOICE_RECORDING><LIGHT>ON</LIGHT>"
                + "</CameraSetup>");
        assertEquals("OFF", service.getCameraGeneralSetting().getCameraGeneralSetting().getSound());
        assertEquals("50HZ", service.getCameraGeneralSetting().getCameraGeneralSetting().getTVSystem());
        assertEquals("2031", service.getCameraTimeSetting().getCameraTimeSetting().getYear());
        assertEquals("2", service.getCameraTimeSetting().getCameraTimeSetting().getMonth());
        assertEquals("OFF", service.getCarCamcorderGeneralSetting().getCarCamGeneralSetting().getVoiceRecording());
        // VOICE_RECORDING OFF appears in the status as 0, not as OFF.
        assertEquals("0", service.getCameraStatus().getVoiceRecording());
        assertEquals("ON", service.getCxxGeneralSetting().getCxxGeneralSetting().getLight());
        // The self timer is never set here, so OFF is the value the camera reports without being
        // told.
        assertEquals("OFF", service.getCxxTimeLapse_SelfTimerSetting().getCxxGeneralSetting().getSelf_timer());
        // The ID sent in IDPassword becomes the name that getCameraMacAndId returns.
        assertEquals("R2-Garage", service.getCameraMacAndId(IP).getName());
        assertEquals(standIn.mac, service.getCameraMacAndId(IP).getMac());

        // One Ustream site is sent, yet two sites come back, the second inactive; an empty
        // PASSWORD reads back as an empty string.
        service.setAPModeSetting2("<CloudSetting>\n<Ustream>\n<NEW>0</NEW>\n<USERNAME>me</USERNAME>\n"
                + "<ACTIVE>1</ACTIVE>\n</Ustream>\n<APList>\n<STATUS>0</STATUS>\n<AP>\n<SSID>HomeAP</SSID>\n"
                + "<PASSWORD></PASSWORD>\n<CIPHER>WPA2</CIPHER>\n<CloudACTIVE>1</CloudACTIVE>\n</AP>\n</APList>\n"
                + "</CloudSetting>");
        APModeInfo2 apMode = service.getAPModeSetting2();
        assertEquals("0", apMode.getAP_Status());
        assertEquals("HomeAP", apMode.getAPList().get(0).getSSID());
        assertEquals("", apMode.getAPList().get(0).getPassword());
        assertEquals(2, apMode.getSiteList().size());
        assertEquals("me", apMode.getSiteList().get(0).getUsername());
        assertEquals("1", apMode.getSiteList().get(0).getActive());
        assertEquals("0", apMode.getSiteList().get(1).getActive());

        // The GoCloud status is set directly on CameraStandIn, so the service only has to pass it
        // on.
        standIn.goCloudStatus = "-3";
        assertEquals("-3", service.getGoCloudInfo().getGoCloudStatus());
    }

    @Test
    public void framesAudioAndStream() throws Exception {
        login();
        // getCameraIcon2 must give a frame at the camera's full width and height; the other two
        // icon calls are only checked for being non-null.
        Bitmap frame = service.getCameraIcon2(IP);
        assertEquals(CameraStandIn.WIDTH, frame.getWidth());
        assertEquals(CameraStandIn.HEIGHT, frame.getHeight());
        assertNotNull(service.getCameraIcon(IP));
        assertNotNull(service.getCameraIcon4in1(IP));
        service.resetTcpStreamSocket();
        assertEquals(4800, service.getCameraAudio(IP).length);
        byte[] samples = { 1, 2, 3, 4 };
        // The talk-back samples must reach the camera byte for byte.
        assertEquals("OK", service.postMobileAudio(samples).getResultStatus());
        assertArrayEquals(samples, standIn.lastTalkBack);

        final CountDownLatch received = new CountDownLatch(1);
        service.startStreaming();
        // The listener is set after startStreaming, so the latch needs only one packet that
        // arrives after that; it waits up to 20 s.
        service.setOnRTPReceiverDataListener(new RTSPClient.OnRTPReceiveDataListener() {
            @Override
            public void onRTPReceiveData(DatagramPacket packet) {
                received.countDown();
            }
        });
        assertTrue(received.await(20, TimeUnit.SECONDS));
        service.stopStreaming();
        assertTrue(standIn.commands.contains("StopStreaming"));
    }

    @Test
    public void orientationServiceTellsRotationChanges() {
        final List<Integer> rotations = new ArrayList<Integer>();
        WindowOrientationService orientation = app.getWindowOrientationService();
        orientation.setOnOrientationChangeListener(new WindowOrientationService.OnOrientationChangeListener() {
            @Override
            public void onOrientationChanged(int rotation) {
                rotations.add(rotation);
            }
        });
        // Four readings give only two callbacks, 3 then 1, so readings that leave the rotation
        // unchanged are not reported.
        orientation.onOrientationChanged(10);
        orientation.onOrientationChanged(90);
        orientation.onOrientationChanged(100);
        orientation.onOrientationChanged(270);
        assertEquals(Arrays.asList(3, 1), rotations);
    }

    @Test(expected = InvalidNetworkException.class)
    public void noNetworkRaisesInvalidNetwork() throws Exception {
        // With no active network info, the request must fail with InvalidNetworkException.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service.getCameraStatus();
    }

    @Test
    public void sensrCallsReturnTheCloudsAnswers() throws Exception {
        SensrStandIn sensr = new SensrStandIn("me@example.com", "pw", 0);
        sensr.start();
        try {
            // The Sensr endpoints are static fields in ApiConstant, pointed here at SensrStandIn's
            // local server.
            ApiConstant.SENSR_GET_TOKEN = sensr.url("/oauth/access_token");
            ApiConstant.SENSR_GET_CAMERA = sensr.url("/u/v3/cameras/owned.json");
            ApiConstant.SENSR_UPDATE_CAMERA = sensr.url("/u/v3/cameras/update");
            // A bad password gives a JSON answer that names an error, not an exception.
            assertTrue(service.SensrGetToken("me@example.com", "bad").toString().contains("error"));
            String token = service.SensrGetToken("me@example.com", "pw").getString("access_token");
            JSONObject camera = service.SensrGetCamera(token).getJSONArray("cameras").getJSONObject(0)
                    .getJSONObject("camera");
            assertEquals("ftp-1001", camera.getJSONObject("credentials").getJSONObject("ftp").getString("password"));
            // SensrStandIn records the time zone it received, so the update must send it along
            // with the accessibility.
            JSONObject updated = service.SensrUpdateCamera(token, camera.get("id").toString(), "private", "CST");
            assertEquals("private", updated.getJSONObject("camera").getString("accessibility"));
            assertEquals("CST", sensr.timeZone);
        } finally {
            sensr.stop();
        }
    }
}
