/*
 * Adds an error code, kept as text, to the inherited status of a failed reply.
 */
package com.BelreVo.smartphone.pojo;

/**
 * The error code of a reply that failed, such as "-1".
 */
public class ErrorResponse extends BaseResponse {

    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
