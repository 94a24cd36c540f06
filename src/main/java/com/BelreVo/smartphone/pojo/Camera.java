/*
 * Identifies one camera by IP, name and MAC, all as text. The discovery parser sets only name and
 * mac, so ip stays null until it is set elsewhere.
 */
package com.BelreVo.smartphone.pojo;

/**
 * A camera found on the network.
 */
public class Camera extends BaseResponse {

    private String ip;
    private String name;
    private String mac;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
