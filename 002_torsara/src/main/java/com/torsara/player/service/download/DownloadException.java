/*
 * Checked exception carrying the DownloadFailReason behind a blocking download that failed or was
 * interrupted.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;

public class DownloadException extends Exception {
    private final DownloadFailReason _reason;

    public DownloadException(DownloadFailReason reason) {
        _reason = reason;
    }

    public DownloadFailReason getReason() {
        return _reason;
    }
}
