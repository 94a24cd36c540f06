/*
 * Checks that ApiConstant.initLinkType builds the camera's CGI addresses from the address it is
 * given. It also checks that a non-null Constants.SIT_UAT_STATIC_IP takes that address's place.
 */
package com.BelreVo.smartphone;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ApiConstantTest {

    @After
    public void resetStaticIp() {
        // SIT_UAT_STATIC_IP is static, so without this reset the override set in one test would
        // reach every test that runs after it in the same JVM.
        Constants.SIT_UAT_STATIC_IP = null;
    }

    @Test
    public void sitUatBuildsCgiAddressesFromCameraIp() {
        ApiConstant.linkType = ApiConstant.LINK_TYPE.SIT_UAT;
        ApiConstant.initLinkType("192.168.1.1");
        assertEquals("http://192.168.1.1/CGI/CameraLogin?Device=Mobile&Stream=HTTP_JPEG_WQVGA", ApiConstant.LOGIN_CAMERA);
        assertEquals("http://192.168.1.1/CGI/CameraStatus?RSSI&FormatStatus", ApiConstant.GET_CAMERA_STATUS);
        assertEquals("http://192.168.1.1/CGI/RemoteControl", ApiConstant.REMOTE_CONTROL);
        assertEquals("http://192.168.1.1/CGI/APmodeSetup", ApiConstant.SET_AP_MODE_SETTING);
    }

    @Test
    public void staticIpOverridesCameraIp() {
        Constants.SIT_UAT_STATIC_IP = "10.0.2.2";
        ApiConstant.linkType = ApiConstant.LINK_TYPE.SIT_UAT;
        ApiConstant.initLinkType("192.168.1.1");
        assertEquals("http://10.0.2.2/CGI/CameraStatus?RSSI&FormatStatus", ApiConstant.GET_CAMERA_STATUS);
    }
}
