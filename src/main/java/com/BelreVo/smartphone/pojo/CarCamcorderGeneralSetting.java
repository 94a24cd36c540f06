/*
 * Wraps the GSetting that the car camcorder parser fills with auto recording, motion detector,
 * voice recording, interval and shutdown text.
 */
package com.BelreVo.smartphone.pojo;

/**
 * A car camcorder's settings reply.
 */
public class CarCamcorderGeneralSetting extends BaseResponse {

    private GSetting carCamGeneralSetting;

    public GSetting getCarCamGeneralSetting() {
        return carCamGeneralSetting;
    }

    public void setCarCamGeneralSetting(GSetting carCamGeneralSetting) {
        this.carCamGeneralSetting = carCamGeneralSetting;
    }
}
