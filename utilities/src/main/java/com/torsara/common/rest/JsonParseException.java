/*
 * Checked exception that wraps the cause of a failed JSON decode.
 */
package com.torsara.common.rest;

public class JsonParseException extends Exception {

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
