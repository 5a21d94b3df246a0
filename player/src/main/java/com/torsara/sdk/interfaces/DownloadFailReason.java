package com.torsara.sdk.interfaces;

/**
 * Why a download failed.
 */
public enum DownloadFailReason {
    UNKNOWN,
    INVALID_FILE,
    CONNECTION_TIMED_OUT,
    INTERRUPTED
}
