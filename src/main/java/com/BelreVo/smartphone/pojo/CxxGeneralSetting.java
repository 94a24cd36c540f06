/*
 * Wraps the GSetting that the C series parser fills; only those six options are set on it.
 */
package com.BelreVo.smartphone.pojo;

/**
 * A C series camera's settings reply.
 */
public class CxxGeneralSetting extends BaseResponse {

    private GSetting cxxGeneralSetting;

    public GSetting getCxxGeneralSetting() {
        return cxxGeneralSetting;
    }

    public void setCxxGeneralSetting(GSetting cxxGeneralSetting) {
        this.cxxGeneralSetting = cxxGeneralSetting;
    }
}
