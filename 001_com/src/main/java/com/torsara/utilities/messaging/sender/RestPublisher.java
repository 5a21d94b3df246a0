/*
 * Publishes a message by POSTing a JSON SendMessageData body to the send-message endpoint given by
 * EndpointProvider, with the stored token as the "token" parameter. setToken has to run first, or
 * the parameter holds null. REST client and JSON parse failures are logged rather than thrown, so
 * a caller such as MessageSender's loop keeps going.
 */
package com.torsara.utilities.messaging.sender;

import com.torsara.common.logging.ILog;
import com.torsara.common.rest.IRestClient;
import com.torsara.common.rest.JsonParseException;
import com.torsara.common.rest.RestClientException;
import com.torsara.utilities.EndpointProvider;
import com.torsara.utilities.messaging.IPublisher;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Responsible for publishing a message to some exchange and routing key pair.
 */
@Singleton
public class RestPublisher implements IPublisher {
	private final IRestClient _client;
	private final EndpointProvider _endpointProvider;
	private final ObjectMapper _mapper;
	private final ILog _log;

	private final Object _publishLock;
	/**
	 * Null until setToken is first called; each publish reads the current value.
	 */
	private String _token;

	@Inject
	public RestPublisher(IRestClient client, EndpointProvider endpointProvider, ObjectMapper mapper, ILog log) {
		_client = client;
		_endpointProvider = endpointProvider;
		_mapper = mapper;
		_log = log;

		_publishLock = new Object();
	}

	@Override
	public void setToken(String token) {
		_token = token;
	}

	@Override
	public void publish(String routingKey, String exchange, String message) {
		publish(routingKey, exchange, message, null);
	}

	@Override
	public void publish(String routingKey, String exchange, String message, String correlationId) {
		_log.verbose("Publishing %s to %s:%s", message, exchange, routingKey);
		Map<String, String> params = new HashMap<>();
		params.put("token", _token);

		SendMessageData data = SendMessageData.create(exchange, routingKey, message, correlationId);

		try {
			// serialization errors are logged in serialize() and leave the body null
			String body = serialize(data);
			if (body != null) {
				// Only one POST from this instance is in flight at a time.
				synchronized (_publishLock) {
					_client.post(_endpointProvider.getSendMessageEndpoint(), body, String.class, params);
				}
			}
		} catch (RestClientException e) {
			_log.warn("Could not publish data: %s.", e.getMessage());
		} catch (JsonParseException e) {
			_log.exception(e, "publish");
		}
	}

	/**
	 * Returns null instead of throwing on any serialization error, which makes publish skip the
	 * POST.
	 */
	private String serialize(SendMessageData data) {
		try {
			return _mapper.writeValueAsString(data);
		} catch (Exception e) {
			_log.exception(e, "serialize");
		}

		return null;
	}
}
