/*
 * Contract for fetching resources by id or Request, either asynchronously through an
 * IResourceReadyListener or blocking with a timeout, plus cache lookup and cleanup.
 */
package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;

public interface IDownloadService {
		
	void initialize(String resourcePath);

	// Asynchronous download of a resource
	void start(String id, IResourceReadyListener listener, Object state);
	/**
	 * Variant with no listener and no caller state.
	 */
	void start(Request request);
	void start(Request request, IResourceReadyListener listener, Object state);

	// Blocking download of a resource
	Resource get(String id, int timeout) throws DownloadException;
	Resource get(Request request, int timeout) throws DownloadException;

	Resource getFromCache(String id);

	void remove(String id);

	boolean isDownloaded(String id);	
	
	void clearCache();

	void clearMetrics();

}
