/*
 * Reads the camera's XML login reply into a LoginResponse. Each known tag's text is copied
 * straight into the matching response field as it arrives, with no per-element objects or start
 * and end tracking. The order of the tags therefore does not matter, and an absent tag leaves its
 * field as the LoginResponse constructor set it.
 */
package com.BelreVo.smartphone.parser;

import com.BelreVo.smartphone.pojo.LoginResponse;

import org.xml.sax.SAXException;

public class LoginCameraParser extends BaseParser<LoginResponse> {

    private static final String TAG = "parser";

    private static final String TAG_LOGIN = "Login";
    private static final String TAG_HWVER = "HWVER";
    private static final String TAG_FWVER = "FWVER";
    private static final String TAG_MODEL = "MODEL";
    private static final String TAG_PN = "PN";
    private static final String TAG_CAMERA_ID = "CameraID";
    
    private String session;
    private String hwver;
    private String fwver;
    private String model;
    private String pn;
    private String cameraId;

    private LoginResponse response = new LoginResponse();
    
   

    @Override
    protected boolean hasRootElement() {
        return false;
    }

    @Override
    protected void onCharacters(char[] ch, int start, int length) throws SAXException {

        if (TAG_LOGIN.equals(currentTag)) {
        	// The Login element's text is stored as the session value.
        	session = getStringValue(ch, start, length);
            response.setSession(session);
        } else if (TAG_HWVER.equals(currentTag)) {
        	hwver = getStringValue(ch, start, length);
            response.setHwVer(hwver);
        } else if (TAG_FWVER.equals(currentTag)) {
        	fwver = getStringValue(ch, start, length);
            response.setFwVer(fwver);
        } else if (TAG_MODEL.equals(currentTag)) {
        	model = getStringValue(ch, start, length);
            response.setModel(model);
        } else if (TAG_PN.equals(currentTag)) {
        	pn = getStringValue(ch, start, length);
            response.setPn(pn);
        } else if (TAG_CAMERA_ID.equals(currentTag)) {
        	cameraId = getStringValue(ch, start, length);
            response.setCameraID(cameraId);
        }
    }

    

    @Override
    protected LoginResponse getResponse() {
        return response;
    }

}
