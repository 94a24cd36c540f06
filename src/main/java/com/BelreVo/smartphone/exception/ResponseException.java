/*
 * Carries the camera's ErrorResponse up to callers, which read its code, for example "-1" for a
 * refused login or an unparsable reply.
 */
package com.BelreVo.smartphone.exception;

import com.BelreVo.smartphone.pojo.ErrorResponse;

/**
 * The camera answered with an error code.
 */
public class ResponseException extends Exception {

    private ErrorResponse errorResponse;

    public ResponseException(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }
}
