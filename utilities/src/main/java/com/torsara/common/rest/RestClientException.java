/*
 * Checked REST failure built from an HTTP status, a wrapped cause, or an error code and message.
 */
package com.torsara.common.rest;

public class RestClientException extends Exception {

    public RestClientException(int statusCode) {
        super("HTTP status " + statusCode);
    }

    public RestClientException(Throwable cause) {
        super(cause);
    }

    public RestClientException(String errorCode, String errorMessage) {
        // For example, code "E1" and message "bad" give "E1: bad".
        super(String.format("%s: %s", errorCode, errorMessage));
    }
}
