/*
 * Callbacks telling a caller whether the resource with a given id became available or failed, with
 * a reason.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.interfaces.DownloadFailReason;

/**
 * Listener for resources availability
 */
public interface IResourceReadyListener {
		
	void onResourceReady(String id, Object state);

	void onResourceFailed(String id, DownloadFailReason reason, Object state);
	
}
