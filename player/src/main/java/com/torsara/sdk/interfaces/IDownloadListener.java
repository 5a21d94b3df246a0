package com.torsara.sdk.interfaces;

/**
 * Told when a download started through {@link IDownloadService} ends.
 */
public interface IDownloadListener {
    void onReady(String url, String filePath, Object state);

    void onFailed(String id, DownloadFailReason reason, Object state);
}
