package com.torsara.player.service.download;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * GETs a URI with Apache HttpClient 4.5. A timeout above 0 bounds, in seconds, each of the wait for a
 * connection, the connect and every read. The body is read into memory, so the connection goes back
 * to the pool whatever the status.
 */
public class ApacheHttpClient implements IHttpClient {
    private final CloseableHttpClient _client = HttpClients.createDefault();

    @Override
    public HttpResponse execute(String uri, int timeout) {
        HttpGet request = new HttpGet(uri);
        if (timeout > 0) {
            int millis = timeout * 1000;
            request.setConfig(RequestConfig.custom().setConnectionRequestTimeout(millis)
                    .setConnectTimeout(millis).setSocketTimeout(millis).build());
        }
        try (CloseableHttpResponse response = _client.execute(request)) {
            if (response.getEntity() != null) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
