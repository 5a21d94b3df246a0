/*
 * Callbacks a downloader uses to report the outcome of one DownloadObject.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.DownloadObject;

/**
 * Listener for download completions
 */
public interface IDownloadCompletionListener {

	void onDownloadComplete(DownloadObject download, Object state);
	/**
	 * HttpDownloader sets the fail reason on the object before calling this.
	 */
	void onDownloadFailed(DownloadObject download, Object state);
	
}
