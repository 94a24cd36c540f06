/*
 * Holds one access point entry from the AP mode reply as plain text, filled by the AP mode parser
 * from the SSID, PASSWORD, CIPHER and CloudACTIVE children of an AP element.
 */
package com.BelreVo.smartphone.pojo;

/**
 * An access point the camera can join for the cloud mode.
 */
public class AP2 {

    private String ssid;
    private String password;
    private String cipher;
    /**
     * Stored as the reply's text, not converted to a boolean.
     */
    private String cloudActive;

    public String getSSID() {
        return ssid;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getCloudActive() {
        return cloudActive;
    }

    public void setCloudActive(String cloudActive) {
        this.cloudActive = cloudActive;
    }
}
