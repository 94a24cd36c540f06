/*
 * Stand-in for the HTTP library com.gt.common.http, which no package registry serves: only what
 * the app uses of it.
 */
package com.gt.common.http;

/**
 * The phone has no network to send a request on.
 */
public class InvalidNetworkException extends Exception {
}
