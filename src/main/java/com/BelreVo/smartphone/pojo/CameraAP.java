/*
 * Describes a camera access point found by the phone's scan: its SSID, signal strength and MAC,
 * plus its state and type as enum values from Constants. Unlike the reply classes, it does not
 * extend BaseResponse.
 */
package com.BelreVo.smartphone.pojo;

import com.BelreVo.smartphone.Constants.WIFI_AP_STATE;
import com.BelreVo.smartphone.Constants.WIFI_AP_TYPE;

/**
 * A camera's Wi-Fi AP as the phone sees it.
 */
public class CameraAP {

    private String ssid;
    /**
     * A primitive int, so an unset value reads 0 rather than null.
     */
    private int rssi;
    private String mac;
    /**
     * Null until set; neither state nor type has a default.
     */
    private WIFI_AP_STATE state;
    private WIFI_AP_TYPE type;

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public WIFI_AP_STATE getState() {
        return state;
    }

    public void setState(WIFI_AP_STATE state) {
        this.state = state;
    }

    public WIFI_AP_TYPE getType() {
        return type;
    }

    public void setType(WIFI_AP_TYPE type) {
        this.type = type;
    }
}
