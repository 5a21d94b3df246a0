package com.torsara.sdk.interfaces;

/**
 * Downloads the resources a hosted game needs.
 */
public interface IDownloadService {
    /**
     * The listener gets the given state object back with the result of this download.
     */
    void start(String uri, IDownloadListener listener, Object state);

    String getFilePath(String uri);
}
