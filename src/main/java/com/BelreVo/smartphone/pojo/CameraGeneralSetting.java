/*
 * Wraps the GSetting that the general settings parser fills; that parser sets only its sound and
 * TV system fields.
 */
package com.BelreVo.smartphone.pojo;

/**
 * The camera's general settings reply.
 */
public class CameraGeneralSetting extends BaseResponse {

    private GSetting cameraGeneralSetting;

    public GSetting getCameraGeneralSetting() {
        return cameraGeneralSetting;
    }

    public void setCameraGeneralSetting(GSetting cameraGeneralSetting) {
        this.cameraGeneralSetting = cameraGeneralSetting;
    }
}
