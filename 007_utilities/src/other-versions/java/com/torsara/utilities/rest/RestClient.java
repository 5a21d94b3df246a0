/*
 * Sends HTTP GET or POST requests and turns the JSON replies into Java objects through the shared
 * Jackson mapper; a non-null body is what selects POST. Every public call goes through
 * getResponse, which appends query parameters, opens a connection with 30-second timeouts and
 * accepts only status 200. getResult then unwraps the reply's Success/Result envelope and
 * serialises the Result node back to a string. execute parses that string into a single object,
 * and getList parses it into a list.
 */
package com.torsara.utilities.rest;

import android.net.Uri;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.JsonParseException;
import com.torsara.common.rest.RestClientException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.joda.time.Duration;

public class RestClient implements IRestClient
{
	private final ObjectMapper _objectMapper;
	private final ILog _log;

	/**
	 * Used for both the connect and the read timeout, passed as 30000 int milliseconds.
	 */
	private static final Duration TIMEOUT = Duration.standardSeconds(30);

	public RestClient(ObjectMapper objectMapper, ILog log)
	{
		_objectMapper = objectMapper;
		_log = log.getSubLog(this);
	}

	public <T> T get(String url, Class<T> resultType) throws RestClientException, JsonParseException
	{
		// A null parameter map leaves the URL unchanged.
		return get(url, resultType, null);
	}

	public <T> T get(String url, Class<T> resultType, Map<String, String> params) throws RestClientException, JsonParseException
	{
		return execute(url, null, resultType, params);
	}

	public <T> List<T> getList(String url, Class<T> resultType) throws RestClientException, JsonParseException
	{
		return getList(url, resultType, null);
	}

	public <T> List<T> getList(String url, Class<T> resultType, Map<String, String> params) throws RestClientException, JsonParseException
	{
		// The envelope is already stripped here, so json holds only the Result node, such as an
		// array.
		String json = getResponse(url, null, params);

		try
		{
			// Builds the List<resultType> type so Jackson creates resultType elements rather than
			// generic maps.
			CollectionType type = TypeFactory.defaultInstance().constructCollectionType(List.class, resultType);
			return _objectMapper.readValue(json, type);
		}
		catch (Exception e)
		{
			// Any mapping failure, including a Result that is not an array, is raised as
			// JsonParseException.
			throw new JsonParseException(e);
		}
	}

	@Override
	public <T> T post(String url, String body, Class<T> resultType, Map<String, String> params) throws RestClientException, JsonParseException
	{
		// The body must be non-null for a POST, since getResponse sends GET when it is null.
		return execute(url, body, resultType, params);
	}

	private <T> T execute(String url, String body, Class<T> resultType, Map<String, String> params) throws RestClientException, JsonParseException
	{
		String json = getResponse(url, body, params);

		try
		{
			return _objectMapper.readValue(json, resultType);
		}
		catch (Exception e)
		{
			throw new JsonParseException(e);
		}
	}

	private String getResponse(String url, String body, Map<String, String> params) throws RestClientException
	{
		HttpURLConnection connection = null;

		try
		{
			// Uri.Builder encodes each appended parameter and keeps any query already present in
			// url.
			Uri.Builder builder = Uri.parse(url).buildUpon();
			if (params != null)
			{
				for (Map.Entry<String, String> param : params.entrySet())
					builder.appendQueryParameter(param.getKey(), param.getValue());
			}
			url = builder.build().toString();

			_log.debug("Executing %s request. URL: %s", body == null ? "GET" : "POST", url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout((int) TIMEOUT.getMillis());
			connection.setReadTimeout((int) TIMEOUT.getMillis());
			// Asks the server to close the connection after the reply instead of keeping it alive.
			connection.setRequestProperty("Connection", "close");

			if (body != null)
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");

				// Content-Length counts UTF-8 bytes, not characters; for example, "é" counts as 2.
				byte[] bodyBytes = body.getBytes("UTF-8");
				connection.setRequestProperty("Content-Length", Integer.toString(bodyBytes.length));

				connection.getOutputStream().write(bodyBytes);
			}

			// Reading the status code sends the request and waits for the reply within the
			// timeouts.
			int statusCode = connection.getResponseCode();
			// Only exactly 200 is accepted, so 201 or 204 also fail, carrying their status code.
			if (statusCode != HttpURLConnection.HTTP_OK)
				throw new RestClientException(statusCode);

			String responseBody = IOUtils.toString(connection.getInputStream());
			return getResult(responseBody);
		}
		catch(RestClientException e)
		{
			// Rethrown as is, so status and envelope errors keep their details instead of being
			// wrapped below.
			throw e;
		}
		catch (Exception e)
		{
			// Other failures, such as a bad URL, I/O errors or timeouts, are wrapped in
			// RestClientException.
			throw new RestClientException(e);
		}
		finally
		{
			// Runs on every path, success or failure.
			if (connection != null)
				connection.disconnect();
		}
	}

	// Unwraps the response envelope: fails on "Success" == false, otherwise returns the "Result" node as JSON
	private String getResult(String json) throws RestClientException, JsonParseException
	{
		try
		{
			JsonNode rootNode = _objectMapper.readTree(json);
			// asBoolean is false for non-boolean text such as "yes", which counts as failure.
			boolean success = rootNode.get("Success").asBoolean();
			if (!success)
			{
				String errorCode = rootNode.get("ErrorCode").asText();
				String errorMessage = rootNode.get("ErrorMessage").asText();
				throw new RestClientException(errorCode, errorMessage);
			}
			else
				return _objectMapper.writeValueAsString(rootNode.path("Result"));
		}
		catch (JsonProcessingException e)
		{
			// JsonProcessingException extends IOException, so it must be caught first; both become
			// JsonParseException.
			throw new JsonParseException(e);
		}
		catch (IOException e)
		{
			throw new JsonParseException(e);
		}
	}
}
