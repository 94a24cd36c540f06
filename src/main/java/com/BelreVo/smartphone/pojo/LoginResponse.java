/*
 * Holds the login reply's session together with the camera's hardware and firmware versions,
 * model, pn and camera ID, all as text. Each field is null until its setter runs.
 */
package com.BelreVo.smartphone.pojo;

/**
 * The camera's login reply. Its Login value is the session the other requests carry.
 */
public class LoginResponse extends BaseResponse {

    /**
     * Null until setSession runs, so code building later requests needs it set first.
     */
    private String session;
    private String hwVer;
    private String fwVer;
    private String model;
    private String pn;
    /**
     * A separate field from the discovery reply's ID, which Camera stores as its name.
     */
    private String cameraID;

    public String getSession() {
        return session;
    }

    /**
     * The reply's Login value, kept as the session.
     */
    public void setSession(String session) {
        this.session = session;
    }

    public String getHwVer() {
        return hwVer;
    }

    public void setHwVer(String hwVer) {
        this.hwVer = hwVer;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getCameraID() {
        return cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }
}
