/*
 * HTTP client contract that gets or posts to a URL and maps the reply onto the requested class,
 * either as one object or as a list. Request failures raise RestClientException and decoding
 * failures raise JsonParseException.
 */
package com.torsara.common.rest;

import java.util.List;
import java.util.Map;

public interface IRestClient {

    <T> T get(String url, Class<T> resultType) throws RestClientException, JsonParseException;

    <T> T get(String url, Class<T> resultType, Map<String, String> params) throws RestClientException, JsonParseException;

    <T> List<T> getList(String url, Class<T> resultType) throws RestClientException, JsonParseException;

    <T> List<T> getList(String url, Class<T> resultType, Map<String, String> params) throws RestClientException, JsonParseException;

    <T> T post(String url, String body, Class<T> resultType, Map<String, String> params) throws RestClientException, JsonParseException;
}
