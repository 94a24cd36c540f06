/*
 * Base class for the camera reply types. It carries the reply's result status text, which every
 * subclass inherits.
 */
package com.BelreVo.smartphone.pojo;

/**
 * What every camera reply carries: its Status, "OK" on success.
 */
public class BaseResponse {

    private String resultStatus;

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }
}
