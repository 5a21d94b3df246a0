/*
 * Holds one download's id, URL and target file path, fixed at construction, with a status and a
 * fail reason that start as null and are set later.
 */
package com.torsara.sdk.model.resource;

import com.torsara.sdk.interfaces.DownloadFailReason;

/**
 * A resource being downloaded from its URL to its file path.
 */
public class DownloadObject {
    private final String _id;
    private final String _url;
    private final String _filePath;
    /**
     * Null until setStatus runs, so toString prints "null" for a download whose status was never
     * set.
     */
    private DownloadStatus _status;
    private DownloadFailReason _downloadFailedReason;

    public DownloadObject(String id, String url, String filePath) {
        _id = id;
        _url = url;
        _filePath = filePath;
    }

    public String getId() {
        return _id;
    }

    public String getUrl() {
        return _url;
    }

    public String getFilePath() {
        return _filePath;
    }

    public DownloadStatus getStatus() {
        return _status;
    }

    public void setStatus(DownloadStatus status) {
        _status = status;
    }

    public DownloadFailReason getDownloadFailedReason() {
        return _downloadFailedReason;
    }

    public void setDownloadFailedReason(DownloadFailReason reason) {
        _downloadFailedReason = reason;
    }

    @Override
    public String toString() {
        // For example, id a, URL u, path p and no status set give "a from u to p, null".
        return String.format("%s from %s to %s, %s", _id, _url, _filePath, _status);
    }
}
