/*
 * Wraps the GSetting that the time parser fills with year, month, day, hour and minute text.
 */
package com.BelreVo.smartphone.pojo;

/**
 * The camera's date and time reply.
 */
public class CameraTimeSetting extends BaseResponse {

    private GSetting cameraTimeSetting;

    public GSetting getCameraTimeSetting() {
        return cameraTimeSetting;
    }

    public void setCameraTimeSetting(GSetting cameraTimeSetting) {
        this.cameraTimeSetting = cameraTimeSetting;
    }
}
