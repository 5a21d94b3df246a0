/*
 * COMPLETED is the only download status this enum can express.
 */
package com.torsara.sdk.model.resource;

public enum DownloadStatus {
    COMPLETED
}
