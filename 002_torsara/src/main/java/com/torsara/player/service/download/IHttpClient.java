/*
 * Performs an HTTP request for a URI within a timeout.
 */
package com.torsara.player.service.download;

import org.apache.http.HttpResponse;

public interface IHttpClient {

	public HttpResponse execute(String uri, int timeout);
	
}
