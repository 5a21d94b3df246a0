/*
 * Sends HTTP GET or POST requests with HttpURLConnection and turns JSON replies into typed objects
 * with Jackson. Every public call goes through getResponse, which appends URL-encoded query
 * parameters, picks POST when a body is given, and requires HTTP 200. getResult then reads a
 * response envelope: a false Success flag becomes a RestClientException carrying the error fields,
 * and otherwise the Result node is written back out as a JSON string. execute or getList then maps
 * that string onto the requested type or list. Failures reach callers as RestClientException.
 */
package com.torsara.utilities.rest;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.RestClientException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class RestClient implements IRestClient {
    private final ObjectMapper _objectMapper;
    private final ILog _log;

    public RestClient(ObjectMapper objectMapper, ILog log) {
        _objectMapper = objectMapper;
        _log = log.getSubLog(this);
    }

    @Override
    public <T> T get(String url, Class<T> resultType) throws RestClientException {
        return get(url, resultType, null);
    }

    @Override
    public <T> T get(String url, Class<T> resultType, Map<String, String> params) throws RestClientException {
        return execute(url, null, resultType, params);
    }

    @Override
    public <T> List<T> getList(String url, Class<T> resultType) throws RestClientException {
        return getList(url, resultType, null);
    }

    @Override
    public <T> List<T> getList(String url, Class<T> resultType, Map<String, String> params) throws RestClientException {
        String json = getResponse(url, null, params);

        try {
            // Jackson needs the element class spelled out; because of erasure, List.class alone
            // would give generic maps rather than T instances.
            CollectionType type = TypeFactory.defaultInstance().constructCollectionType(List.class, resultType);
            return _objectMapper.readValue(json, type);
        } catch (Exception e) {
            throw new RestClientException(e);
        }
    }

    @Override
    public <T> T post(String url, String body, Class<T> resultType, Map<String, String> params) throws RestClientException {
        return execute(url, body, resultType, params);
    }

    /**
     * Shared by get and post; a null body means the request is sent as GET.
     */
    private <T> T execute(String url, String body, Class<T> resultType, Map<String, String> params) throws RestClientException {
        String json = getResponse(url, body, params);

        try {
            return _objectMapper.readValue(json, resultType);
        } catch (Exception e) {
            throw new RestClientException(e);
        }
    }

    private String getResponse(String url, String body, Map<String, String> params) throws RestClientException {
        if (params != null && !params.isEmpty()) {
            String queryArguments = GetQueryArguments(params);
            url = String.format("%s?%s", url, queryArguments);
        }

        _log.debug("Executing %s request. URL: %s", body == null ? "GET": "POST", url);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only a non-null body switches to POST, so an empty string still posts with a
            // Content-Length of 0.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");

                // Content-Length must count encoded bytes, not characters: "é" is one char but two
                // UTF-8 bytes.
                byte[] bodyBytes = body.getBytes("UTF-8");
                connection.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));
                connection.getOutputStream().write(bodyBytes);
            }

            int statusCode = connection.getResponseCode();
            // Any other status, including other 2xx codes such as 201 or 204, raises the
            // status-code exception before the body is read.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new RestClientException(statusCode);
            }

            String responseBody = IOUtils.toString(connection.getInputStream());
            return getResult(responseBody);
        } catch (RestClientException e) {
            // don't wrap our own exception in another one
            throw e;
        } catch (Exception e) {
            throw new RestClientException(e);
        } finally {
            // Runs on success and failure alike; connection stays null if building the URL or
            // opening it threw first.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Pairs are joined in the map's iteration order, so the query string's order depends on the
     * map implementation passed in.
     */
    private static String GetQueryArguments(Map<String, String> params) throws RestClientException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The separator goes only between pairs, so a single entry gives "k=v" with no
            // ampersand.
            if (builder.length() != 0) {
                builder.append("&");
            }

            try {
                builder.append(String.format("%s=%s", URLEncoder.encode(param.getKey(), "UTF-8"), URLEncoder.encode(param.getValue(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new RestClientException(e);
            }
        }
        return builder.toString();
    }

    private String getResult(String json) throws RestClientException
    {
        try {
            JsonNode rootNode = _objectMapper.readTree(json);

            // If the Success field is absent, get returns null, and the resulting exception
            // escapes these catches and is wrapped by getResponse's generic handler.
            boolean success = rootNode.get("Success").asBoolean();
            if (!success) {
                int errorCode = rootNode.get("ErrorCode").asInt();
                String errorMessage = rootNode.get("ErrorMessage").asText();

                // error code 3 carries the time at which the request may be retried
                String requestAgainAt = errorCode == 3 ? rootNode.get("RequestAgainAt").asText() : null;

                throw new RestClientException(errorCode, errorMessage, requestAgainAt);
            }

            // Re-serializing the Result subtree lets callers map it to any type; for example,
            // {"Success":true,"Result":{"id":1}} yields the string {"id":1}.
            return _objectMapper.writeValueAsString(rootNode.path("Result"));

        } catch (JsonProcessingException e) {
            throw new RestClientException(e);
        } catch (IOException e) {
            throw new RestClientException(e);
        }
    }
}
