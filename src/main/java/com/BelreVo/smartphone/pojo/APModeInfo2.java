/*
 * Holds the result of the AP mode parser: a list of access points, the APList status text and a
 * list of cloud sites.
 */
package com.BelreVo.smartphone.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's AP mode reply: its cloud APs, AP status and cloud sites.
 */
public class APModeInfo2 extends BaseResponse {

    /**
     * Null until setAPList is called; the AP mode parser sets an empty list at construction.
     */
    private List<AP2> apList;
    private String apStatus;
    /**
     * Created here and never replaced, since there is no setter. getSiteList returns this live
     * list, and callers add to it directly.
     */
    private List<Site> siteList = new ArrayList<Site>();

    public List<AP2> getAPList() {
        return apList;
    }

    public void setAPList(List<AP2> apList) {
        this.apList = apList;
    }

    public String getAP_Status() {
        return apStatus;
    }

    public void setAP_Status(String apStatus) {
        this.apStatus = apStatus;
    }

    public List<Site> getSiteList() {
        return siteList;
    }
}
