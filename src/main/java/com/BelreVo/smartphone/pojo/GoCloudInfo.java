/*
 * Carries the go cloud status text, filled from the GoCloudStatus tag, alongside the inherited
 * result status.
 */
package com.BelreVo.smartphone.pojo;

/**
 * The camera's go cloud status reply.
 */
public class GoCloudInfo extends BaseResponse {

    private String goCloudStatus;

    public String getGoCloudStatus() {
        return goCloudStatus;
    }

    public void setGoCloudStatus(String goCloudStatus) {
        this.goCloudStatus = goCloudStatus;
    }
}
