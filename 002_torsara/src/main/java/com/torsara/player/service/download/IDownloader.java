/*
 * Contract for fetching one DownloadObject and reporting the result to a completion listener.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.DownloadObject;

public interface IDownloader {
	
	void download(DownloadObject downloadRequest, IDownloadCompletionListener listener, Object state);
	/**
	 * HttpDownloader treats the shorter form as timeout 0.
	 */
	void download(DownloadObject downloadRequest, IDownloadCompletionListener listener, Object state, int timeout);
	
}
