/*
 * A plain holder for one cloud site's settings. Every field is a String stored exactly as given,
 * with one getter and one setter per field and no checks or conversion. Flags such as active,
 * isNew and status are therefore text, not booleans.
 */
package com.BelreVo.smartphone.pojo;

/**
 * A cloud site (Ustream, Sensr, ...) the camera is set up for.
 */
public class Site {

    private String accessToken;
    private String active;
    private String cName;
    private String chID;
    private String createdAt;
    private String email;
    /**
     * ftpAcc, ftpPas and ftpUrl are read and written through getFTPAcc/setFTPAcc,
     * getFTPPas/setFTPPas and getFTPUrl/setFTPUrl, whose names differ in case from the fields.
     */
    private String ftpAcc;
    private String ftpPas;
    private String ftpUrl;
    private String macKey;
    /**
     * Reached through getNew and setNew, not through an accessor named after isNew.
     */
    private String isNew;
    private String password;
    private String status;
    /**
     * Reached through getTime_Zone and setTime_Zone, whose names differ from the field's.
     */
    private String timeZone;
    private String username;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getCName() {
        return cName;
    }

    public void setCName(String cName) {
        this.cName = cName;
    }

    public String getChID() {
        return chID;
    }

    public void setChID(String chID) {
        this.chID = chID;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFTPAcc() {
        return ftpAcc;
    }

    public void setFTPAcc(String ftpAcc) {
        this.ftpAcc = ftpAcc;
    }

    public String getFTPPas() {
        return ftpPas;
    }

    public void setFTPPas(String ftpPas) {
        this.ftpPas = ftpPas;
    }

    public String getFTPUrl() {
        return ftpUrl;
    }

    public void setFTPUrl(String ftpUrl) {
        this.ftpUrl = ftpUrl;
    }

    public String getMacKey() {
        return macKey;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public String getNew() {
        return isNew;
    }

    public void setNew(String isNew) {
        this.isNew = isNew;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the stored text as is; no parsing or zone lookup happens here.
     */
    public String getTime_Zone() {
        return timeZone;
    }

    public void setTime_Zone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
