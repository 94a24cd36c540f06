/*
 * Stand-in for the HTTP library com.gt.common.http, which no package registry serves: only what
 * the app uses of it.
 */
package com.gt.common.http;

/**
 * An HTTP request that failed, with its status code.
 */
public class ConnectionException extends Exception {

    private int statusCode;

    public ConnectionException(int statusCode) {
        super("HTTP status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
